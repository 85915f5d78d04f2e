package com.samsung.android.app.simplesharing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/** The network went away while a legal page loads: the loading stops and the user is told. */
public class ConnectivityReceiver extends BroadcastReceiver {
    private final WebActivity activity;

    public ConnectivityReceiver(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!activity.isNetworkAvailable() && activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            Toast.makeText(activity, R.string.no_network_connection, Toast.LENGTH_LONG).show();
        }
    }
}
