/*
 * Holds per-file upload results (code, optional message, token and URL) together with a total/free
 * quota summary.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

data class IssueUploadTokenResponse(
    val file_list: List<File>,
    val quota : Quota) {
    data class File(
        val rcode: Int,
        val rmsg: String?,
        val upload_token: String?,
        val url: String?
    ) {
        /**
         * True only when rcode equals the constant 100001; every other code yields false.
         */
        fun isDuplicatedFile() = DUPLICATED_FILE == rcode
    }

    data class Quota(
        val total: Long,
        val free: Long,
        val quota_check: Boolean
    )

    private companion object {
        const val DUPLICATED_FILE = 100001
    }
}
