package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.ContentValues;
import android.content.Context;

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
}
