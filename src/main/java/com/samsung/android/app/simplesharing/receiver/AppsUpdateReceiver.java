/*
 * Marks that a newer build of the app is on offer. When the update-exists broadcast arrives, it
 * logs the installed and advertised version names and codes and stores update status 1 through
 * PrefManager. A null intent, a null action or any other action leaves only the debug log.
 */
package com.samsung.android.app.simplesharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.util.PrefManager;

public class AppsUpdateReceiver extends BroadcastReceiver {
    private static String tag = "AppsUpdateReceiver";
    private static String updateExistsAction = "com.sec.android.app.samsungapps.UPDATE_EXISTS";
    private static String versionNameExtra = "version";
    private static String versionCodeExtra = "versionCode";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("onReceive", tag);
        if (intent != null && intent.getAction() != null && updateExistsAction.equals(intent.getAction())) {
            // Both extras are read as strings and may be null when absent; they are only logged
            // and never compared with the installed version.
            String newVersionName = intent.getStringExtra(versionNameExtra);
            String newVersionCode = intent.getStringExtra(versionCodeExtra);
            Logger.info("Installed version name = " + SimpleShareApplication.versionName + " code = " + SimpleShareApplication.versionCode + " New version name = " + newVersionName + " code = " + newVersionCode, tag);
            PrefManager.setUpdateStatus(1);
        }
    }
}
