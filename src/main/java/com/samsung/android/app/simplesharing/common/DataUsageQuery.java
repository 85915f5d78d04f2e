/*
 * Sums file sizes from the upload table in two slices: uploads that finished since local midnight,
 * and uploads still in flight. It packs both, with the daily quota in bytes, into a Bundle.
 */
package com.samsung.android.app.simplesharing.common;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;

import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;

import java.util.Calendar;

/**
 * Today's use of the daily quota from the share store's sent box: bytes sent today (byte_usage),
 * bytes being sent (byte_sending), and the daily quota (quota).
 */
public class DataUsageQuery {

    public static Bundle query(ContentResolver resolver) {
        // The time is cut back to local midnight, and the date column is compared in epoch
        // milliseconds against that start of today.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Bundle quota = new Bundle();
        quota.putLong("byte_usage", sum(resolver, "status = 200 AND date >= ?", String.valueOf(today.getTimeInMillis())));
        // These are the in-flight states that ProviderAuthority names: 100 IN_PROGRESS, 102
        // PREPARING and 300 PAUSED, plus 101.
        quota.putLong("byte_sending", sum(resolver, "status IN (?, ?, ?, ?)", "100", "101", "102", "300"));
        // The long factors keep the product in long range: a limit of 2 gives 2 × 1024³ =
        // 2147483648, which is one past Integer.MAX_VALUE.
        quota.putLong("quota", PrefManager.getQuotaLimit(null) * 1024L * 1024L * 1024L);
        return quota;
    }

    private static long sum(ContentResolver resolver, String selection, String... args) {
        long total = 0;
        try (Cursor cursor = resolver.query(MediaContract.Shares.Uploads.CONTENT_URI, new String[]{"size"},
                selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                total += cursor.getLong(0);
            }
        }
        return total;
    }
}
