package com.samsung.android.app.simplesharing.domain.usecase;

import com.samsung.android.app.simplesharing.data.repository.SettingsStore;
import com.samsung.android.app.simplesharing.data.source.local.LinkShareDatabase;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

/**
 * Resets the signed-in state: the user's boxes and settings are cleared, so the next start signs
 * in anew.
 */
public class SignInUseCase {
    private final LinkShareDatabase database;
    private final SettingsStore settings;

    @Inject
    public SignInUseCase(LinkShareDatabase database, SettingsStore settings) {
        this.database = database;
        this.settings = settings;
    }

    public Completable execute() {
        return Completable.fromAction(() -> {
            database.clearAllTables();
            settings.clear();
        }).subscribeOn(Schedulers.io());
    }
}
