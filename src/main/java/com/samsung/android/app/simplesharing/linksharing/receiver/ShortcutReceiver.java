/*
 * Handles a notification action: with a notification_id present it turns notifications off through
 * NotificationSettings, cancels that notification and logs an analytics event; without the id it
 * only logs an error.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.util.NotificationSettings;

public class ShortcutReceiver extends BroadcastReceiver {
    public ShortcutReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("notification_id", -1);
        // -1 is the default for a missing extra, so it marks an absent id and nothing is disabled
        // or cancelled.
        if (id != -1) {
            // Notifications are disabled before the cancel, so the setting changes even if the
            // notification is already gone.
            NotificationSettings.setEnabled(context, false);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            notificationManager.cancel(id);
            AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_HUN_ADD);
        } else {
            AppLog.error("Notification is null", "ShortcutReceiver");
        }

    }
}
