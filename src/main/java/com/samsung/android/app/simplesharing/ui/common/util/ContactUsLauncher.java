/*
 * Starts screens outside the current flow: the contact-us page through a voc view URI, the service
 * agreement activity by class name for a result, and the system details page of this app. Each
 * launch catches ActivityNotFoundException and only logs it, so when no handler exists the user
 * stays where they are.
 */
package com.samsung.android.app.simplesharing.ui.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.samsung.android.app.simplesharing.util.Logger;

/**
 * Starts the screens of other parts: contact-us, the service agreement, the app's system settings.
 */
public final class ContactUsLauncher {
    private static final String TAG = "ContactUsLauncher";
    private static final String AGREEMENT_ACTIVITY =
            "com.samsung.android.app.simplesharing.linksharing.ui.auth.ServiceInformationActivity";

    private ContactUsLauncher() {
    }

    public static void launch(Context context) {
        // The extra passes this app's package name to the contact-us handler; NEW_TASK allows the
        // launch from a context that is not an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("voc://view/contactUs"))
                .putExtra("packageName", context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    /** Shows the service agreement; its result comes back to the activity with the request code. */
    public static void startAgreement(Activity activity, int requestCode) {
        try {
            // setClassName with the activity as context resolves the class inside this app's
            // package.
            activity.startActivityForResult(new Intent().setClassName(activity, AGREEMENT_ACTIVITY), requestCode);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, e);
        }
    }

    public static void openAppSettings(Context context) {
        // The package URI opens the details page of this app.
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, e);
        }
    }
}
