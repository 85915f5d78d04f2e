/*
 * Bundles three policy limits: a daily quota, a maximum contents size and a period.
 */
package com.samsung.android.app.simplesharing.data.source.remote.network.json

data class PolicyResponse(val dailyQuota: Int, val maxContentsSize: Long, val period: Int)
