/*
 * Listens for connectivity broadcasts and reacts to network changes while the sharing service
 * reports as on. When all connectivity is lost it calls ShareServiceHelper.stopAll; when the
 * active network type changes it starts a NetworkChangeTask. onReceive stores the context, intent
 * and action in fields, and AuthChecker's callback then calls handleConnectivityChange, which
 * reads those fields instead of parameters. The last seen type is kept in networkType, so repeated
 * broadcasts for the same network type do nothing.
 */
package com.samsung.android.app.simplesharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.auth.AuthChecker;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.network.NetworkChangeTask;
import com.samsung.android.app.simplesharing.service.ShareServiceHelper;

public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkStateReceiver";

    // -1 means no active network
    private int networkType = -1;
    private Context appContext;
    private Intent currentIntent;
    private String action;

    /**
     * Seeds networkType from the current active network, so the first broadcast on this instance
     * is compared with the real state. A missing ConnectivityManager or no active network gives
     * -1.
     */
    public void updateNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            networkType = -1;
            return;
        }

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            networkType = -1;
        } else {
            networkType = networkInfo.getType();
        }
    }

    /**
     * Sets the remembered type directly, bypassing ConnectivityManager.
     */
    public void setNetworkType(int testNetworkType) {
        networkType = testNetworkType;
    }

    public NetworkStateReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context;
        currentIntent = intent;
        action = currentIntent.getAction();

        // TextUtils.isEmpty treats a null and an empty action alike, so such intents skip the auth
        // check entirely.
        if (!TextUtils.isEmpty(action)) {
            try {
                AuthChecker.check(appContext, new AuthChecker.AuthCallback() {
                    @Override
                    public void onResult(boolean isOn) {
                        if (isOn) {
                            handleConnectivityChange();
                        } else {
                            Logger.debug("LinkSharing Service off status", TAG);
                        }
                    }
                });
            } catch (SecurityException se) {
                Logger.error("SecurityException : No Permissions " + se, TAG);
            }
        }
    }

    private void handleConnectivityChange() {
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                Logger.error("onReceive. Invalid connectivityManager.", TAG);
                return;
            }

            boolean noConnect = currentIntent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            Logger.debug("noConnect = " + noConnect, TAG);
            // Resetting to -1 means the next connected broadcast always differs from the stored
            // type and starts a NetworkChangeTask.
            if (noConnect) {
                ShareServiceHelper.stopAll(appContext);
                networkType = -1;
                return;
            }

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Even without the no-connectivity extra, a missing active network resets the type to
            // -1 and starts no task.
            if (networkInfo == null) {
                Logger.error("onReceive. No data network is active.", TAG);
                networkType = -1;
                return;
            }

            int pre_networkType = networkType;
            networkType = networkInfo.getType();
            Logger.debug("pre_networkType = " + pre_networkType + ", networkType = " + networkType, TAG);
            // Example: a stored TYPE_WIFI with Wi-Fi still active returns here, while a stored -1
            // with Wi-Fi now active runs the task.
            if (pre_networkType == networkType) {
                return;
            }

            new NetworkChangeTask().execute();
        }
    }

}
