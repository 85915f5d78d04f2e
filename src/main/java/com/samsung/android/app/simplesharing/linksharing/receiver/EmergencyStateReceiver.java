/*
 * On a SIM-state broadcast, with permission held, checks that the SIM is ready and that the
 * intent's reason equals EmEvent.REASON_SCHEDULE_ALARMS. Only then does it call
 * Downloader.startDownload.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionUtil;
import com.samsung.android.app.simplesharing.linksharing.working.core.Downloader;

public class EmergencyStateReceiver extends BroadcastReceiver {
    private static final String logTag = EmergencyStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if(PermissionUtil.hasPermission(context)){
            final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            final int simState = tm.getSimState();
            Logger.debug("Sim state changed , st=" + simState, logTag);

            // Any other SIM state ends handling after the log, without reading the reason extra.
            if(simState == TelephonyManager.SIM_STATE_READY){
                // A missing reason extra reads as 0, which triggers the download only if the SDK
                // constant is itself 0.
                int st = intent.getIntExtra("reason", 0);
                Logger.debug("Emergency st=" + st, logTag);

                if(com.samsung.android.sdk.enhancedfeatures.internal.common.util.event.EmEvent.REASON_SCHEDULE_ALARMS == st){
                    Downloader.startDownload(context);
                }
            }
        }
    }
}
