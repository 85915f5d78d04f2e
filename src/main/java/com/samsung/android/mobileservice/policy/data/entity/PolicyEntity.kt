/*
 * Pairs one app policy with the policies of each of its services.
 */
package com.samsung.android.mobileservice.policy.data.entity

data class PolicyEntity constructor(
    val appPolicyEntity: AppPolicyEntity,
    val servicePolicyEntityList: MutableList<ServicePolicyEntity>
)
