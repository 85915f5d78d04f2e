package com.samsung.android.app.simplesharing.linksharing.common.log;

/** Sets the lowest level that Logger writes, from the app's configuration. */
public class LogInitializer {

    public static void init(int logLevel) {
        Logger.setLevel(logLevel);
    }
}
