/*
 * Talks to the device push service through intents. register and deregister start its request
 * service with an explicit component, and SppRegReceiver handles the broadcast that reports the
 * outcome. Requests send the application id stored in EasySignupPrefs under PREFS_SPPID as appId,
 * and replies whose appId differs from that stored value are ignored. A successful reply stores
 * the registration id through CommonUtil and then notifies the callback given to the receiver.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.network;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.AppLogger;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtil;

public class SppPushClient {

    private static final String logTag = SppPushClient.class.getSimpleName();

    public interface RegistrationCallback {
        void onRegistrationChanged();
    }

    /**
     * Callers register SppRegReceiver with this filter, which matches only the
     * registration-changed broadcast action.
     */
    public static IntentFilter getRegistrationIntentFilter() {
        IntentFilter intentFilter = new IntentFilter("com.sec.spp.RegistrationChangedAction");
        return intentFilter;

    }

    public static class SppRegReceiver extends BroadcastReceiver {
        private RegistrationCallback listener;

        /**
         * The listener may be null; onReceive then still records the result but notifies nobody.
         */
        public SppRegReceiver(RegistrationCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.info("SPP Reg Changed = " + intent.getAction(), logTag);
            String appId = intent.getStringExtra("appId");

            String sppId = EasySignupPrefs.getString("PREFS_SPPID", "");
            AppLogger.debug("pref value of SPP ID is " + sppId, logTag);

            // Broadcasts for other application ids are dropped without touching stored state or
            // the listener; TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(sppId, appId)) {
                // Status 0 is the success case; a missing status extra defaults to -1 and takes
                // the error branch.
                int status = intent.getIntExtra("com.sec.spp.Status", -1);

                if (status == 0) {
                    String regId = intent.getStringExtra("RegistrationID");
                    AppLogger.debug("Registration Success : " + regId, logTag);
                    CommonUtil.setPushRegistrationId(regId);
                } else {
                    AppLogger.error("Registration Error : "
                                    + intent.getIntExtra("Error", 0)
                                    + ", status = " + status
                            , logTag);
                }

                AppLogger.info("callback onRegistrationChanged : " + listener, logTag);
                // The callback fires after success and error alike.
                if (listener != null) {
                    listener.onRegistrationChanged();
                }
            }
        }
    }

    public static boolean register(Context context) {
        ComponentName resultService;
        Intent intent = buildRequestIntent(context);
        intent.putExtra("reqType", 1);

        resultService = context.startService(intent);
        AppLogger.info("Register SPP Service " + resultService, logTag);
        // Returns true only if startService resolved a service; the registration outcome itself
        // arrives later through SppRegReceiver.
        return (resultService != null);
    }

    public static boolean deregister(Context context) {
        ComponentName resultService;
        Intent intent = buildRequestIntent(context);
        intent.putExtra("reqType", 2);

        resultService = context.startService(intent);
        AppLogger.info("deregister SPP Service " + resultService, logTag);
        return (resultService != null);
    }

    /**
     * Builds the explicit request intent shared by register and deregister, carrying the stored
     * application id as appId and this package's name as userdata.
     */
    private static Intent buildRequestIntent(Context context) {
        Intent intent = new Intent("com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION");
        intent.setComponent(new ComponentName("com.sec.spp.push",
                "com.sec.spp.push.RequestService"));

        String sppId = EasySignupPrefs.getString("PREFS_SPPID", "");
        AppLogger.debug("pref value of SPP ID is " + sppId, logTag);

        intent.putExtra("appId", EasySignupPrefs.getString("PREFS_SPPID", ""));
        intent.putExtra("userdata", context.getPackageName());
        return intent;
    }
}
