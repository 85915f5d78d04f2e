package com.samsung.android.app.common.util;

import android.content.Context;
import android.os.Build;

import com.samsung.android.app.simplesharing.linksharing.common.util.CountryUtil;

/** The device's owner and model, for the old settings and legal pages. */
public class DeviceInfo {

    /** The user's own profile as "number=picture uri=name"; a missing field reads "null". */
    public static String getProfileInfo(Context context) {
        return CountryUtil.getMyProfileData(context);
    }

    /** The model code of the device, by which the legal pages are kept. */
    public static String getDeviceModelCode() {
        return Build.MODEL;
    }

    /** The id the legal page server knows this client by: its model code. */
    public static String getClientId() {
        return getDeviceModelCode();
    }
}
