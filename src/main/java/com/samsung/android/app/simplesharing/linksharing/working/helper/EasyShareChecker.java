package com.samsung.android.app.simplesharing.linksharing.working.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.app.simplesharing.linksharing.working.account.NetworkStateCallback;
import com.samsung.android.sdk.enhancedfeatures.internal.DeviceAuthUtils;

/**
 * Whether this device is registered for link sharing: the sign-up SDK has it signed in. The answer
 * is kept until refresh, which makes the next check ask the SDK again.
 */
public class EasyShareChecker {

    private static Boolean registered;
    private static Context askedFor;

    /** An async check answers on the main thread after this call returns. */
    public static void checkRegistration(Context context, boolean isAsync, final NetworkStateCallback callback) {
        Context appContext = context.getApplicationContext();
        if (registered == null || askedFor != appContext) {
            registered = DeviceAuthUtils.isDeviceAuthorized(appContext);
            askedFor = appContext;
        }
        final boolean result = registered;
        if (isAsync) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCheckResult(result);
                }
            });
        } else {
            callback.onCheckResult(result);
        }
    }

    /** Whether link sharing is on for this device (it is registered). */
    public static boolean isEnabled(Context context) {
        final boolean[] enabled = new boolean[1];
        checkRegistration(context, false, result -> enabled[0] = result);
        return enabled[0];
    }

    /** Answers at once whether the service is on for this device. */
    public static void checkServiceStatus(Context context, NetworkStateCallback callback) {
        checkRegistration(context, false, callback);
    }

    public static void refresh() {
        registered = null;
    }
}
