/*
 * When this receiver fires, it reads the SIM state from TelephonyManager. Only if that state is 5
 * and the intent's reason extra equals EmergencyConstants.emergencyReason does it call
 * ShareServiceHelper.onEmergency.
 */
package com.samsung.android.app.simplesharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.constants.EmergencyConstants;
import com.samsung.android.app.simplesharing.service.ShareServiceHelper;

public class EmergencyStateReceiver extends BroadcastReceiver {
    private static final String tag = EmergencyStateReceiver.class.getSimpleName();

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        TelephonyManager telMan = (TelephonyManager) context.getSystemService("phone");
        int simState = telMan.getSimState();
        Logger.debug("Sim state changed , st=" + simState, tag);
        if (simState == 5) {
            // A missing reason defaults to 0, which only matches when the configured emergency
            // reason is itself 0.
            int emergencyReason = intent.getIntExtra("reason", 0);
            Logger.debug("Emergency st=" + emergencyReason, tag);
            if (EmergencyConstants.emergencyReason == emergencyReason) {
                ShareServiceHelper.onEmergency(context);
            }
        }
    }
}
