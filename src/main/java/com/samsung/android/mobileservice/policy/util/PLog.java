package com.samsung.android.mobileservice.policy.util;

import android.util.Log;

/**
 * Log of the policy library: message first, then the tag.
 */
public final class PLog {
    private static final String TAG = "PolicyLib";

    private PLog() {
    }

    public static void i(String msg, String tag) {
        Log.i(TAG, "[" + tag + "] " + msg);
    }
}
