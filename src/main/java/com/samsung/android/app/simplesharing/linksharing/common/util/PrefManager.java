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

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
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
