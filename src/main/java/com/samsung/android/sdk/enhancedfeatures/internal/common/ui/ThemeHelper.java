package com.samsung.android.sdk.enhancedfeatures.internal.common.ui;

import android.app.Activity;

/**
 * Applies one of the SDK's screen themes to an activity: 8 the light device theme, 13 the dark
 * ("black") one.
 */
public class ThemeHelper {
    final Activity activity;
    private int currentTheme = -1;
    private int themeRes;

    public ThemeHelper(Activity activity) {
        this.activity = activity;
    }

    public int getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Applies the theme; an unknown theme falls back to {@code fallbackTheme} (-1: none).
     */
    public void setTheme(int theme, int fallbackTheme) {
        int res = themeResource(theme);
        if (res == 0 && fallbackTheme != -1) {
            theme = fallbackTheme;
            res = themeResource(theme);
        }
        if (res != 0) {
            currentTheme = theme;
            themeRes = res;
            activity.setTheme(res);
        }
    }

    public String getThemeName(Activity activity) {
        return themeRes == 0 ? "" : activity.getResources().getResourceEntryName(themeRes);
    }

    private static int themeResource(int theme) {
        if (theme == 8) {
            return android.R.style.Theme_DeviceDefault_Light;
        } else if (theme == 13) {
            return android.R.style.Theme_DeviceDefault;
        }
        return 0;
    }
}
