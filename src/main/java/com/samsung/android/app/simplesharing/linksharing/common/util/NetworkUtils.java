package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.samsung.android.app.simplesharing.R;

/** Network state checks. */
public class NetworkUtils {

    /** True when no network is connected; then, with showToast, the user is told so. */
    public static boolean isNetworkUnavailable(Context context, boolean showToast) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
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
