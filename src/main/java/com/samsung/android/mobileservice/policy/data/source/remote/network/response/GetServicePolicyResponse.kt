/*
 * Holds a service policy response for one app and turns it into local policy entities. The nested
 * data classes mirror the response's nesting: app details, an optional current version and package
 * lists, plus optional services that each carry named policy values. toPolicy reads the app block
 * and the top-level revision data into a parent entity, maps every service entry with the same app
 * id, and pairs the two in a PolicyEntity.
 */
package com.samsung.android.mobileservice.policy.data.source.remote.network.response

import com.samsung.android.mobileservice.policy.data.entity.AppPolicyEntity
import com.samsung.android.mobileservice.policy.data.entity.PolicyEntity
import java.util.stream.Collectors

data class GetServicePolicyResponse(
        var app: AppInfo,
        var last_modified: Long = 0,
        var revision: Int = 0,
        var svc: List<ServiceInfo>? = null
) {
    /**
     * The policy list may be null.
     */
    data class ServiceInfo(
            var svc_cd: Int = 0,
            var svc_nm: String = "",
            var svc_use: String = "",
            var policy: List<PolicyInfo>? = null
            ) {}

    data class PolicyInfo(
            var plc_nm: String = "",
            var plc_val: String = ""

            ) {}

    /**
     * toPolicy does not read black_list, white_list or app_version_name.
     */
    data class AppInfo(
            var app_name: String = "",
            var app_version: String = "",
            var app_version_type: Int = 0,
            var app_version_code: String? = "",
            var poll_period: Int = 0,
            var app_use: String = "",
            var app_version_name: String? = "",
            var reason: String? = "",
            var current_app_version_info: AppVersion? = null,
            var black_list: List<PackageInfo>? = null,
            var white_list: List<PackageInfo>? = null
            ) {}

    data class AppVersion(
            var app_version: String = "",
            var app_version_type: Int = 0
            ) {}

    data class PackageInfo(
            var pkg_nm: String = "",
            var pkg_cd: String? = "",
            var pkg_ver: Int? = 0
            ) {}

    /** Converts this response into a PolicyEntity for the given app; poll_period is given in hours. */
    fun toPolicy(appId: String): PolicyEntity {
        // The multiplication runs in Long because of the 60L factors, so 6 hours becomes
        // 21,600,000 ms without Int overflow. A null version code becomes "0" and a null reason
        // becomes "". Missing current version info gives "" and type 1. last_synced_time is the
        // time of this call.
        val policyParent = AppPolicyEntity(
                app_id = appId,
                app_name = app.app_name,
                app_version = app.app_version,
                app_version_type = app.app_version_type,
                app_version_code = app.app_version_code ?: "0",
                poll_period = app.poll_period * 60L * 60L * 1000L,
                app_available = app.app_use,
                reason = app.reason ?: "",
                current_app_version = app.current_app_version_info?.app_version ?: "",
                current_app_version_type = app.current_app_version_info?.app_version_type ?: 1,
                last_modified = this.last_modified,
                last_synced_time = System.currentTimeMillis(),
                revision = this.revision
        )

        // A null svc yields an empty list. Otherwise each entry is mapped in order with the given
        // appId.
        val servicePolicy = svc?.stream()
                ?.map(GetServicePolicyResponseToPolicyServiceFeatureListClosure(appId))
                ?.collect(Collectors.toList()) ?: mutableListOf()

        return PolicyEntity(policyParent, servicePolicy)
    }
}
