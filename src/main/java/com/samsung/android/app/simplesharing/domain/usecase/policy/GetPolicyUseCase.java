/*
 * Returns the sharing policy held by the settings store; unlike the Completable use cases, it
 * reads synchronously on the caller's thread and passes the value through unchanged.
 */
package com.samsung.android.app.simplesharing.domain.usecase.policy;

import com.samsung.android.app.simplesharing.data.repository.SettingsStore;
import com.samsung.android.app.simplesharing.domain.model.PolicyInfo;

import javax.inject.Inject;

/**
 * Gives the stored sharing policy.
 */
public class GetPolicyUseCase {
    private final SettingsStore settings;

    @Inject
    public GetPolicyUseCase(SettingsStore settings) {
        this.settings = settings;
    }

    public PolicyInfo execute() {
        return settings.getPolicy();
    }
}
