package com.samsung.android.app.simplesharing.ui.common.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;

/**
 * Styles the newest screens' windows: light system bars, and no status bar in landscape unless the
 * screen shares the display (multi-window).
 */
public final class WindowUtils {
    private WindowUtils() {
    }

    public static void configureWindow(Window window, Resources resources, boolean isInMultiWindowMode) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (!isInMultiWindowMode && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void applyWindowStyle(Window window, Resources resources, boolean isInMultiWindowMode) {
        configureWindow(window, resources, isInMultiWindowMode);
    }
}
