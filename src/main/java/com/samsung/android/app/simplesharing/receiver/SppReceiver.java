/*
 * Forwards push broadcasts to PushMessageHandler. When FeatureFlags reports the service available,
 * PermissionChecker first inspects the intent with the application context, and a true result ends
 * handling without forwarding.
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

public class SppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("SPP Receiver on receive", TAG);
        Context appContext = null;

        if (FeatureFlags.isServiceAvailable()) {
            appContext = SimpleShareApplication.getAppContext();
            if (PermissionChecker.check(appContext, null, 0, intent)) {
                return;
            }
        }

        // Reached when the service is unavailable or the check returns false; the receiver's own
        // context is passed, not the application one.
        PushMessageHandler.handle(context, intent, 0);
    }

    private static String TAG = "SppReceiver";
}
