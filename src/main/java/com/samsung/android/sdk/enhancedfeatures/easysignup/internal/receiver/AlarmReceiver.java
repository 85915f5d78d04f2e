/*
 * Receives alarm broadcasts and, for the heart-beat action, starts the HeartBeatTransaction
 * service. It exits early on an intent without an action or when EnhancedFeaturesInitializer has
 * no instance, and ignores every other action.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeaturesInitializer;
import com.samsung.android.sdk.enhancedfeatures.easysignup.core.EasySignupAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.AppLogger;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatTransaction;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String logTag = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            AppLogger.error("intent is null or intent.getAction() is null", logTag);
            return;
        }

        EnhancedFeaturesInitializer enhancedFeatures = EnhancedFeaturesInitializer.getInstance(context.getApplicationContext());
        if (enhancedFeatures == null) {
            return;
        }
        // The returned account is not kept; the call runs before any action is handled.
        EasySignupAccount.getInstance(enhancedFeatures);
        String action = intent.getAction();

        AppLogger.info("action : " + action, logTag);

        //alarm for HeartBeat
		if ("com.samsung.android.sdk.enhancedfeatures.easysignup.ACTION_HEART_BEAT".equals(action)) {
            Intent intent2 = new Intent(context, HeartBeatTransaction.class);
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the intent match components of packages in the
            // stopped state.
            intent2.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.startService(intent2);
        }

    }
}
