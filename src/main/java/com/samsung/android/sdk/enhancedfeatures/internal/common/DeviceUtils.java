package com.samsung.android.sdk.enhancedfeatures.internal.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about the device and the host app that the SDK screens branch on.
 */
public class DeviceUtils {

    /**
     * Set once the Google Play services update screen reports the services ready.
     */
    public static boolean playServicesReady = false;

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The primary permission set (with the SMS permission) applies when the host app asks for
     * RECEIVE_SMS in its manifest, so that the verification SMS can be read.
     */
    public static boolean usesPrimaryPermissions() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (android.Manifest.permission.RECEIVE_SMS.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }
}
