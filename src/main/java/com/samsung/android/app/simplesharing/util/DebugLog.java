package com.samsung.android.app.simplesharing.util;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

/** The old classes' log: the core's Logger. */
public final class DebugLog {

    public static void log(String msg, String tag) {
        Logger.log(msg, tag);
    }
}
