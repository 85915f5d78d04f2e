/*
 * Error body holding a result code and message; defaults are -1 and a parsing-error message.
 */
package com.samsung.android.mobileservice.policy.data.source.remote.network.response

data class ServerErrorResponse(
    val rcode: Long = -1,
    val rmsg: String = "json parsing error"
)
