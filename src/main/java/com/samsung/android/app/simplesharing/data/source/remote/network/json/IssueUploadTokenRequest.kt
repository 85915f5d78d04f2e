/*
 * Request body listing files for an upload token, where each File can be built straight from a
 * PendingUpload's hash, checksum, content type and size.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

import com.samsung.android.app.simplesharing.g.b.PendingUpload

data class IssueUploadTokenRequest(
    val file_list: List<File>
) {
    data class File(
        val hash: String,
        val checksum: String,
        val content_type: String,
        val size: Long
    ) {
        /**
         * Copies the four PendingUpload fields one to one, in declaration order.
         */
        constructor(uploadEntity: PendingUpload) : this(
            uploadEntity.hash,
            uploadEntity.checksum,
            uploadEntity.contentType,
            uploadEntity.size
        )
    }
}
