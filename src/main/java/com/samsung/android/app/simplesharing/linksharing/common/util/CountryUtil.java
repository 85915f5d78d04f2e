package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;

/** The country the device is in: from the SIM, else the network, else the locale. */
public class CountryUtil {

    /** A phone without its SIM can't share: the user is asked to check it. */
    public static boolean isSimCheckRequired(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                && tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT;
    }

    /** The subscription of the SIM with this IMSI, else the default SMS subscription. */
    public static int getSubscriptionId(Context context, String imsi) {
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            List<SubscriptionInfo> infos = sm == null ? null : sm.getActiveSubscriptionInfoList();
            if (infos != null && tm != null) {
                for (SubscriptionInfo info : infos) {
                    if (imsi.equals(tm.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId())) {
                        return info.getSubscriptionId();
                    }
                }
            }
        } catch (SecurityException e) {
            // without the phone permission only the default is known
        }
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }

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
