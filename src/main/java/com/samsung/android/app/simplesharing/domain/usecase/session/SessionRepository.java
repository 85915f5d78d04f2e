package com.samsung.android.app.simplesharing.domain.usecase.session;

import com.samsung.android.app.simplesharing.domain.model.AppUpdateState;

/**
 * Reads the stored update state of the app.
 */
public interface SessionRepository {
    AppUpdateState execute();
}
