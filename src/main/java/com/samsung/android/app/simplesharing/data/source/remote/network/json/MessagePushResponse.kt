/*
 * Converts a message push payload into a PushEntity of MESSAGE type.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

import com.samsung.android.app.simplesharing.domain.model.PushEntity

data class MessagePushResponse(
    val content_count: Int,
    val expired_time: Long,
    val to_list : List<String>,
    val type: String,
    val url : String
) : ServerResponse<PushEntity> {
    /**
     * The type field is ignored, so every payload maps to MESSAGE; count, expiry, recipients and
     * url are passed in that order.
     */
    override fun toEntity(): PushEntity {
        return PushEntity(PushEntity.PushType.MESSAGE, PushEntity.PushPayload(content_count, expired_time, to_list, url))
    }
}
