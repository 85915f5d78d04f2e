package com.samsung.android.app.simplesharing.domain.usecase.network;

import io.reactivex.Completable;

/**
 * Resumes the boxes that wait for Wi-Fi once Wi-Fi is connected.
 */
public interface WifiCheckSource {
    Completable checkWifi();
}
