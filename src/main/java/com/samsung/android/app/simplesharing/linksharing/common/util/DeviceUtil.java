package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.content.res.Resources;
import android.os.Build;
import android.content.Context;
import android.telephony.TelephonyManager;
import java.util.Locale;

/** Facts about the device: platform level, screen class, and the features it turns on. */
public class DeviceUtil {

    public static final String FEATURE_POLL_NOTI = "poll_noti";
    public static final String FEATURE_SHOW_EXPIRED_ITEM_THUMBNAIL = FeatureFlags.FEATURE_SHOW_EXPIRED_ITEM_THUMBNAIL;
    public static final String FEATURE_SETTING_ABOUT_PAGE = FeatureFlags.FEATURE_SETTING_ABOUT_PAGE;
    /** After an update the user is told by a head-up notification. */
    public static final String FEATURE_PACKAGE_REPLACED_HUN = "package_replaced_hun";

    /** A tablet has a smallest screen width of 600dp or more. */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isMultiSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneCount() > 1;
    }

    /** Screens may use a window of their own size (a tablet's). */
    public static boolean isCustomWindowSupported() {
        return isTablet();
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isFeatureEnabled(String feature) {
        return FeatureFlags.isEnabled(feature);
    }

    /** Link sharing does not run on this platform (older than the app supports). */
    public static boolean isUnsupported() {
        return FeatureFlags.isLegacyDevice();
    }

    /** The country and language of the device's locale. */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The SIM operator's mobile network code (MNC); "" when unknown. */
    public static String getMnc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null || operator.length() < 4 ? "" : operator.substring(3);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
