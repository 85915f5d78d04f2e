package com.samsung.android.sdk.enhancedfeatures;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;
import com.samsung.android.sdk.enhancedfeatures.internal.common.AppContextHolder;

/**
 * The SDK's entry point: the host app initializes it with its context; receivers and services of
 * the SDK find it through {@link #getInstance(Context)} (null while the host has not initialized it).
 */
public class EnhancedFeaturesInitializer {
    private static EnhancedFeaturesInitializer instance;

    private EnhancedFeaturesInitializer() {
    }

    public static synchronized EnhancedFeaturesInitializer initialize(Context context) {
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        AppContextHolder.setContext(appContext);
        EasySignupPrefs.init(appContext);
        if (instance == null) {
            instance = new EnhancedFeaturesInitializer();
        }
        return instance;
    }

    public static synchronized EnhancedFeaturesInitializer getInstance(Context context) {
        return instance;
    }

    public synchronized void release() {
        instance = null;
    }
}
