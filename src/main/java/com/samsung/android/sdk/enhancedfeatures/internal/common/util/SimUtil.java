/*
 * Reads SIM and line data from the system TelephonyManager; getImsi and getCurrentSimId use the
 * application context held by AppContextHolder, the rest use the context passed in.
 * getCurrentSimId is the IMSI itself.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.samsung.android.sdk.enhancedfeatures.internal.common.AppContextHolder;

/**
 * The SIM the SDK signs up with (one SIM: the imsi arguments name it).
 */
public class SimUtil {

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImsi() {
        return telephony(AppContextHolder.getContext()).getSubscriberId();
    }

    public static String getCurrentSimId() {
        return getImsi();
    }

    public static String getSimCountry(Context context, String imsi) {
        return telephony(context).getSimCountryIso();
    }

    public static String getPhoneNumber(Context context, String imsi) {
        return telephony(context).getLine1Number();
    }

    /**
     * Only SIM_STATE_READY counts, so a SIM that is absent, PIN-locked or not yet loaded gives
     * false.
     */
    public static boolean isSimPresent(Context context) {
        return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
