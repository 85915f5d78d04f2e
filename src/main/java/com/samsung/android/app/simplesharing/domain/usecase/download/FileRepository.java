package com.samsung.android.app.simplesharing.domain.usecase.download;

import io.reactivex.Completable;

/**
 * Stores the downloaded files of a box in the device's storage.
 */
public interface FileRepository {
    Completable downloadFiles(long boxId);
}
