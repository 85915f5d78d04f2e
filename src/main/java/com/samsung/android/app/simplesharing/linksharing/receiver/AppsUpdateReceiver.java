/*
 * Reacts to the app store's update-available broadcast. It logs the installed version against the
 * offered one and stores an updatable flag of 1 in preferences. MyPackageReplacedReceiver reads
 * that flag later and resets it after the package is replaced.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;

public class AppsUpdateReceiver extends BroadcastReceiver {
    private static String logTag = "AppsUpdateReceiver";
    private static String updateExistsAction = "com.sec.android.app.samsungapps.UPDATE_EXISTS";
    private static String versionNameKey = "version";
    private static String versionCodeKey = "versionCode";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("onReceive", logTag);

        // A null intent, a missing action or any other action leaves the flag untouched.
        if (intent == null || intent.getAction() == null) return;
        if (updateExistsAction.equals(intent.getAction())) {
            // Both new-version extras are read as strings. A missing extra prints as "null" in
            // this log and does not stop the flag from being set.
            Logger.info("Installed version name = " + FeatureFlags.VERSION_NAME +
                    " code = " + FeatureFlags.VERSION_CODE +
                    " New version name = " + intent.getStringExtra(versionNameKey) +
                    " code = " + intent.getStringExtra(versionCodeKey), logTag);

            PrefManager.setPrefAppUpdatable(1);
        }
    }
}
