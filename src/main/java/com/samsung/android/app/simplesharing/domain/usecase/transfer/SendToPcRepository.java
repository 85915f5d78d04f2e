package com.samsung.android.app.simplesharing.domain.usecase.transfer;

import com.samsung.android.app.simplesharing.domain.model.FileIndex;

import io.reactivex.Completable;

import java.util.List;

/**
 * Sends chosen files of a box to the user's PC.
 */
public interface SendToPcRepository {
    Completable send(long boxId, List<FileIndex> indexes);
}
