/*
 * Passes push-service broadcasts to WorkerLauncher as worker type 0. It skips them only on
 * Marshmallow and later when PermissionUtil.checkPermissions returns true for the intent.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.common.log.LogWriter;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;
import com.samsung.android.app.simplesharing.linksharing.working.WorkerLauncher;

public class SppReceiver extends BroadcastReceiver {

    private static String logTag = "SppReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogWriter.log("SPP Receiver on receive", logTag);

        // Before Marshmallow the permission check is never called, because the first test already
        // decides the outcome.
        if (!DeviceUtil.isAtLeastMarshmallow() || !PermissionUtil.checkPermissions(context, null, 0, intent)) {
            WorkerLauncher.startWorker(context, intent, 0);
        }
    }
}
