package com.samsung.android.app.simplesharing.domain.usecase.status;

import com.samsung.android.app.simplesharing.domain.model.LinkStatus;

import io.reactivex.Completable;

/**
 * Writes the transfer state of a box.
 */
public interface StatusRepository {
    Completable updateStatus(long boxId, LinkStatus status);

    Completable setError(long boxId, Throwable throwable);
}
