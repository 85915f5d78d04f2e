/*
 * Builds the settings screen from a preference resource and wires each entry to stored policy,
 * feature flags and sign-in state, redoing that wiring on every resume. The data-usage list drives
 * two asynchronous content queries over the media table. Switching to Wi-Fi-only while off Wi-Fi
 * finds items in status 100 and pauses them, optionally after a confirm dialog. Switching to any
 * network resumes matching items through the download launcher. The delete-expired switch is
 * applied through a delayed handler message that can start the removal service, and sign-out shows
 * a confirm dialog plus a progress dialog kept in a field until the logout callback returns.
 */
package com.samsung.android.app.simplesharing.linksharing.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.common.ContentQueryHandler;
import com.samsung.android.app.simplesharing.linksharing.provider.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.sharecode.LogoutHelper;
import com.samsung.android.app.simplesharing.linksharing.sharecode.callback.LogoutCallback;
import com.samsung.android.app.simplesharing.linksharing.service.DownloadLauncher;
import com.samsung.android.app.simplesharing.linksharing.service.RemoveItemsService;
import com.samsung.android.app.simplesharing.linksharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.util.DeletePolicy;
import com.samsung.android.app.simplesharing.linksharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.util.FileSizeFormatter;
import com.samsung.android.app.simplesharing.linksharing.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.util.ProfileStore;
import com.samsung.android.app.simplesharing.linksharing.util.ShortcutHelper;
import com.samsung.android.app.simplesharing.linksharing.view.ThumbnailFactory;

import java.util.ArrayList;

/**
 * Preferences that a feature flag or disabled sign-in rules out are removed from the screen, not
 * just disabled.
 */
