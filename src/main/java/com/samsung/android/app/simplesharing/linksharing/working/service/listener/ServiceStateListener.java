package com.samsung.android.app.simplesharing.linksharing.working.service.listener;

/** Told whether turning the link-sharing service on (registration) succeeded. */
public interface ServiceStateListener {
    void onSuccess();

    void onFail();
}
