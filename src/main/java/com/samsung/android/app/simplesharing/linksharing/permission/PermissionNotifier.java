/*
 * Posts one notification (fixed tag, id 0) on the received_items channel, which ShareNotifier also
 * creates. A tap opens PermissionDialogActivity with the package name and noti=3. The caller
 * supplies the NotificationManager and the count of missing permissions.
 */
package com.samsung.android.app.simplesharing.linksharing.permission;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionDialogActivity;

/**
 * Files came in while the app lacks permissions: the notification (tag
 * simple_sharing_permission_notification, id 0) opens the app's settings page to allow them.
 */
public class PermissionNotifier {
    private static final PermissionNotifier instance = new PermissionNotifier();

    public static PermissionNotifier getInstance() {
        return instance;
    }

    /**
     * missing is both the plural's quantity and its format argument. For example, 2 selects the
     * plural form and fills in 2.
     */
    public void showPermissionNotification(Context context, NotificationManager manager, String packageName,
            int missing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("received_items",
                    context.getString(R.string.noti_channel_received), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside an
        // activity, via the notification.
        Intent settings = new Intent(context, PermissionDialogActivity.class)
                .putExtra("packagename", packageName).putExtra("noti", 3)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT: repeated calls reuse one pending intent and
        // refresh its extras, while the fixed tag and id replace the shown notification.
        manager.notify("simple_sharing_permission_notification", 0, new NotificationCompat.Builder(context, "received_items")
                .setSmallIcon(R.drawable.noti_link_sharing)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getResources().getQuantityString(R.plurals.noti_permissions_needed, missing, missing))
                .setContentIntent(PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build());
    }
}
