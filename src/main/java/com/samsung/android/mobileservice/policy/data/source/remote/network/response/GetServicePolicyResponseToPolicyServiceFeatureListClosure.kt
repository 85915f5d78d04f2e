/*
 * Turns one service entry of a policy response into a ServicePolicyEntity tagged with the app id
 * given at construction. The service's name, code and use flag become the feature entity. Each
 * policy name/value pair becomes a feature policy entity carrying the same app id and service
 * name.
 */
package com.samsung.android.mobileservice.policy.data.source.remote.network.response

import com.samsung.android.mobileservice.policy.data.entity.ServiceFeatureEntity
import com.samsung.android.mobileservice.policy.data.entity.ServiceFeaturePolicyEntity
import com.samsung.android.mobileservice.policy.data.entity.ServicePolicyEntity
import java.util.function.Function

internal class GetServicePolicyResponseToPolicyServiceFeatureListClosure(private val appId: String) :
    Function<GetServicePolicyResponse.ServiceInfo, ServicePolicyEntity> {
    override fun apply(svcInfo: GetServicePolicyResponse.ServiceInfo): ServicePolicyEntity {
        val serviceFeatureEntity = ServiceFeatureEntity(appId, svcInfo.svc_nm, svcInfo.svc_cd, svcInfo.svc_use)
        // When the entry has no policy list, the result is an empty mutable list rather than null.
        val serviceFeaturePolicyEntityList = svcInfo.policy?.map { policy ->
            ServiceFeaturePolicyEntity(appId, svcInfo.svc_nm, policy.plc_nm, policy.plc_val)
        }.orEmpty().toMutableList()
        return ServicePolicyEntity(serviceFeatureEntity, serviceFeaturePolicyEntityList)
    }
}
