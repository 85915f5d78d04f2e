/*
 * Request body that describes uploads by hash, size, content type, name and extra attribute. The
 * secondary constructor copies those five fields from a pending upload, one entry per upload.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

import com.samsung.android.app.simplesharing.domain.model.PendingUpload

data class AddContentRequest(
        val contents: List<Content>
) {
    data class Content(
            val hash: String,
            val size: Long,
            val contentType: String,
            val name: String,
            val extraAttribute: Int
    ) {
        constructor(upload: PendingUpload) : this(
                upload.hash,
                upload.size,
                upload.contentType,
                upload.name,
                upload.extraAttribute
        )
    }
}
