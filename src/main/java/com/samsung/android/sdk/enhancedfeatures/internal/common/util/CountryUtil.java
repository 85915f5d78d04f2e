package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.AppResources;
import com.samsung.android.sdk.enhancedfeatures.internal.common.AppContextHolder;

import java.util.Locale;

/**
 * Countries of the SDK's country list (ISO code, calling code) and phone numbers in them.
 */
public class CountryUtil {

    /**
     * The upper-case ISO code of the SIM's country, else of the network's, else of the locale.
     */
    public static String getCountryIso(Context context, String simCountry) {
        String iso = simCountry;
        if (TextUtils.isEmpty(iso)) {
            iso = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return TextUtils.isEmpty(iso) ? null : iso.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Position of the country in the country list, -1 if it is not there.
     */
    public static int getCountryIndex(String iso) {
        if (TextUtils.isEmpty(iso)) {
            return -1;
        }
        CharSequence[] isoCodes = resources().getTextArray(AppResources.ArrayRes.ef_ISO_country_code_Letter2);
        for (int i = 0; i < isoCodes.length; i++) {
            if (iso.equalsIgnoreCase(isoCodes[i].toString())) {
                return i;
            }
        }
        return -1;
    }

    public static String getCallingCode(String iso) {
        int index = getCountryIndex(iso);
        if (index < 0) {
            return null;
        }
        return resources().getTextArray(AppResources.ArrayRes.ef_country_code)[index].toString();
    }

    /**
     * The number without its international prefix (+ccc or 00ccc) and without separators.
     */
    public static String getLocalNumber(String number, String callingCode) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        String digits = number.replaceAll("[^0-9+]", "");
        if (callingCode != null) {
            if (digits.startsWith("+" + callingCode)) {
                return digits.substring(callingCode.length() + 1);
            }
            if (digits.startsWith("00" + callingCode)) {
                return digits.substring(callingCode.length() + 2);
            }
        }
        return digits.replace("+", "");
    }

    private static Resources resources() {
        return AppContextHolder.getContext().getResources();
    }
}
