package com.samsung.android.app.simplesharing.domain.usecase.download;

import io.reactivex.Observable;

/**
 * Progress (percent) of the download of a box.
 */
public interface DownloadRepository {
    Observable<Integer> trackProgress(long boxId);
}
