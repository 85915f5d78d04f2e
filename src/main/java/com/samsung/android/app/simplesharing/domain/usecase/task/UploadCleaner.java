package com.samsung.android.app.simplesharing.domain.usecase.task;

import io.reactivex.Completable;

/**
 * Removes what a previous, interrupted upload of a box left behind.
 */
public interface UploadCleaner {
    Completable clean(long boxId);
}
