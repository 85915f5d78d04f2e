package com.samsung.android.app.simplesharing.linksharing.common.log;

import android.util.Log;

/**
 * The app's log: every line goes to logcat under "LinkSharing/" plus the caller's tag, when its
 * level is at or above the level LogInitializer set (Log.DEBUG until then).
 */
public class Logger {

    private static int level = Log.DEBUG;

    static void setLevel(int minLevel) {
        level = minLevel;
    }

    private static void write(int priority, String msg, String tag) {
        if (priority >= level) {
            Log.println(priority, "LinkSharing/" + tag, String.valueOf(msg));
        }
    }

    public static void verbose(String msg, String tag) {
        write(Log.VERBOSE, msg, tag);
    }

    public static void debug(String msg, String tag) {
        write(Log.DEBUG, msg, tag);
    }

    /** Printed at info level: lines the app always wants in the log (versions, lifecycle). */
    public static void print(String msg, String tag) {
        write(Log.INFO, msg, tag);
    }

    public static void log(String msg, String tag) {
        write(Log.INFO, msg, tag);
    }

    public static void i(String msg, String tag) {
        info(msg, tag);
    }

    public static void d(String msg, String tag) {
        debug(msg, tag);
    }

    public static void e(String msg, String tag) {
        error(msg, tag);
    }

    public static void w(String msg, String tag) {
        warn(msg, tag);
    }

    public static void info(String msg, String tag) {
        write(Log.INFO, msg, tag);
    }

    public static void error(String msg, String tag) {
        write(Log.ERROR, msg, tag);
    }

    public static void error(String msg, Throwable e, String tag) {
        write(Log.ERROR, msg + "\n" + Log.getStackTraceString(e), tag);
    }

    public static void error(Throwable e, String tag) {
        write(Log.ERROR, Log.getStackTraceString(e), tag);
    }

    public static void warn(String msg, String tag) {
        write(Log.WARN, msg, tag);
    }

    public static void logException(Throwable e, String tag) {
        error(e, tag);
    }

    /** An error that was caught and handled: logged with its stack trace. */
    public static void exception(Throwable e, String tag) {
        error(e, tag);
    }
}
