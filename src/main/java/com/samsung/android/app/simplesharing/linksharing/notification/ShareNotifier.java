/*
 * Posts one notification for received items under a fixed tag and id 0, so each call replaces the
 * last one. The O+ channel is created on each call. A tap opens the package's launch activity with
 * recall=true.
 */
package com.samsung.android.app.simplesharing.linksharing.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.samsung.android.app.simplesharing.R;

/** The notification of the received items not opened yet: who sent them and how many; it opens the history. */
public class ShareNotifier {
    /**
     * Tag plus id 0 name the single notification that both the show and the cancel address.
     */
    private static final String TAG = "incoming_share";
    /**
     * Eager singleton; the class holds no state.
     */
    private static final ShareNotifier instance = new ShareNotifier();

    public static ShareNotifier getInstance() {
        return instance;
    }

    public void showIncomingNotification(Context context, long notificationId, String senders, int itemCount,
            int senderCount, long totalSize, String thumbnailPath, long expireTime, int contentCount, long date,
            boolean alert) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("received_items",
                    context.getString(R.string.noti_channel_received), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The package's launch intent; this line assumes the package has one.
        Intent history = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        history.putExtra("recall", true);
        // notificationId is truncated to int for the request code. FLAG_UPDATE_CURRENT replaces
        // the extras of an earlier intent with the same code.
        PendingIntent open = PendingIntent.getActivity(context, (int) notificationId, history,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // setOnlyAlertOnce(!alert): with alert false, an update to a notification already showing
        // makes no sound or vibration.
        manager.notify(TAG, 0, new NotificationCompat.Builder(context, "received_items")
                .setSmallIcon(R.drawable.noti_link_sharing)
                .setContentTitle(senders)
                .setContentText(context.getString(R.string.noti_new_items, itemCount))
                .setWhen(date)
                .setContentIntent(open)
                .setAutoCancel(true)
                .setOnlyAlertOnce(!alert)
                .build());
    }

    /**
     * Matches the tag and id used in showIncomingNotification.
     */
    public void cancelIncomingNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(TAG, 0);
    }
}
