package com.samsung.android.app.simplesharing.linksharing.common.system.telephony;

import android.content.Context;
import android.telephony.SmsManager;

/** SMS per SIM on devices with more than one. */
public class MultiSimManager {

    private static MultiSimManager instance;

    public static synchronized MultiSimManager getInstance(Context context) {
        if (instance == null) {
            instance = new MultiSimManager();
        }
        return instance;
    }

    /** The SMS manager of the subscription. */
    public SmsManager getSmsManager(int subscriptionId) {
        return SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
    }
}
