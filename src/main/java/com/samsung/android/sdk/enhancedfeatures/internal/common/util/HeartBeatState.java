/*
 * Keeps one flag in the SDK's preferences, heart_beat_network_error: markNetworkError sets it and
 * clear resets it. Each call runs EasySignupPrefs.init with the given context before writing, so
 * either can be called first.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;

/**
 * Whether the last heart beat failed for want of a network.
 */
public class HeartBeatState {

    public static void clear(Context context) {
        EasySignupPrefs.init(context);
        EasySignupPrefs.put("heart_beat_network_error", false);
    }

    public static void markNetworkError(Context context) {
        EasySignupPrefs.init(context);
        EasySignupPrefs.put("heart_beat_network_error", true);
    }
}
