/*
 * Acts on EM event broadcasts only when EnhancedFeaturesInitializer has an instance and
 * DeviceAuthUtils reports the device as authorized. The reason extra picks the branch: the cancel
 * reason stops both heart-beat and policy alarms, the schedule reason sets both again, and any
 * other reason does nothing. Rescheduling computes the heart-beat time from values stored in
 * EasySignupPrefs, while policy work is made due at once.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeaturesInitializer;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.AppLogger;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetPolicyTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatTransaction;
import com.samsung.android.sdk.enhancedfeatures.internal.DeviceAuthUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.event.EmEvent;

/*
* EmEventListener : cancels or reschedules the heart beat and policy alarms
* depending on the reason of the received EM event */

public class EmEventListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Scheduling uses the application context, while the cancel calls receive the context
        // passed to onReceive.
        Context applicationContext = context.getApplicationContext();

        if(intent == null) {
            return;
        }

        AppLogger.info("action : " + intent.getAction(), "EmEventListener");

        // Only the EM event action is handled; other actions are just logged.
        if(EmEvent.ACTION_EM_EVENT.equals(intent.getAction())) {
            int reason = intent.getIntExtra("reason", -1);
            AppLogger.info("reason = " + reason, "EmEventListener");
            EnhancedFeaturesInitializer enhancedFeatures = EnhancedFeaturesInitializer.getInstance(applicationContext);
            if (enhancedFeatures != null) {
                AppLogger.info("enhancedFeatures was not null", "EmEventListener");
                // set the scheduling of heart beat and policy update
                if (DeviceAuthUtils.isDeviceAuthorized(applicationContext)) {
                    // Both alarms are cancelled together; the policy side goes through cancel2.
                    if (reason == EmEvent.REASON_CANCEL_ALARMS) {
                        HeartBeatTransaction.cancelHeartBeat(context);
                        GetPolicyTransaction.cancel2(context);
                        AppLogger.debug("Cancel alarms for HeartBeat and Policy", "EmEventListener");
                    } else if (reason == EmEvent.REASON_SCHEDULE_ALARMS) {
                        scheduleHeartBeatAlarm(applicationContext);
                        schedulePolicyAlarm(applicationContext);
                    }
                }
            }
        }
    }
    /**
     * Decides the heart-beat time as BootReceiver does: with last send 5,000,000 ms, interval
     * 300,000 and now 5,100,000, the next slot 5,300,000 is still ahead and gets scheduled. At now
     * 5,400,000 or with no stored send time it is due now, scheduled on API 26 and above and
     * started directly below.
     */
    private void scheduleHeartBeatAlarm(Context context) {
        //Schedule alarm for HeartBeat
        long now = System.currentTimeMillis();
        long timeToRun;
        long lastHeartBeat = EasySignupPrefs.getLong("last_heart_beat_time", 0L);
        long interval = EasySignupPrefs.getLong("heart_beat_interval", 0L);

        //check the time to send the HeartBeat
        if((lastHeartBeat != 0) && (now <= (lastHeartBeat + interval))) {
            timeToRun = lastHeartBeat + interval;
            HeartBeatTransaction.scheduleHeartBeat(context, timeToRun);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            HeartBeatTransaction.scheduleHeartBeat(context, now);
        } else {
            Intent serviceIntent = new Intent(context, HeartBeatTransaction.class);
            context.startService(serviceIntent);
        }
    }

    /**
     * Policy work is due at once: scheduled for now from API 26, started as a service on older
     * versions.
     */
    private void schedulePolicyAlarm(Context context) {
        //Schedule alarm for PolicyUpdate
        long now = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            GetPolicyTransaction.schedule(context, now);
        } else {
            Intent serviceIntent = new Intent(context, GetPolicyTransaction.class);
            context.startService(serviceIntent);
        }
    }

}
