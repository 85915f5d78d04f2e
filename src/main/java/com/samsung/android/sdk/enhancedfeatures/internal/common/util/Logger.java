/*
 * Writes at info level; note the arguments run message first, then tag.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.util.Log;

public class Logger {

    public static void log(String message, String tag) {
        Log.i(tag, message);
    }
}
