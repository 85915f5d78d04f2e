package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import android.content.Context;
import android.content.Intent;

/**
 * Answers a service on/off request of the account service with the result broadcast it waits for
 * (0 = done, 1 = failed).
 */
public class SignupService {

    public static void sendServiceOnResult(Context context, boolean success) {
        context.sendBroadcast(new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT")
                .putExtra("extra_service_on_result", success ? 0 : 1));
    }

    public static void sendServiceOffResult(Context context, boolean success) {
        context.sendBroadcast(new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT")
                .putExtra("extra_service_off_result", success ? 0 : 1));
    }
}
