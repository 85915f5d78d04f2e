/*
 * Logging wrapper that writes every message under the fixed Android tag LinkSharing in the form
 * [subTag][thread] [from] msg. The public e, w, i and d methods map to levels 1 to 4 and pass them
 * to the private formatters. Debug output stops once init marks the device as a user ship build.
 * The Throwable overload logs the same prefix along with the stack trace.
 */
package com.samsung.android.app.simplesharing.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class SLog {
    /**
     * Read once at class load from the platform build type.
     */
    private static final boolean USER_VER = "user".equals(Build.TYPE);
    /**
     * False until init runs, so debug lines print before that.
     */
    private static boolean sIsUserShipBuild = false;

    public static void init(Context context, boolean isShipBuild) {
        // Both must hold; a ship flag on a userdebug or eng build still leaves debug logging on.
        sIsUserShipBuild = USER_VER && isShipBuild;
    }

    public static void e(final String from, Throwable t) {
        log(1, "RLog", from, t);
    }

    public static void e(final String from, String msg) {
        log(1, "RLog", from, msg);
    }

    public static void w(final String from, final String msg) {
        log(2, "RLog", from, msg);
    }

    public static void i(final String from, final String msg) {
        log(3, "RLog", from, msg);
    }

    public static void d(final String from, final String msg) {
        d("RLog", from, msg);
    }

    public static void d(final String subTag, final String from, final String msg) {
        // Only debug is gated; error, warning and info always reach the log.
        if (!sIsUserShipBuild) {
            log(4, subTag, from, msg);
        }
    }

    // level: 1 error, 2 warn, 3 info, 4 debug, 5 verbose
    private static void log(int level, String subTag, String from, String msg) {
        // For example, d("Feature", "x") on thread main produces [RLog][main] [Feature] x.
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        builder.append(subTag);
        builder.append(']');
        builder.append('[');
        builder.append(Thread.currentThread().getName());
        builder.append("] ");
        builder.append('[');
        builder.append(from);
        builder.append("] ");
        builder.append(msg);
        // A level without a case is dropped silently; no public method here passes 5.
        switch (level) {
            case 4:
                Log.d("LinkSharing", builder.toString());
                break;
            case 1:
                Log.e("LinkSharing", builder.toString());
                break;
            case 3:
                Log.i("LinkSharing", builder.toString());
                break;
            case 5:
                Log.v("LinkSharing", builder.toString());
                break;
            case 2:
                Log.w("LinkSharing", builder.toString());
                break;
        }
    }

    private static void log(int level, String subTag, String from, Throwable t) {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        builder.append(subTag);
        builder.append(']');
        builder.append('[');
        builder.append(Thread.currentThread().getName());
        builder.append("] ");
        builder.append('[');
        builder.append(from);
        builder.append("] ");

        // Only error and warning print; the single caller, e(String, Throwable), passes 1.
        switch (level) {
            case 1:
                Log.e("LinkSharing", builder.toString(), t);
                break;
            case 2:
                Log.w("LinkSharing", builder.toString(), t);
                break;
        }
    }
}
