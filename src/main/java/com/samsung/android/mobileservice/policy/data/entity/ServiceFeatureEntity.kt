package com.samsung.android.mobileservice.policy.data.entity

/**
 * Service Feature entity class
 */

data class ServiceFeatureEntity constructor(
    val app_id: String,
    val service_name: String,
    val service_code: Int,
    val service_available: String
)
