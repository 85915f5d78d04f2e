package com.samsung.android.app.simplesharing.linksharing.working.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The app's daily clean-up alarms, both run by RemoveItemsService: the primary one removes
 * expired items from the share store, the secondary one removes unshared items and their cached
 * thumbnails.
 */
public class AlarmScheduler {

    private static void scheduleRemoval(Context context, int requestType) {
        Intent intent = new Intent().setClassName(context.getPackageName(),
                "com.samsung.android.app.simplesharing.linksharing.working.service.RemoveItemsService")
                .putExtra("type_request", requestType);
        PendingIntent operation = PendingIntent.getService(context, 9000 + requestType, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_DAY, operation);
    }

    public static void schedulePrimary(Context context) {
        scheduleRemoval(context, 0);
    }

    public static void scheduleSecondary(Context context) {
        scheduleRemoval(context, 1);
    }
}
