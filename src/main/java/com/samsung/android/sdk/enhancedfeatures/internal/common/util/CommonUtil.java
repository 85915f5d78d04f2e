/*
 * Shortcuts that read a flag from the sign-up preferences, store the push registration id there,
 * and pass the device id through from DeviceInfo.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;

public class CommonUtil {

    public static boolean getBoolean(String key, boolean def) {
        return EasySignupPrefs.getBoolean(key, def);
    }

    public static String getDeviceId() {
        return DeviceInfo.getDeviceId();
    }

    public static void setPushRegistrationId(String registrationId) {
        EasySignupPrefs.putString("push_registration_id", registrationId);
    }
}
