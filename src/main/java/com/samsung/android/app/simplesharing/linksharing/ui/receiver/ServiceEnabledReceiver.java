/*
 * Turns a broadcast carrying an integer result into a call on the ServiceStateListener given at
 * construction. A result of 0 means success, 1 means failure, and any other value, including a
 * missing extra, is only logged.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.working.service.listener.ServiceStateListener;

/**
 * Receives the result of turning the service on and forwards it to the listener.
 */
public class ServiceEnabledReceiver extends BroadcastReceiver {

    private ServiceStateListener listener;

    public ServiceEnabledReceiver(ServiceStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int result = intent.getIntExtra("extra_service_on_result", -1);
        Logger.debug("onReceive = " + result, "ServiceEnabledReceiver");
        // Codes 0 and 1 need the listener passed to the constructor to be non-null.
        if (result == 0) {
            listener.onSuccess();
        } else if (result == 1) {
            listener.onFail();
        } else {
            Logger.error("onReceive Error", "ServiceEnabledReceiver");
        }
    }
}
