package com.samsung.android.app.simplesharing.linksharing.working.share;

import android.content.Context;

import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;

/** Rules of share sessions (share sheets open at once). */
public class ShareSessionUtil {

    /** Several share sheets may stay open at once only on a tablet (multi-window use). */
    public static boolean isMultiInstanceAllowed(Context context) {
        return DeviceUtil.isTablet();
    }
}
