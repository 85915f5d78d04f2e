package com.samsung.android.app.simplesharing.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.samsung.android.app.simplesharing.R;

/** The network went away while a help page loads: the loading stops and the user is told. */
public class ConnectivityReceiver extends BroadcastReceiver {
    private final HelpMenuActivity activity;

    public ConnectivityReceiver(HelpMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!activity.isNetworkConnected() && activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
            Toast.makeText(activity, R.string.no_network_connection, Toast.LENGTH_LONG).show();
        }
    }
}
