/*
 * Passes each broadcast it gets to the activity, which decides from the network whether the
 * settings button shows.
 */
package com.samsung.android.app.simplesharing.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A network change shows or hides the network settings button. */
class ConnectivityReceiver extends BroadcastReceiver {
    private final ShareLinkRelayActivity activity;

    ConnectivityReceiver(ShareLinkRelayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read; the activity checks the network state itself.
        activity.updateNetworkSettingsVisibility();
    }
}
