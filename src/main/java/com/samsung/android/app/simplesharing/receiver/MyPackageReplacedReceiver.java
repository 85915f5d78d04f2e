/*
 * Reacts to the broadcast the system sends this app after the app is updated in place. It uses
 * feature flags, whether the app can be launched, whether it is in the foreground and the
 * pending-update state in PrefManager. From these it may show a heads-up notification and may
 * remove the app tray entry. When the about-page flag is on, it then clears the stored update
 * state. The reset comes last so that both earlier isAppUpdatable checks read the state from
 * before the update.
 */
package com.samsung.android.app.simplesharing.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.notification.HeadUpNotifier;
import com.samsung.android.app.simplesharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.util.PrefManager;
import com.samsung.android.app.simplesharing.util.ShortcutUtil;

public class MyPackageReplacedReceiver extends BroadcastReceiver {

    private static final String TAG = "MyPackageReplacedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a missing action returns before any work; any action other than
        // ACTION_MY_PACKAGE_REPLACED is also ignored.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            // Read once, logged, and reused by the heads-up check below.
            boolean isLaunchableApp = ShortcutUtil.isLaunchableApp(context);
            Logger.debug("MyPackageReplacedReceiver intent = " + intent + " isLaunchableApp = " + isLaunchableApp, TAG);

            // The HUN is skipped only if Linkshare is in the App Tray and an update is pending
            if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_PACKAGE_REPLACED_HUN)) {
                if (!isLaunchableApp || !PrefManager.isAppUpdatable()) {
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    HeadUpNotifier.getInstance().show(nm, context);
                    Logger.debug("showHeadUpNotification", TAG);
                }
            }

            // If Linkshare is not in foreground and no update is pending, remove it from the App Tray
            if (!SimpleShareApplication.isInForeground() && !PrefManager.isAppUpdatable()) {
                Logger.debug("MyPackageReplacedReceiver ShortCutUtil.removeFromAppTray ", TAG);
                ShortcutUtil.removeFromAppTray(context);
            }

            // Reset the updatable state to NO_UPDATE
            if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)) {
                Logger.debug ("PrefManager.setPrefAppUpdatable = NO_UPDATE", TAG);
                PrefManager.setAppUpdatable(0);
            }
        }
    }
}
