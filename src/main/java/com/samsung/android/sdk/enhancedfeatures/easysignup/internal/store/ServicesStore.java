package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.store;

import com.google.gson.Gson;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;
import com.samsung.android.sdk.ssf.account.io.PolicyResponse;

/**
 * The services that the server's last policy supports for this device.
 */
public class ServicesStore {
    public static final String KEY = "supported_services";

    public static void save(PolicyResponse.SupportedService[] services) {
        EasySignupPrefs.putString(KEY, services == null ? null : new Gson().toJson(services));
    }
}
