package com.samsung.android.app.simplesharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.server.auth.AuthResultListener;

/**
 * Receive a broadcast message of the ServiceStatus change.
 * <p>
 * get a user's signin and service active status.
 */
public class ServiceEnabledReceiver extends BroadcastReceiver {

    private AuthResultListener listener;

    /**
     * create ServiceEnabledReceiver object with AuthResultListener.
     *
     * @param listener callback notified of the service on/off result
     */
    public ServiceEnabledReceiver(AuthResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int result = intent.getIntExtra("extra_service_on_result", -1);
        Logger.debug("onReceive = " + result, TAG);

        if (result == 0) {
            listener.onServiceOn();
        } else if (result == 1){
            listener.onServiceOff();
        } else {
            Logger.error("onReceive Error", TAG);
        }
    }

    private static final String TAG = "ServiceEnabledReceiver";
}
