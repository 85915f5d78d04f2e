package com.samsung.android.app.common.util;

import android.content.Context;
import android.os.Build;

import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;

/** The device's owner and model, for the old settings and legal pages. */
public class DeviceInfo {

    /**
     * The user's own profile as "number=picture uri=name"; a missing field reads "null". The
     * profile is the one the contacts keep for the device's owner.
     */
    public static String getProfileInfo(Context context) {
        ProfileData profile = new ProfileData.Builder().buildProfile(context, null);
        return String.valueOf(profile.getNumber()) + "=" + profile.getThumbnailUri() + "="
                + profile.getDisplayName();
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
