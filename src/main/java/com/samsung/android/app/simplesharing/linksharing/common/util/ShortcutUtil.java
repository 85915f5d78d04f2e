/*
 * Turns the app's launcher component (MediaHistoryActivity in this package) on and off through the
 * package manager, and pins or disables a home-screen shortcut that starts the same component.
 * addShortcut enables the component before it asks for the pin, so the pinned shortcut starts an
 * enabled activity.
 */
package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import com.samsung.android.app.simplesharing.R;
import java.util.Collections;

/** The app's icon in the app tray: its launcher activity enabled or not. */
public class ShortcutUtil {

    /**
     * The same id pins the shortcut and later disables it; if the two differed, removeShortcut
     * would not reach the pinned one.
     */
    private static final String SHORTCUT_ID = "link_sharing";

    private static ComponentName launcher(Context context) {
        return new ComponentName(context.getPackageName(),
                "com.samsung.android.app.simplesharing.linksharing.ui.history.MediaHistoryActivity");
    }

    /**
     * Launchable means two things. The component's setting is anything but explicitly disabled, so
     * the default state, never set, counts. And the package still resolves a launch intent.
     */
    public static boolean isLaunchableApp(Context context) {
        PackageManager pm = context.getPackageManager();
        int state = pm.getComponentEnabledSetting(launcher(context));
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && pm.getLaunchIntentForPackage(context.getPackageName()) != null;
    }

    /**
     * DONT_KILL_APP keeps the app's process running while the component's setting changes.
     */
    public static void addToAppTray(Context context) {
        context.getPackageManager().setComponentEnabledSetting(launcher(context),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /** The app's icon back on the Apps screen, and a request to the launcher to pin it on the home screen. */
    public static void addShortcut(Context context) {
        addToAppTray(context);
        // Launchers without pin support get no shortcut, but the component has still been enabled
        // above.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, SHORTCUT_ID)
                    .setShortLabel(context.getString(R.string.app_name))
                    .setIcon(IconCompat.createWithResource(context, R.drawable.ic_link_sharing_mtrl))
                    .setIntent(new Intent(Intent.ACTION_MAIN).setComponent(launcher(context)))
                    .build();
            // With a null callback, no confirmation of the pin comes back.
            ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        }
    }

    /** The pinned icon off the home screen. */
    public static void removeShortcut(Context context) {
        // ShortcutManager exists only from API 25 (N_MR1); on older devices nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // The app cannot delete a pinned shortcut, only disable it, which leaves it on the
            // home screen but unusable.
            context.getSystemService(ShortcutManager.class).disableShortcuts(Collections.singletonList(SHORTCUT_ID));
        }
    }

    /**
     * Counterpart of addToAppTray: it disables the same component without killing the process.
     */
    public static void removeFromAppScreen(Context context) {
        context.getPackageManager().setComponentEnabledSetting(launcher(context),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static String getShortcutSummary(Context context) {
        return context.getString(R.string.shortcut_summary, context.getString(R.string.app_name));
    }
}
