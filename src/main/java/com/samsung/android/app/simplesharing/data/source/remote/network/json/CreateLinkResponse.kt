/*
 * Holds a create-link reply and copies its link id, URL, title, description, expiry and creation
 * time onto an existing LinkEntity. The usageInfo block is parsed but never copied.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

import com.samsung.android.app.simplesharing.g.b.LinkEntity

data class CreateLinkResponse(
    val linkId: String,
    val linkUrl: String,
    val expiredTime: Long,
    val title: String,
    val description: String,
    val usageInfo: UsageInfo,
    val createdTime: Long
) {
    data class UsageInfo(
        val actualUsage: Long,
        val expectedUsage: Long
    )

    /**
     * box parameter return by reference
     */
    fun toEntity(box: LinkEntity): LinkEntity {
        /**
         * Each assignment overwrites whatever the box held before, so the server's times and URL
         * replace any locally set values.
         */
        return box.apply {
            this.linkUrl = this@CreateLinkResponse.linkUrl
            this.expiredTime = this@CreateLinkResponse.expiredTime
            this.createdTime = this@CreateLinkResponse.createdTime
            this.linkId = this@CreateLinkResponse.linkId
            this.title = this@CreateLinkResponse.title
            this.description = this@CreateLinkResponse.description
        }
    }
}
