package com.samsung.android.app.simplesharing.linksharing.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/** Permission checks for receivers and services (no screen of their own). */
public class PermissionUtil {

    public static boolean hasPermission(Context context) {
        return PermissionChecker.hasPermissions(context);
    }

    /**
     * True when permissions are missing: the request for them has then been started, and the
     * intent is replayed once they are granted (to the activity, or as a broadcast without one).
     * False when nothing is missing.
     */
    public static boolean checkPermissions(Context context, Activity activity, int requestCode, Intent intent) {
        ArrayList<String> missing = PermissionChecker.missingPermissions(context);
        if (missing.isEmpty()) {
            return false;
        }
        PermissionChecker.request(activity != null ? activity : context, missing, requestCode, intent,
                activity == null ? 1 : 0);
        return true;
    }
}
