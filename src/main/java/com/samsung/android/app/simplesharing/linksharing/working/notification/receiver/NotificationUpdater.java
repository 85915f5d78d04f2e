package com.samsung.android.app.simplesharing.linksharing.working.notification.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.working.service.RemoveItemsService;

/**
 * The notification of received items not opened yet (received items with badge_status 1). It
 * shows their count and opens the history ("recall"); with none left it goes away.
 */
public class NotificationUpdater {

    static final int NOTIFICATION_ID = 5001011;
    private static final String CHANNEL_ID = "received_items";
    private final Context context;

    public NotificationUpdater(Context context) {
        this.context = context.getApplicationContext();
    }

    public void updateNotification(long ignoreMediaId, boolean alert) {
        update(ignoreMediaId, alert);
    }

    /** As update; the third flag (refresh) is the same request made after items changed. */
    public void updateNotification(long ignoreMediaId, boolean alert, boolean refresh) {
        update(ignoreMediaId, alert);
    }

    /** Received items downloaded with "download all" leave the count of new items. */
    public void updateDownloadAll(int count, boolean alert, boolean refresh) {
        update(-1, alert);
    }

    /** The item's link expires at expiry: it is stored and the expired items go then. */
    public void updateExpiry(long mediaId, long expiry) {
        ContentValues values = new ContentValues();
        values.put("expire_date", expiry);
        context.getContentResolver().update(ContentUris.withAppendedId(MediaContract.MediaFilesContract.CONTENT_URI,
                mediaId), values, null, null);
        Intent remove = new Intent(context, RemoveItemsService.class).putExtra("extra_media_id", mediaId);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, expiry, PendingIntent.getService(context, (int) mediaId, remove,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /** Counts every new item except ignoreMediaId; alert lets the update sound again. */
    public void update(long ignoreMediaId, boolean alert) {
        int count = 0;
        try (Cursor cursor = context.getContentResolver().query(MediaContract.MediaFilesContract.CONTENT_URI,
                new String[]{"_id"}, "media_box = 1 AND badge_status = 1 AND _id != ?",
                new String[]{String.valueOf(ignoreMediaId)}, null)) {
            if (cursor != null) {
                count = cursor.getCount();
            }
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (count == 0) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.noti_channel_received), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent history = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        history.putExtra("recall", true);
        PendingIntent open = PendingIntent.getActivity(context, NOTIFICATION_ID, history,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.noti_link_sharing)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.noti_new_items, count))
                .setContentIntent(open)
                .setAutoCancel(true)
                .setOnlyAlertOnce(!alert)
                .build());
    }

    /** Shows the notification again for all new items. */
    public void refresh() {
        update(-1, false);
    }
}
