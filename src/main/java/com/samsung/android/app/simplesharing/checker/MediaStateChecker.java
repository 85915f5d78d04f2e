package com.samsung.android.app.simplesharing.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/** What the device can use to transfer media. */
public class MediaStateChecker {

    /** True when only the SIM's mobile data can carry transfers: a SIM and no Wi-Fi. */
    public static boolean isSimOnly(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.getSimState() != TelephonyManager.SIM_STATE_ABSENT
                && !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }
}
