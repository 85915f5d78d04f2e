/*
 * Declares reactive access to the policy tables. It inserts one app policy, or lists of service
 * features and their policies. It also updates the synced time, removes rows in bulk, and looks up
 * an app's policy and revision by app id.
 */
package com.samsung.android.mobileservice.policy.data.source.local;

import com.samsung.android.mobileservice.policy.data.entity.AppPolicyEntity;
import com.samsung.android.mobileservice.policy.data.entity.ServiceFeatureEntity;
import com.samsung.android.mobileservice.policy.data.entity.ServiceFeaturePolicyEntity;

import io.reactivex.Completable;
import io.reactivex.Maybe;

import java.util.List;

/**
 * DAO of the policy tables ({@code policy}, {@code service_feature}, {@code service_feature_policy}).
 */
public abstract class PolicyDao {
    public abstract Completable insertAppPolicy(AppPolicyEntity appPolicyEntity);

    public abstract Completable insertServiceFeatures(List<ServiceFeatureEntity> serviceFeatureEntityList);

    public abstract Completable insertServiceFeaturePolicies(List<ServiceFeaturePolicyEntity> serviceFeaturePolicyEntityList);

    public abstract Completable updateSyncedTime(String appId, long syncedTime);

    public abstract Completable removeAllAppPolicies();

    public abstract Completable removeAllServiceFeatures();

    /**
     * The Maybe completes without a value when no row has that app id.
     */
    public abstract Maybe<AppPolicyEntity> getAppPolicy(String appId);

    public abstract Maybe<Integer> getRevision(String appId);
}
