package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

/**
 * The app's stored settings and state, in the default shared preferences (the same file the
 * settings screen's preferences write to).
 */
public class PrefManager {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /** 0 until a share mode is chosen (by the server policy or by the app's default). */
    public static int getShareMode() {
        return prefs.getInt("share_mode", 0);
    }

    public static void setShareMode(int mode) {
        prefs.edit().putInt("share_mode", mode).apply();
    }

    /** The settings switch that keeps the app's icon in the app tray. */
    public static boolean getShortcutSwitch() {
        return prefs.getBoolean("pref_key_shortcut_settings", false);
    }

    public static void setShortcutSwitch(boolean on) {
        prefs.edit().putBoolean("pref_key_shortcut_settings", on).apply();
    }

    public static boolean isFirstLaunchDone() {
        return prefs.getBoolean("first_launch_done", false);
    }

    public static void setFirstLaunchDone(boolean done) {
        prefs.edit().putBoolean("first_launch_done", done).apply();
    }

    /** 1 when a newer version of the app is available. */
    public static int getUpdateState() {
        return prefs.getInt("update_state", 0);
    }

    /** The app store's answer: 1 a newer version is there, 0 none (the installed one is current). */
    public static void setPrefAppUpdatable(int state) {
        prefs.edit().putInt("update_state", state).apply();
    }

    public static boolean isPrefAppUpdatable() {
        return getUpdateState() == 1;
    }

    /** Items whose expiry is past this time have been removed already (the last removal's time). */
    public static long getExpiryThreshold() {
        return getLastProcessTime();
    }

    /** The app came as a stub (a placeholder install) that the app store replaced with the app. */
    public static boolean isInstalledFromStub() {
        return prefs.getBoolean("installed_from_stub", false);
    }

    public static void setInstalledFromStub(boolean fromStub) {
        prefs.edit().putBoolean("installed_from_stub", fromStub).apply();
    }

    public static void setNeedsStubUpdate(boolean needed) {
        prefs.edit().putBoolean("needs_stub_update", needed).apply();
    }

    public static void setShortcutCreated(boolean created) {
        prefs.edit().putBoolean("shortcut_created", created).apply();
    }

    /** Time of day (ms after midnight) at which the daily quota starts again. */
    public static long getQuotaChangeTime() {
        return prefs.getLong("quota_change_time", 0L);
    }

    /** When the current sharing period ends and the next sync with the server is due. */
    public static long getNextSyncTime() {
        return prefs.getLong("next_sync_time", 0L);
    }

    public static void setNextSyncTime(long time) {
        prefs.edit().putLong("next_sync_time", time).apply();
    }

    /** Which networks transfers may use: 0 Wi-Fi only, 1 any network (the settings' limit mobile data switch). */
    public static int getDataUsageType() {
        return prefs.getBoolean("pref_key_limit_mobile_data_settings", false) ? 0 : 1;
    }

    public static int getNetworkMode() {
        return getDataUsageType();
    }

    public static int getSyncPolicy() {
        return getDataUsageType();
    }

    /** The share waits for Wi-Fi (defer and share) instead of using mobile data. */
    public static boolean isDeferShareEnabled(Context context) {
        return prefs.getBoolean("defer_share", false);
    }

    /** The device's policy keeps the user out of the settings. */
    public static boolean isSettingRestricted() {
        return prefs.getBoolean("setting_restricted", false);
    }

    public static boolean isSettingHidden() {
        return prefs.getBoolean("setting_hidden", false);
    }

    /** Items may be sent to the user's computers. */
    public static boolean isPcShareEnabled() {
        return prefs.getBoolean("pc_share", false);
    }

    /** How long a new link stays valid. */
    public static int getExpiryDays() {
        return prefs.getInt("expiry_days", 2);
    }

    public static long getLastUpdateCheckTime() {
        return prefs.getLong("last_update_check_time", 0L);
    }

