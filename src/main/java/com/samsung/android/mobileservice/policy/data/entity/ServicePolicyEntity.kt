/*
 * Groups one service feature with the mutable list of policies attached to it.
 */
package com.samsung.android.mobileservice.policy.data.entity

data class ServicePolicyEntity constructor(
    val serviceFeatureEntity: ServiceFeatureEntity,
    val serviceFeaturePolicyList: MutableList<ServiceFeaturePolicyEntity>
)
