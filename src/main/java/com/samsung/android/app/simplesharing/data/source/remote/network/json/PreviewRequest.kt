/*
 * Builds a request body that lists contents by hash, size and content type.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

import com.samsung.android.app.simplesharing.domain.model.PendingUpload

data class PreviewRequest(val contents: List<Content>) {
    /**
     * Turns one pending upload into a one-item contents list.
     */
    constructor(upload : PendingUpload) : this(listOf(Content(upload.hash, upload.size, upload.contentType)))
    data class Content(
        val hash : String,
        val size : Long,
        val contentType : String
    )
}
