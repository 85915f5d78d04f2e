/*
 * Error reply whose defaults apply when constructed without rcode, rmsg or nextSequenceInfo.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

data class ServerErrorResponse(
    val rcode: Long = -1L,
    val rmsg: String = "json parsing error",
    val nextSequenceInfo: String? = null
)
