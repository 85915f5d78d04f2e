package com.samsung.android.app.simplesharing.linksharing.common.log;

/** Writes one line to the app's log at info level (used by receivers woken by the system). */
public class LogWriter {

    public static void log(String msg, String tag) {
        Logger.info(msg, tag);
    }
}
