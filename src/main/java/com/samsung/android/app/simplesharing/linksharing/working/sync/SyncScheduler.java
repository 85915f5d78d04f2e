package com.samsung.android.app.simplesharing.linksharing.working.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Messenger;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.common.util.ToastUtils;
import com.samsung.android.app.simplesharing.linksharing.working.service.ShareService;
import com.samsung.android.sdk.enhancedfeatures.rshare.a.c.a.b;

/**
 * Brings the app in step with the link-sharing server once a sharing period (a day) has passed:
 * the share service then restarts the transfers it has pending with the server (trigger 8000).
 * The end of the current period is stored as the next sync time. It also holds the share limits
 * (file size, daily quota, files per share).
 */
public class SyncScheduler {

    static Intent syncIntent(Context context) {
        return new Intent(context, ShareService.class)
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
     * Starts a sync when one is due and returns whether it did. A waiting caller's handler hears
     * from the share service when the new period's share policy is in (its message's arg1 is the
     * result).
     */
    public static boolean startSync(Context context, Handler handler) {
        long now = System.currentTimeMillis();
        if (now < PrefManager.getNextSyncTime()) {
            return false;
        }
        PrefManager.setNextSyncTime(now + AlarmManager.INTERVAL_DAY);
        Logger.info("sync started", "SyncScheduler");
        context.startService(syncIntent(context));
        if (handler != null) {
            context.startService(syncIntent(context).putExtra("extra_trigger", 5003)
                    .putExtra("extra_messenger", new Messenger(handler)));
        }
        return true;
    }

    public static boolean trySync(Context context, Handler handler) {
        return startSync(context, handler);
    }

    /** Biggest file that may be shared: the server's limit, 1 GB until it is known. */
    public static boolean isSizeExceeded(long size) {
        long limit = PrefManager.getOneFileQuota() > 0 ? PrefManager.getOneFileQuota() : 1024L * 1024 * 1024;
        return size > limit;
    }

    /** Whether files of this total size may be shared today; the user is told why not. */
    public static boolean isShareAllowed(boolean tooLarge, long totalSize, Context context) {
        if (tooLarge) {
            ToastUtils.showToast(context, context.getString(R.string.file_too_large));
            return false;
        }
        long quota = PrefManager.getOneDayQuota();
        if (quota > 0 && totalSize > quota) {
            ToastUtils.showExpiredMessage(context);
            return false;
        }
        return true;
    }

    /** More files than one share may hold (the user is told). */
    public static boolean isCountExceeded(Context context, int count) {
        if (isOverFileLimit(count)) {
            ToastUtils.showToast(context, context.getString(R.string.toast_over_maximum_file_allowed, 500));
            return true;
        }
        return false;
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
