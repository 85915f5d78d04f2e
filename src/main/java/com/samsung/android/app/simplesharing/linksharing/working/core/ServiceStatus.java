package com.samsung.android.app.simplesharing.linksharing.working.core;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.DeviceAuthUtils;

/** Whether link sharing is on for this device: the sign-up SDK has it signed in (registered). */
public class ServiceStatus {

    public static boolean isConnected(Context context) {
        return DeviceAuthUtils.isDeviceAuthorized(context);
    }
}
