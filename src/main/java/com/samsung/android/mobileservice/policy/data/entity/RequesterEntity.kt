package com.samsung.android.mobileservice.policy.data.entity

/**
 *
 * @param [appId] your application id
 * @param [packageName] your application's package name
 * @param [salesCode] optional
 * @param [country] optional
 * @param [model] optional
 * @param [appVersion] optional
 * @param [revision] optional
 * @param [isStgServer] optional
 * [true] - you are using the staging server
 * [false] - otherwise. you are using the production server
 */

data class RequesterEntity constructor(
    val appId: String = "",
    val packageName: String? = null,
    val salesCode: String? = null,
    val model: String? = null,
    val country: String? = null,
    var appVersion: String? = null,
    var revision: Int? = 0,
    val isStgServer: Boolean = false
)
