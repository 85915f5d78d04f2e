/*
 * Keeps user settings, quota policy, access token and server address in one private
 * SharedPreferences file, whose name and keys SessionStore also uses. Reads supply defaults for
 * missing keys. Writes use apply, so they reach memory at once and disk later. Saving storage
 * settings also passes the Wi-Fi-only flag to ConnectivityChecker, keeping it in step with the
 * stored value.
 */
package com.samsung.android.app.simplesharing.data.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.app.simplesharing.linksharing.common.config.app.AppConfig;
import com.samsung.android.app.simplesharing.domain.model.ConnectivityChecker;
import com.samsung.android.app.simplesharing.domain.model.PolicyInfo;
import com.samsung.android.app.simplesharing.domain.model.StorageInfo;
import com.samsung.android.app.simplesharing.domain.usecase.settings.FileListRepository;
import com.samsung.android.app.simplesharing.domain.usecase.settings.NotificationRepository;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The newest screens' settings, policy and access token, kept in one preferences file.
 */
@Singleton
public class SettingsStore implements FileListRepository, NotificationRepository {
    public static final String PREFS = "linkshare_settings";
    public static final String KEY_STORAGE_TYPE = "storage_type";
    public static final String KEY_SHORTCUT_ON = "shortcut_on";
    public static final String KEY_AUTO_DELETE_ON = "auto_delete_on";
    public static final String KEY_WIFI_REQUIRED = "wifi_required";
    public static final String KEY_INSTALLED_FROM_STUB = "installed_from_stub";
    public static final String KEY_UPDATABLE = "updatable";
    public static final String KEY_DAILY_QUOTA = "daily_quota";
    public static final String KEY_QUOTA_PER_DAY = "quota_per_day";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_SERVER_URL = "server_url";
    /** "1": received and sent boxes; "2": received boxes only. */
    public static final String KEY_DELETE_OPTION = "delete_option";
    /**
     * 5 × 1024³ = 5,368,709,120 bytes; the L makes the product a long, since it exceeds the int
     * range.
     */
    private static final long DEFAULT_QUOTA_PER_DAY = 5L * 1024 * 1024 * 1024;

    private final SharedPreferences prefs;

    @Inject
    public SettingsStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public StorageInfo execute() {
        return getStorageInfo();
    }

    @Override
    public StorageInfo getStorageInfo() {
        StorageInfo info = new StorageInfo();
        // The stored string must be a StorageType constant name, or valueOf throws
        // IllegalArgumentException; INTERNAL is used when unset.
        info.setStorageType(StorageInfo.StorageType.valueOf(
                prefs.getString(KEY_STORAGE_TYPE, StorageInfo.StorageType.INTERNAL.name())));
        info.setShortcutOn(prefs.getBoolean(KEY_SHORTCUT_ON, false));
        info.setAutoDeleteOn(prefs.getBoolean(KEY_AUTO_DELETE_ON, false));
        info.setWifiRequired(prefs.getBoolean(KEY_WIFI_REQUIRED, false));
        return info;
    }

    @Override
    public void execute(StorageInfo storageInfo) {
        prefs.edit()
                .putString(KEY_STORAGE_TYPE, storageInfo.getStorageType().name())
                .putBoolean(KEY_SHORTCUT_ON, storageInfo.isShortcutOn())
                .putBoolean(KEY_AUTO_DELETE_ON, storageInfo.isAutoDeleteOn())
                .putBoolean(KEY_WIFI_REQUIRED, storageInfo.isWifiRequired())
                .apply();
        // Runs after the edit is queued, so the checker follows the value just saved.
        ConnectivityChecker.getInstance().setWifiOnly(storageInfo.isWifiRequired());
    }

    public String getDeleteOption() {
        // Defaults to "2", so isDeleteSentToo is false until "1" is saved.
        return prefs.getString(KEY_DELETE_OPTION, "2");
    }

    public void setDeleteOption(String option) {
        prefs.edit().putString(KEY_DELETE_OPTION, option).apply();
    }

    public boolean isDeleteSentToo() {
        return "1".equals(getDeleteOption());
    }

    public PolicyInfo getPolicy() {
        // The daily quota defaults to 0 and the quota per day to the 5 GiB constant.
        return new PolicyInfo(prefs.getInt(KEY_DAILY_QUOTA, 0), prefs.getLong(KEY_QUOTA_PER_DAY, DEFAULT_QUOTA_PER_DAY));
    }

    public String getAccessToken() {
        return prefs.getString(KEY_ACCESS_TOKEN, null);
    }

    public void setAccessToken(String token) {
        prefs.edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }

    /** The link-sharing server's address: a setting, its default the app's one server address. */
    public String getServerUrl() {
        // A stored address overrides the one from AppConfig.
        return prefs.getString(KEY_SERVER_URL, AppConfig.getInstance().getServerUrl());
    }

    public void clear() {
        // Removes every key in the file, including SessionStore's update flags and the access
        // token.
        prefs.edit().clear().apply();
    }
}
