package com.samsung.android.app.common.settings;

import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.util.NetworkUtils;

/** The device's network as the old transfers check it (ConnectivityManager's active network). */
public class WifiOnlySettings {

    public static boolean isWifiConnected() {
        return NetworkUtils.isWifiConnected(SimpleShareApplication.getAppContext());
    }

    public static boolean isMobileConnected() {
        return NetworkUtils.isMobileConnected(SimpleShareApplication.getAppContext());
    }
}
