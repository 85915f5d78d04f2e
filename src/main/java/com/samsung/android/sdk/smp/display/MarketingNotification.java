/*
 * Builds a notification from a TaskData's title and text, tagged with its message id, and posts it
 * when the app's notifications are on. Whether posted or not, it then sends an explicit
 * HANDLE_DISPLAY_RESULT broadcast to SmpReceiver carrying the id and the displayed flag, which
 * DisplayResultHandler stores. cancel removes a notification by the same tag and id 0 that show
 * uses.
 */
package com.samsung.android.sdk.smp.display;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.sdk.smp.SmpReceiver;
import com.samsung.android.sdk.smp.task.TaskData;

/**
 * Shows a marketing message as a notification whose click and dismissal come back to SmpReceiver,
 * then reports whether it could be shown (HANDLE_DISPLAY_RESULT).
 */
public class MarketingNotification {
    private static final String CHANNEL = "smp_marketing";
    public static final String TITLE = "title";
    public static final String TEXT = "text";
    public static final String LINK = "link";
    public static final String DISPLAYED = "displayed";

    public static void show(Context context, TaskData data) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a channel is required; creating one that already exists does not
            // change the importance the user set for it.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Notices", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(data.getString(TITLE))
                .setContentText(data.getString(TEXT))
                .setContentIntent(receiverIntent(context, "com.samsung.android.sdk.smp.MARKETING_CLICK", data))
                .setDeleteIntent(receiverIntent(context, "com.samsung.android.sdk.smp.MARKETING_CLEAR", data));

        // Before Android 7 there is no areNotificationsEnabled check, so the message counts as
        // displayed.
        boolean displayed = Build.VERSION.SDK_INT < Build.VERSION_CODES.N || nm.areNotificationsEnabled();
        if (displayed) {
            nm.notify(data.getMid(), 0, builder.build());
        }
        context.sendBroadcast(new Intent("com.samsung.android.sdk.smp.HANDLE_DISPLAY_RESULT")
                .setClass(context, SmpReceiver.class)
                .putExtra(TaskData.MID, data.getMid()).putExtra(DISPLAYED, displayed));
    }

    public static void cancel(Context context, String mid) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(mid, 0);
    }

    private static PendingIntent receiverIntent(Context context, String action, TaskData data) {
        Intent intent = new Intent(action).setClass(context, SmpReceiver.class)
                .putExtra(TaskData.MID, data.getMid()).putExtra(LINK, data.getString(LINK));
        // The message id's hash is the request code, so each message gets its own PendingIntent
        // and FLAG_UPDATE_CURRENT replaces the extras of an earlier one; click and dismiss differ
        // by action, so they never share one.
        return PendingIntent.getBroadcast(context, data.getMid().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
