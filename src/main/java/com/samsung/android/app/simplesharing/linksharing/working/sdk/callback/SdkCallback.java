package com.samsung.android.app.simplesharing.linksharing.working.sdk.callback;

/** Told whether turning the sign-up SDK's service on or off succeeded. */
public interface SdkCallback {
    void onSuccess();

    void onFailure();
}
