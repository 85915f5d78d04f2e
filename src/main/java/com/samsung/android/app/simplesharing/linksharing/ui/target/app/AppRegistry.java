package com.samsung.android.app.simplesharing.linksharing.ui.target.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The apps a link can be sent with (those that take shared text), the ones the sheet leaves out,
 * and how often each was picked (the share store's app usage), which orders them.
 */
public class AppRegistry {

    private static final Uri USAGE = Uri.parse("content://com.samsung.android.app.simplesharing/app_usage_stats");
    private static AppRegistry instance;
    private final Context context;

    private AppRegistry(Context context) {
        this.context = context;
    }

    public static synchronized AppRegistry getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppRegistry(context.getApplicationContext());
        }
        return instance;
    }

    /** The activities that take a shared text (a link). */
    public List<ResolveInfo> getResolveInfos() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        return new ArrayList<>(context.getPackageManager().queryIntentActivities(send, PackageManager.MATCH_DEFAULT_ONLY));
    }

    /** This app's own activities other than the share sheet are no target. */
    public boolean isExcluded(ResolveInfo info) {
        return context.getPackageName().equals(info.activityInfo.packageName)
                && !info.activityInfo.name.endsWith(".BrokerActivity");
    }

    /** Leaves out targets whose app is not installed any more or is disabled. */
    public void updateTargets(List<AppInfo> targets) {
        PackageManager pm = context.getPackageManager();
        for (int i = targets.size() - 1; i >= 0; i--) {
            AppInfo target = targets.get(i);
            if (target.getType() != 3) {
                continue;
            }
            try {
                if (!pm.getApplicationInfo(target.getPackageName(), 0).enabled) {
                    targets.remove(i);
                }
            } catch (PackageManager.NameNotFoundException e) {
                targets.remove(i);
            }
        }
    }

    public void filterHidden(List<AppInfo> targets) {
        updateTargets(targets);
    }

    /** This app (its contacts) first, then the most picked apps, then by name. */
    public List<AppInfo> sortTargets(List<AppInfo> targets) {
        final Map<String, Integer> counts = usageCounts();
        List<AppInfo> sorted = new ArrayList<>(targets);
        Collections.sort(sorted, (a, b) -> {
            boolean ownA = context.getPackageName().equals(a.getPackageName());
            boolean ownB = context.getPackageName().equals(b.getPackageName());
            if (ownA != ownB) {
                return ownA ? -1 : 1;
            }
            int byCount = Integer.compare(count(counts, b), count(counts, a));
            return byCount != 0 ? byCount : String.valueOf(a.getLabel()).compareToIgnoreCase(String.valueOf(b.getLabel()));
        });
        return sorted;
    }

    public List<AppInfo> sortApps(List<AppInfo> targets) {
        return sortTargets(targets);
    }

    private static int count(Map<String, Integer> counts, AppInfo info) {
        Integer count = counts.get(info.getActivityName());
        return count == null ? 0 : count;
    }

    private Map<String, Integer> usageCounts() {
        Map<String, Integer> counts = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(USAGE, new String[]{"activity_name", "launch_count"},
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                counts.put(cursor.getString(0), cursor.getInt(1));
            }
        }
        return counts;
    }

    /** One more pick of the target. */
    public void recordUsage(String activityName) {
        Map<String, Integer> counts = usageCounts();
        ContentValues values = new ContentValues();
        values.put("activity_name", activityName);
        values.put("launch_count", count(counts, new AppInfo(null, null, null, activityName)) + 1);
        values.put("last_time_stamp", System.currentTimeMillis());
        if (counts.containsKey(activityName)) {
            context.getContentResolver().update(USAGE, values, "activity_name = ?", new String[]{activityName});
        } else {
            context.getContentResolver().insert(USAGE, values);
        }
    }
}