public class SettingsFragment extends PreferenceFragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Query tokens let the shared onQueryComplete tell the pause lookup apart from the resume
     * lookup.
     */
    private final int PAUSE_QUERY_TOKEN = 8000;
    private final int RESUME_QUERY_TOKEN = 8001;
    /**
     * List entry values matching data usage types 0 and 1, written by updateDataUsageSummary.
     */
    private final String WIFI_ONLY_VALUE = "0";
    private final String ANY_NETWORK_VALUE = "1";
    /**
     * Last value picked in the data usage list; after the listener parses it, it is only read in
     * log messages.
     */
    private String useDataValue; // 0 : wifi, 1: any network
    private SettingsCustomSwitchPreference deleteExpiredPreference;
    private SwitchPreference shortcutPreference;
    private SwitchPreference notificationsPreference;
    private PreferenceCategory generalCategory;
    private Preference profilePreference;
    private Preference aboutPreference;
    private Preference helpPreference;
    private Preference signOutPreference;
    private SettingsCustomListPreference dataUsagePreference;
    /**
     * Null whenever no progress dialog is on screen; dismissProgressDialog resets it.
     */
    private ProgressDialog progressDialog;
    private String profileName;
    private String phoneNumber;
    private String profileImageUri;

    /**
     * Set from the host activity in onCreate and used for dialogs, intents, services and queries
     * throughout.
     */
    private Context context;
    /**
     * Delay in milliseconds before a delete-expired toggle is applied; a newer toggle inside this
     * window replaces the pending one.
     */
    private final int DELETE_MESSAGE_DELAY = 280;

    /** Applies the delete-expired switch state and starts item removal when it is turned on. */
    private Handler messageHandler = new Handler() {
        // Re-applies the switch state from arg1 (1 on, 0 off) once the delay passes; turning it
        // off only updates the switch and starts no service.
        public void handleMessage(Message msg) {
            final boolean isDeleteItemsOn = msg.arg1 == 1 ? true : false;
            deleteExpiredPreference.setChecked(isDeleteItemsOn);
            if (isDeleteItemsOn) {
                Intent intent = new Intent(context, RemoveItemsService.class);
                context.startService(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Every setup method looks up keys from this resource, so it has to be loaded before
        // onResume runs.
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Profile fields must be filled before setupProfilePreference reads them; with sign-in
        // disabled they stay unset and the profile entry is removed instead.
        if (!SimpleShareApplication.isSignInDisabled()) {
            loadProfileData();
        }
        // Each setup call looks its preference up again and reads current stored state, so
        // returning from a child settings screen shows updated values. setupAboutPreference runs
        // before setupGeneralCategory, which sets the about title and listener once more when
        // sign-in is enabled.
        setupProfilePreference();
        setupUseDataPreference();
        setupNotificationPreference();
        setupShortcutPreference();
        setupDeleteExpiredPreference();
        setupAboutPreference();
        setupGeneralCategory();
    }

    public void setupShortcutPreference() {
        shortcutPreference = (SwitchPreference) findPreference("pref_key_shortcut_settings");
        // With the flag off the entry is removed; with it on, a launchable app is first marked as
        // shortcut-enabled in DeletePolicy before the title, summary and listener are set.
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_ADD_SHORTCUT)) {
            if (ShortcutHelper.isLaunchableApp(context)) {
                DeletePolicy.setShortcutEnabled(true);
                AppLog.debug("updateShortcutSetting() isLaunchableApp - setShortcutSwitch true ", TAG);
            }
            shortcutPreference.setTitle(context.getResources().getString(R.string.add_shortcut_title));
            shortcutPreference.setSummary(context.getResources().getString(R.string.shortcut_summary));
            shortcutPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // On enables the launcher activity and adds a shortcut; off disables it and
                    // removes the shortcut, and either way the choice is stored as user-driven
                    // through setShortcutDisabledByUser.
                    boolean enabled = (Boolean) newValue;
                    if (enabled) {
                        AppLog.info("mShortcutSwitch is true", TAG);
                        ShortcutHelper.enableLauncherActivity(context);
                        ShortcutHelper.addShortcut(context);
                    } else {
                        AppLog.info("mShortcutSwitch is false", TAG);
                        ShortcutHelper.disableLauncherActivity(context);
                        ShortcutHelper.removeShortcut(context);
                    }

                    DeletePolicy.setShortcutDisabledByUser(!enabled);
                    AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_SETTINGS_ADD_TO_SHORTCUT,
                            AnalyticsLogger.toSwitchValue(enabled));
                    // Returning true lets the switch keep the new value.
                    return true;
                }

            });
        } else if (shortcutPreference != null) {
            getPreferenceScreen().removePreference(shortcutPreference);
        }
    }

    private void setupNotificationPreference() {
        notificationsPreference = (SwitchPreference) findPreference("pref_key_notifications_settings");

        // Only logs and reports the change; returning true lets the switch keep the new value
        // itself.
        notificationsPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isNotificationsOn = (Boolean) newValue;
                AppLog.info("mNotiSwitch is " + isNotificationsOn, TAG);
                AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_SETTINGS_NOTIFICATIONS,
                        AnalyticsLogger.toSwitchValue(isNotificationsOn));
                return true;
            }
        });
    }

    /**
     * Commits a data usage type to the list: 0 sets WIFI_ONLY_VALUE with the Wi-Fi text, 1 sets
     * ANY_NETWORK_VALUE with the whenever-available text, and other types or a missing list change
     * nothing. Callers use it to commit or roll back a choice after the asynchronous query.
     */
    private void updateDataUsageSummary(int dataUsageType) {
        if (dataUsagePreference == null) {
            return;
        }
        AppLog.debug("updateUseData() dataUsageType = " + dataUsageType, TAG);
        switch (dataUsageType) {
        case 0:
            dataUsagePreference.setValue(WIFI_ONLY_VALUE);
            // The Wi-Fi string id goes through FileSizeFormatter.resolveStringId, which may map it
            // to a different id; the any-network summary uses its id directly.
            dataUsagePreference.setSummary(FileSizeFormatter.resolveStringId(R.string.via_wifi));
            break;
        case 1:
            dataUsagePreference.setValue(ANY_NETWORK_VALUE);
            dataUsagePreference.setSummary(R.string.whenever_available);
            break;
        default:
            break;
        }
    }

    /**
     * Sets the summary from the stored type and attaches a listener that sends only real changes
     * to applyDataUsageType.
     */
    private void setupUseDataPreference() {
        dataUsagePreference = (SettingsCustomListPreference) findPreference("pref_key_use_data_settings");
        if (dataUsagePreference != null) {
            // Type 0 shows the Wi-Fi text; any other stored type shows the whenever-available
            // text.
            if (DeletePolicy.getDataUsageType() == 0) {
                dataUsagePreference.setSummary(FileSizeFormatter.resolveStringId(R.string.via_wifi));
            } else {
                dataUsagePreference.setSummary(R.string.whenever_available);
            }

            dataUsagePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Picking the type already stored returns false, so nothing changes; otherwise
                    // the result of applyDataUsageType decides whether the list keeps the value
                    // itself. For example, stored 1 and new "0" give newval 0, so
                    // applyDataUsageType(0, true) runs.
                    if (preference.equals(dataUsagePreference)) {
                        useDataValue = (String) newValue;
                        int preval = DeletePolicy.getDataUsageType();
                        int newval = Integer.parseInt(useDataValue);
                        AppLog.debug("preval = " + preval + ", newval = " + newval, TAG);
                        if (preval != newval) {
                            return applyDataUsageType(newval, true);
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Returns true only for type 0 while Wi-Fi is not connected, where the list keeps the new
     * value while the pause query runs; every other path commits through updateDataUsageSummary
     * and returns false. shouldShowDialog travels as the query cookie and decides whether pausing
     * needs confirmation.
     */
    public boolean applyDataUsageType(int mUseDataInt, boolean shouldShowDialog) {
        switch (mUseDataInt) {
        case 0:
            boolean isWifi = NetworkUtils.isWifiConnected();
            AppLog.info("is Wifi = " + isWifi, TAG);
            // Off Wi-Fi, items with status 100 are looked up first; the summary is set only once
            // the query completes, in onQueryComplete or pauseItemsFromCursor.
            if (!isWifi) {
                UseDataQueryHandler queryHandler = new UseDataQueryHandler(
                        context.getContentResolver());
                queryHandler.startQuery(PAUSE_QUERY_TOKEN, shouldShowDialog,
                        MediaContract.MediaTable.MediaUri,
                        null,
                        "status IN (100)",
                        null,
                        null);
                return true;
            } else {
                AppLog.debug("onPreferenceChange mUseDataList" + useDataValue, TAG);

                // Already on Wi-Fi there is nothing to pause, so the choice is committed at once.
                updateDataUsageSummary(0);
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_NETWORK_WIFI_ONLY);
            }
            break;
        case 1:
            // Resuming is only attempted with a connection, but the summary switches to any
            // network even when offline.
            if (NetworkUtils.isNetworkConnected()) {
                // Matches rows with media_box 2 and status 0 or 300, or media_box 1 and status
                // 300, leaving out rows whose media_data_int2 is 2.
                String sendableStatusCondition = "((media_box == 2 AND status IN (0, 300)) OR (media_box == 1 AND status == 300)) AND media_data_int2 != 2";
                UseDataQueryHandler queryHandler = new UseDataQueryHandler(
                        context.getContentResolver());
                AppLog.debug("onPreferenceChange DATA_USAGE_ANY_NETWORK_AVAILABLE selection "
                        + sendableStatusCondition, TAG);
                // The cookie is null because the resume branch of onQueryComplete never reads it.
                queryHandler.startQuery(
                        RESUME_QUERY_TOKEN,
                        null,
                        MediaContract.MediaTable.MediaUri,
                        null,
                        sendableStatusCondition,
                        null,
                        null);
            }
            AppLog.debug("onPreferenceChange mUseDataList " + useDataValue, TAG);

            updateDataUsageSummary(1);
            AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_NETWORK_ANY_NETWORK);
            break;
        default:
            break;
        }
        // Reached for type 1, for type 0 on Wi-Fi and for unknown types.
        return false;
    }

    /**
     * Dispatches finished media queries by token. Every path that gets a non-null cursor closes
     * it, directly or through a dialog callback; while the confirm dialog is up, the cursor stays
     * open until the user answers.
     */
    class UseDataQueryHandler extends ContentQueryHandler {

        public UseDataQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(final int token, Object cookie, final Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            switch (token) {
            case PAUSE_QUERY_TOKEN:
                AppLog.info("cursor " + cursor, TAG);
                // Unboxing is sound because applyDataUsageType always starts the pause query with
                // a Boolean cookie.
                final boolean shouldShowAlertDialog = (Boolean) cookie;
                // With a null cursor nothing is paused and the summary is left as it was.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        AppLog.info("cursor count " + cursor.getCount(), TAG);
                        // Without the dialog the items are paused straight away.
                        if (!shouldShowAlertDialog) {
                            pauseItemsFromCursor(cursor);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    context);
                            builder.setTitle(getResources().getString(
                                    R.string.pause_both_download_upload_title));
                            builder.setMessage(getResources().getString(
                                    FileSizeFormatter.resolveStringId(R.string.pause_both_download_upload_detail)));
                            builder.setPositiveButton(android.R.string.ok,
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            // Confirming pauses every matched item and commits
                                            // Wi-Fi-only.
                                            pauseItemsFromCursor(cursor);
                                        }
                                    });

                            builder.setNegativeButton(android.R.string.cancel,
                                    new OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            AppLog.debug("setNegativeButton onClick mUseDataList.setValue "
                                                    + useDataValue, TAG);

                                            // Declining rolls the list back to any network, since
                                            // the list already took the Wi-Fi value when the
                                            // listener returned true.
                                            updateDataUsageSummary(1);
                                            cursor.close();
                                        }
                                    });
                            // Dismissing with back or an outside touch is handled like the cancel
                            // button.
                            builder.setOnCancelListener(new OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {

                                    AppLog.debug("setOnCancelListener onCancel mUseDataList.setValue "
                                            + useDataValue, TAG);

                                    updateDataUsageSummary(1);
                                    cursor.close();
                                }
                            });
                            builder.show();
                        }
                    } else {
                        AppLog.debug("onQueryComplete mUseDataList.setValue " + useDataValue, TAG);

                        // No items in status 100, so Wi-Fi-only is committed with nothing to
                        // pause.
                        updateDataUsageSummary(0);
                        cursor.close();
                    }
                }
                break;

            case RESUME_QUERY_TOKEN:
                AppLog.info("cursor  " + cursor, TAG);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        AppLog.info("cursor count " + cursor.getCount(), TAG);
                        // The cursor is fresh from the query, so moveToNext starts at the first
                        // row and each row is resumed in turn.
                        while (cursor.moveToNext()) {
                            long mediaId = cursor.getLong(cursor
                                    .getColumnIndex("_id"));
                            int mediaBox = cursor.getInt(cursor
                                    .getColumnIndex("media_box"));
                            int shareType = cursor.getInt(cursor
                                    .getColumnIndex("share_type"));
                            String shareToken = cursor.getString(cursor
                                    .getColumnIndex("token"));
                            int share_reserved = cursor.getInt(cursor
                                    .getColumnIndex("share_reserved"));
                            // Share type 3 rows with an empty token, when code generation is
                            // enabled, go through resumeWithShareCode with their share_reserved
                            // value; all other rows resume by id, share type and whether media_box
                            // is 2.
                            if (shareType == 3
                                    && FeatureFlags.isEnabled(FeatureFlags.FEATURE_GENERATE_CODE)
                                    && TextUtils.isEmpty(shareToken)) {
                                DownloadLauncher.resumeWithShareCode(context, mediaId,
                                        true, null, null, share_reserved);
                            } else {
                                DownloadLauncher.resumeItem(context, mediaId,
                                        shareType,
                                        mediaBox == 2);
                            }
                            AppLog.info("onClick Resume request", TAG);
                        }
                    }
                    // Closed for empty and non-empty results alike.
                    cursor.close();
                }
                break;
            }
        }

    }

    /**
     * Commits Wi-Fi-only, then pauses each row by id, passing whether media_box is 2, and closes
     * the cursor. It expects a cursor not yet moved past its rows, or those rows are skipped.
     */
    private void pauseItemsFromCursor(final Cursor cursor) {
        AppLog.debug("onClick mUseDataList.setValue " + useDataValue, TAG);

        updateDataUsageSummary(0);

        while (cursor.moveToNext()) {
            long mediaId = cursor.getLong(cursor
                    .getColumnIndex("_id"));
            int mediaBox = cursor.getInt(cursor
                    .getColumnIndex("media_box"));
            DownloadLauncher.pauseItem(context, mediaId,
                    mediaBox == 2, false);

        }
        cursor.close();
    }

    /**
     * Removes the entry when the flag is off. Otherwise it restores the switch and its on-summary
     * from DeletePolicy, makes a click open the detail screen, and delays a toggle before applying
     * it.
     */
    private void setupDeleteExpiredPreference() {
        deleteExpiredPreference = (SettingsCustomSwitchPreference) findPreference(
                "pref_key_delete_expired_items");

        if (!FeatureFlags.isEnabled(FeatureFlags.FEATURE_DELETE_EXPIRED_ITEMS)) {
            if (deleteExpiredPreference != null) {
                getPreferenceScreen().removePreference(deleteExpiredPreference);
            }
        } else {
            boolean isDeleteOn = DeletePolicy.isDeleteItemsOn();
            String deleteOption = DeletePolicy.getDeleteOption();

            AppLog.info("setDeleteExpiredItems. isDeleteItemsOn : " + isDeleteOn + ", deleteOption : "
                    + deleteOption, TAG);

            deleteExpiredPreference.setChecked(isDeleteOn);
            // Option "1" shows the received-and-sent text; any other value, null included, shows
            // received only.
            deleteExpiredPreference.setSummaryOn(
                    "1".equals(deleteOption)
                            ? R.string.both_received_and_sent_files
                            : R.string.received_files_only);

            deleteExpiredPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(context,
                            SettingsDeleteExpiredItemsActivity.class);
                    startActivity(intent);
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_GOTO_EXPIRED_SETTINGS);
                    return true;
                }
            });

            deleteExpiredPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Pending what-0 messages are dropped first, so rapid toggles collapse into
                    // the last one; for example, on then off within 280 ms applies only off, and
                    // no service starts.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.arg1 = ((Boolean) newValue).booleanValue() ? 1 : 0;
                    messageHandler.removeMessages(0);
                    messageHandler.sendMessageDelayed(msg, DELETE_MESSAGE_DELAY);
                    AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_SETTINGS_DELETE_EXPIRED_ITEMS,
                            AnalyticsLogger.toSwitchValue(((Boolean) newValue).booleanValue()));
                    // True lets the switch show the new state at once; the handler later sets the
                    // same state again.
                    return true;
                }
            });
        }
    }

    /**
     * Splits "phone=imageUri=name": the phone is the text before the first '=', the name is the
     * text after the last '=', and the uri is everything between them, so a uri holding its own
     * '=' stays whole. For example, "123=a=b=me" gives phone "123", uri "a=b" and name "me". The
     * stored value needs at least two '=' for that middle slice to exist.
     */
    private void loadProfileData() {
        // Stored as "phone=imageUri=name"
        final String data = ProfileStore.getMyProfileData(context);
        final String parts[] = data.split("=", -1);
        AppLog.debug("getMyProfileData parts---->" + parts.length, TAG);
        phoneNumber = parts[0];
        profileImageUri = data.substring(data.indexOf('=') + 1, data.lastIndexOf('='));
        profileName = parts[parts.length - 1];
    }

    private void setupProfilePreference() {
        profilePreference = findPreference("pref_key_profile_settings");

        if (!SimpleShareApplication.isSignInDisabled()) {
            if (profilePreference == null) {
                AppLog.debug("mMyProfile is null return", TAG);
            } else {
                AppLog.info("mMyProfile mProfileName = " + profileName
                        + " mPhoneNum = " + phoneNumber, TAG);
                // The literal text "null" counts as an empty phone number and leaves the summary
                // unchanged.
                if (!TextUtils.isEmpty(phoneNumber) && !"null".equals(phoneNumber)) {
                    profilePreference.setSummary(phoneNumber);
                }
                loadProfileIcon(profileImageUri);

                // Opens the profile screen; returning false lets the preference run its default
                // click handling too.
                profilePreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppLog.info("mMyProfile onPreferenceClick ", TAG);
                        Intent intent = new Intent(context,
                                SettingsMyProfileActivity.class);
                        startActivity(intent);
                        return false;
                    }
                });
            }
        } else if (profilePreference != null) {
            getPreferenceScreen().removePreference(profilePreference);
        }
    }

    /**
     * Sets the profile icon from the image uri, or the default contact image when none is available.
     */
    private void loadProfileIcon(String profileImageUri) {
        Bitmap profileBitmap = null;
        // An empty uri or the text "null" skips the contact bitmap; createContactBitmap gets
        // one-element lists holding the uri and the current profileName.
        if (!TextUtils.isEmpty(profileImageUri) && !"null".equals(profileImageUri)) {
            ArrayList<String> profileNameList = new ArrayList<String>();
            profileNameList.add(profileName);

            ArrayList<Uri> profileThumbUriList = new ArrayList<Uri>();
            profileThumbUriList.add(Uri.parse(profileImageUri));
            profileBitmap = ThumbnailFactory
                    .createContactBitmap(context, profileThumbUriList, profileNameList, 0);
        }
        // A null result from createContactBitmap also falls back to the default contact image.
        if (profileBitmap != null) {
            Drawable drawable = new BitmapDrawable(context.getResources(), profileBitmap);
            profilePreference.setIcon(drawable);
        } else {
            Bitmap defContactImage = ThumbnailFactory.createDefaultBitmap(
                    context, 0,
                    R.drawable.contacts_default_caller_id_list);
            Drawable drawable = new BitmapDrawable(context.getResources(), defContactImage);
            profilePreference.setIcon(drawable);
        }
    }

    /**
     * With sign-in enabled, wires about, help and sign-out, replacing the about listener from
     * setupAboutPreference with one that also logs. With sign-in disabled the whole general
     * category is removed.
     */
    private void setupGeneralCategory() {
        generalCategory = (PreferenceCategory) findPreference("pref_key_general_category");
        if (!(SimpleShareApplication.isSignInDisabled())) {
            aboutPreference = findPreference("pref_key_about_settings");

            Resources res = getResources();
            // The app name is filled into the about_link_sharing format string to build the title.
            aboutPreference.setTitle(
                    String.format(
                            res.getString(R.string.about_link_sharing),
                            res.getString(R.string.app_name)));

            aboutPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppLog.info("mAboutLinkSharing onPreferenceClick ", TAG);
                    openAboutPage();
                    return false;
                }
            });

            helpPreference = findPreference("pref_key_help_settings");

            helpPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppLog.info("mHelp onPreferenceClick ", TAG);
                    Intent intent = new Intent(context, SettingsHelpActivity.class);
                    startActivity(intent);
                    return false;
                }
            });

            signOutPreference = findPreference("pref_key_signout_settings");
            // Sign-out goes through a confirm dialog before any logout work starts.
            signOutPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AppLog.info("mSingOut onPreferenceClick ", TAG);
                    showLogoutDialog();
                    return false;
                }
            });
        } else if (generalCategory != null) {
            getPreferenceScreen().removePreference(generalCategory);
        }
    }

    /**
     * Runs before setupGeneralCategory on each resume; with the flag off the about entry is
     * removed from the screen.
     */
    private void setupAboutPreference() {
        aboutPreference = findPreference("pref_key_about_settings");
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)) {
            Resources res = getResources();
            aboutPreference.setTitle(
                    String.format(
                            res.getString(R.string.about_link_sharing),
                            res.getString(R.string.app_name)));

            aboutPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openAboutPage();
                    return false;
                }
            });
        } else if (aboutPreference != null) {
            getPreferenceScreen().removePreference(aboutPreference);
        }
    }

    /**
     * Shared by both about click listeners, so each open logs the analytics event once.
     */
    private void openAboutPage() {
        startActivity(new Intent(context, SettingsAboutActivity.class));
        AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_ABOUT);
    }

    /**
     * Confirming shows the progress dialog and starts the logout. Success closes every activity in
     * the task affinity; failure only removes the progress dialog, so the user stays here. Cancel
     * and back just dismiss.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.logout_message);
        builder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showProgressDialog();

                LogoutHelper.logout(new LogoutCallback() {

                    @Override
                    public void onSuccess() {
                        // The null check guards dismissProgressDialog, which uses the field
                        // without checking it.
                        if (progressDialog != null) {
                            dismissProgressDialog();
                        }
                        getActivity().finishAffinity();
                    }

                    @Override
                    public void onFailure() {
                        if (progressDialog != null) {
                            dismissProgressDialog();
                        }
                    }
                }, context);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Keeps at most one progress dialog by dismissing any existing one before replacing the field.
     * Back and outside touches cannot cancel it, so the cancel listener only logs.
     */
    private void showProgressDialog() {
        AppLog.info("showProgressDialog", TAG);
        if (progressDialog != null) {
            dismissProgressDialog();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog
                .setMessage(context.getResources().getString(R.string.dialog_processing));
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                AppLog.info("onCancel", TAG);
            }
        });

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(
                R.drawable.tw_progress_material, null));
        progressDialog.show();
    }

    /**
     * Needs a dialog in the field; clearing the field afterwards is what the null checks in
     * showProgressDialog and the logout callbacks rely on.
     */
    public void dismissProgressDialog() {
        AppLog.info("dismissProgressDialog", TAG);
        progressDialog.dismiss();
        progressDialog = null;
    }
}
