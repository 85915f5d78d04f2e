package com.samsung.android.app.simplesharing.linksharing.working.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.sdk.enhancedfeatures.rshare.a.c.a.b;

/**
 * Brings the app in step with the link-sharing server once a sharing period (a day) has passed:
 * the share service then restarts the transfers it has pending with the server (trigger 8000).
 * The end of the current period is stored as the next sync time.
 */
public class SyncScheduler {

    static Intent syncIntent(Context context) {
        return new Intent().setClassName(context.getPackageName(),
                "com.samsung.android.app.simplesharing.linksharing.working.service.ShareService")
                .putExtra("extra_trigger", 8000);
    }

    /** The daily sync, from the next sync time on. */
    public static void schedule(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = PendingIntent.getService(context, 8000, syncIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long first = Math.max(PrefManager.getNextSyncTime(), System.currentTimeMillis());
        am.setInexactRepeating(AlarmManager.RTC, first, AlarmManager.INTERVAL_DAY, operation);
    }

    /**
     * Starts a sync when one is due and returns whether it did. The handler stays with the caller
     * for the outcome; nothing is sent to it here.
     */
    public static boolean startSync(Context context, Handler handler) {
        long now = System.currentTimeMillis();
        if (now < PrefManager.getNextSyncTime()) {
            return false;
        }
        PrefManager.setNextSyncTime(now + AlarmManager.INTERVAL_DAY);
        Logger.info("sync started", "SyncScheduler");
        context.startService(syncIntent(context));
        return true;
    }

    public static boolean trySync(Context context, Handler handler) {
        return startSync(context, handler);
    }

    /** Now, and the end of the current sharing period. */
    public static b getSyncInfo(Context context) {
        return new b(System.currentTimeMillis(), PrefManager.getNextSyncTime());
    }

    /** At most 500 files go in one share. */
    public static boolean isOverFileLimit(int fileCount) {
        return fileCount > 500;
    }
}
