package com.samsung.android.sdk.smp.common;

import android.util.Log;

/**
 * Log output of the SMP SDK, under one tag prefix.
 */
public class Logger {
    private static final String PREFIX = "SMP_";

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
