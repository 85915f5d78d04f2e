/*
 * Turns the server's content-info reply into a ShareEntity. Each Content entry becomes a
 * FileEntity, and the files' sizes are added up into one received-box LinkEntity. That LinkEntity
 * also carries the reply's token, sender, total count and expiry time.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

import com.samsung.android.app.simplesharing.domain.model.EntityTypes
import com.samsung.android.app.simplesharing.domain.model.LinkStatus
import com.samsung.android.app.simplesharing.core.entity.FileEntity
import com.samsung.android.app.simplesharing.core.entity.LinkEntity
import com.samsung.android.app.simplesharing.core.entity.ShareEntity

data class ContentInfoResponse(
    val contents_token: String,
    val share_type: Int,
    val type: String,
    val description: String,
    val title: String,
    val contents_total_to_upload: Int,
    val from_msisdn: String,
    val to_list: List<String>,
    val to_multi: String,
    val expired_time: Long,
    val contents_total: Int,
    val contents_range: String,
    val contents: List<Content>
) : ServerResponse<ShareEntity> {

    data class Content(
        val original: String,
        val thumbnail: String,
        val big_thumbnail: String,
        val mid_thumbnail: String,
        val name: String,
        val extra_attribute: Int,
        val size: Long,
        val content_type: String,
    )

    override fun toEntity(): ShareEntity {
        val files = mutableListOf<FileEntity>()
        contents.forEach {
            files.add(
                FileEntity.Builder().run {
                    name = it.name
                    size = it.size
                    thumbnail = it.thumbnail
                    original = it.original
                    contentType = it.content_type
                    build()
                }
            )
        }
        /**
         * Total size is the sum of the built files' sizes: for example, files of 100 and 250 give
         * 350. An empty contents list gives 0.
         */
        val fileSize = files.asSequence().map { it.size }.sum()
        val linkEntity = LinkEntity.Builder(EntityTypes.BoxType.RECEIVED.value).apply {
            size = fileSize
            // The time is the moment of mapping on this device, not a value from the reply.
            time = System.currentTimeMillis()
            // The count comes from contents_total rather than files.size, so it need not match the
            // number of entries in contents.
            count = contents_total
            expiredTime = expired_time
            token = contents_token
            fromMsisdn = from_msisdn
            // Status is set to COMPLETE whatever the reply holds.
            status = LinkStatus.COMPLETE.value
        }.build()

        return ShareEntity().apply {
            link = linkEntity
            this.files = files
        }
    }
}
