/*
 * Identifies the requesting app and device; appId is read-only, while the other fields can change
 * after construction.
 */
package com.samsung.android.mobileservice.policy.domain.entity

data class RequesterInfo(
    val appId: String = "",
    var packageName: String? = null,
    var salesCode: String? = null,
    var model: String? = null,
    var country: String? = null,
    var isStgServer: Boolean = false,
)
