package com.samsung.android.app.simplesharing.domain.usecase.box;

import com.samsung.android.app.simplesharing.domain.model.LinkStatus;

import io.reactivex.Completable;

/**
 * Reports the transfer state of a box being uploaded.
 */
public interface StatusRepository {
    Completable updateStatus(long boxId, LinkStatus status);

    Completable updateError(long boxId, Throwable throwable);
}
