/*
 * After this app's package is replaced, decides whether to show a heads-up notification and remove
 * the app-screen shortcut, based on the updatable flag that AppsUpdateReceiver stores. It then
 * resets that flag and, for installs from a stub, records stub state and adds a shortcut. The flag
 * is read before it is reset, so both checks see the value left from before the replacement.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.common.util.ShortcutUtil;
import com.samsung.android.app.simplesharing.linksharing.working.notification.ShareNotificationManager;

public class MyPackageReplacedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || intent.getAction() == null) return;

        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {

            boolean isInstalled = ShortcutUtil.isLaunchableApp(context);
            Logger.debug("MyPackageReplacedReceiver" +
                    " intent = " + intent +
                    " isLaunchableApp = " + isInstalled, "MyPackageReplacedReceiver");

            if (DeviceUtil.isFeatureEnabled(DeviceUtil.FEATURE_PACKAGE_REPLACED_HUN)) {
                // Shown when the app has no launchable entry or no update was flagged. With the
                // feature off, nothing is shown.
                if (!isInstalled || !PrefManager.isPrefAppUpdatable()) {
                    NotificationManager notificationManager = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                    ShareNotificationManager.getInstance(context).showHeadUpNotification(
                            notificationManager, context);
                    Logger.debug("showHeadUpNotification", "MyPackageReplacedReceiver");
                }
            }

            // Skipped on unsupported devices or when an update was flagged.
            if (!DeviceUtil.isUnsupported() &&
                    !PrefManager.isPrefAppUpdatable()) {
                Logger.debug("MyPackageReplacedReceiver ShortCutUtil.removeFromAppTray ", "MyPackageReplacedReceiver");
                ShortcutUtil.removeFromAppScreen(context);
            }

            if (DeviceUtil.isFeatureEnabled(DeviceUtil.FEATURE_SETTING_ABOUT_PAGE)) {
                Logger.debug("PrefManager.setPrefAppUpdatable = NO_UPDATE", "MyPackageReplacedReceiver");
                // 0 clears the flag that AppsUpdateReceiver sets to 1. Without the about-page
                // feature the flag keeps its value.
                PrefManager.setPrefAppUpdatable(0);
            }

            if (PrefManager.isInstalledFromStub()) {
                Logger.debug("getInstalledFromStub : true", "MyPackageReplacedReceiver");
                PrefManager.setInstalledFromStub(true);
                // The stub path clears the needs-update mark, adds a shortcut, and then stores
                // shortcut-created as false.
                PrefManager.setNeedsStubUpdate(false);
                ShortcutUtil.addShortcut(context);
                PrefManager.setShortcutCreated(false);
            }
        }
    }
}
