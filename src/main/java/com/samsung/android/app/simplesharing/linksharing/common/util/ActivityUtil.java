package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

/** Opens the app's other screens (by class name) and outside apps. */
public class ActivityUtil {

    private static final String UI = "com.samsung.android.app.simplesharing.linksharing.ui.";

    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context.getPackageName(), UI + className);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("no activity for " + intent, "ActivityUtil");
        }
    }

    /** The sign-up screen (terms of service first); its result comes back with requestCode. */
    public static void startEsuAuthActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(screen(activity, "auth.ServiceInformationActivity"), requestCode);
    }

    public static void openSettings(Context context, boolean fromBroker) {
        start(context, screen(context, "settings.SettingsActivity").putExtra("from_broker", fromBroker));
    }

    /** Starts a new share with what is left of the sharing limit (total minus used). */
    public static void openSharingInfo(Context context, long used, long total) {
        start(context, screen(context, "contentpicker.ContentPickerActivity")
                .putExtra("extra_available_quota", total - used));
    }

    /** The device's feedback app. */
    public static void openContactUs(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.samsung.android.voc");
        if (intent != null) {
            start(context, intent);
        }
    }

    /** Closes the screen with RESULT_OK (ok) or RESULT_CANCELED for the screen that opened it. */
    public static void finishWithResult(Activity activity, boolean ok) {
        activity.setResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        activity.finish();
    }
}
