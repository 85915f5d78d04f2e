/*
 * Response to adding content, holding an overall code, a sequence token and optional per-item
 * results that are matched by hash.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

data class AddContentResponse(
        val rcode: Int,
        val nextSequenceInfo: String,
        val contents: List<Content>?
) {
    data class Content(
        val hash: String,
        val thumbnailUrl: String?,
        val rmsg: String?,
        val photoId: String?,
        val rcode: Int?)
    {
        /**
         * A null or zero rcode counts as success, and any other value marks the item as failed.
         */
        val isError: Boolean
            get() = rcode != null && rcode != 0
    }

    constructor(nextSequenceInfo: String): this(
        rcode = 0, nextSequenceInfo =  nextSequenceInfo, contents = null
    )
}
