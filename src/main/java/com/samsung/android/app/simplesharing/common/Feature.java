/*
 * Feature flags, each with one default for the preloaded build and one for the downloadable build.
 * Both are fixed when the enum constants load, from platform checks. The enum also caches the
 * app's version name and code, which stay null and 0 until init has run once with a Context.
 */
package com.samsung.android.app.simplesharing.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public enum Feature {
    /**
     * These arguments are evaluated once at class load. For example, SOCIAL_SETTING's preload
     * default is true only when the 120100 platform check fails.
     */
    ADD_SHORTCUT(true, isSamsungDevice()),
    STORAGE_LOCATION(true, false),
    ADD_AUTO_SHORTCUT(PlatformUtil.isSamsungSepOverOrEqual(120100), true),
    SOCIAL_SETTING(!PlatformUtil.isSamsungSepOverOrEqual(120100), isSamsungDevice()),
    SIGN_IN_AND_AGREE_IN_APP(PlatformUtil.isSamsungSepOverOrEqual(120100), isSamsungDevice());

    /**
     * Shared static caches written only by init.
     */
    private static String sVersionName;
    private static long sVersionCode;
    private static boolean sPreloaded;
    private final boolean mDefaultOfPreload;
    private final boolean mDefaultOfDownloadable;

    Feature(boolean enable, boolean enableOfDownloadable) {
        mDefaultOfPreload = enable;
        mDefaultOfDownloadable = enableOfDownloadable;
    }

    public static void init(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            sVersionName = packageInfo.versionName;
            sPreloaded = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // On API 28 (P) and later the long version code is read; older releases fall back to
            // the int field.
            sVersionCode = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        } catch (Exception e) {
            // Failures are logged and swallowed, so the cached values keep whatever they held
            // before.
            SLog.e("Feature", e);
        }
    }

    /**
     * This feature's default for this build: the preload one when the app is installed on the
     * system image, else the downloadable one. Needs init to have run.
     */
    public boolean isEnabled() {
        return sPreloaded ? mDefaultOfPreload : mDefaultOfDownloadable;
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getVersionName() {
        return sVersionName;
    }

    public static long getVersionCode() {
        return sVersionCode;
    }
}
