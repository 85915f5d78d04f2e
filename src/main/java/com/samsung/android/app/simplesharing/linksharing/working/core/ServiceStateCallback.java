package com.samsung.android.app.simplesharing.linksharing.working.core;

/** Told whether the link-sharing service is on. */
public interface ServiceStateCallback {
    void onStateChanged(boolean isServiceOn);
}
