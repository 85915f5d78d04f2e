package com.samsung.android.app.simplesharing.linksharing.common.config.settings;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * The device's hover preview setting: while it is on, hovering a pen over a thumbnail shows the
 * file bigger in a popup (ThumbnailLoader).
 */
public class ShareSettingsChecker {

    private static final ShareSettingsChecker INSTANCE = new ShareSettingsChecker();

    public static ShareSettingsChecker getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(ContentResolver resolver) {
        return Settings.System.getInt(resolver, "pen_hovering", 0) == 1;
    }
}
