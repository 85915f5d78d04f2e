package com.samsung.android.app.simplesharing.linksharing.working.sdk;

import android.content.Context;

import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.working.sync.SyncScheduler;

import java.util.Calendar;

/** Syncs with the server for the app's receivers. */
public class SyncController {

    public static void startSync(Context context) {
        SyncScheduler.startSync(context, null);
    }

    /** The next sync is due at the next time the clock shows timeOfDay (ms after midnight). */
    public static void setSyncTime(long timeOfDay) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 0);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        long time = next.getTimeInMillis() + timeOfDay;
        if (time <= System.currentTimeMillis()) {
            time += 24L * 60 * 60 * 1000;
        }
        PrefManager.setNextSyncTime(time);
    }
}
