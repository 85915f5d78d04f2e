package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/** Works on the share store's media rows for the app's other parts. */
public class MediaDataUtil {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Deletes the items of a box (1 received, 2 sent; 0 both). */
    public static void resetMediaBox(Context context, int box) {
        context.getContentResolver().delete(MediaContract.MediaFilesContract.CONTENT_URI,
                box == 0 ? null : "media_box = ?", box == 0 ? null : new String[]{String.valueOf(box)});
    }

    /** An item downloaded with "download all" is no longer new. */
    public static void applyDownloadAllMarker(Context context, ContentValues values) {
        values.put("badge_status", 0);
    }

    /** An item that expires is no longer new. */
    public static void updateMediaStatus(Context context, ContentValues values) {
        Integer status = values.getAsInteger("status");
        if (status != null && status == 500) {
            values.put("badge_status", 0);
        }
    }

    /** The launcher's badge shows the number of new received items. */
    public static void updateBadgeCount(Context context) {
        int count = 0;
        try (Cursor cursor = context.getContentResolver().query(
                MediaContract.MediaFilesContract.CONTENT_URI, new String[]{"_id"},
                "media_box = 1 AND badge_status = 1", null, null)) {
            if (cursor != null) {
                count = cursor.getCount();
            }
        }
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launcher == null || launcher.getComponent() == null) {
            return;
        }
        context.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count", count)
                .putExtra("badge_count_package_name", context.getPackageName())
                .putExtra("badge_count_class_name", launcher.getComponent().getClassName()));
    }
}
