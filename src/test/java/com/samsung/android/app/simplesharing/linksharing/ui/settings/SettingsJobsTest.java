/*
 * Drives the settings screens and checks both the stored preference and the side effect of each
 * choice: a component state, a toast, a started service or a started screen. settings() opens the
 * main screen and drains the activities it starts. row scrolls a preference list to a key and
 * forces a layout so that the row's view exists; choose feeds a position straight to a row's
 * spinner listener. Some effects happen on other threads, so waitFor and checkVersion poll,
 * sleeping and idling the main looper, for up to 50 rounds of 100 ms. startedService consumes the
 * queue of started services until a class name matches.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider2;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.ui.history.MediaHistoryActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.settings.update.UpdateService;
import com.samsung.android.app.simplesharing.linksharing.working.service.RemoveItemsService;
import com.sec.android.app.samsungapps.standin.AppStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The settings jobs: switches, lists, About, My profile, Help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs everything due on the main looper without moving the clock, so delayed posts stay
     * pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails here if the wrong activity was started, before any attempt to build it.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return started;
    }

    private SettingsActivity settings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // Opening settings starts a registration check; draining it means that later calls to next
        // and getNextStartedActivity see only what the test itself triggered.
        while (shadowOf(activity).getNextStartedActivity() != null) { } // the registration check
        return activity;
    }

    /** The row of the preference with this key, on screen. */
    private static View row(AppCompatActivity activity, int fragment, String key) {
        RecyclerView list = ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(fragment)).getListView();
        // The adapter maps a preference key to its position in the list; row fails with a
        // NullPointerException if no view holder exists at that position.
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        // A measure spec of 0 means UNSPECIFIED mode with size 0, and the fixed 1000 by 2000
        // layout then binds the rows around the scrolled-to position, so that position has a view
        // holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String summary(View row) {
        return ((TextView) row.findViewById(android.R.id.summary)).getText().toString();
    }

    /** The user picks entry i of the row's list. */
    private static void choose(View row, int i) {
        Spinner entries = row.findViewById(R.id.spinner);
        // The listener is called directly instead of opening the dropdown; the view is null and
        // the id is set equal to the position.
        entries.getOnItemSelectedListener().onItemSelected(entries, null, i, i);
        idle();
    }

    private Intent startedService(String name) {
        // Each call removes services from the queue, including ones that do not match, so a second
        // search for the same class only finds a later start.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            // A suffix match on the class name lets callers pass the simple name.
            if (next.getComponent().getClassName().endsWith(name)) return next;
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Gives up silently after 50 rounds, about five seconds; the assertion that follows then
        // reports the failure.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    @Test
    public void eachSwitchStoresItsValueAndDoesItsWork() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ContentValues sending = new ContentValues();
        // An upload row with status 100 and a connected mobile network form the case in which
        // limiting mobile data must pause a send; its id is checked on the pause request.
        sending.put("media_box", 2);
        sending.put("status", 100);
        long id = ContentUris.parseId(app.getContentResolver().insert(MediaContract.Shares.Uploads.CONTENT_URI, sending));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        SettingsActivity activity = settings();

        // Notifications default to true, so one click is expected to store false.
        row(activity, R.id.settings_fragment, "pref_key_notifications_settings").performClick();
        assertFalse(prefs.getBoolean("pref_key_notifications_settings", true));

        // off: the icon leaves the Apps screen; on: it is back and pinned on the home screen
        ComponentName launcher = new ComponentName(app, MediaHistoryActivity.class);
        // Turning the shortcut off disables the launcher component of the history screen and shows
        // a toast.
        row(activity, R.id.settings_fragment, "pref_key_shortcut_settings").performClick();
        assertFalse(PrefManager.getShortcutSwitch());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
        assertEquals("Share by link icon removed from the Apps screen.", ShadowToast.getTextOfLatestToast());
        // Turning it back on re-enables the component, and exactly one shortcut is expected to be
        // pinned.
        row(activity, R.id.settings_fragment, "pref_key_shortcut_settings").performClick();
        assertTrue(PrefManager.getShortcutSwitch());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(launcher));
        assertEquals(1, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());

        // limiting mobile data on a mobile network pauses, once the user agrees, what is being sent
        row(activity, R.id.settings_fragment, "pref_key_limit_mobile_data_settings").performClick();
        // The confirmation dialog may appear only after other work finishes, so the test polls for
        // it before pressing the positive button.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("pref_key_limit_mobile_data_settings", false));
        assertEquals(0, PrefManager.getDataUsageType());
        Intent pause = startedService("ShareService");
        // The pause goes to ShareService with trigger value 2004 and the id of the upload row
        // inserted at the start.
        assertEquals(2004, pause.getIntExtra("extra_trigger", 0));
        assertEquals(id, pause.getLongExtra("extra_media_id", 0));

        // the switch of the delete row turns the clean-up off and on (on runs it), the row opens its screen
        View delete = row(activity, R.id.settings_fragment, "pref_key_delete_expired_items");
        // The switch inside the row toggles clean-up, while a click on the row itself opens the
        // option screen.
        delete.findViewById(R.id.switchWidget).performClick();
        assertFalse(PrefManager.isDeleteExpiredItemsEnabled());
        // The row is fetched again so the summary is read after the change has been applied.
        assertEquals("Automatically delete expired files", summary(row(activity, R.id.settings_fragment, "pref_key_delete_expired_items")));
        delete.findViewById(R.id.switchWidget).performClick();
        // The clock is moved 300 ms because the clean-up service starts from a delayed post that
        // idle() alone would not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(PrefManager.isDeleteExpiredItemsEnabled());
        assertEquals(RemoveItemsService.class.getName(), startedService("RemoveItemsService").getComponent().getClassName());
        delete.performClick();
        assertEquals(SettingsDeleteExpiredItemsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storageLocationAndDeleteOptionShowAndStoreTheChoice() throws Exception {
        // A removable, mounted volume labelled "SD card" is added so the storage list has a second
        // entry to choose.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("sdcard",
                app.getExternalCacheDir(), "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        SettingsActivity activity = settings();

        choose(row(activity, R.id.settings_fragment, "pref_key_storage_location_settings"), 1);
        // The choice is stored off the main thread, so the test polls for it.
        waitFor(() -> PrefManager.getStorageLocationType() == 1);
        assertEquals("SD card", summary(row(activity, R.id.settings_fragment, "pref_key_storage_location_settings")));
        choose(row(activity, R.id.settings_fragment, "pref_key_storage_location_settings"), 0);
        waitFor(() -> PrefManager.getStorageLocationType() == 0);
        assertEquals("Internal storage", summary(row(activity, R.id.settings_fragment, "pref_key_storage_location_settings")));

        SettingsDeleteExpiredItemsActivity expired = Robolectric.buildActivity(SettingsDeleteExpiredItemsActivity.class).setup().get();
        choose(row(expired, R.id.settings_delete_fragment, "pref_key_delete_expired_items_option"), 1);
        // The option is stored as a string: position 1 becomes "1" and position 0 becomes "0".
        assertEquals("1", PrefManager.getDeleteExpiredItemsOption());
        assertEquals("Received and sent files", summary(row(expired, R.id.settings_delete_fragment, "pref_key_delete_expired_items_option")));
        // Choosing "Received and sent files" also starts the clean-up service.
        assertTrue(startedService("RemoveItemsService") != null);
        choose(row(expired, R.id.settings_delete_fragment, "pref_key_delete_expired_items_option"), 0);
        assertEquals("0", PrefManager.getDeleteExpiredItemsOption());
        assertEquals("Received files only", summary(row(expired, R.id.settings_delete_fragment, "pref_key_delete_expired_items_option")));
    }

    @Test
    public void aboutShowsVersionUpdateStateAndLicences() throws Exception {
        SettingsActivity settings = settings();
        View aboutRow = row(settings, R.id.settings_fragment, "pref_key_about_settings");
        assertEquals("About Share by link", ((TextView) aboutRow.findViewById(android.R.id.title)).getText().toString());
        aboutRow.performClick();
        ActivityController<SettingsAboutActivity> about = Robolectric.buildActivity(SettingsAboutActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        // The installed version is shown as 1.0, the baseline for the store checks below.
        assertEquals("Version 1.0", text(about.get(), R.id.current_vnumber));

        // the version check asks the store (version 2 of the installed 1) and answers through the screen's messenger
        AppStore store = AppStore.start(0);
        // The system property points the version check at the local store's URL, and the store is
        // told that version 2 of this package is out.
        System.setProperty("linksharing.store.url", store.getUrl());
        store.publish(app.getPackageName(), 2);
        // Opening About queued an update service start; checkVersion runs it, because Robolectric
        // records started services without running them.
        checkVersion(about.get());
        assertEquals("A new version is available.", text(about.get(), R.id.version_description_text));
        assertEquals(View.VISIBLE, about.get().findViewById(R.id.about_page_update_button).getVisibility());

        // a screen brought back shows the stored state
        SettingsAboutActivity restored = about.recreate().get();
        // The recreated screen shows the update state that was stored, without checking again.
        assertEquals("A new version is available.", text(restored, R.id.version_description_text));
        assertEquals(View.VISIBLE, restored.findViewById(R.id.about_page_update_button).getVisibility());

        // the store's latest is the installed version: About opened again says so
        store.publish(app.getPackageName(), 1);
        // The store now offers the installed version, and a new About screen starts its own check.
        SettingsAboutActivity again = Robolectric.buildActivity(SettingsAboutActivity.class).setup().get();
        checkVersion(again);
        // The store is stopped and the property cleared only after the check has answered, so
        // nothing else reaches them.
        store.stop();
        System.clearProperty("linksharing.store.url");
        assertEquals("The latest version is installed.", text(again, R.id.version_description_text));
        assertEquals(View.GONE, again.findViewById(R.id.about_page_update_button).getVisibility());
        // An update state of 0 is stored when no newer version exists.
        assertEquals(0, PrefManager.getUpdateState());

        restored.findViewById(R.id.open_src_licence).performClick();
        // The licence screen is opened from the recreated About screen, so its button must still
        // work after recreation.
        SettingsOpenSourceLicenceActivity licences = next(restored, SettingsOpenSourceLicenceActivity.class);
        assertTrue(text(licences, R.id.open_src_text).contains("Apache License, Version 2.0"));
        assertTrue(text(licences, R.id.open_src_text).contains("RxJava 2"));
    }

    /** Runs the version check that the About screen started, until the screen shows its answer. */
    private void checkVersion(SettingsAboutActivity about) throws Exception {
        // Expects the next started service to be the update check that the About screen just
        // started.
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), check.getComponent().getClassName());
        // startCommand takes flags 0 and start id 1, as if the system had delivered the start
        // once.
        Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);
        // The loop stops as soon as the description text is non-empty, or after 50 rounds of 100
        // ms.
        for (int i = 0; i < 50 && text(about, R.id.version_description_text).isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    private String photo() throws Exception {
        File file = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40 by 30 PNG is written so the profile screen has an image it can decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    private SettingsMyProfileActivity profile(String name, String number, String photoUri) {
        // The profile is set on the provider before the activity is built, because the screen
        // reads it at setup.
        ContactsProvider2.setProfile(name, number, photoUri);
        return Robolectric.buildActivity(SettingsMyProfileActivity.class).setup().get();
    }

    @Test
    public void myProfileShowsTheDevicesProfile() throws Exception {
        // The contacts provider is registered under the contacts authority, where the profile
        // screens query it.
        Robolectric.setupContentProvider(ContactsProvider2.class, "com.android.contacts");

        ContactsProvider2.setProfile("Jane Roe", "+15550101", photo());
        SettingsActivity settings = settings();
        View profileRow = row(settings, R.id.settings_fragment, "pref_key_profile_settings");
        // The settings row summarises the profile by its phone number.
        assertEquals("+15550101", summary(profileRow));
        profileRow.performClick();
        SettingsMyProfileActivity jane = next(settings, SettingsMyProfileActivity.class);
        assertEquals("Jane Roe", text(jane, R.id.profile_name));
        assertEquals("+15550101", text(jane, R.id.mobileno));
        // With a photo URI the picture view is visible; the next profile has none and gets the
        // default picture instead.
        assertEquals(View.VISIBLE, jane.findViewById(R.id.profile_pic).getVisibility());

        SettingsMyProfileActivity john = profile("John Doe", "+15550202", null);
        assertEquals("John Doe", text(john, R.id.profile_name));
        assertEquals("+15550202", text(john, R.id.mobileno));
        assertEquals(View.GONE, john.findViewById(R.id.profile_pic).getVisibility());
        assertEquals(View.VISIBLE, john.findViewById(R.id.default_pic).getVisibility());

        SettingsMyProfileActivity numberOnly = profile(null, "+15550303", null);
        // With no name, the name area is hidden but the number is still shown.
        assertEquals(View.GONE, numberOnly.findViewById(R.id.name_edit_layout).getVisibility());
        assertEquals("+15550303", text(numberOnly, R.id.mobileno));

        // A profile with neither name nor number closes the screen; the earlier number-only screen
        // stays open.
        assertTrue(profile(null, null, null).isFinishing());
        assertFalse(numberOnly.isFinishing());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void helpOpensTheSupportPageForThisLocale() {
        // The SIM operator code, together with the fr-rFR qualifiers, feeds the country, language
        // and network fields expected in the support page URL.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("20801");
        SettingsActivity settings = settings();
        row(settings, R.id.settings_fragment, "pref_key_help_settings").performClick();
        SettingsHelpActivity help = next(settings, SettingsHelpActivity.class);

        WebView page = help.findViewById(R.id.webView);
        // The whole URL is compared, so any change in parameter order or value fails the test.
        assertEquals("https://support.vendor.example/csweb/auth/gosupport.do?serviceCd=coreapps&chnlCd=odc"
                + "&_common_country=FR&_common_lang=fr&saccountID=&targetUrl=/ticket/createQuestionTicket.do"
                + "&mcc=208&mnc=01&dvcModelCd=robolectric&odcVersion=115072821&isChn=false",
                shadowOf(page).getLastLoadedUrl());
    }
}
