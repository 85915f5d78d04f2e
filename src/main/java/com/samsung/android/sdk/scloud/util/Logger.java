package com.samsung.android.sdk.scloud.util;

import android.util.Log;

/**
 * Log of the cloud SDK.
 */
public class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
