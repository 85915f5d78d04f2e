package com.samsung.android.mobileservice.policy.data.entity

/**
 * App Policy entity class
 */

data class AppPolicyEntity constructor(
    val app_id: String,
    val app_name: String,
    val app_version: String,
    val app_version_type: Int,
    val app_version_code: String,
    val poll_period: Long,
    val app_available: String,
    val reason: String,
    val current_app_version: String,
    val current_app_version_type: Int,
    val last_modified: Long,
    val last_synced_time: Long,
    val revision: Int
)
