/*
 * Forwards the result of a service-enable request to the LogoutCallback given at construction:
 * extra_service_on_result 0 calls onSuccess, 1 calls onFailure, and a missing extra, read as -1,
 * or any other value only logs an error.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.account.callback.LogoutCallback;

public class ServiceEnabledReceiver extends BroadcastReceiver {
    private LogoutCallback listener;

    /**
     * The listener is called directly in onReceive, so it must be set before the receiver gets a
     * broadcast.
     */
    public ServiceEnabledReceiver(LogoutCallback listener) {
        this.listener = listener;
    }

    public void onReceive(Context context, Intent intent) {
        int result = intent.getIntExtra("extra_service_on_result", -1);
        AppLog.info("onReceive = " + result, "ServiceEnabledReceiver");
        if (result == 0) {
            this.listener.onSuccess();
        } else if (result == 1) {
            this.listener.onFailure();
        } else {
            AppLog.error("onReceive Error", "ServiceEnabledReceiver");
        }

    }
}
