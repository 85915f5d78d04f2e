package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.app.Application;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

/**
 * Usage events (screens seen, menu items used). No analytics service is bundled, so the events go
 * to the app's log once start has been called.
 */
public class AnalyticsLogger {

    public static final String SA_HISTORY_SCREEN = "history";
    public static final String SA_HISTORY_MORE_OPTIONS = "history_more_options";
    public static final String SA_HISTORY_SETTINGS = "history_settings";
    public static final String SA_HISTORY_CONTACT_US = "history_contact_us";
    public static final String SA_HISTORY_FAB_BUTTON = "history_fab_button";

    private static Application application;
    private static boolean started;

    public static void init(Application app) {
        application = app;
    }

    public static void start() {
        started = application != null;
    }

    public static void logEvent(String event) {
        if (started) {
            Logger.info("event " + event, "AnalyticsLogger");
        }
    }

    public static void logScreen(String screen) {
        if (started) {
            Logger.info("screen " + screen, "AnalyticsLogger");
        }
    }
}
