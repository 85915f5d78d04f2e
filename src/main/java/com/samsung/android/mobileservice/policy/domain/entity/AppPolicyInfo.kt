/*
 * Holds an app's policy sync state and decides whether a new sync is due.
 */
package com.samsung.android.mobileservice.policy.domain.entity

import android.text.TextUtils
import android.text.format.DateUtils

import com.samsung.android.mobileservice.policy.util.PLog

data class AppPolicyInfo(
    private val appId: String,
    private var syncedTime: Long = 0L,
    private var pollingPeriod: Long = DateUtils.DAY_IN_MILLIS,
    private var currentAppVersionType: Int = 1,
    private var revision: Int = 0,
) {
    fun isValid(): Boolean {
        // An empty app id makes the record invalid, and this is logged.
        return if (TextUtils.isEmpty(appId)) {
            PLog.i("Invalid polling data", TAG)
            false
        } else true
    }

    fun needSync(): Boolean {
        val now = System.currentTimeMillis()
        // A zero polling period is replaced with one day, and the change stays in this instance.
        if (pollingPeriod == 0L) pollingPeriod = DateUtils.DAY_IN_MILLIS
        // A sync is due ten minutes before the period ends. For example, if the last sync was at
        // time T and the period is one day, a sync is due once now ≥ T + 86,400,000 − 600,000 = T
        // + 85,800,000 ms.
        val needSync = now >= syncedTime + pollingPeriod - DateUtils.MINUTE_IN_MILLIS * 10
        PLog.i("syncedTime: $syncedTime , needSync : $needSync", TAG)
        return needSync
    }

    companion object {
        private const val TAG = "AppPolicy"
    }
}
