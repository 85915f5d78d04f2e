package com.samsung.android.app.simplesharing.domain.usecase;

import android.util.Pair;

import io.reactivex.Single;

/**
 * Gives the server session that the upload of a box uses: the box id with the server's address.
 */
public interface SessionBinder {
    Single<Pair<Long, String>> bind(long boxId);
}
