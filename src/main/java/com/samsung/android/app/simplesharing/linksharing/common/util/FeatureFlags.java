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
    public static final String FEATURE_STORAGE_LOCATION = "storage_location";
    public static final String FEATURE_GENERATE_CODE = "generate_code";
    public static final String FEATURE_PARTIAL_UPLOAD = "partial_upload";
    public static final String FEATURE_REGENERATING_SHARE_CODE = "regenerating_share_code";
    public static final String FEATURE_CREATE_CODE_IN_NOTI = "create_code_in_noti";
    public static final String FEATURE_BROKER_DEFER_SHARE = "broker_defer_share";
    public static final String FEATURE_SEND_TEXT_PLAIN = "send_text_plain";
    public static final String FEATURE_ENTER_COMMENT = "enter_comment";
    public static final String FEATURE_BROKER_SETTING = "broker_setting";
    public static final String FEATURE_DIRECT_SHARE = "direct_share";
    public static final String FEATURE_MULTI_DEVICE = "multi_device";
    public static final String FEATURE_ADD_SHORTCUT = "add_shortcut";
    public static final String FEATURE_DREAM_CONTACT_PICKER = "dream_contact_picker";

    public static String VERSION_NAME = "";
    public static int VERSION_CODE = 0;
    /** Version of the sign-up agent (the device's account service), when installed. */
    public static String AGENT_VERSION_NAME = "";
    public static int AGENT_VERSION_CODE = 0;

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
        try {
            PackageInfo agent = context.getPackageManager().getPackageInfo("com.samsung.android.coreapps", 0);
            AGENT_VERSION_NAME = agent.versionName;
            AGENT_VERSION_CODE = agent.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AGENT_VERSION_NAME = "";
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

    /** Alarms may go off in idle (doze) mode. */
    public static boolean isIdleAlarmSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** A removed foreground share service is started again as a job. */
    public static boolean isRestartJobSupported() {
        return isEnabled("restart_job");
    }

    /** The share service reports each finished item to the foreground service (client mode). */
    public static boolean isClientMode() {
        return isEnabled("client_mode");
    }

    /** SMS go through the messaging app's background sender rather than SmsManager. */
    public static boolean isBackgroundSenderSupported() {
        return isEnabled("background_sender");
    }

    /** The display may have a cutout (Android 9 on). */
    public static boolean isDisplayCutoutSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean supportsDisplayCutout() {
        return isDisplayCutoutSupported();
    }

    /** A canceled share answers its caller with RESULT_CANCELED. */
    public static boolean isCancelResultRequired() {
        return isEnabled("cancel_result");
    }

    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The app's own account settings (profile, help, sign out) are only for the standalone app. */
    public static boolean isAccountSettingsHidden() {
        return !isStandaloneMode();
    }

    /** The row that opens the social service's about page. */
    public static boolean isSocialSettingsHidden() {
        return !isEnabled("social_settings");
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
