/*
 * Exercises the share panel against a link server. A share intent builds the panel, the panel
 * records the shared item in the app's media table and uploads it, and the tests read that table
 * back to check counts, sizes, recipients and status. Before each test the server is started and
 * its URL is put in a system property. The runtime permissions are granted, a signed-in account is
 * recorded, and one other app that takes plain text is registered. The server is stopped after
 * each test. Asynchronous work is awaited with the device host's runUntil, which polls a condition
 * and returns whether it came true.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider2;
import com.samsung.android.app.simplesharing.DeviceHost;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.ContactsPickerActivity;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.account.AccountStore;
import com.samsung.android.sdk.ssf.standin.LinkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The share panel's jobs: a share intent opens it, contacts are picked, a link is resent. */
@RunWith(RobolectricTestRunner.class)
public class SharePanelJobsTest {
    /**
     * Base of the app's content URI; the media table is read at STORE + media.
     */
    private static final String STORE = "content://com.samsung.android.app.simplesharing/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in setUp and stopped in tearDown for every test.
     */
    private LinkServer server;
    private DeviceHost device;

    @Before
    public void setUp() throws Exception {
        server = LinkServer.start(0);
        // Set before any panel is built, so uploads and links point at this server's URL.
        System.setProperty("linksharing.server.url", server.getUrl());
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS", "android.permission.RECEIVE_SMS");
        AccountStore.setSignInState("token");
        device = new DeviceHost(app);
        // another app that takes a shared text
        ResolveInfo messages = new ResolveInfo();
        // A compose activity resolving ACTION_SEND of text/plain, with its label, so it shows as a
        // share target. Its package is also installed and enabled.
        messages.activityInfo = new ActivityInfo();
        messages.activityInfo.packageName = "com.example.messages";
        messages.activityInfo.name = "com.example.messages.Compose";
        messages.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        messages.activityInfo.applicationInfo.packageName = "com.example.messages";
        messages.nonLocalizedLabel = "Messages";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messages);
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.example.messages"));
    }

    /**
     * Minimal installed-package record: the name, plus an enabled application info under the same
     * package name.
     */
    private static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = true;
        return info;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes a file of the given size, all zero bytes, in the app's files dir and returns its file
     * URI. The sizes drive the size checks; for example 10 + 20 + 30 = 60.
     */
    private Uri file(String name, int size) throws Exception {
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), new byte[size]);
        return Uri.fromFile(f);
    }

    /**
     * Returns the first media row as values, or empty values when the table has no row yet. This
     * lets callers test for _id before anything is written.
     */
    private ContentValues item() {
        try (Cursor c = app.getContentResolver().query(Uri.parse(STORE + "media"), null, null, null, null)) {
            ContentValues values = new ContentValues();
            if (c.moveToFirst()) {
                DatabaseUtils.cursorRowToContentValues(c, values);
            }
            return values;
        }
    }

    /**
     * Builds the panel, then waits until a media row exists or the panel is finishing. The second
     * case covers a refused share that never writes a row.
     */
    private BrokerActivity panel(Intent share) throws Exception {
        BrokerActivity panel = Robolectric.buildActivity(BrokerActivity.class, share).setup().get();
        device.runUntil(() -> item().containsKey("_id") || panel.isFinishing());
        return panel;
    }

    /**
     * Collects the text of the view with the given id inside each direct child, in child order.
     * Every child must hold a TextView with that id.
     */
    private static List<String> texts(ViewGroup group, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void oneImageOpensThePanelWithItsFileAndTargets() throws Exception {
        BrokerActivity panel = panel(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, file("photo.jpg", 2048)));

        assertEquals(app.getString(R.string.app_name), ((TextView) panel.findViewById(R.id.title)).getText().toString());
        assertEquals("Share the link with", ((TextView) panel.findViewById(R.id.share_list_content_text)).getText().toString());
        // The app itself is listed first among the targets, ahead of the app registered in setUp.
        assertEquals(Arrays.asList(app.getString(R.string.app_name), "Messages"), texts(panel.findViewById(R.id.app_list), R.id.share_target_label));
        ContentValues item = item();
        assertEquals(1, (int) item.getAsInteger("total_content_cnt"));
        assertEquals(2048, (long) item.getAsLong("size"));
        // The link text appears only after the upload answers, and it must begin with the server's
        // URL.
        assertTrue(device.runUntil(() -> ((TextView) panel.findViewById(R.id.link)).getText().toString().startsWith(server.getUrl())));
    }

    @Test
    public void threeFilesAreSharedAndAShareWithoutFilesIsRefused() throws Exception {
        ArrayList<Uri> files = new ArrayList<>(Arrays.asList(file("a.pdf", 10), file("b.mp3", 20), file("c.png", 30)));
        panel(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
        assertEquals(3, (int) item().getAsInteger("total_content_cnt"));
        // Total size is the sum of the three files: 10 + 20 + 30 = 60 bytes.
        assertEquals(60, (long) item().getAsLong("size"));
        assertTrue(device.runUntil(() -> item().getAsInteger("status") == 200)); // uploaded before the server stops

        // A send with only a subject and no stream has nothing to share. The panel finishes with a
        // toast and writes no row, which panel() allows through its isFinishing check.
        BrokerActivity refused = panel(new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_SUBJECT, "x"));
        assertTrue(refused.isFinishing());
        assertEquals("Can't share this content.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkSendRequestForAFileSharesItOnce() throws Exception {
        // A link-send request carries the file as the intent's data, not as a stream extra.
        panel(new Intent("com.samsung.android.app.simplesharing.action.REQUEST_LINK_SEND").setData(file("a.txt", 5))
                .putExtra("caller", "x"));
        assertTrue(device.runUntil(() -> item().getAsInteger("status") == 200));
        // Exactly one media row, so the request is stored only once.
        try (Cursor c = app.getContentResolver().query(Uri.parse(STORE + "media"), null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        assertEquals(1, (int) item().getAsInteger("total_content_cnt"));
    }

    /**
     * Runs in a smallest-width 600dp configuration.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheShareAndResendScreensOpenAndFollowAWindowChange() throws Exception {
        BrokerActivity panel = panel(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, file("photo.jpg", 2048)));
        assertFalse(panel.isFinishing());
        assertTrue(device.runUntil(() -> item().getAsInteger("status") == 200));
        ContentValues sent = item();
        // The resend intent is built from the sent row: its id, share URL and expiry, with a
        // content count of 1.
        Intent resend = new Intent(app, ResendBrokerActivity.class).putExtra("extra_media_id", (long) sent.getAsLong("_id"))
                .putExtra("extra_share_code_url", sent.getAsString("share_code_url"))
                .putExtra("expire_time", (long) sent.getAsLong("expire_date")).putExtra("extra_content_count", 1);
        ResendBrokerActivity again = Robolectric.buildActivity(ResendBrokerActivity.class, resend).setup().get();
        // The current configuration is delivered to the application as a change, and the resend
        // screen must stay open across it.
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertFalse(again.isFinishing());
    }

    @Test
    public void twoPickedContactsComeBackToThePanelAsRecipients() throws Exception {
        // Three contacts, so the picker's list settles at a count of 3 before any search.
        ContactsProvider2.addContact("Alice", "+15550101");
        ContactsProvider2.addContact("Bob", "+15550102");
        ContactsProvider2.addContact("Carol", "+15550103");
        BrokerActivity panel = panel(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, file("note.txt", 5)));
        ((RecyclerView) panel.findViewById(R.id.app_list)).getChildAt(0).performClick();
        // Tapping the first target, the app itself, starts the contact picker for a result.
        Intent open = shadowOf(panel).getNextStartedActivityForResult().intent;
        ContactsPickerActivity picker = Robolectric.buildActivity(ContactsPickerActivity.class, open).setup().get();
        ListView contacts = picker.findViewById(R.id.contact_list);
        device.runUntil(() -> contacts.getCount() == 3);

        ((SearchView) picker.findViewById(R.id.contact_search)).setQuery("bo", false);
        // Query bo narrows the list to a single entry; clearing the query brings back all three.
        assertTrue(device.runUntil(() -> contacts.getCount() == 1));
        ((SearchView) picker.findViewById(R.id.contact_search)).setQuery("", false);
        device.runUntil(() -> contacts.getCount() == 3);
        // Clicking positions 0 to 2 selects each contact, and each selection becomes a chip in
        // list order.
        for (int i = 0; i < 3; i++) {
            contacts.performItemClick(null, i, i);
        }
        ViewGroup chips = picker.findViewById(R.id.chipview);
        assertEquals(Arrays.asList("Alice", "Bob", "Carol"), texts(chips, R.id.chip_name));
        // Removing the third chip drops that contact from the selection, leaving 2 of a limit of
        // 100.
        chips.getChildAt(2).findViewById(R.id.chip_remove).performClick();
        assertEquals(Arrays.asList("Alice", "Bob"), texts(chips, R.id.chip_name));
        assertEquals("2/100 selected", ((TextView) picker.findViewById(R.id.selected_count_text)).getText().toString());

        // Done sets the picker's result, which is then handed back to the panel by hand.
        shadowOf(picker).clickMenuItem(R.id.menuDone);
        shadowOf(panel).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The panel stores the chosen numbers in to_list, joined by semicolons in pick order.
        assertTrue(device.runUntil(() -> "+15550101;+15550102".equals(item().getAsString("to_list"))));
        assertTrue(device.runUntil(() -> item().getAsInteger("status") == 200)); // uploaded before the server stops
    }

    @Test
    public void resendPicksNewRecipientsForASentItem() throws Exception {
        ContactsProvider2.addContact("Dave", "+15550104");
        panel(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, file("note.txt", 5)));
        // The item must be uploaded before a resend can be built from its row.
        device.runUntil(() -> item().getAsInteger("status") == 200);
        ContentValues sent = item();
        Intent resend = new Intent(app, ResendBrokerActivity.class).putExtra("extra_media_id", (long) sent.getAsLong("_id"))
                .putExtra("extra_share_code_url", sent.getAsString("share_code_url"))
                .putExtra("expire_time", (long) sent.getAsLong("expire_date")).putExtra("extra_content_count", 1);
        ResendBrokerActivity panel = Robolectric.buildActivity(ResendBrokerActivity.class, resend).setup().get();
        ((RecyclerView) panel.findViewById(R.id.app_list)).getChildAt(0).performClick();
        Intent open = shadowOf(panel).getNextStartedActivityForResult().intent;
        // A picker result built directly: one semicolon-separated entry that ends with the phone
        // row id from the contacts provider.
        Intent picked = new Intent().putStringArrayListExtra("result",
                new ArrayList<>(Arrays.asList("lookup;+15550104;2;" + ContactsProvider2.phoneId("+15550104"))));
        shadowOf(panel).receiveResult(open, Activity.RESULT_OK, picked);

        // The resend is passed on as a started service whose intent carries trigger 2014 and the
        // resend flag.
        Intent request = shadowOf(app).peekNextStartedService();
        assertEquals(2014, request.getIntExtra("extra_trigger", 0));
        assertTrue(request.getBooleanExtra("extra_is_resend", false));
        assertTrue(device.runUntil(() -> "+15550104".equals(item().getAsString("to_list"))));
        // The resend screen closes once it has passed the recipients on, and to_list then holds
        // only the new number.
        assertTrue(panel.isFinishing());
    }
}
