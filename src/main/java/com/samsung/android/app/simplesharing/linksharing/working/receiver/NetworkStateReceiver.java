/*
 * Pauses downloads or starts NetworkStateTask when a connectivity broadcast shows a new network
 * type. onReceive stores the context, intent and action in fields. It then requires permissions
 * and a non-empty action, and asks EasyShareChecker for the service status. Only a true status
 * leads to onConnectivityChanged, which compares the current type with the networkType field. That
 * field holds state between broadcasts on the same instance and can be primed through
 * updateNetworkType or setNetworkType.
 */
package com.samsung.android.app.simplesharing.linksharing.working.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.linksharing.common.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.working.download.DownloadStarter;
import com.samsung.android.app.simplesharing.linksharing.working.account.NetworkStateCallback;
import com.samsung.android.app.simplesharing.linksharing.working.helper.EasyShareChecker;

public class NetworkStateReceiver extends BroadcastReceiver {

    private Context context;
    private Intent intent;
    /**
     * Starts at -1, the type on which downloads are paused.
     */
    private int networkType = -1;
    private String action;

    public void updateNetworkType(Context context) {
        this.networkType = NetworkUtils.getNetworkType(context);
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.info("onReceive", "NetworkStateReceiver");
        this.context = context;
        this.intent = intent;
        this.action = this.intent.getAction();

        // TextUtils.isEmpty also covers a null action, so such a broadcast is skipped.
        if (PermissionChecker.hasPermissions(this.context) && !TextUtils.isEmpty(action)) {
            try {
                EasyShareChecker.checkServiceStatus(this.context, new NetworkStateCallback() {
                    @Override
                    public void onCheckResult(boolean status) {
                        if (status) {
                            onConnectivityChanged();
                        } else {
                            Logger.debug("LinkSharing Service off status", "NetworkStateReceiver");
                        }
                    }
                });
            } catch (RuntimeException e) {
                // Any RuntimeException from the status check is caught here, not only a
                // SecurityException.
                Logger.error("SecurityException : No Permissions " + e, "NetworkStateReceiver");
            }
        }
    }

    private void onConnectivityChanged() {
        // Any other action is ignored, even when the service is on.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int currentType = NetworkUtils.getNetworkType(context);
            // Example: stored -1 and current 2 starts NetworkStateTask; stored 2 and current 2
            // does nothing; stored 2 and current -1 pauses downloads.
            if (currentType != networkType) {
                switch (currentType) {
                    case 1:
                    case 2:
                        new NetworkStateTask(context).execute();
                        break;
                    case -1:
                        DownloadStarter.pauseDownloads(context);
                        break;
                }
                // The new type is stored on every change, including types outside the switch, so
                // the next broadcast compares against it.
                networkType = currentType;
            }
        }
    }
}
