/*
 * Request body with an optional revision number, which stays null unless a value is set.
 */
package com.samsung.android.mobileservice.policy.data.source.remote.network.request

data class GetServicePolicyRequestBody (
    var revision: Int? = null,
)
