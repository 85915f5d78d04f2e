package com.samsung.android.app.simplesharing.linksharing.working.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The sign-up SDK's heartbeat alarm (action ACTION_HEART_BEAT to the SDK's AlarmReceiver): it
 * runs daily while link sharing is on, and is cancelled while it is off.
 */
public class SdkManager {

    private static PendingIntent heartBeat(Context context) {
        Intent intent = new Intent("com.samsung.android.sdk.enhancedfeatures.easysignup.ACTION_HEART_BEAT")
                .setClassName(context.getPackageName(),
                        "com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver.AlarmReceiver");
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void scheduleAlarms(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, heartBeat(context));
    }

    public static void cancelAlarms(Context context) {
        if (!ServiceController.isEnabled()) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(heartBeat(context));
        }
    }
}
