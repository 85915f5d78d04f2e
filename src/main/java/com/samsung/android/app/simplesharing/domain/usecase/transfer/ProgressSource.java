package com.samsung.android.app.simplesharing.domain.usecase.transfer;

import io.reactivex.Single;

/**
 * Pauses the transfer of a box and gives the progress reached (percent).
 */
public interface ProgressSource {
    Single<Integer> pause(long boxId);
}
