/*
 * Reacts to connectivity broadcasts once the required permissions are granted and AuthClient
 * reports the service enabled. It compares the network type from NetworkUtils with the type it
 * last stored and acts only on a change: -1 calls DownloadLauncher.handleDisconnected, and 1 or 2
 * starts a NetworkSyncTask. networkType lives per instance and starts at -1, so a fresh instance
 * whose first reading is -1 does nothing; refreshNetworkType and setNetworkType let a caller seed
 * it.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.auth.AuthClient;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.task.NetworkSyncTask;
import com.samsung.android.app.simplesharing.linksharing.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.linksharing.service.DownloadLauncher;

public class NetworkStateReceiver extends BroadcastReceiver {
    private String action;
    private Context context;
    private int networkType = -1;
    private Intent currentIntent;

    public NetworkStateReceiver() {
    }

    /**
     * Seeds the stored type from the current network, so the next broadcast acts only if the type
     * has changed since this call.
     */
    public void refreshNetworkType(Context context) {
        this.networkType = NetworkUtils.getNetworkType();
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void onReceive(Context context, Intent intent) {
        AppLog.debug("onReceive", "NetworkStateReceiver");
        this.context = context;
        this.currentIntent = intent;
        this.action = this.currentIntent.getAction();
        // Null or empty actions are dropped here; the exact action is checked later in
        // handleConnectivityChange.
        if (PermissionChecker.hasRequiredPermissions(this.context) && !TextUtils.isEmpty(this.action)) {
            try {
                AuthClient.checkServiceEnabled(this.context, new AuthClient.AuthCallback() {
                    @Override
                    public void onResult(boolean isValid) {
                        if (isValid) {
                            NetworkStateReceiver.this.handleConnectivityChange();
                        } else {
                            AppLog.info("LinkSharing Service off status", "NetworkStateReceiver");
                        }

                    }
                });
            } catch (RuntimeException e) {
                // Any RuntimeException from the service check is caught and logged so the receiver
                // does not crash.
                AppLog.error("SecurityException : No Permissions " + e, "NetworkStateReceiver");
            }
        }

    }

    private void handleConnectivityChange() {
        if (this.action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            int currentNetworkType = NetworkUtils.getNetworkType();
            // E.g. stored 1 and current 2: a sync task runs and 2 is stored, so a repeated
            // broadcast with 2 does nothing.
            if (currentNetworkType != this.networkType) {
                switch(currentNetworkType) {
                    case -1:
                        DownloadLauncher.handleDisconnected(this.context);
                        break;
                    case 1:
                    case 2:
                        (new NetworkSyncTask()).execute(new Void[0]);
                        break;
                    default:
                        break;
                }

                // Stored on every change, including types that trigger no action.
                this.networkType = currentNetworkType;
            }
        }

    }
}
