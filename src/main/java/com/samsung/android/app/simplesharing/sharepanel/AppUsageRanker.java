/*
 * Ranks share targets by how often each was chosen, reading the counts from the app's
 * app_usage_stats content provider table. addApp inserts a row with a count of zero for a target.
 * sortByUsage loads all rows into a map keyed by the stored name column, then sorts a copy of the
 * given list by those counts. Both sides key a target by its activityInfo.name.
 */
package com.samsung.android.app.simplesharing.sharepanel;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The share store's app usage: each share target (by activity) and how often it was chosen. */
public class AppUsageRanker {
    private static final Uri USAGE = Uri.parse("content://com.samsung.android.app.simplesharing/app_usage_stats");
    private static AppUsageRanker instance;
    private final Context context;

    private AppUsageRanker(Context context) {
        this.context = context;
    }

    public static synchronized AppUsageRanker getInstance(Context context) {
        // A new instance replaces the old one whenever a different application context is passed;
        // synchronized so that concurrent first calls create only one.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppUsageRanker(context.getApplicationContext());
        }
        return instance;
    }

    /** A target not chosen yet. */
    public void addApp(ResolveInfo info) {
        ContentValues values = new ContentValues();
        values.put("packge_name", info.activityInfo.name);
        values.put("activity_name", info.activityInfo.name);
        values.put("launch_count", 0);
        context.getContentResolver().insert(USAGE, values);
    }

    /** The most chosen targets first; ties keep their order. */
    public List<ResolveInfo> sortByUsage(List<ResolveInfo> targets) {
        final Map<String, Integer> counts = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(USAGE, new String[] {"packge_name", "launch_count"},
                null, null, null)) {
            // A null cursor leaves the map empty, so every target counts 0 and the input order is
            // kept. If a name appears in several rows, the last row read wins.
            while (cursor != null && cursor.moveToNext()) {
                counts.put(cursor.getString(0), cursor.getInt(1));
            }
        }
        // Sorting a copy leaves the caller's list unchanged. Collections.sort is stable, which
        // keeps equal counts in their input order.
        List<ResolveInfo> sorted = new ArrayList<>(targets);
        Collections.sort(sorted, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                // The arguments are swapped for descending order: counts 5 and 2 put the target
                // with 5 first.
                return Integer.compare(count(counts, b), count(counts, a));
            }
        });
        return sorted;
    }

    private static int count(Map<String, Integer> counts, ResolveInfo info) {
        Integer count = counts.get(info.activityInfo.name);
        return count == null ? 0 : count;
    }
}
