package com.samsung.android.app.simplesharing.linksharing.working.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.working.helper.EasyShareChecker;
import com.samsung.android.app.simplesharing.linksharing.working.service.listener.ServiceStateListener;
import com.samsung.android.coreapps.easysignup.SignUpService;

/**
 * Runs the device's registration with the sign-up service, one run at a time, and tells the
 * listener that started it (and one more queued listener) how it ended. A screen that goes away
 * cancels its run by its tag; the registration itself still completes.
 */
public class AlarmScheduler {

    private static ServiceStateListener current;
    private static String currentTag;
    private static ServiceStateListener queued;
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    public static boolean isScheduled() {
        return queued != null;
    }

    public static void schedule(ServiceStateListener listener, Context context, String tag) {
        current = listener;
        currentTag = tag;
        running = true;
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SignUpService.signUp(appContext);
                EasyShareChecker.refresh();
                finish(SignUpService.isRegistered(appContext));
            }
        });
    }

    /** Queues a listener for the end of the run in progress. */
    public static void scheduleOnly(ServiceStateListener listener) {
        queued = listener;
    }

    public static void cancel(String tag) {
        if (tag != null && tag.equals(currentTag)) {
            current = null;
            currentTag = null;
        }
    }

    private static void finish(boolean success) {
        Logger.info("registration " + (success ? "done" : "failed"), "AlarmScheduler");
        ServiceStateListener[] listeners = {current, queued};
        current = null;
        currentTag = null;
        queued = null;
        running = false;
        for (ServiceStateListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            if (success) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
    }
}
