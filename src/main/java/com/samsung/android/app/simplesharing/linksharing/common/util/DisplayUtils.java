package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Screen modes and the window flags that go with them. */
public class DisplayUtils {

    public static final int MODE_PORTRAIT = 0;
    public static final int MODE_LANDSCAPE = 1;
    public static final int MODE_TABLET = 2;

    public static int getDisplayMode(Resources resources) {
        Configuration config = resources.getConfiguration();
        if (config.smallestScreenWidthDp >= 600) {
            return MODE_TABLET;
        }
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE ? MODE_LANDSCAPE : MODE_PORTRAIT;
    }

    public static Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        return size;
    }

    public static DisplayMetrics getDisplayMetrics(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static boolean isLandscape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The window drawn behind a transparent status bar (fullScreen), or below it. */
    public static void setFullScreen(Window window, boolean fullScreen) {
        View decor = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decor.setSystemUiVisibility(fullScreen ? decor.getSystemUiVisibility() | flags
                : decor.getSystemUiVisibility() & ~flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** The navigation bar keeps the sheet's colour. */
    public static void applyNavigationBar(Window window) {
        window.setNavigationBarColor(Color.WHITE);
    }

    /** A phone in landscape hides the status bar. */
    public static void applyWindowMode(Window window, boolean landscape) {
        applyWindowFlags(window, landscape && window.getContext().getResources().getConfiguration()
                .smallestScreenWidthDp < 600 ? MODE_LANDSCAPE : MODE_PORTRAIT);
    }

    /** A phone in landscape hides the status bar; every other mode shows it. */
    public static void applyWindowFlags(Window window, int displayMode) {
        if (displayMode == MODE_LANDSCAPE) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Dark status bar icons on a light status bar, or light icons. */
    public static void setLightStatusBar(Window window, boolean light) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** The window style of the screen's mode: one of the display modes above. */
    public static int resolveWindowStyle(Resources resources) {
        return getDisplayMode(resources);
    }

    public static void applyWindowStyle(Window window, int style) {
        applyWindowFlags(window, style);
    }

    /** Hides the status and navigation bars until the user swipes them back. */
    public static void enterFullScreen(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /** Shows the bars again, with dark status bar icons when light is set. */
    public static void setStatusBarLight(Window window, boolean light) {
        window.getDecorView().setSystemUiVisibility(light ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }

    /** The status bar has dark icons on a light bar (the light theme). */
    public static boolean isLightStatusBar(Resources resources) {
        return resources.getBoolean(com.samsung.android.app.simplesharing.R.bool.light_status_bar);
    }

    /** The navigation bar's colour: light with the light theme, else black. */
    public static int getNavigationBarColor(Resources resources) {
        return isLightStatusBar(resources) ? Color.WHITE : Color.BLACK;
    }

    /** The navigation bar in that colour, with dark buttons on a light colour. */
    public static void applyNavigationBarColor(Window window, int color) {
        window.setNavigationBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(color == Color.WHITE ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    /** The width of one of columns equal columns across the screen. */
    public static int getColumnWidth(int columns, Context context) {
        return getScreenSize(context).x / columns;
    }

    /** The device shows a navigation bar on screen (no hardware keys). */
    public static boolean hasNavigationBar(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && context.getResources().getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        return dimenOfSystem(context, "navigation_bar_height");
    }

    public static int getNavigationBarWidth(Context context) {
        return dimenOfSystem(context, "navigation_bar_width");
    }

    private static int dimenOfSystem(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
