package com.samsung.android.app.simplesharing.linksharing.common.account.social;

import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;

/** The device's account with the social service that the settings' about row opens. */
public class SamsungAccountManager {

    private static final SamsungAccountManager instance = new SamsungAccountManager();

    public static SamsungAccountManager getInstance() {
        return instance;
    }

    /** The social service goes by its other name on this device (feature "galaxy_social"). */
    public boolean isGalaxySocial() {
        return FeatureFlags.isEnabled("galaxy_social");
    }
}
