/*
 * Starts activities by explicit class name. Every start goes through one helper, which logs and
 * swallows ActivityNotFoundException, so a missing screen leaves the caller where it is instead of
 * crashing.
 */
package com.samsung.android.app.simplesharing.ui.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.util.Logger;

/**
 * Moves between the app's screens; the settings and the main screen are the core's.
 */
public final class NavigationUtils {
    private static final String SETTINGS_ACTIVITY =
            "com.samsung.android.app.simplesharing.linksharing.ui.settings.SettingsActivity";
    private static final String MAIN_ACTIVITY =
            "com.samsung.android.app.simplesharing.linksharing.ui.history.MediaHistoryActivity";

    private NavigationUtils() {
    }

    /** Starts the screen that the caller asked for before the preconditions were met. */
    public static void startTargetActivity(Activity activity, Intent target) {
        start(activity, target);
    }

    public static void startSettings(Context context, int enteringMode) {
        // setClassName(context, ...) pairs the class with the calling context's own package. The
        // entering mode travels in the "setting_entering_mode" extra.
        start(context, new Intent().setClassName(context, SETTINGS_ACTIVITY)
                .putExtra("setting_entering_mode", enteringMode));
    }

    public static void navigateToMain(Activity activity) {
        // CLEAR_TOP finishes any activities above an existing main screen in the task rather than
        // stacking a second copy.
        start(activity, new Intent().setClassName(activity, MAIN_ACTIVITY).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("NavigationUtils", e);
        }
    }
}
