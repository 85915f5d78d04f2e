package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/** The app's icon in the app tray: its launcher activity enabled or not. */
public class ShortcutUtil {

    private static ComponentName launcher(Context context) {
        return new ComponentName(context.getPackageName(),
                "com.samsung.android.app.simplesharing.linksharing.ui.history.MediaHistoryActivity");
    }

    public static boolean isLaunchableApp(Context context) {
        PackageManager pm = context.getPackageManager();
        int state = pm.getComponentEnabledSetting(launcher(context));
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && pm.getLaunchIntentForPackage(context.getPackageName()) != null;
    }

    public static void addToAppTray(Context context) {
        context.getPackageManager().setComponentEnabledSetting(launcher(context),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
