package com.samsung.android.app.simplesharing;

import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;

/** How the app shares on this device. */
public class ShareConfig {
    private static final ShareConfig instance = new ShareConfig();

    public static ShareConfig getInstance() {
        return instance;
    }

    /** The app runs without the account service (standalone): it keeps no app usage. */
    public boolean isLimitedMode() {
        return FeatureFlags.isStandaloneMode();
    }
}
