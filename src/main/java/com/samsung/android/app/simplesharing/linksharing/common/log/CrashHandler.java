package com.samsung.android.app.simplesharing.linksharing.common.log;

import android.content.Context;

/**
 * Logs an uncaught exception with the app's version, then hands it to the handler that was
 * installed before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Logger.error("Uncaught exception in " + thread.getName() + " (" + context.getPackageName() + ")",
                e, "CrashHandler");
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
