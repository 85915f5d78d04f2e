package com.samsung.android.app.common.util;

import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.util.NetworkUtils;

/** The device's Wi-Fi, for transfers limited to Wi-Fi. */
public class WifiOnlySettings {

    /** Wi-Fi is switched on. */
    public static boolean isEnabled() {
        return NetworkUtils.isWifiEnabled(SimpleShareApplication.getAppContext());
    }

    /** A Wi-Fi network is connected. */
    public static boolean isWifiAvailable() {
        return NetworkUtils.isWifiConnected(SimpleShareApplication.getAppContext());
    }
}
