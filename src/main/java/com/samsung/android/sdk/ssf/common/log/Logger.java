package com.samsung.android.sdk.ssf.common.log;

import android.util.Log;

/**
 * Log of the SDK: the tag is the caller's class name; a category, where given, leads the message.
 */
public class Logger {

    private Logger() {
    }

    public static void log(String message, String tag) {
        Log.i(tag, message);
    }

    public static void logTo(String category, String message, String tag) {
        Log.i(tag, "[" + category + "] " + message);
    }

    public static void debug(String message, String tag) {
        Log.d(tag, message);
    }

    public static void debugWithCategory(String category, String message, String tag) {
        Log.d(tag, "[" + category + "] " + message);
    }

    public static void error(String message, String tag) {
        Log.e(tag, message);
    }
}
