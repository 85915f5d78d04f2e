package com.samsung.android.app.simplesharing.util;

import com.samsung.android.app.simplesharing.common.Feature;

/**
 * Whether a {@link Feature} is on in this build, and the build's version text.
 */
public final class FeatureFlags {
    public static final Feature STORAGE_LOCATION = Feature.STORAGE_LOCATION;

    private FeatureFlags() {
    }

    public static boolean isFeatureSupported(Feature feature) {
        return feature.isEnabled();
    }

    public static String getVersionInfo() {
        return Feature.getVersionName() + " (" + Feature.getVersionCode() + ")";
    }
}
