/*
 * Makes the app's launcher icons visible by enabling each activity in the app's own package that
 * declares MAIN with LAUNCHER.
 */
package com.samsung.android.app.simplesharing.ui.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Shows the app in the launcher's app tray.
 */
public final class AppTray {
    private AppTray() {
    }

    /** Enables the app's launcher entries (the components with MAIN / LAUNCHER). */
    public static void enable(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // MATCH_DISABLED_COMPONENTS is needed because the query otherwise leaves out disabled
        // activities; DONT_KILL_APP keeps the running process alive while the component state
        // changes.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, PackageManager.MATCH_DISABLED_COMPONENTS)) {
            pm.setComponentEnabledSetting(new ComponentName(context, info.activityInfo.name),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
