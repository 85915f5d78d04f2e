/*
 * Sets the stored group-notification cancel status to true when the broadcast carries
 * group_noti_cancel_status true; a missing or false extra leaves the stored value as it was, so
 * this receiver never clears it.
 */
package com.samsung.android.app.simplesharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.common.settings.DataTypeSettings;

public class UpdateNotiCancelStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            boolean defaultValue = false;
            if (Boolean.valueOf(intent.getBooleanExtra("group_noti_cancel_status", defaultValue))) {
                DataTypeSettings.setGroupNotiCancelStatus(true);
            }
        }
    }
}
