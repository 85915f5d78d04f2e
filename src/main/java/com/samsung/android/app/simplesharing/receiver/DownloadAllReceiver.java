/*
 * Handles the download-all broadcast by checking connectivity first. With no Wi-Fi and no cellular
 * connection it shows a short toast. When the data-type setting is 0 and only cellular is up, it
 * asks for Wi-Fi in a long toast. Otherwise it starts ActionTriggerService with request 1 and the
 * media ID taken from the incoming intent.
 */
package com.samsung.android.app.simplesharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.samsung.android.app.common.settings.DataTypeSettings;
import com.samsung.android.app.common.settings.WifiOnlySettings;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.share.ShareManager;
import com.samsung.android.app.simplesharing.service.ActionTriggerService;
import com.samsung.android.app.simplesharing.util.DebugLog;

/**
 * DownloadAll Request Receiver
 */
public class DownloadAllReceiver extends BroadcastReceiver {
    private final String logTag = DownloadAllReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals(ShareManager.ACTION_DOWNLOAD_ALL)) {
            DebugLog.log("onReceive = " + intent.getAction(), logTag);
            boolean isNetworkAvailable = WifiOnlySettings.isWifiConnected();
            boolean isCellularNetworkAvailable = WifiOnlySettings.isMobileConnected();
            // Get resource
            Resources resources = context.getResources();
            if (isNetworkAvailable || isCellularNetworkAvailable) {
                // Data type 0 without Wi-Fi: ask the user to connect to Wi-Fi.
                if (DataTypeSettings.getDataType() == 0
                        && !isNetworkAvailable) {
                    Toast.makeText(context, resources.getString(R.string.no_wifi_network),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Intent briefOnOff = new Intent(context, ActionTriggerService.class);
                // Request 1 makes the service look up this media row by _id under token 40, with
                // the extras bundle as the query cookie.
                briefOnOff.putExtra("extra_req", 1);
                // A missing media_id becomes -1, which the service's request 1 branch rejects and
                // only logs.
                briefOnOff.putExtra("media_id",
                        intent.getLongExtra("media_id", -1));
                // queryContents in the service reads is_download from such a bundle and then
                // selects status rows by media_id instead of by an explicit content ID list.
                briefOnOff.putExtra("is_download", true);
                context.startService(briefOnOff);
            } else {
                Toast.makeText(context, resources.getString(R.string.no_network_connection),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
