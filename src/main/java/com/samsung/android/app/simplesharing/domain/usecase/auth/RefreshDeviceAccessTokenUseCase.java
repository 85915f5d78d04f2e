package com.samsung.android.app.simplesharing.domain.usecase.auth;

import com.samsung.android.app.simplesharing.data.repository.SettingsStore;
import com.samsung.android.app.simplesharing.util.Logger;

import io.reactivex.Completable;

import javax.inject.Inject;

/**
 * Drops the device's access token, so that the next request to the server is made with a new one.
 */
public class RefreshDeviceAccessTokenUseCase {
    private final SettingsStore settings;

    @Inject
    public RefreshDeviceAccessTokenUseCase(SettingsStore settings) {
        this.settings = settings;
    }

    public Completable execute() {
        return Completable.fromAction(() -> {
            Logger.info("RefreshDeviceAccessTokenUseCase", "access token dropped");
            settings.setAccessToken(null);
        });
    }
}
