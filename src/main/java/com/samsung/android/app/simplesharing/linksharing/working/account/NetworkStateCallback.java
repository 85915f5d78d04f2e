package com.samsung.android.app.simplesharing.linksharing.working.account;

/** The answer to a registration check: true when the device is registered. */
public interface NetworkStateCallback {
    void onCheckResult(boolean result);
}
