/*
 * Reads the active network from ConnectivityManager to tell whether the device is connected and
 * over which kind of network. getNetworkType sorts the connection into codes that the Wi-Fi and
 * mobile checks compare against, while isNetworkUnavailable runs the same test itself so it can
 * also show a toast.
 */
package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.samsung.android.app.simplesharing.R;

/** Network state checks. */
public class NetworkUtils {

    /** -1 no network, 1 mobile, 2 Wi-Fi (or another unmetered network). */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled like having no active network, so the result is
        // -1 instead of an exception.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // Every connected type except TYPE_MOBILE maps to 2, so an Ethernet connection also makes
        // isWifiConnected true.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
    }

    public static boolean isWifiConnected(Context context) {
        return getNetworkType(context) == 2;
    }

    public static boolean isMobileConnected(Context context) {
        return getNetworkType(context) == 1;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // This only reports that the Wi-Fi radio is switched on; it can be true while no network
        // is connected.
        return wm != null && wm.isWifiEnabled();
    }

    /** True when no network is connected; then, with showToast, the user is told so. */
    public static boolean isNetworkUnavailable(Context context, boolean showToast) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as unavailable.
        boolean unavailable = info == null || !info.isConnected();
        if (unavailable && showToast) {
            ToastUtils.showToast(context, context.getString(R.string.network_not_available));
        }
        return unavailable;
    }

    public static boolean isNetworkAvailable(Context context) {
        return !isNetworkUnavailable(context, false);
    }
}
