package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.account;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;

/**
 * The device's account, per SIM: the verified phone number and device unique id (duid) that the
 * phone authentication gave, and the access token while the device is signed in.
 */
public class AccountStore {

    public static String getAccessToken(String simId) {
        return EasySignupPrefs.getString("access_token_" + simId, null);
    }

    /**
     * Signs the current SIM in with this access token; null signs it out.
     */
    public static void setSignInState(String accessToken) {
        EasySignupPrefs.putString("access_token_" + SimUtil.getCurrentSimId(), accessToken);
    }

    public static String getDuid(String simId) {
        return EasySignupPrefs.getString("duid_" + simId, null);
    }

    public static String getMsisdn(String simId) {
        return EasySignupPrefs.getString("msisdn_" + simId, null);
    }

    public static void saveAuth(String simId, String msisdn, long duid) {
        EasySignupPrefs.putString("msisdn_" + simId, msisdn);
        EasySignupPrefs.putString("duid_" + simId, String.valueOf(duid));
    }
}
