/*
 * Stand-in for the device's sign-up (account) service, the outside app that registers this
 * device for link sharing (actions com.samsung.android.coreapps.easysignup.*). It is not rebuilt:
 * it only keeps its state, registered or not, in its own preferences file. It starts unregistered
 * and becomes registered when the app's own sign-up path asks it to sign up; it then sends the
 * result broadcast that the real service sends (extra_service_on_result 0 = service on).
 */
package com.samsung.android.coreapps.easysignup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class SignUpService {

    public static final String ACTION_SERVICE_ON_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT";

    private static SharedPreferences state(Context context) {
        return context.getSharedPreferences("signup_service_standin", Context.MODE_PRIVATE);
    }

    public static boolean isRegistered(Context context) {
        return state(context).getBoolean("registered", false);
    }

    public static void signUp(Context context) {
        state(context).edit().putBoolean("registered", true).commit();
        context.sendBroadcast(new Intent(ACTION_SERVICE_ON_RESULT).putExtra("extra_service_on_result", 0));
    }
}
