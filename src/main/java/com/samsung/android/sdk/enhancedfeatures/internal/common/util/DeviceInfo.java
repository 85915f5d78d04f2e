package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;
import com.samsung.android.sdk.enhancedfeatures.internal.common.AppContextHolder;

import java.util.UUID;

public class DeviceInfo {

    /**
     * The id the server knows this device by: the device's ANDROID_ID, or a random id kept in the
     * SDK's preferences where the device has none.
     */
    public static String getDeviceId() {
        String deviceId = EasySignupPrefs.getString("device_id", null);
        if (deviceId == null) {
            Context context = AppContextHolder.getContext();
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            EasySignupPrefs.putString("device_id", deviceId);
        }
        return deviceId;
    }
}
