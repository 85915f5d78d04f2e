/*
 * Answers both checks from the current SIM's entries in AccountStore: authenticated means a duid
 * is stored, and authorized means a non-empty access token is stored. Each check first passes its
 * context to EasySignupPrefs.init so the lookups can use it.
 */
package com.samsung.android.sdk.enhancedfeatures.internal;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.account.AccountStore;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;

/**
 * Whether this device (its current SIM) passed the phone authentication, and whether it is signed in.
 */
public class DeviceAuthUtils {

    public static String getDeviceUniqueId(Context context) {
        EasySignupPrefs.init(context);
        return AccountStore.getDuid(SimUtil.getCurrentSimId());
    }

    public static boolean isDeviceAuthenticated(Context context) {
        return getDeviceUniqueId(context) != null;
    }

    public static boolean isAuthenticated(Context context) {
        return isDeviceAuthenticated(context);
    }

    public static boolean isDeviceAuthorized(Context context) {
        EasySignupPrefs.init(context);
        return !TextUtils.isEmpty(AccountStore.getAccessToken(SimUtil.getCurrentSimId()));
    }
}
