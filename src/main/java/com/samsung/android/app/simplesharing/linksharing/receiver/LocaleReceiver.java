/*
 * On a locale change, refreshes share notifications in three ordered steps. It clears the old
 * ones, rebuilds them through ShareNotificationManager, then has NotificationUpdater update the
 * current ones. Clearing precedes rebuilding and the update runs last, so displayed text can
 * follow the new language.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.working.notification.ShareNotificationManager;
import com.samsung.android.app.simplesharing.linksharing.working.notification.receiver.NotificationUpdater;

public class LocaleReceiver extends BroadcastReceiver {
    /**
     * An instance field holding the simple class name, computed for each receiver instance.
     */
    private String logTag = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intents, missing actions and any other action are ignored.
        if (intent == null || intent.getAction() == null) return;
        if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
            Logger.debug("Locale is changed ", logTag);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Clear old notifications
            ShareNotificationManager.getInstance(context).clearOldNotifications(notificationManager);

            // Rebuild notifications for the new locale
            ShareNotificationManager.getInstance(context).rebuildNotifications(context, notificationManager);

            // Update current notifications
            NotificationUpdater notificationUpdater = new NotificationUpdater(context);
            notificationUpdater.updateNotification(0L, false, true);
        }
    }
}
