package com.samsung.android.app.simplesharing.domain.usecase.task;

import io.reactivex.Observable;

/**
 * Uploads the files of a box one by one, giving the progress (percent).
 */
public interface UploadLimiter {
    Observable<Integer> observeProgress(long boxId);
}
