/*
 * Maps a compact push payload into a CONTENT-type PushEntity.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

import com.samsung.android.app.simplesharing.core.entity.PushEntity

data class ContentPushResponse(
    val c0: String?,
    val c1: Int,
    val c2: Long
) : ServerResponse<PushEntity> {

    enum class PushType(val value: Int) {
        INCOME(1),
        DELETE(5),
        ADD_RECEIVER(6),
        UPDATE(9)
    }

    /**
     * A null c0 becomes "". The flag is true only when c1 equals DELETE's value 5; every other
     * code gives false.
     */
    override fun toEntity(): PushEntity {
        return PushEntity(
            PushEntity.PushType.CONTENT,
            PushEntity.PushInfo(
                c0 ?: "",
                c1 == PushType.DELETE.value,
                c2
            )
        )
    }
}
