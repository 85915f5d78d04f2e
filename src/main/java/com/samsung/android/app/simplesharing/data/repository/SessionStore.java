/*
 * Reads and writes two update flags in SettingsStore's preferences file under SettingsStore's
 * keys, so both stores see the same values. Missing keys read as false. save writes both flags in
 * one edit, which apply commits to memory at once and to disk later.
 */
package com.samsung.android.app.simplesharing.data.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.app.simplesharing.domain.model.AppUpdateState;
import com.samsung.android.app.simplesharing.domain.usecase.session.SessionRepository;

import javax.inject.Inject;

/**
 * The app's update state, kept beside the settings.
 */
public class SessionStore implements SessionRepository {
    private final SharedPreferences prefs;

    @Inject
    public SessionStore(Context context) {
        prefs = context.getSharedPreferences(SettingsStore.PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public AppUpdateState execute() {
        AppUpdateState state = new AppUpdateState();
        state.setInstalledFromStub(prefs.getBoolean(SettingsStore.KEY_INSTALLED_FROM_STUB, false));
        state.setUpdatable(prefs.getBoolean(SettingsStore.KEY_UPDATABLE, false));
        return state;
    }

    public void save(AppUpdateState state) {
        prefs.edit()
                .putBoolean(SettingsStore.KEY_INSTALLED_FROM_STUB, state.isInstalledFromStub())
                .putBoolean(SettingsStore.KEY_UPDATABLE, state.isUpdatable())
                .apply();
    }
}
