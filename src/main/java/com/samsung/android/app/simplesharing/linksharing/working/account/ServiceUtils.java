package com.samsung.android.app.simplesharing.linksharing.working.account;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.samsung.android.app.simplesharing.linksharing.working.service.AlarmScheduler;
import com.samsung.android.sdk.enhancedfeatures.internal.DeviceAuthUtils;

/** The device's account with the sign-up SDK, as the old sign-up flow uses it. */
public class ServiceUtils {

    public static final int SIGNUP_TYPE_PHONE = 0;
    public static final int SIGNUP_TYPE_ACCOUNT = 1;

    public static boolean isLoggedIn(Context context) {
        return DeviceAuthUtils.isDeviceAuthorized(context);
    }

    public static boolean isSignupRequired(Context context) {
        return !DeviceAuthUtils.isDeviceAuthorized(context);
    }

    /** The service's "service on" broadcast is awaited only while the service is still off. */
    public static boolean needsServiceReceiver(Context context) {
        return !DeviceAuthUtils.isDeviceAuthorized(context);
    }

    /** Sign-up by phone number when a SIM is ready, else by account. */
    public static int getSignupType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY ? SIGNUP_TYPE_PHONE : SIGNUP_TYPE_ACCOUNT;
    }

    /** Registers through the sign-up SDK; its "service on" broadcast answers. */
    public static void launchSignup(int type, Activity activity) {
        AlarmScheduler.schedule(null, activity, "ServiceUtils");
    }
}
