package com.samsung.android.app.simplesharing.domain.usecase.notification;

import io.reactivex.Completable;

/**
 * Tells the rest of the app that the upload of a box ended.
 */
public interface UploadNotifier {
    Completable onUploadFinished(long boxId);

    Completable onUploadFailed(long boxId);
}
