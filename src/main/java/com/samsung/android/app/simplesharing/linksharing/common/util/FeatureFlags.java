package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.samsung.android.app.simplesharing.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The product's feature switches: a feature is on when its name is listed in the resource
 * array enabled_features (res/values/features.xml). init also reads the installed version.
 */
public class FeatureFlags {

    public static final String FEATURE_GET_SHARE_POLICY = "get_share_policy";
    public static final String FEATURE_SETTING_ABOUT_PAGE = "setting_about_page";
    public static final String FEATURE_DREAM_SENDING_SCENARIO = "dream_sending_scenario";
    public static final String FEATURE_NEW_MP = "new_mp";
    public static final String FEATURE_SHOW_EXPIRED_ITEM_THUMBNAIL = "show_expired_item_thumbnail";

    public static String VERSION_NAME = "";
    public static int VERSION_CODE = 0;

    private static final Set<String> enabled = new HashSet<>();

    public static void init(Context context) {
        enabled.clear();
        enabled.addAll(Arrays.asList(context.getResources().getStringArray(R.array.enabled_features)));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            VERSION_NAME = info.versionName;
            VERSION_CODE = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            VERSION_NAME = "";
        }
    }

    public static boolean isEnabled(String feature) {
        return enabled.contains(feature);
    }

    public static boolean isFeatureEnabled(String feature) {
        return isEnabled(feature);
    }

    /** The app runs on its own (its own launcher icon and sign-up), not inside another app. */
    public static boolean isStandaloneMode() {
        return isEnabled("standalone_mode");
    }

    public static boolean isCrashHandlerEnabled() {
        return isEnabled("crash_handler");
    }

    public static boolean isDailyQuotaSupported() {
        return isEnabled("daily_quota");
    }

    /** Sign-up through the app's own terms screen instead of the sign-up service's receiver. */
    public static boolean isNewSignupFlow() {
        return isEnabled("new_signup_flow");
    }

    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static final String FEATURE_APK_SHARE = "apk_share";
    public static final String FEATURE_SHOW_QUOTA_USAGE_IN_PICKER = "show_quota_usage_in_picker";

    /** The platform's list widgets have the Samsung list features (see MultiSelectHelper). */
    public static boolean isPlatformWidgetSupported() {
        try {
            android.widget.AbsListView.class.getMethod("semSetGoToTopEnabled", boolean.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** The device's MMS store lacks the Samsung columns (reserved, hidden): query the common ones. */
    public static boolean isCompactProjectionNeeded() {
        return !"samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