    public static void setLastUpdateCheckTime(long time) {
        prefs.edit().putLong("last_update_check_time", time).apply();
    }

    /** The share policy from the server: bytes a day, bytes a file, whether APK files may go. */
    public static long getOneDayQuota() {
        return prefs.getLong("one_day_quota", 0L);
    }

    public static void setOneDayQuota(long bytes) {
        prefs.edit().putLong("one_day_quota", bytes).apply();
    }

    public static long getOneFileQuota() {
        return prefs.getLong("one_file_quota", 0L);
    }

    public static void setOneFileQuota(long bytes) {
        prefs.edit().putLong("one_file_quota", bytes).apply();
    }

    public static void setApkFileSupported(String supported) {
        prefs.edit().putString("apk_file_supported", supported).apply();
    }

    public static boolean isApkFileSupported(Context context) {
        return "1".equals(prefs.getString("apk_file_supported", "0"));
    }

    public static void setPcHasContents(boolean has) {
        prefs.edit().putBoolean("pc_has_contents", has).apply();
    }

    /** Forgets the pending sync and update check (the account is gone). */
    public static void resetPending() {
        prefs.edit().remove("next_sync_time").remove("last_update_check_time").apply();
    }

    public static void resetShareState() {
        prefs.edit().remove("share_mode").remove("one_day_quota").remove("one_file_quota").apply();
    }

    /** Expired items are deleted instead of marked: the settings' delete expired files switch. */
    public static boolean isMediaBoxMode() {
        return isDeleteExpiredItemsEnabled();
    }

    /** Which expired items are deleted: the switch's option ("0" received only, "1" sent too). */
    public static String getMediaBoxState() {
        return getDeleteExpiredItemsOption();
    }

    /** When expired items were last removed. */
    public static long getLastProcessTime() {
        return prefs.getLong("last_process_time", 0L);
    }

    public static void setLastProcessTime(long time) {
        prefs.edit().putLong("last_process_time", time).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void setUpdateStatus(int state) {
        prefs.edit().putInt("update_state", state).apply();
    }

    /** The settings switch that removes expired items (on until the user turns it off). */
    public static boolean isDeleteExpiredItemsEnabled() {
        return prefs.getBoolean("pref_key_delete_expired_items", true);
    }

    /** Which expired items go: "0" received ones only, "1" received and sent ones. */
    public static String getDeleteExpiredItemsOption() {
        return prefs.getString("pref_key_delete_expired_items_option", "0");
    }

    /** Where received files are saved: 0 the device's storage, 1 the SD card. */
    public static int getStorageLocationType() {
        return Integer.parseInt(prefs.getString("pref_key_storage_location_settings", "0"));
    }

    /** The device's policy keeps the app's icon as it is. */
    public static boolean isShortcutRestricted() {
        return prefs.getBoolean("shortcut_restricted", false);
    }

    /** The launcher can't take the app's icon. */
    public static boolean isShortcutUnsupported() {
        return prefs.getBoolean("shortcut_unsupported", false);
    }

    /** The user took the app's icon off the Apps screen. */
    public static void setShortcutRemoved(boolean removed) {
        prefs.edit().putBoolean("shortcut_removed", removed).apply();
    }

    /** The sharing limit a day, in GB. */
    public static int getQuotaLimit(Context context) {
        return prefs.getInt("quota_limit", 5);
    }

    /** Whether installed apps can be picked and shared (the picker's Apps tab). */
    public static boolean isAppSharingEnabled(Context context) {
        return prefs.getBoolean("app_sharing", false);
    }

    /** The app usage counts were copied from the share store into their preferences. */
    public static boolean isAppUsageMigrationDone() {
        return prefs.getBoolean("app_usage_migration_done", false);
    }

    public static void setAppUsageMigrationDone() {
        prefs.edit().putBoolean("app_usage_migration_done", true).apply();
    }
}
