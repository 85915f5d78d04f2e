/*
 * Request body naming a target to_msisdn; to_index defaults to 0.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

data class SendToPcRequest(
    val to_msisdn: String,
    val to_index: Int = 0
)
