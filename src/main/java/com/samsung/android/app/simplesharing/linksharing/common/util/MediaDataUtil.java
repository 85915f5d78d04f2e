package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.Context;

/** Works on the share store's media rows for the app's other parts. */
public class MediaDataUtil {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
