package com.samsung.android.sdk.enhancedfeatures.internal.common;

import android.content.Context;

/**
 * Holds the host application's context once the SDK is initialized.
 */
public class AppContextHolder {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }
}
