package com.samsung.android.app.simplesharing.domain.usecase.task;

import io.reactivex.Single;

/**
 * Prepares the upload task of a box and gives the progress already reached (percent).
 */
public interface ProgressSource {
    Single<Integer> prepare(long boxId);
}
