package com.samsung.android.mobileservice.policy.data.entity

/**
 * Service Feature Policy entity class
 */

data class ServiceFeaturePolicyEntity constructor(
    val app_id: String,
    val service_name: String,
    val policy_name: String,
    val policy_value: String,
    val id: Int = 0
)
