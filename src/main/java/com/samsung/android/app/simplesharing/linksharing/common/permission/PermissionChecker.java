package com.samsung.android.app.simplesharing.linksharing.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * The runtime permissions the app needs (phone, storage, contacts, and SMS: the sign-up's phone
 * verification reads its code from the SMS it receives). A screen started without
 * them is sent to PermissionActivity, which asks for them and then starts the screen again.
 */
public class PermissionChecker {

    public static final String[] REQUIRED = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECEIVE_SMS
    };

    static ArrayList<String> missingPermissions(Context context) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : REQUIRED) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public static boolean hasPermissions(Context context) {
        return missingPermissions(context).isEmpty();
    }

    /**
     * Asks PermissionActivity for the missing permissions on behalf of formerIntent, which it
     * starts again (type 0) or broadcasts again (type 1) once they are granted.
     */
    static void request(Context context, ArrayList<String> missing, int requestCode, Intent formerIntent, int type) {
        Intent intent = new Intent().setClassName(context.getPackageName(), PermissionChecker.class.getPackage().getName() + ".PermissionActivity")
                .putExtra("extra_former_intent", formerIntent)
                .putStringArrayListExtra("extra_permission_name_list", missing)
                .putExtra("extra_request_code", requestCode)
                .putExtra("extra_former_intent_type", type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** True when the screen has its permissions; otherwise asks for them and closes the screen. */
    public static boolean checkPermission(Activity activity, int requestCode) {
        ArrayList<String> missing = missingPermissions(activity);
        if (missing.isEmpty()) {
            return true;
        }
        request(activity, missing, requestCode, activity.getIntent(), 0);
        activity.finish();
        return false;
    }

    /**
     * True when the permissions are there; otherwise a screen asks for them, to be started again
     * (type 0) once they are granted.
     */
    public static boolean hasPermissions(Context context, int type) {
        ArrayList<String> missing = missingPermissions(context);
        if (missing.isEmpty()) {
            return true;
        }
        if (context instanceof Activity) {
            request(context, missing, 0, ((Activity) context).getIntent(), type);
        }
        return false;
    }
}
