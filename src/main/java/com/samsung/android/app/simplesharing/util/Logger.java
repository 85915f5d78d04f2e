/*
 * Forwards debug, info, warning and error log calls to SLog, tag first. Each level has a long and
 * a short name that behave the same. Errors accept either a message or a Throwable.
 */
package com.samsung.android.app.simplesharing.util;

import com.samsung.android.app.simplesharing.common.SLog;

/**
 * The newest generation's log calls, written through {@link SLog}: tag first, then the message.
 */
public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String msg) {
        SLog.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        SLog.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        SLog.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        SLog.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        SLog.w(tag, msg);
    }

    public static void w(String tag, String msg) {
        SLog.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        SLog.e(tag, msg);
    }

    public static void e(String tag, String msg) {
        SLog.e(tag, msg);
    }

    /**
     * This overload is chosen by the second argument: a String picks the message form and a
     * Throwable picks this one.
     */
    public static void error(String tag, Throwable t) {
        SLog.e(tag, t);
    }

    public static void e(String tag, Throwable t) {
        SLog.e(tag, t);
    }

    /**
     * Logs the Throwable at error level, just as error(tag, t) and e(tag, t) do.
     */
    public static void exception(String tag, Throwable t) {
        SLog.e(tag, t);
    }
}
