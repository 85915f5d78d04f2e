/*
 * Schedules and cancels a daily heartbeat broadcast to a receiver inside this package, and turns
 * the sign-up account's service on or off. heartBeat rebuilds an equal PendingIntent on each call,
 * so the one cancelAlarms passes matches the one scheduleAlarms set. The service calls go through
 * account(), and their asynchronous answer reaches the caller as SdkCallback onSuccess or
 * onFailure.
 */
package com.samsung.android.app.simplesharing.linksharing.working.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.working.sdk.callback.SdkCallback;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeaturesInitializer;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.EasySignupAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.callback.ServiceCallback;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.model.ServiceError;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.model.ServiceResult;

/**
 * The sign-up SDK's heartbeat alarm (action ACTION_HEART_BEAT to the SDK's AlarmReceiver): it
 * runs daily while link sharing is on, and is cancelled while it is off. The SDK's service for
 * this device is turned on and off here.
 */
public class SdkManager {

    private static PendingIntent heartBeat(Context context) {
        // The same action and explicit component, with request code 0, make each call's
        // PendingIntent equal to the last, and FLAG_UPDATE_CURRENT reuses it.
        Intent intent = new Intent("com.samsung.android.sdk.enhancedfeatures.easysignup.ACTION_HEART_BEAT")
                .setClassName(context.getPackageName(),
                        "com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver.AlarmReceiver");
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void scheduleAlarms(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first run is a day from now, then it repeats daily. It is inexact, so the system may
        // batch it. Setting it again with an equal PendingIntent replaces the earlier alarm rather
        // than adding one.
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, heartBeat(context));
    }

    public static void cancelAlarms(Context context) {
        // Cancels only while ServiceController.isEnabled() returns false; otherwise the alarm
        // keeps running.
        if (!ServiceController.isEnabled()) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(heartBeat(context));
        }
    }

    private static EasySignupAccount account() {
        return EasySignupAccount.getInstance(EnhancedFeaturesInitializer.getInstance(null));
    }

    /** The sign-up SDK's service is on for this device. */
    public static boolean isSdkServiceEnabled() {
        EasySignupAccount account = account();
        // A null account counts as off.
        return account != null && account.isServiceOn();
    }

    public static boolean isServiceEnabled() {
        return isSdkServiceEnabled();
    }

    public static void enableService(SdkCallback callback, Context context) {
        // Initializes the SDK with the context before the account is looked up.
        EnhancedFeaturesInitializer.initialize(context);
        enableService(callback);
    }

    public static void enableService(SdkCallback callback) {
        setService(true, callback);
    }

    public static void disableService(SdkCallback callback) {
        setService(false, callback);
    }

    private static void setService(boolean on, final SdkCallback callback) {
        EasySignupAccount account = account();
        // With no account the callback fails at once and no SDK call is made; callback must not be
        // null here.
        if (account == null) {
            callback.onFailure();
            return;
        }
        // Maps the SDK's answer: any result becomes success and any error becomes failure, without
        // passing the details on.
        ServiceCallback answer = new ServiceCallback() {
            @Override
            public void onSuccess(ServiceResult result) {
                callback.onSuccess();
            }

            @Override
            public void onError(ServiceError error) {
                callback.onFailure();
            }
        };
        if (on) {
            account.turnOnService(answer);
        } else {
            account.turnOffService(answer);
        }
    }
}
