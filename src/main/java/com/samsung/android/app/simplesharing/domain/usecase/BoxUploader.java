package com.samsung.android.app.simplesharing.domain.usecase;

import android.util.Pair;

import io.reactivex.Completable;

/**
 * Creates the link of a box on the server, once its files may be read (first) within its session
 * (second: box id and server address).
 */
public interface BoxUploader {
    Completable upload(Pair<Boolean, Pair<Long, String>> permittedSession);
}
