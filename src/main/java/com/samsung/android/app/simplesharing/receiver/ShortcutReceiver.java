/*
 * Handles a broadcast carrying notification_id: it removes the app shortcut via ShortcutUtil and
 * cancels that notification.
 */
package com.samsung.android.app.simplesharing.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.util.ShortcutUtil;

public class ShortcutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("notification_id", -1);

        // -1 is the default for a missing extra, so an intent without an id changes nothing and is
        // only logged.
        if(notificationId != -1) {
            ShortcutUtil.removeShortcut(context);
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        } else {
            Logger.error("Notification is null", TAG);
        }

    }

    private static final String TAG = "ShortcutReceiver";
}
