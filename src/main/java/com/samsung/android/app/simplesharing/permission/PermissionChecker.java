package com.samsung.android.app.simplesharing.permission;

import android.app.Activity;

/** The old screens' permission check: the core's, which sends the user to the permission screen. */
public class PermissionChecker {

    /** True when permissions are missing: they are asked for and the screen closes. */
    public static boolean needsPermissionRequest(Activity activity, int requestCode) {
        return !com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionChecker
                .checkPermission(activity, requestCode);
    }

    public static boolean requestIfNeeded(Activity activity, int requestCode) {
        return needsPermissionRequest(activity, requestCode);
    }
}
