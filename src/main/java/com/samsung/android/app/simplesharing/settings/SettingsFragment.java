/*
 * Builds the app's settings screen from a preference XML resource and refreshes every entry each
 * time the fragment resumes, showing or removing entries by feature flag and by signed-in state.
 * Most entries only attach listeners that log analytics events or open other settings activities.
 * The network-usage choice takes the longest path: changeDataUsage starts an asynchronous media
 * query through SettingsQueryHandler, whose result pauses active transfers when switching to Wi-Fi
 * only, after an optional confirmation dialog, or resumes waiting ones when switching to any
 * network. The delete-expired switch is applied through a Handler after a short delay, and
 * sign-out shows a confirmation dialog, then a blocking progress dialog while LogoutManager runs.
 */
package com.samsung.android.app.simplesharing.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.account.LogoutManager;
import com.samsung.android.app.simplesharing.account.listener.AuthResultListener;
import com.samsung.android.app.simplesharing.common.AsyncContentHelper;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.provider.RecentContactsContract;
import com.samsung.android.app.simplesharing.service.RemoveItemsService;
import com.samsung.android.app.simplesharing.service.ShareServiceHelper;
import com.samsung.android.app.simplesharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.util.DataUsageStats;
import com.samsung.android.app.simplesharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.util.FileSizeFormatter;
import com.samsung.android.app.simplesharing.util.LegalUrlUtil;
import com.samsung.android.app.simplesharing.util.NetworkUtil;
import com.samsung.android.app.simplesharing.util.PrefManager;
import com.samsung.android.app.simplesharing.util.ShortcutUtil;
import com.samsung.android.app.simplesharing.view.ContactThumbnailRenderer;

