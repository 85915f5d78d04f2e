/*
 * On boot, reschedules the heart-beat and policy work, but only when EnhancedFeaturesInitializer
 * has an instance and a non-empty access token is stored for the current SIM. Heart-beat timing
 * comes from the last send time and interval stored in EasySignupPrefs, while policy work is made
 * due at once.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeaturesInitializer;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.account.AccountStore;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.AppLogger;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetPolicyTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatTransaction;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;

public class BootReceiver extends BroadcastReceiver {
    private static final String logTag = BootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.info(" ######## onReceive ######## ", logTag);
        Context applicationContext = context.getApplicationContext();
        EnhancedFeaturesInitializer enhancedFeatures = EnhancedFeaturesInitializer.getInstance(applicationContext);
        if (enhancedFeatures != null) {
            AppLogger.info("enhancedFeatures was not null", logTag);
            String accessToken = AccountStore.getAccessToken(SimUtil.getCurrentSimId());
            if (!TextUtils.isEmpty(accessToken)) {
                scheduleHeartBeat(applicationContext);
                schedulePolicy(applicationContext);
            }
        }
    }

    /**
     * If a heart beat was sent before and its next slot has not passed, it is scheduled for that
     * slot: last 1,000,000 ms with interval 60,000 and now 1,030,000 gives 1,060,000. If the slot
     * has passed (now 1,070,000) or no send time is stored (0), it runs now. A missing interval
     * reads as 0, so the first branch then holds only while now has not passed the last send time.
     */
    private void scheduleHeartBeat(Context context) {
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
     * Policy has no stored timing, so it is due immediately: scheduled at now on API 26 and above,
     * started directly below that.
     */
    private void schedulePolicy(Context context) {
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
