/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: reports the state of the Play
 * services package as the device's package manager shows it (missing, disabled or present) and
 * offers the dialog that sends the user to install or enable it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class GooglePlayServicesUtil {
    private static final String PACKAGE = "com.google.android.gms";

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return info.applicationInfo != null && !info.applicationInfo.enabled
                    ? ConnectionResult.SERVICE_DISABLED : ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static boolean isUserRecoverableError(int status) {
        return status == ConnectionResult.SERVICE_MISSING || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || status == ConnectionResult.SERVICE_DISABLED || status == ConnectionResult.SERVICE_INVALID;
    }

    public static Dialog getErrorDialog(final int status, final Activity activity, final int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        final Intent intent = status == ConnectionResult.SERVICE_DISABLED
                ? new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + PACKAGE))
                : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(status == ConnectionResult.SERVICE_DISABLED
                        ? "Google Play services is turned off. Turn it on to continue."
                        : "Install or update Google Play services to continue.")
                .setPositiveButton(status == ConnectionResult.SERVICE_DISABLED ? "Turn on" : "Get",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                activity.startActivityForResult(intent, requestCode);
                            }
                        })
                .create();
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
