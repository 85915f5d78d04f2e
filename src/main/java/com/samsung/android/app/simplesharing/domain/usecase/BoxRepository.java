package com.samsung.android.app.simplesharing.domain.usecase;

import io.reactivex.Completable;

/**
 * Refreshes the stored data of a box.
 */
public interface BoxRepository {
    Completable updateBox(long boxId);
}
