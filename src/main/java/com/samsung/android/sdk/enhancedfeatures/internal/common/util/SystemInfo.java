package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.os.Build;

import com.samsung.android.sdk.enhancedfeatures.internal.common.AppContextHolder;

public class SystemInfo {

    /**
     * The app id the server knows the host app by: its package name.
     */
    public static String getAppId() {
        return AppContextHolder.getContext().getPackageName();
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
