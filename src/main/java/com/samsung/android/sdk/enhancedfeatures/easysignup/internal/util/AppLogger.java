/*
 * Wrappers over android.util.Log, one per level, that put "EF-" before the caller's tag (tag
 * "Auth" logs as "EF-Auth") and turn the message into text with String.valueOf, so a null message
 * logs as "null".
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import android.util.Log;

/**
 * The sign-up SDK's log, tagged "EF-" plus the caller's tag.
 */
public class AppLogger {
    private static final String PREFIX = "EF-";

    public static void verbose(Object message, String tag) {
        Log.v(PREFIX + tag, String.valueOf(message));
    }

    public static void debug(Object message, String tag) {
        Log.d(PREFIX + tag, String.valueOf(message));
    }

    public static void info(Object message, String tag) {
        Log.i(PREFIX + tag, String.valueOf(message));
    }

    public static void warn(Object message, String tag) {
        Log.w(PREFIX + tag, String.valueOf(message));
    }

    public static void error(Object message, String tag) {
        Log.e(PREFIX + tag, String.valueOf(message));
    }
}
