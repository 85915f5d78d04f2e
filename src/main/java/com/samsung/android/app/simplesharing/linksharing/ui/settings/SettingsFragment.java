/*
 * Builds and runs the app's settings screen from a preference XML: it wires a click or change
 * listener on each entry and removes or hides entries when a feature flag, the account setting,
 * shortcut support or a storage volume rules them out. Every setup step reruns in onResume, so the
 * screen shows the stored values each time it comes back to the foreground. The shared-preference
 * listener is registered there and dropped in onPause. A change to mobile-data use or storage
 * location is not applied at once: it starts an asynchronous media query through the inner query
 * handler, and that callback, sometimes after a confirmation dialog, sets the switch or drop-down
 * and pauses, resumes or cancels transfers. Sign-out goes through a confirmation dialog, then a
 * non-cancelable progress dialog, then a listener callback.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageVolume;
import android.support.v7.preference.DropDownPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.database.ContentQueryHandler;
import com.samsung.android.app.simplesharing.linksharing.common.account.social.SamsungAccountManager;
import com.samsung.android.app.simplesharing.linksharing.common.image.BitmapHelper;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.common.util.CountryUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.common.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.common.util.ResourceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.ShortcutUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.ToastUtils;
import com.samsung.android.app.simplesharing.linksharing.working.download.DownloadStarter;
import com.samsung.android.app.simplesharing.linksharing.working.service.AlarmScheduler;
import com.samsung.android.app.simplesharing.linksharing.working.service.listener.ServiceStateListener;
import com.samsung.android.app.simplesharing.linksharing.working.service.RemoveItemsService;

import java.util.ArrayList;

/**
 * Also listens for shared-preference changes, but only between onResume and onPause, to keep the
 * expired-items summary in step with values written while the screen is showing.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Tokens passed to queryAsync and matched in SettingsQueryHandler.onQueryComplete to choose
     * how the returned cursor is handled; they only need to differ from each other.
     */
    private static final int DATA_USAGE_QUERY_COMPLETED = 8000;
    private static final int RESUME_QUERY_COMPLETED = 8001;
    private static final int STORAGE_QUERY_COMPLETED = 8003;

    /**
     * String forms of the data-usage and storage values. The mobile-data switch maps checked to
     * OFF ("0") and unchecked to ON ("1"), and the storage drop-down stores OFF for internal
     * storage.
     */
    private static final String ON = "1";
    private static final String OFF ="0";

    /**
     * Set from getActivity() in onCreate and used for every dialog, intent, query and service
     * call, so it is null until onCreate has run.
     */
    private Context mContext;
    private PreferenceCategory mGeneralCategory;

    private SwitchPreferenceCompat mLimitMobileDataSettings;
    private DropDownPreference mStorageLocationSettings;
    private Preference mMyProfile;
    private SwitchPreferenceCompat mShortcutSettings;
    private SwitchPreferenceCompat mNotiSwitch;
    private Preference mAboutLinkSharing;
    private Preference mSamsungSocial;
    private Preference mHelp;
    private Preference mSingOut;

    /**
     * Last value produced by the mobile-data switch listener, "0" or "1"; after that it is only
     * written to the log.
     */
    private String mUseDataList;
    /**
     * Last value picked in the storage drop-down. The query callback and
     * applyStorageLocationChange parse it with Integer.parseInt, so they depend on the drop-down
     * listener having run first.
     */
    private String mStorageLocationList;

    /**
     * Filled by loadProfileData from the three '='-separated parts of the profile string and read
     * later by setupProfilePreference and setProfileIcon.
     */
    private String mProfileName;
    private String mPhoneNum;
    private String mProfileImageUri;

    /**
     * Non-null only while the sign-out progress dialog is showing; dismissProgressDialog clears it
     * again.
     */
    private ProgressDialog mSingOutProgressDialog;

    /**
     * Drop-down value for the SD card entry; it has the same text as ON but names the storage
     * choice.
     */
    private static final String SDCARD = "1";

    private static final int DEBOUNCE_DELAY_MS = 280;
    /**
     * Debounces the expired-items switch. Each toggle removes any pending message with what 0
     * before posting a new one, so only the last toggle within DEBOUNCE_DELAY_MS reaches
     * handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the switch's new value, 1 for on. Only an on value starts the removal
            // service; an off value does nothing here.
            boolean isNotifChecked = (msg.arg1 == 1);
            if (isNotifChecked) {
                Intent serviceIntent = new Intent(mContext, RemoveItemsService.class);
                mContext.startService(serviceIntent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity serves as the context for the rest of the fragment's life.
        mContext = getActivity();
    }
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Inflates the whole tree from the preferences XML. Each setup method then finds its entry
        // by key, and findPreference returns null for a key the XML lacks.
        addPreferencesFromResource(R.xml.preferences);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Profile fields must be loaded before setupProfilePreference reads them. When account
        // settings are hidden they are not loaded, and the profile entry is removed instead.
        if (!FeatureFlags.isAccountSettingsHidden()) {
            loadProfileData();
        }
        setupProfilePreference();

        /** Use Data Usage */
        setupMobileDataPreference();

        /**Storage*/
        setupStorageLocationPreference();
        // Runs after setupStorageLocationPreference, so the storage entry is first wired and then
        // taken off the screen when the feature flag is off.
        if (!FeatureFlags.isEnabled(FeatureFlags.FEATURE_STORAGE_LOCATION)) {
            if (mStorageLocationSettings != null) {
                getPreferenceScreen().removePreference(mStorageLocationSettings);
            }
        }

        /**Notifications*/
        setupNotificationPreference();

        /**Add Shortcut*/
        setupShortcutPreference();

        /**Delete Expired Preference*/
        setupDeleteExpiredPreference();

        /**About Link Sharing Preference*/
        setupAboutPreference();

        /**Social Preference*/
        setupSocialPreference();

        /**General Category Preference*/
        setupGeneralCategory();

        // Registered on every resume and unregistered in onPause, so the listener is never added
        // twice. The null branch only logs.
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        if (prefs == null)
            Log.d(TAG, "onResume - pref is null");
        else
            prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registration in onResume, so no change callbacks reach the fragment while it
        // is paused.
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        if (prefs == null) {
            Log.d(TAG, "onResume - pref is null");
        } else {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        Log.d(TAG, "onSharedPreferenceChanged() : " + key);

        // Only the expired-items key is handled; every other key is logged and ignored.
        if ( "pref_key_delete_expired_items".equals(key) ) {
            boolean expire_os = PrefManager.isDeleteExpiredItemsEnabled();
            String expire_item = PrefManager.getDeleteExpiredItemsOption();
            // The cast assumes the XML entry for this key is the custom switch type, and there is
            // no null check here.
            SettingsCustomSwitchPreference expiredDelete = (SettingsCustomSwitchPreference) findPreference("pref_key_delete_expired_items");
            // When enabled, option "1" gives the both-received-and-sent summary and any other
            // option gives received-only. For example, enabled with option "0" shows received
            // files only. When disabled, a generic summary is shown.
            if ( expire_os ) {
                expiredDelete.setSummary("1".equals(expire_item)? R.string.both_received_and_sent_files : R.string.received_files_only);
            } else {
                expiredDelete.setSummary(R.string.automatically_delete_expired_files);
            }
        }
    }

    /**
     * Public, and it reruns on every resume.
     */
    public void setupShortcutPreference() {
        mShortcutSettings = (SwitchPreferenceCompat) findPreference("pref_key_shortcut_settings");
        // All three conditions must hold to show the entry. Otherwise the shortcut switch is
        // removed from the screen.
        if (!PrefManager.isShortcutRestricted() && !PrefManager.isShortcutUnsupported() &&
                FeatureFlags.isEnabled(FeatureFlags.FEATURE_ADD_SHORTCUT)) {
            // When the app is launchable, the stored shortcut switch is set to on on every resume
            // before the entry is configured.
            if (ShortcutUtil.isLaunchableApp(mContext)) {
                PrefManager.setShortcutSwitch(true);
                Logger.debug("updateShortcutSetting() isLaunchableApp - setShortcutSwitch true ", TAG);
            }
            // The title formats the app name into the add-shortcut string, and the summary comes
            // from ShortcutUtil.
            mShortcutSettings.setTitle(mContext.getResources().getString(R.string.add_shortcut_title ,
                    mContext.getResources().getString(R.string.app_name)));
            mShortcutSettings.setSummary(ShortcutUtil.getShortcutSummary(mContext));

            mShortcutSettings.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean value = (Boolean) newValue;

                // Turning the switch on adds the shortcut. Turning it off removes the shortcut,
                // also removes it from the app screen, and shows a toast naming the app.
                if (value) {
                    Logger.info("mShortcutSwitch is true", TAG);
                    ShortcutUtil.addShortcut(mContext);
                } else {
                    Logger.info("mShortcutSwitch is false", TAG);
                    ShortcutUtil.removeShortcut(mContext);
                    ShortcutUtil.removeFromAppScreen(mContext);
                    ToastUtils.show(mContext, getString(R.string.remove_toast_appscreen,
                            getString(R.string.app_name)));
                }

                // Stores the removed flag as the opposite of the new value, so switching off
                // stores true. Returning true lets the switch keep and persist the new state.
                PrefManager.setShortcutRemoved(!value);
                AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_SETTINGS_ADD_TO_SHORTCUT,
                        AnalyticsLogger.toDetail(value));
                return true;
            });

        } else {
            if (mShortcutSettings != null) {
                getPreferenceScreen().removePreference(mShortcutSettings);
            }
        }

    }

    /**
     * The listener only logs analytics. Because it returns true, the switch persists the new value
     * by itself.
     */
    private void setupNotificationPreference() {
        mNotiSwitch = (SwitchPreferenceCompat) findPreference("pref_key_notifications_settings");

        // Settings UI listener
        mNotiSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean isEnable = (boolean) newValue;
            Logger.info("mNotiSwitch is " + isEnable, TAG);
            AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_SETTINGS_NOTIFICATIONS,
                    AnalyticsLogger.toDetail(isEnable));
            return true;
        });
    }

    /**
     * Maps a data-usage type onto the switch: 0 (limit mobile data) checks it, 1 (any network)
     * unchecks it, and any other value leaves it alone. setChecked does not go through the change
     * listener, so these calls cannot loop back into it.
     */
    private void updateDataUsage(int usedata) {

        if (mLimitMobileDataSettings != null) {
            Logger.debug("updateUseData() dataUsageType = " + usedata, TAG);
            switch (usedata) {
                case 0:
                    mLimitMobileDataSettings.setChecked(true);
                    break;
                case 1:
                    mLimitMobileDataSettings.setChecked(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checking the switch means type 0 and unchecking it means type 1. For example, turning it on
     * sets mUseDataList to "0", so newval is 0.
     */
    private void setupMobileDataPreference() {
        mLimitMobileDataSettings = (SwitchPreferenceCompat) findPreference("pref_key_limit_mobile_data_settings");
        if (mLimitMobileDataSettings != null) {
            mLimitMobileDataSettings.setOnPreferenceChangeListener((preference, newValue) -> {
                if (preference.equals(mLimitMobileDataSettings)) {
                    mUseDataList = (boolean) newValue ? OFF : ON;
                    int preval = PrefManager.getDataUsageType();
                    int newval = Integer.parseInt(mUseDataList);
                    Logger.debug("preval = " + preval + ", newval = " + newval, TAG);
                    // If the new type equals the stored one, the listener returns false and
                    // rejects the toggle without running any query.
                    if (preval != newval) {
                        // The result decides whether the switch keeps the toggle. It is true only
                        // when mobile data is being limited without Wi-Fi; then the switch flips
                        // now, and the query callback may revert it. In every other case it
                        // returns false, and updateDataUsage sets the switch directly.
                        return applyDataUsageSelection(newval, true);
                    }
                }
                return false;
            });
        }
    }

    /**
     * Public. notify travels as the query cookie: true makes the callback ask before pausing
     * transfers, and false makes it pause them at once.
     */
    public boolean applyDataUsageSelection(int selected_option, boolean notify) {
        boolean cancel_resume = false;
        switch (selected_option) {
            case 0: /**Limit mobile data only*/
                boolean connected_with_wifi = NetworkUtils.isWifiConnected(getContext());
                Logger.info("is Wifi = " + connected_with_wifi, TAG);
                // With Wi-Fi connected, no query is made and the switch is simply checked.
                if (!connected_with_wifi) {
                    // Queries the media rows whose status is 100 and hands them to the DATA_USAGE
                    // branch of the callback, which pauses them.
                    SettingsQueryHandler wifiusage_handler = new SettingsQueryHandler(mContext
                            .getContentResolver());
                    wifiusage_handler.queryAsync(DATA_USAGE_QUERY_COMPLETED, notify, MediaContract.MediaFilesContract
                            .CONTENT_URI, null, "status IN (100)",
                            null, null);
                    cancel_resume = true;

                } else {
                    Logger.debug("onPreferenceChange mUseDataList" + mUseDataList, TAG);
                    updateDataUsage(0);

                }
                AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_SETTINGS_NETWORK_WIFI_ONLY,
                        AnalyticsLogger.toDetail(true));
                break;
            case 1: /**Allow data usage on any network for downloading*/
                // Without any network connection no resume query is made, and only the switch is
                // updated.
                boolean networkConnected = NetworkUtils.isNetworkAvailable(getContext());
                if (networkConnected) {
                    SettingsQueryHandler resume_handler = new SettingsQueryHandler(mContext
                            .getContentResolver());
                    // Selects rows by the media_box, status and media_data_int2 values exactly as
                    // written. The RESUME branch then resumes each one and never reads the null
                    // cookie.
                    String selection = "((media_box == 2 AND status IN (0, 300)) OR "
                            + "(media_box == 1 AND status == 300)) AND media_data_int2 != 2";
                    Logger.debug("onPreferenceChange DATA_USAGE_ANY_NETWORK_AVAILABLE selection "
                            + selection, TAG);
                    resume_handler.queryAsync(RESUME_QUERY_COMPLETED, null, MediaContract.MediaFilesContract.CONTENT_URI
                                    , null ,
                            selection, null, null);
                }
                Logger.debug("onPreferenceChange mUseDataList " + mUseDataList, TAG);
                // Unchecks the switch whether or not the resume query was started.
                updateDataUsage(1);
                AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_SETTINGS_NETWORK_ANY_NETWORK,
                        AnalyticsLogger.toDetail(false));
                break;

            default:
                break;
        }
        // True only on the limit-without-Wi-Fi path, where the switch is left to the listener's
        // return value.
        return cancel_resume;
    }

    /**
     * Public. It queries media_box 1 rows with status 100, 401 or 300. The STORAGE branch of the
     * callback cancels those downloads and applies the chosen location; notify decides whether the
     * user is asked first.
     */
    public void queryMediaForStorageChange(boolean notify) {
        SettingsQueryHandler storageSelectionHandler = new SettingsQueryHandler(mContext
                .getContentResolver());
        storageSelectionHandler.queryAsync(STORAGE_QUERY_COMPLETED, notify, MediaContract.MediaFilesContract.CONTENT_URI, null,
                "media_box == 1 AND status IN (100, 401, 300)",
                null, null);
    }

    private void setupStorageLocationPreference() {

        Logger.debug("PrefManager.getStorageLocationType() " + PrefManager.getStorageLocationType(), TAG);

        mStorageLocationSettings = (DropDownPreference) findPreference(
                "pref_key_storage_location_settings");
        // The storage volume returned here decides both the value the drop-down shows and whether
        // the entry is visible.
        StorageVolume storageVolume =
                com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.EnhancedFeatureUtil.getDevice(mContext);
        if (mStorageLocationSettings != null) {
            // Shows the SD card only when the stored type is 1 and a volume exists. For example, a
            // stored type of 1 with no volume shows internal storage.
            if(1 == PrefManager.getStorageLocationType() &&
                    storageVolume != null){
                mStorageLocationSettings.setValue(SDCARD);
                mStorageLocationSettings.setSummary(ResourceUtil.resolveStringId(R.string.storage_location_sd_card));
            } else {
                mStorageLocationSettings.setValue(OFF);
                mStorageLocationSettings.setSummary(R.string.storage_location_internal_storage);
            }

                mStorageLocationSettings.setOnPreferenceChangeListener
                        (new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // The listener always returns false, so the drop-down never changes by
                        // itself. Its value is set later by updateStorageLocation2, once the query
                        // finds no affected rows or the user confirms. Picking the value already
                        // stored does nothing.
                        if (preference.equals(mStorageLocationSettings)) {
                            mStorageLocationList = (String) newValue;
                            int preval = PrefManager.getStorageLocationType();
                            int newval = Integer.parseInt(mStorageLocationList);
                            Logger.debug("preval = " + preval + ", newval = " + newval, TAG);
                            if (preval != newval) {
                                queryMediaForStorageChange(true);

                            }
                        }
                        return false;
                    }
                });
            // Hidden whenever the volume lookup returns null, and shown otherwise.
            if(storageVolume == null) {
                mStorageLocationSettings.setVisible(false);
            } else{
                mStorageLocationSettings.setVisible(true);
            }
        }
    }

    /**
     * Applies a storage type to the drop-down: 0 selects internal storage, 1 selects the SD card,
     * and other values are ignored. setValue persists the value without calling the change
     * listener.
     */
    private void updateStorageLocation2(int storageType) {
        if (mStorageLocationSettings != null) {
            Logger.debug("updateStorageLocation() Location Storage Type = " +
                    storageType, TAG);

            switch (storageType) {
                case 0:
                    mStorageLocationSettings.setValue(OFF);
                    mStorageLocationSettings.setSummary(ResourceUtil.resolveStringId(R.string
                            .storage_location_internal_storage));
                    break;
                case 1:
                    mStorageLocationSettings.setValue(SDCARD);
                    mStorageLocationSettings.setSummary(R.string.storage_location_sd_card);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reached after the user confirms, or directly when notify is false. It applies the chosen
     * location, cancels each row's download by _id, and then closes the cursor, so the caller must
     * not use the cursor afterwards.
     */
    private void applyStorageLocationChange(Cursor cursor) {
        Logger.debug("onClickCancel mLocationStorageList.setValue " +
                mStorageLocationList, TAG);
        updateStorageLocation2(Integer.parseInt(mStorageLocationList));
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            DownloadStarter.cancelDownload(mContext, id, false);
        }
        cursor.close();
    }


    /**
     * Checks the switch (type 0) and pauses each row. A media_box of 2 passes true as the flag and
     * any other value passes false. The cursor is closed at the end.
     */
    private void applyDataUsageChange(Cursor cursor) {
        Logger.debug("onClick mUseDataList.setValue " +
                mUseDataList, TAG);
        updateDataUsage(0);

        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            int mediaBox = cursor.getInt(cursor.getColumnIndex("media_box"));
            DownloadStarter.pauseTransfer(mContext, id, mediaBox == 2,
                    false);
        }
        cursor.close();
    }

    /**
     * A non-static inner class, so the callback can reach the fragment's fields and methods; a new
     * instance is made for every query. It takes over the returned cursor and closes it when done.
     * On dialog paths the cursor stays open until the user answers.
     */
    class SettingsQueryHandler extends ContentQueryHandler {

        public SettingsQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Lets the base handler run its own completion step before the token is dispatched.
            super.onQueryComplete(token, cookie, cursor);
            switch (token) {
                case DATA_USAGE_QUERY_COMPLETED: {
                    Logger.info("cursor " + cursor, TAG);
                    // The cookie is the notify flag given to queryAsync. It is cast and unboxed,
                    // so for this token it must be a Boolean.
                    boolean cancel_updates = (boolean) cookie;
                    if (cursor != null) {
                        // If rows are found, they are paused at once or after a dialog. If none
                        // are found, the switch is just checked and the cursor closed.
                        if (cursor.getCount() > 0) {
                            Logger.info("cursor count " + cursor.getCount(), TAG);
                            if(!cancel_updates){
                                applyDataUsageChange(cursor);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(getResources().getString(R.string
                                        .pause_both_download_upload_title));
                                builder.setMessage(getResources().getString(
                                        ResourceUtil.resolveStringId(R.string.pause_both_download_upload_detail)));
                                // OK pauses the rows. Cancel or back unchecks the switch again
                                // (type 1), because the listener had already let it flip by
                                // returning true.
                                builder.setPositiveButton(android.R.string.ok, (dialog,
                                                                                which) -> applyDataUsageChange(cursor));
                                builder.setNegativeButton(android.R.string.cancel,
                                        (dialog, which) -> {
                                            Logger.debug("setNegativeButton onClick" +
                                                    " mUseDataList.setValue " + mUseDataList, TAG);
                                            updateDataUsage(1);
                                            cursor.close();
                                        });
                                builder.setOnCancelListener((dialog) -> {
                                    Logger.debug("setOnCancelListener onCancel " +
                                            "mUseDataList.setValue " + mUseDataList, TAG);
                                    updateDataUsage(1);
                                    cursor.close();
                                });
                                builder.show();
                            }
                        } else {
                            Logger.debug("onQueryComplete mUseDataList.setValue " +
                                    mUseDataList, TAG);
                            updateDataUsage(0);
                            cursor.close();
                        }
                    }

                    break;
                }
                case RESUME_QUERY_COMPLETED:
                    Logger.info("cursor  " + cursor, TAG);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            Logger.info("cursor count " + cursor.getCount(), TAG);
                            while (cursor.moveToNext()) {
                                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                                int mediaBox = cursor.getInt(cursor.getColumnIndex
                                        ("media_box"));
                                int shareType = cursor.getInt(cursor.getColumnIndex
                                        ("share_type"));
                                String shareToken = cursor.getString(cursor.getColumnIndex
                                        ("token"));
                                int isRevoked = cursor.getInt(cursor.getColumnIndex
                                        ("share_reserved"));
                                // With the code-generation flag on, a row with an empty token
                                // resumes through resumeWithNewCode and passes share_reserved.
                                // Rows that have a token, and all rows when the flag is off,
                                // resume with their share type and a flag that is true when
                                // media_box is 2.
                                if(FeatureFlags.isEnabled(FeatureFlags.FEATURE_GENERATE_CODE)) {
                                    if(TextUtils.isEmpty(shareToken)){
                                        DownloadStarter.resumeWithNewCode(mContext, id, true, null,null, isRevoked);
                                    } else {
                                        DownloadStarter.resumeTransfer(mContext, id, shareType,
                                                mediaBox == 2);
                                    }
                                } else {
                                    DownloadStarter.resumeTransfer(mContext, id, shareType,
                                            mediaBox == 2);
                                }
                                Logger.info("onClick Resume request", TAG);
                            }
                        }
                        // The cursor is closed even when it has no rows.
                        cursor.close();
                    }
                    break;
                case STORAGE_QUERY_COMPLETED: {
                    Logger.info("cursor " + cursor, TAG);
                    // The same notify cookie as in the data-usage branch, passed in by
                    // queryMediaForStorageChange.
                    boolean cancel_updates = (boolean) cookie;
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            Logger.info("cursor count " + cursor.getCount(), TAG);
                            if(!cancel_updates){
                                applyStorageLocationChange(cursor);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(getResources().getString(R.string
                                        .cancel_paused_downloading_title_location_storage));
                                builder.setMessage(getResources().getString(
                                        ResourceUtil.resolveStringId(R.string.cancel_paused_downloading_detail_location_storage)));
                                // OK applies the location and cancels the rows. Cancel or back
                                // only closes the cursor, so the drop-down keeps its old value,
                                // since its listener returned false.
                                builder.setPositiveButton(android.R.string.ok, (dialog,
                                                                                which) -> applyStorageLocationChange(cursor));
                                builder.setNegativeButton(android.R.string.cancel,
                                        (dialog, which) -> {
                                            Logger.debug("setNegativeButton onClick" +
                                                    " mStorageLocationList.setValue " + mStorageLocationList, TAG);
                                            cursor.close();
                                        });
                                builder.setOnCancelListener((dialog) -> {
                                    Logger.debug("setOnCancelListener onCancel " +
                                            "mStorageLocationList.setValue " + mStorageLocationList, TAG);
                                    cursor.close();
                                });
                                builder.show();
                            }
                        } else {
                            // No affected rows, so the chosen location is applied directly without
                            // asking.
                            updateStorageLocation2(Integer.parseInt(mStorageLocationList));
                            cursor.close();
                        }
                    }

                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Sets the checked state and summary from PrefManager on every resume.
     * onSharedPreferenceChanged keeps the summary current while the screen is showing.
     */
    private void setupDeleteExpiredPreference() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean expire_os = PrefManager.isDeleteExpiredItemsEnabled();
        String expire_item = PrefManager.getDeleteExpiredItemsOption();
        SettingsCustomSwitchPreference expiredDelete = (SettingsCustomSwitchPreference)
                findPreference("pref_key_delete_expired_items");
        if (expiredDelete != null) {
            expiredDelete.setChecked(expire_os);
            expiredDelete.setSummary("1".equals(expire_item)? R.string
                    .both_received_and_sent_files : R.string.received_files_only);

            // A click opens a separate activity for the detailed options and logs analytics.
            // Returning true marks the click as handled.
            expiredDelete.setOnPreferenceClickListener(pref1 -> {
                startActivity(new Intent(mContext, SettingsDeleteExpiredItemsActivity.class));
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_GOTO_EXPIRED_SETTINGS);
                return true;
            });

            // The listener sets the switch to the inverse of the value stored under its key, with
            // true as the default, and returns true so the switch accepts the new value. Removal
            // is then scheduled through mHandler.
            expiredDelete.setOnPreferenceChangeListener((pref1, newValue) -> {

                ((SettingsCustomSwitchPreference) pref1).setChecked
                        (!pref.getBoolean("pref_key_delete_expired_items", true));

                // Start the removal service after a short delay, dropping any pending request
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = ((boolean) newValue) ? 1 : 0;
                // Drops any pending request before posting the new one. For example, on, off, on
                // within 280 ms leaves only the final on message, which starts the service once.
                mHandler.removeMessages(0);
                mHandler.sendMessageDelayed(msg, DEBOUNCE_DELAY_MS);
                AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_SETTINGS_DELETE_EXPIRED_ITEMS,
                        AnalyticsLogger.toDetail((boolean) newValue));
                return true;
            });
        }

    }

    /**
     * Splits the profile string on '='. Limit -1 keeps trailing empty parts, so "p=u=" gives "p",
     * "u" and an empty name. At least three parts are needed, otherwise indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    private void loadProfileData() {

        String myProfileData = CountryUtil.getMyProfileData(mContext);
        String [] myProfile= myProfileData.split("=", -1);
        Logger.debug("getMyProfileData parts---->" +myProfile.length, TAG);
        mPhoneNum = myProfile[0];
        mProfileImageUri = myProfile[1];
        mProfileName = myProfile[2];
    }

    private void setupProfilePreference() {
        mMyProfile = findPreference("pref_key_profile_settings");
        if (!FeatureFlags.isAccountSettingsHidden()) {
            if (mMyProfile == null) {
                Logger.debug("mMyProfile is null return", TAG);
            } else {
                Logger.info("mMyProfile mProfileName = " + mProfileName + " mPhoneNum = " + mPhoneNum, TAG);

                // An empty phone number or the literal text "null" leaves the summary unchanged.
                if (!TextUtils.isEmpty(mPhoneNum) && !"null".equals(mPhoneNum)) {
                    mMyProfile.setSummary(mPhoneNum);
                }
                setProfileIcon(mProfileImageUri);
                mMyProfile.setOnPreferenceClickListener(preference -> {
                    Logger.info("mMyProfile onPreferenceClick ", TAG);
                    startActivity(new Intent(mContext, SettingsMyProfileActivity.class));
                    return false;
                });
            }
        } else {
            if (mMyProfile != null) {
                getPreferenceScreen().removePreference(mMyProfile);
            }
        }
    }

    /**
     * setProfileIcon
     */
    private void setProfileIcon(String uri) {
        // Builds a contact bitmap from the single URI and the profile name. An empty or "null"
        // URI, or a null bitmap, falls back to the default caller-id drawable. The caller only
        // calls this after checking that mMyProfile is non-null.
        Bitmap bit = null;
        if (!TextUtils.isEmpty(uri) && !"null".equals(uri)) {
            ArrayList<String> nameList = new ArrayList<String>();
            nameList.add(mProfileName);

            ArrayList<Uri> imageUriList = new ArrayList<Uri>();
            imageUriList.add(Uri.parse(uri));

            bit = BitmapHelper.createContactBitmap(mContext, imageUriList, nameList, 0);
        }
        if (bit != null) {
            mMyProfile.setIcon(new BitmapDrawable(mContext.getResources(), bit));
        } else {
            bit = BitmapHelper.createDefaultBitmap(mContext, 0, R.drawable
                    .contacts_default_caller_id_list);
            mMyProfile.setIcon(new BitmapDrawable(mContext.getResources(), bit));
        }
    }

    /**
     * for general preference category
     */
    private void setupGeneralCategory() {
        // When account settings are shown, this runs after setupAboutPreference and replaces its
        // about click listener with one that also logs. When they are hidden, the whole general
        // category is removed from the screen.
        mGeneralCategory = (PreferenceCategory) findPreference("pref_key_general_category");
        if (!FeatureFlags.isAccountSettingsHidden()) {
            mAboutLinkSharing = findPreference("pref_key_about_settings");
            Resources res = getResources();
            mAboutLinkSharing.setTitle(String.format(res.getString(R.string
                    .about_link_sharing), res.getString(R.string.app_name)));
            mAboutLinkSharing.setOnPreferenceClickListener(preference -> {
                Logger.info("mAboutLinkSharing onPreferenceClick ", TAG);
                openAboutPage();
                return false;
            });
            mHelp = findPreference("pref_key_help_settings");
            mHelp.setOnPreferenceClickListener(preference -> {
                Logger.info("mHelp onPreferenceClick ", TAG);
                startActivity(new Intent(mContext, SettingsHelpActivity.class));
                return false;
            });
            // Sign-out never runs straight from the click; it always goes through the confirmation
            // dialog.
            mSingOut = findPreference("pref_key_signout_settings");
            mSingOut.setOnPreferenceClickListener(preference -> {
                Logger.info("mSingOut onPreferenceClick ", TAG);
                showLogoutDialog();
                return false;
            });
        } else {
            if (mGeneralCategory != null) {
                getPreferenceScreen().removePreference(mGeneralCategory);
            }
        }
    }

    private void setupAboutPreference() {
        /**About Link Sharing Preference*/
        mAboutLinkSharing = findPreference("pref_key_about_settings");
        // The about entry is wired only when its feature flag is on, and removed from the screen
        // otherwise.
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)) {
            Resources res = getResources();
            mAboutLinkSharing.setTitle(String.format(res.getString(R.string
                    .about_link_sharing), res.getString(R.string.app_name)));
            mAboutLinkSharing.setOnPreferenceClickListener(preference -> {
                openAboutPage();
                return false;
            });
        } else {
            if(mAboutLinkSharing != null){
                getPreferenceScreen().removePreference(mAboutLinkSharing);
            }
        }
    }

    private void openAboutPage() {
        startActivity(new Intent(mContext, SettingsAboutActivity.class));
        AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_ABOUT_LINK_SHARING);
    }

    private void setupSocialPreference() {
        /**Social Preference*/
        mSamsungSocial = findPreference("pref_key_about_samsung_social_settings");
        if (!FeatureFlags.isSocialSettingsHidden()) {
            Resources res = getResources();
            // The title is one of two strings, chosen by the account manager's check.
            boolean toShownSocial = SamsungAccountManager.getInstance().isGalaxySocial();
            mSamsungSocial.setTitle(res.getString(toShownSocial ?
                    R.string.about_galaxy_social : R.string.about_samsung_social));
            mSamsungSocial.setOnPreferenceClickListener(preference -> {
                openSamsungSocial();
                return false;
            });
        } else {
            if (mSamsungSocial != null) {
                getPreferenceScreen().removePreference(mSamsungSocial);
            }
        }
    }

    /**
     * Starts an implicit intent by action. If no activity handles it, ActivityNotFoundException is
     * caught and logged. Analytics is then skipped, because it follows startActivity.
     */
    private void openSamsungSocial() {
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.mobileservice.social.intent.action.ABOUT_SOCIAL");
        try {
            startActivity(intent);
            AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_ABOUT_SAMSUNG_SOCIAL);
        } catch (ActivityNotFoundException e) {
            Logger.info("Samsung social Activity not found", TAG);
        }
    }
    /**
     * show dialog to log out
     */
    private void showLogoutDialog() {
        // The positive button dismisses this dialog, shows the progress dialog and starts
        // sign-out. The negative button and back only dismiss it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setMessage(R.string.logout_message);
        dialog.setPositiveButton(R.string.logout, (dialog1, which) -> {
            dialog1.dismiss();
            showProgressDialog();
            // On success, the progress dialog is dismissed and finishAffinity closes this activity
            // and the ones below it in the task that share its affinity. On failure, only the
            // progress dialog is dismissed and the user stays on the screen.
            AlarmScheduler.signOut(new ServiceStateListener() {
                @Override
                public void onSuccess() {
                    if (mSingOutProgressDialog != null) {
                        dismissProgressDialog();
                    }
                    getActivity().finishAffinity();

                }

                @Override
                public void onFail() {
                    if (mSingOutProgressDialog != null) {
                        dismissProgressDialog();
                    }

                }
            }, mContext);
        });
        dialog.setNegativeButton(android.R.string.cancel, (dialog12, which) -> dialog12.dismiss());
        dialog.setOnCancelListener(dialog13 -> dialog13.dismiss());
        dialog.create().show();
    }

    /**
     * show progress dialog
     */
    private void showProgressDialog() {
        Logger.info("showProgressDialog", TAG);
        // Dismisses any earlier progress dialog first, so only one is ever tracked.
        if (mSingOutProgressDialog != null) {
            dismissProgressDialog();
        }
        mSingOutProgressDialog = new ProgressDialog(mContext);
        mSingOutProgressDialog.setMessage(mContext.getResources().getString(R.string.dialog_processing));
        // Neither back nor an outside touch can close it; only the sign-out callbacks dismiss it.
        mSingOutProgressDialog.setCancelable(false);
        mSingOutProgressDialog.
                setOnCancelListener(dialogInterface -> Logger.info("onCancel", TAG));
        mSingOutProgressDialog.setCanceledOnTouchOutside(false);
        mSingOutProgressDialog.
                setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.tw_progress_material, null));
        mSingOutProgressDialog.show();

    }

    /**
     * Public. It requires mSingOutProgressDialog to be non-null, and every caller here checks that
     * first; clearing the field afterwards lets those checks tell whether a dialog is still
     * showing.
     */
    public void dismissProgressDialog() {
        Logger.info("dismissProgressDialog", TAG);
        mSingOutProgressDialog.dismiss();
        mSingOutProgressDialog = null;
    }
}
