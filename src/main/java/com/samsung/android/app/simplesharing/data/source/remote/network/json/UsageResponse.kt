/*
 * Reply carrying two Long usage figures, actual and expected.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

data class UsageResponse(
    val actualUsage: Long,
    val expectedUsage: Long
)
