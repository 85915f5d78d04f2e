package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;

/** The country the device is in: from the SIM, else the network, else the locale. */
public class CountryUtil {

    public static String getCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso) && tm != null) {
            iso = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }

    /** The SIM operator's mobile country code (MCC), else the network's; "" when neither is known. */
    public static String getMcc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if ((operator == null || operator.length() < 3) && tm != null) {
            operator = tm.getNetworkOperator();
        }
        return operator == null || operator.length() < 3 ? "" : operator.substring(0, 3);
    }

    /**
     * The user's own profile on this device as "number=picture uri=name"; a part that is missing
     * reads "null".
     */
    public static String getMyProfileData(Context context) {
        ProfileData profile = new ProfileData.Builder().buildProfile(context, null);
        String number = profile.getNumber();
        // getDisplayName gives the number when the profile has no name
        String name = number != null && number.equals(profile.getDisplayName()) ? null : profile.getDisplayName();
        return number + "=" + profile.getThumbnailUri() + "=" + name;
    }
}
