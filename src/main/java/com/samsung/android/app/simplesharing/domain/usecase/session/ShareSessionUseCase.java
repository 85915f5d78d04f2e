/*
 * Saves the given update state through the session store, synchronously on the caller's thread,
 * and hands the object over without changing it.
 */
package com.samsung.android.app.simplesharing.domain.usecase.session;

import com.samsung.android.app.simplesharing.data.repository.SessionStore;
import com.samsung.android.app.simplesharing.domain.model.AppUpdateState;

import javax.inject.Inject;

/**
 * Stores the app's update state.
 */
public class ShareSessionUseCase {
    private final SessionStore sessionStore;

    @Inject
    public ShareSessionUseCase(SessionStore sessionStore) {
        this.sessionStore = sessionStore;
    }

    public void execute(AppUpdateState state) {
        sessionStore.save(state);
    }
}
