/*
 * Passes incoming push broadcasts to PushMessageHandler with 1 as the third argument. It drops
 * them when the exact-idle flag is on and PermissionChecker.checkPermission returns true.
 */
package com.samsung.android.app.simplesharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.PushMessageHandler;
import com.samsung.android.app.simplesharing.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.util.DebugLog;
import com.samsung.android.app.simplesharing.util.FeatureFlags;

public class GcmReceiver extends BroadcastReceiver {
    private static String tag = "GcmReceiver";

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("GCM Receiver on receive", tag);
        // The check uses the application context rather than the receiver's, and a true result
        // ends handling before the push handler runs.
        if (FeatureFlags.isExactIdleSupported() && PermissionChecker.checkPermission(SimpleShareApplication.getContext(), null, 0, intent)) {
            return;
        }
        PushMessageHandler.handle(context, intent, 1);
    }
}
