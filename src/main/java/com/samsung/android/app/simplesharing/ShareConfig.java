package com.samsung.android.app.simplesharing;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.working.helper.EasyShareChecker;

/** How the app shares on this device. */
public class ShareConfig {
    private static final ShareConfig instance = new ShareConfig();

    public static ShareConfig getInstance() {
        return instance;
    }

    /** The app runs without the account service (standalone): it keeps no app usage. */
    public boolean isLimitedMode() {
        return FeatureFlags.isStandaloneMode();
    }

    /**
     * True when the screen can't go on: no network (told with a toast when showToast), no SIM, or
     * roaming, each as asked.
     */
    public boolean checkRequirements(Activity activity, boolean network, boolean sim, boolean roaming, boolean showToast) {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return (network && NetworkUtils.isNetworkUnavailable(activity, showToast))
                || (sim && telephony.getSimState() != TelephonyManager.SIM_STATE_READY)
                || (roaming && telephony.isNetworkRoaming());
    }

    /** The caller of a share waits for its result. */
    public boolean isResultRequired() {
        return FeatureFlags.isCancelResultRequired();
    }

    /** This device is registered for link sharing. */
    public boolean isRegistered(Context context) {
        return EasyShareChecker.isEnabled(context);
    }
}