import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragment {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Set from getActivity() in onCreate and used by every listener, dialog and service call
     * below, so none of them may run before onCreate.
     */
    private Context context;

    private SettingsCustomListPreference useDataPreference;
    /**
     * Raw string last delivered to the network-usage listener, "0" or "1"; later callbacks only
     * write it to the log.
     */
    private String useDataValue;

    private SwitchPreference shortcutPreference;
    private SwitchPreference notificationsPreference;
    private Preference profilePreference;
    private Preference aboutPreference;
    private Preference helpPreference;
    private Preference signOutPreference;
    private PreferenceCategory generalCategory;
    private SettingsCustomSwitchPreference deleteExpiredPreference;

    /**
     * The three profile fields are filled only by loadMyProfileData on a signed-in resume; any may
     * be null or empty, and the literal text "null" is also treated as absent by the readers.
     */
    private String phoneNumber;
    private String profileImageUri;
    private String profileName;

    /**
     * Non-null only while the sign-out progress dialog is showing; dismissProgressDialog resets it
     * to null, which is why the logout callbacks check it first.
     */
    private ProgressDialog progressDialog;

    /**
     * Query tokens tell onQueryResult which request a cursor answers, so the two must differ;
     * being final with constant initializers lets the inner class use them as switch case labels.
     */
    private final int wifiQueryToken = 8000;
    private final int anyNetworkQueryToken = 8001;

    /**
     * Entry values of the network-usage list; updateUseData2 maps data-usage type 0 to the first
     * and type 1 to the second.
     */
    private final String wifiOnlyValue = "0";
    private final String anyNetworkValue = "1";

    /**
     * Window in milliseconds during which a newer delete-expired toggle replaces the pending one
     * before anything is applied.
     */
    private final int deleteMessageDelayMs = 280;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the fragment. It receives only the delayed delete-expired message: arg1 1 means on, which
     * re-applies the checked state and starts RemoveItemsService; arg1 0 only unchecks the switch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean isOn = msg.arg1 == 1;
            deleteExpiredPreference.setChecked(isOn);
            if (isOn) {
                Intent service = new Intent(context, RemoveItemsService.class);
                context.startService(service);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The preference objects are inflated once here; onResume looks each one up again by key
        // every time.
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Profile data must be loaded before updateProfileSetting, which reads phoneNumber,
        // profileImageUri and profileName for the summary and icon.
        if (SimpleShareApplication.isSignedIn()) {
            loadMyProfileData();
        }
        // Order matters where two steps touch the same entry: updateGeneralSettings runs after
        // updateAboutSetting and, when signed in, sets the about title and click listener again,
        // so its listener is the one left in place.
        updateProfileSetting();
        updateUseDataSetting();
        updateNotificationsSetting();
        updateShortcutSetting2();
        updateDeleteExpiredSetting();
        updateAboutSetting();
        updateGeneralSettings();
    }

    /**
     * With the shortcut feature on, titles the switch, fills the app name into its summary and
     * attaches a listener that adds or removes the home-screen shortcut; with the feature off the
     * entry is removed from the screen so no listener is ever attached.
     */
    public void updateShortcutSetting2() {

        shortcutPreference = (SwitchPreference) findPreference("pref_key_shortcut_settings");

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_ADD_SHORTCUT)) {
            if (ShortcutUtil.isLaunchableApp(context)) {
                // Runs on every resume before the listener is attached, so a launchable app always
                // has its stored shortcut switch set to on at this point.
                PrefManager.setShortcutSwitch(true);
                Logger.debug("updateShortcutSetting() isLaunchableApp - setShortcutSwitch true ", TAG);
            }
            shortcutPreference.setTitle(context.getResources().getString(R.string.shortcut_title));
            shortcutPreference.setSummary(context.getResources()
                    .getString(R.string.shortcut_summary, getString(R.string.app_name)));

            shortcutPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    boolean val = (Boolean) newValue;

                    if (val) {
                        Logger.info("mShortcutSwitch is true", TAG);
                        ShortcutUtil.addShortcut(context);
                    } else {
                        Logger.info("mShortcutSwitch is false", TAG);
                        ShortcutUtil.removeShortcut(context);
                    }
                    // The stored flag is the inverse of the switch: turning the switch on records
                    // disabled as false, turning it off records true.
                    PrefManager.setShortcutDisabled(!val);
                    AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_SETTINGS_ADD_TO_SHORTCUT,
                            AnalyticsLogger.toDetail(val));
                    // Returning true lets the preference framework store and show the new switch
                    // state.
                    return true;
                }
            });
        } else {
            if (shortcutPreference != null) {
                getPreferenceScreen().removePreference(shortcutPreference);
            }
        }

    }

    /**
     * The notification switch has no side effect here beyond a log line and an analytics event;
     * returning true lets the framework store the new state.
     */
    private void updateNotificationsSetting() {
        notificationsPreference = (SwitchPreference) findPreference("pref_key_notifications_settings");
        notificationsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                boolean val = (Boolean) newValue;
                Logger.info("mNotiSwitch is " + val, TAG);
                AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_SETTINGS_NOTIFICATIONS,
                        AnalyticsLogger.toDetail(val));
                return true;
            }
        });
    }

    /**
     * Shows data-usage type 0 as Wi-Fi only and type 1 as any network by setting both the list
     * value and its summary, and records the choice in DataUsageStats. Any other type, or a call
     * before updateUseDataSetting has found the preference, changes nothing. For example
     * updateUseData2(1) sets the value to "1" and the summary to whenever_available.
     */
    private void updateUseData2(int dataUsageType) {
        if (useDataPreference != null) {
            Logger.debug("updateUseData() dataUsageType = " + dataUsageType, TAG);
            switch (dataUsageType) {
                case 0:
                    useDataPreference.setValue(wifiOnlyValue);
                    useDataPreference.setSummary(
                            FileSizeFormatter.resolveStringId(R.string.via_wifi));
                    DataUsageStats.record(0, "Via Wi-Fi only");
                    break;

                case 1:
                    useDataPreference.setValue(anyNetworkValue);
                    useDataPreference.setSummary(R.string.whenever_available);
                    DataUsageStats.record(0, "Via any network");
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Sets the summary from the type stored in PrefManager, where 0 means Wi-Fi only and any other
     * number means any network, then attaches the change listener that routes a new choice to
     * changeDataUsage with askUser true.
     */
    private void updateUseDataSetting() {

        useDataPreference = (SettingsCustomListPreference) findPreference("pref_key_use_data_settings");

        if (useDataPreference != null) {
            if (PrefManager.getDataUsageType() == 0) {
                useDataPreference.setSummary(FileSizeFormatter.resolveStringId(R.string.via_wifi));
            } else {
                useDataPreference.setSummary(R.string.whenever_available);
            }
            useDataPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Returning false keeps the framework from storing newValue itself; in those
                    // paths updateUseData2 sets the value directly. Only the Wi-Fi-only choice
                    // without a Wi-Fi connection returns true, so "0" is stored at once and the
                    // later query result may still reset it to "1".
                    boolean handled = false;

                    if (preference.equals(useDataPreference)) {
                        useDataValue = (String) newValue;
                        int val = PrefManager.getDataUsageType();
                        // Every entry value of the list must be an integer string, since parseInt
                        // throws NumberFormatException on anything else.
                        int changeVal = Integer.parseInt(useDataValue);

                        Logger.debug("preval = " + val + ", newval = " + changeVal, TAG);
                        // Picking the option that is already stored does nothing and returns
                        // false.
                        if (val != changeVal) {
                            handled = changeDataUsage(changeVal, true);
                        }
                    }

                    return handled;
                }
            });
        }
    }

    /**
     * Applies a data-usage type and reports whether the choice still awaits an asynchronous
     * result. Type 0 with Wi-Fi connected is applied at once and returns false; without Wi-Fi it
     * queries rows with status 100 and returns true, leaving the outcome to SettingsQueryHandler.
     * Type 1 is always applied at once and returns false, and when a network is available it also
     * queries rows to resume. Other values do nothing and return false.
     */
    public boolean changeDataUsage(int changeVal, boolean askUser) {

        boolean handled = false;

        switch (changeVal) {

            case 0:
                boolean isWifi = NetworkUtil.isWifiConnected();
                Logger.info("is Wifi = " + isWifi, TAG);
                if (!isWifi) {
                    SettingsQueryHandler settingsQueryHandler = new SettingsQueryHandler(
                            context.getContentResolver());
                    settingsQueryHandler
                            .queryAsync(wifiQueryToken, askUser, RecentContactsContract.MediaData.CONTENT_URI, null,
                                    "status IN (100)", null, null);
                    handled = true;
                } else {
                    Logger.debug("onPreferenceChange mUseDataList" + useDataValue, TAG);
                    updateUseData2(0);
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_NETWORK_WIFI_ONLY);
                }
                break;

            case 1:

                if (NetworkUtil.isNetworkAvailable()) {

                    SettingsQueryHandler queryHandler = new SettingsQueryHandler(
                            context.getContentResolver());
                    // Matches rows with media_box 2 and status 0 or 300, or media_box 1 and status
                    // 300, excluding rows whose media_data_int2 is 2; media_box 2 is what the
                    // resume loop treats as a received item.
                    String selection = "((media_box == 2 AND status IN (0, 300)) OR (media_box == 1 AND status == 300)) AND media_data_int2 != 2";
                    Logger.debug("onPreferenceChange DATA_USAGE_ANY_NETWORK_AVAILABLE selection " + selection,
                            TAG);
                    // The cookie is null here because the any-network branch of onQueryResult
                    // never reads it.
                    queryHandler.queryAsync(anyNetworkQueryToken, null, RecentContactsContract.MediaData.CONTENT_URI,
                            null, selection, null, null);
                }

                Logger.debug("onPreferenceChange mUseDataList " + useDataValue, TAG);
                // The any-network choice is applied before the query answers, and also when no
                // network is available, in which case nothing is resumed.
                updateUseData2(1);
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_NETWORK_ANY_NETWORK);
                break;
            default:
                break;

        }

        return handled;
    }

    /**
     * Commits Wi-Fi only, then pauses the transfer of every remaining row, using _id as the group
     * id and media_box 2 as the received flag. The caller hands over the cursor, which is iterated
     * from its current position and closed here.
     */
    private void pauseQueriedItems(Cursor c) {

        Logger.debug("onClick mUseDataList.setValue " + useDataValue, TAG);
        updateUseData2(0);

        while (c.moveToNext()) {
            long groupId = c.getLong(c.getColumnIndex("_id"));
            int itemBox = c.getInt(c.getColumnIndex("media_box"));
            final boolean isReceivedItem = itemBox == 2;
            ShareServiceHelper.pauseTransfer(context, groupId, isReceivedItem, false);
        }

        c.close();
    }

    /**
     * When the feature flag is off, removes the entry and returns before any listener is attached.
     * Otherwise syncs the switch with PrefManager, picks the summary shown while on, lets a click
     * open the detail activity and sends each toggle through the delayed Handler.
     */
    private void updateDeleteExpiredSetting() {
        deleteExpiredPreference = (SettingsCustomSwitchPreference) findPreference("pref_key_delete_expired_items");
        if (!FeatureFlags.isEnabled(FeatureFlags.FEATURE_DELETE_EXPIRED_ITEMS)) {
            if (deleteExpiredPreference != null) {
                getPreferenceScreen().removePreference(deleteExpiredPreference);
            }
            return;
        }

        boolean isDeleteItemsOn = PrefManager.isDeleteExpiredItemsOn();
        String deleteOption = PrefManager.getDeleteExpiredOption();
        Logger.info("setDeleteExpiredItems. isDeleteItemsOn : " + isDeleteItemsOn + ", deleteOption : " + deleteOption, TAG);
        deleteExpiredPreference.setChecked(isDeleteItemsOn);
        // Option "1" shows both received and sent files; any other value, including null, shows
        // received files only, since "1".equals never throws on null.
        boolean isBothOptionSelected = "1".equals(deleteOption);
        deleteExpiredPreference.setSummaryOn(isBothOptionSelected ? R.string.both_received_and_sent_files : R.string.received_files_only);
        deleteExpiredPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(context, SettingsDeleteExpiredItemsActivity.class);
                startActivity(intent);
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_GOTO_EXPIRED_SETTINGS);
                return true;
            }
        });
        deleteExpiredPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // All toggles use what 0, so removing pending 0 messages before posting keeps only
                // the newest state. Example: switching on and then off 100 ms apart drops the
                // first message, and the Handler gets arg1 0 280 ms after the second toggle, so
                // RemoveItemsService is not started.
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = ((boolean) o) ? 1 : 0;
                handler.removeMessages(0);
                // Delay so rapid toggles only apply the last state
                handler.sendMessageDelayed(msg, deleteMessageDelayMs);
                AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_SETTINGS_DELETE_EXPIRED_ITEMS,
                        AnalyticsLogger.toDetail(((boolean) o)));
                return true;
            }
        });
    }

    /**
     * The profile string is split on "=", with limit -1 so trailing empty fields are kept: field 0
     * is the phone number, 1 the image URI and 2 the name, and missing fields become null. For
     * example "A=B" gives phone "A", URI "B" and a null name, while "A==" gives "A", "" and "".
     */
    private void loadMyProfileData() {
        String profileInfo = LegalUrlUtil.getMyProfileData(context);
        String[] profileInfoArray = profileInfo.split("=", -1);
        Logger.debug("getMyProfileData parts---->" + profileInfoArray.length, TAG);
        phoneNumber = profileInfoArray[0];
        profileImageUri = profileInfoArray.length > 1 ? profileInfoArray[1] : null;
        profileName = profileInfoArray.length > 2 ? profileInfoArray[2] : null;
    }

    /**
     * When signed in, shows the phone number as summary if it is present and not the literal
     * "null", sets the icon and makes a click open the profile activity; when signed out the entry
     * is removed from the screen.
     */
    private void updateProfileSetting() {
        profilePreference = findPreference("pref_key_profile_settings");

        if (SimpleShareApplication.isSignedIn()) {
            if (profilePreference == null) {
                Logger.debug("mMyProfile is null return", TAG);
                return;
            }

            Logger.info("mMyProfile mProfileName = " + profileName + " mPhoneNum = " + phoneNumber, TAG);

            if (!TextUtils.isEmpty(phoneNumber) && !"null".equals(phoneNumber)) {
                profilePreference.setSummary(phoneNumber);
            }
            loadProfileIcon(profileImageUri);

            profilePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Logger.info("mMyProfile onPreferenceClick ", TAG);
                    Intent myProfile = new Intent(context, SettingsMyProfileActivity.class);
                    startActivity(myProfile);
                    // Returning false lets the framework carry on with its own click handling for
                    // this entry after the activity is started.
                    return false;
                }
            });

        } else {
            if (profilePreference != null) {
                getPreferenceScreen().removePreference(profilePreference);
            }
        }
    }

    /**
     * The parameter shadows the field of the same name. A usable URI is rendered together with
     * profileName into a contact bitmap; an empty or "null" URI, or a render that returns null,
     * falls back to the default caller-id drawable, so the entry always gets an icon.
     */
    private void loadProfileIcon(String profileImageUri) {
        Bitmap myDefaultImage = null;
        boolean isEmpty = TextUtils.isEmpty(profileImageUri) || "null".equals(profileImageUri);
        if (!isEmpty) {
            ArrayList<String> profileNames = new ArrayList<String>();
            profileNames.add(profileName);
            ArrayList<Uri> profileImageUris = new ArrayList<Uri>();
            profileImageUris.add(Uri.parse(profileImageUri));
            myDefaultImage = ContactThumbnailRenderer
                    .createContactBitmap(context, profileImageUris, profileNames, 0);
        }
        if (myDefaultImage != null) {
            profilePreference.setIcon(new BitmapDrawable(context.getResources(), myDefaultImage));
        } else {
            Bitmap bm = ContactThumbnailRenderer.createDefaultBitmap(context, 0, R.drawable.contacts_default_caller_id_list);
            profilePreference.setIcon(new BitmapDrawable(context.getResources(), bm));
        }
    }

    /**
     * When signed in, wires the about, help and sign-out entries; when signed out the whole
     * general category is removed instead of its entries one by one.
     */
    private void updateGeneralSettings() {
        generalCategory = (PreferenceCategory) findPreference("pref_key_general_category");

        if (SimpleShareApplication.isSignedIn()) {

            aboutPreference = findPreference("pref_key_about_settings");

            final Resources res = getResources();
            // The app name is formatted into the about_link_sharing string, so that string must
            // hold one format placeholder.
            aboutPreference.setTitle(String.format(res.getString(R.string.about_link_sharing),
                    res.getString(R.string.app_name)));

            aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Logger.info("mAboutLinkSharing onPreferenceClick ", TAG);
                    openAboutPage();
                    return false;
                }
            });

            helpPreference = findPreference("pref_key_help_settings");

            helpPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Logger.info("mHelp onPreferenceClick ", TAG);
                    Intent help = new Intent(context, SettingsHelpActivity.class);
                    startActivity(help);
                    return false;
                }
            });

            signOutPreference = findPreference("pref_key_signout_settings");

            signOutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Logger.info("mSingOut onPreferenceClick ", TAG);
                    showLogoutDialog();
                    return false;
                }
            });

        } else {
            if (generalCategory != null) {
                getPreferenceScreen().removePreference(generalCategory);
            }
        }
    }

    /**
     * With the about-page flag on, titles the entry and opens the about page on click, without the
     * log line that updateGeneralSettings adds; with the flag off the entry is removed.
     */
    private void updateAboutSetting() {
        aboutPreference = findPreference("pref_key_about_settings");
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)) {
            final Resources res = getResources();
            aboutPreference.setTitle(String.format(res.getString(R.string.about_link_sharing),
                    res.getString(R.string.app_name)));
            aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openAboutPage();
                    return false;
                }
            });

        } else {
            if (aboutPreference != null) {
                getPreferenceScreen().removePreference(aboutPreference);
            }
        }
    }

    /**
     * Shared by both about listeners, so the analytics event is logged whichever listener is in
     * place.
     */
    private void openAboutPage() {
        Intent aboutIntent = new Intent(context, SettingsAboutActivity.class);
        startActivity(aboutIntent);
        AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_ABOUT);
    }

    /**
     * Confirming shows the progress dialog and starts logout. On success the dialog is dismissed
     * and finishAffinity ends this activity and those below it in the task with the same affinity;
     * on failure only the dialog is dismissed and settings stay open. Cancel and back just close
     * the confirmation.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.logout_message);
        builder.setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                showProgressDialog();

                LogoutManager.logout(new AuthResultListener() {
                    @Override
                    public void onSuccess() {
                        // Checked first because dismissProgressDialog dereferences the field
                        // without a null check.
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
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Any dialog still referenced is dismissed first so the field never loses track of a showing
     * dialog. The new one cannot be cancelled by back or by touching outside, so only the logout
     * callbacks close it.
     */
    private void showProgressDialog() {

        Logger.info("showProgressDialog", TAG);

        if (progressDialog != null) {
            dismissProgressDialog();
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources()
                .getString(R.string.dialog_processing));
        progressDialog.setCancelable(false);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.info("onCancel", TAG);
            }
        });

        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(
                context.getResources().getDrawable(R.drawable.tw_progress_material, null));
        progressDialog.show();
    }

    /**
     * Requires progressDialog to be non-null; clearing it afterwards lets later checks see that no
     * dialog is showing.
     */
    public void dismissProgressDialog() {

        Logger.info("dismissProgressDialog", TAG);

        progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Inner, non-static class so its callbacks can reach the fragment's tokens, fields, dialogs
     * and the update and pause methods.
     */
    class SettingsQueryHandler extends AsyncContentHelper {

        public SettingsQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryResult(int token, Object cookie, final Cursor c) {
            // The base class handles the result first, then the token selects which request this
            // cursor answers.
            super.onQueryResult(token, cookie, c);
            switch (token) {
                // Wi-Fi-only result: a null cursor changes nothing. A non-empty cursor is paused
                // directly when askUser is false, or after the user confirms when it is true;
                // declining or backing out restores any network. An empty cursor commits Wi-Fi
                // only, since nothing needs pausing.
                case wifiQueryToken: {
                    Logger.info("cursor " + c, TAG);
                    // Unboxing throws on a null or non-Boolean cookie, which is why
                    // changeDataUsage always passes askUser for this token.
                    boolean askUser = (boolean) cookie;
                    if (c != null) {
                        if (c.getCount() > 0) {
                            Logger.info("cursor count " + c.getCount(), TAG);
                            if (askUser) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(
                                        getResources()
                                                .getString(R.string.pause_both_download_upload_title));
                                builder.setMessage(getResources()
                                        .getString(FileSizeFormatter
                                                .resolveStringId(R.string.pause_both_download_upload_detail)));
                                builder.setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The cursor stays open while the dialog waits; each
                                                // answer closes it, this one through
                                                // pauseQueriedItems after pausing every row.
                                                pauseQueriedItems(c);
                                            }
                                        });
                                builder.setNegativeButton(android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Logger.debug("setNegativeButton onClick mUseDataList.setValue " + useDataValue,
                                                        TAG);
                                                // The listener already returned true and the
                                                // framework stored "0", so declining resets the list
                                                // to "1" and the summary to any network.
                                                updateUseData2(1);
                                                c.close();
                                            }

                                        });
                                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        Logger.debug("setOnCancelListener onCancel mUseDataList.setValue " + useDataValue,
                                                TAG);
                                        updateUseData2(1);
                                        c.close();
                                    }
                                });
                                builder.show();
                            } else {
                                pauseQueriedItems(c);
                            }

                        } else {
                            Logger.debug("onQueryComplete mUseDataList.setValue " + useDataValue, TAG);
                            updateUseData2(0);
                            c.close();
                        }
                    }
                    break;
                }
                // Any-network result: each row's transfer is resumed with its _id, share_type and
                // media_box 2 as the received flag, and a non-null cursor is closed whether or not
                // it had rows.
                case anyNetworkQueryToken: {
                    Logger.info("cursor  " + c, TAG);
                    if (c != null) {
                        if (c.getCount() > 0) {
                            Logger.info("cursor count " + c.getCount(), TAG);
                            while (c.moveToNext()) {
                                long groupId = c.getLong(c.getColumnIndex("_id"));
                                int itemBox = c.getInt(c.getColumnIndex("media_box"));
                                int shareType = c.getInt(c.getColumnIndex("share_type"));
                                ShareServiceHelper.resumeTransfer(context, groupId, shareType, itemBox == 2);
                                Logger.info("onClick Resume request", TAG);
                            }
                        }
                        c.close();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
