/*
 * Upload status reply carrying content_range, an optional url, and a result code and message.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

data class UploadedBytesResponse(
    val content_range: String,
    var url: String?,
    val rcode: Int,
    val rmsg: String
) {
    /**
     * True only when rcode equals ALREADY_COMPLETED_TOKEN; any other rcode gives false.
     */
    val isAlreadyUploaded: Boolean
        get() = ALREADY_COMPLETED_TOKEN == rcode

    private companion object {
        const val ALREADY_COMPLETED_TOKEN = 108304
    }
}
