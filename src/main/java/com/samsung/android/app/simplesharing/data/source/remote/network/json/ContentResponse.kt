/*
 * Converts a received-content response into a ShareEntity. Each Content becomes a FileEntity in
 * list order. One LinkEntity of the RECEIVED box type holds their summed size, the response's
 * count and expiry, and a URL taken from the caller. The link and the files are then joined in a
 * single ShareEntity.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

import android.net.Uri
import com.samsung.android.app.simplesharing.g.b.FileEntity
import com.samsung.android.app.simplesharing.g.b.LinkEntity
import com.samsung.android.app.simplesharing.g.b.ShareEntity
import com.samsung.android.app.simplesharing.h.a.EntityTypes
import com.samsung.android.app.simplesharing.h.a.LinkStatus
import java.util.Locale

data class ContentResponse(
    val expiredTime: Long,
    val totalContentsCount: Int,
    val contentsCount: Int,
    val contents: List<Content>
) {
    data class Content(
        val originalUrl: String,
        val thumbnailUrl: String,
        val size: Long,
        val contentType: String,
        val name: String,
        val extraAttribute: Int = 0
    )

    /**
     * When extraUrl is null the builder's url is never assigned; otherwise it is either taken from
     * the query or used as given.
     */
    fun toEntity(extraUrl: String?): ShareEntity {
        val files = contents.map { content ->
            FileEntity.Builder().apply {
                name = content.name
                size = content.size
                thumbnailUrl = content.thumbnailUrl
                originalUrl = content.originalUrl
                contentType = content.contentType
                extraAttribute = content.extraAttribute
            }.build()
        }

        /**
         * Sums the built entities' sizes, e.g. files of 100 and 250 bytes give 350; an empty
         * contents list gives 0.
         */
        val totalSize = files.asSequence().map { it.size }.sum()

        val box = LinkEntity.Builder(EntityTypes.BoxType.RECEIVED.value).apply {
            this.size = totalSize
            // The creation time is the device clock at conversion time, not a value from the
            // response.
            createdTime = System.currentTimeMillis()
            totalContentsCount = this@ContentResponse.totalContentsCount
            expiredTime = this@ContentResponse.expiredTime
            if (extraUrl != null) {
                // "linksharing:" scheme links carry the real address in their "url" query parameter
                if (extraUrl.lowercase(Locale.ENGLISH).startsWith("linksharing:")) {
                    val uri = Uri.parse(extraUrl)
                    // getQueryParameter returns the decoded value, or null when the link has no
                    // url parameter, so url can end up null here.
                    url = uri.getQueryParameter("url")
                } else {
                    url = extraUrl
                }
            }
            // Every entity built here is marked complete, whatever the response contains.
            status = LinkStatus.COMPLETE.value
        }.build()

        return ShareEntity().apply {
            link = box
            this.files = files
        }
    }
}
