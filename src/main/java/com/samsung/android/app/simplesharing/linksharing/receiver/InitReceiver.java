/*
 * Starts the app's background pieces in a fixed order: workers through WorkerLauncher, then sync,
 * then services, then SDK alarms, with scheduleAlarms running before cancelAlarms. Every call gets
 * the application context rather than the receiver's context, which is valid only while onReceive
 * runs.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.working.WorkerLauncher;
import com.samsung.android.app.simplesharing.linksharing.working.sdk.SdkManager;
import com.samsung.android.app.simplesharing.linksharing.working.sdk.ServiceController;
import com.samsung.android.app.simplesharing.linksharing.working.sdk.SyncController;

public class InitReceiver extends BroadcastReceiver {
    private static String logTag = "InitReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("onReceived!!!", logTag);

        // Components started below may keep this reference beyond the broadcast.
        final Context appContext = context.getApplicationContext();

        // Start Workers
        WorkerLauncher.startWorkers(appContext);

        // Start Services
        SyncController.startSync(appContext);
        ServiceController.startServices(appContext);
        SdkManager.scheduleAlarms(appContext);
        SdkManager.cancelAlarms(appContext);
    }
}
