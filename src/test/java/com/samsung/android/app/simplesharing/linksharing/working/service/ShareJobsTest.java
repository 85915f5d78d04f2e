/*
 * Runs Robolectric tests on the upload path. A share intent opens the panel, the app sends the
 * files up to a LinkServer started for each test, and the resulting link is stored, notified,
 * listed, texted or sent to a PC. Each test uses share() to start an upload, then polls item() and
 * status() for the newest media row and notification() for the notification keyed by that row's
 * _id, through device.runUntil. Failure cases stop the server, set a daily quota, or remove files,
 * and then check the row's status and error columns and the notification text. setUp names the
 * server to the app through a system property before any panel is built.
 */
package com.samsung.android.app.simplesharing.linksharing.working.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;

import com.android.mms.transaction.MessageBackgroundSender;
import com.android.providers.contacts.ContactsProvider2;
import com.android.providers.media.MediaProvider;
import com.samsung.android.app.simplesharing.DeviceHost;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.device.PcItem;
import com.samsung.android.app.simplesharing.linksharing.working.download.DownloadStarter;
import com.samsung.android.app.simplesharing.linksharing.ui.broker.BrokerActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.history.MediaHistoryActivity;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.account.AccountStore;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.auth.AuthRequester;
import com.samsung.android.sdk.enhancedfeatures.standin.AccountServer;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.standin.LinkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The upload jobs: a share from the panel goes up to the server stand-in and gets its link. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * The application object whose resolver, files directory and system services all helpers use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp and stopped in tearDown; one test stops it early on purpose.
     */
    private LinkServer server;
    private DeviceHost device;

    @Before
    public void setUp() throws Exception {
        // Asked for port 0; getUrl() gives the address used below and in the link checks.
        server = LinkServer.start(0);
        // Set before any panel or service is built in the test.
        System.setProperty("linksharing.server.url", server.getUrl());
        // Granted up front, so that storage, contact and SMS access do not wait on a permission
        // prompt.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS", "android.permission.RECEIVE_SMS");
        AccountStore.setSignInState("token");
        device = new DeviceHost(app);
    }

    @After
    public void tearDown() {
        // The unreachable-server test has already stopped it; this stops it again.
        server.stop();
    }

    /**
     * Writes UTF-8 text into the files directory and returns a file Uri for the share intent.
     */
    private Uri file(String name, String text) throws Exception {
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return Uri.fromFile(f);
    }

    /** Shares the files from the panel; returns the panel. */
    private BrokerActivity share(Uri... files) {
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(files)));
        return Robolectric.buildActivity(BrokerActivity.class, send).setup().get();
    }

    /**
     * Sorting by _id descending makes the first row the newest item; the method returns null when
     * the table is empty.
     */
    private ContentValues item() {
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.samsung.android.app.simplesharing/media"),
                null, null, null, "_id DESC")) {
            if (!c.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            android.database.DatabaseUtils.cursorRowToContentValues(c, values);
            return values;
        }
    }

    /**
     * Returns false while no row exists, so a runUntil on a status keeps polling until the row
     * appears.
     */
    private boolean status(int status) {
        ContentValues item = item();
        return item != null && item.getAsInteger("status") == status;
    }

    /**
     * Reads the notification whose id is the newest row's _id, so a row must exist before this is
     * called.
     */
    private Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(item().getAsInteger("_id"));
    }

    @Test
    public void twoFilesGoUpAndTheLinkIsStoredShownAndListed() throws Exception {
        BrokerActivity panel = share(file("a.txt", "alpha"), file("b.txt", "beta"));

        // Waits for three things together: status 200, a posted notification, and that
        // notification's title "Link created".
        assertTrue(device.runUntil(() -> status(200) && notification() != null
                && "Link created".equals(notification().extras.getString(Notification.EXTRA_TITLE))));
        String link = item().getAsString("share_code_url");
        // The link is the server URL plus /s/ plus the first link id that the server issued.
        assertEquals(server.getUrl() + "/s/" + server.linkIds().get(0), link);
        SsfClient client = new SsfClient(server.getUrl());
        // Files can be downloaded at /files/0 and /files/1, in the order they were shared.
        assertArrayEquals("alpha".getBytes("UTF-8"), client.download(link + "/files/0"));
        assertArrayEquals("beta".getBytes("UTF-8"), client.download(link + "/files/1"));
        assertEquals(link, notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(link, ((android.widget.TextView) panel.findViewById(R.id.link)).getText().toString());

        MediaHistoryActivity history = Robolectric.buildActivity(MediaHistoryActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.media_list);
        // The history list loads asynchronously, so the test polls until it has its single row.
        assertTrue(device.runUntil(() -> rows.getAdapter().getItemCount() == 1));
    }

    @Test
    public void aContactWithANumberGetsTheLinkBySms() throws Exception {
        ContactsProvider2.addContact("Alice", "+15550101");
        BrokerActivity panel = share(file("a.txt", "alpha"));
        device.runUntil(() -> status(200));

        RecyclerView targets = panel.findViewById(R.id.app_list);
        // The first target in the panel's list opens the contact picker for a result.
        targets.getChildAt(0).performClick();
        Intent picker = shadowOf(panel).getNextStartedActivityForResult().intent;
        // The picker's answer is one lookup;number;2;phoneId entry for the added contact.
        Intent picked = new Intent().putStringArrayListExtra("result",
                new ArrayList<>(Arrays.asList("lookup;+15550101;2;" + ContactsProvider2.phoneId("+15550101"))));
        shadowOf(panel).receiveResult(picker, Activity.RESULT_OK, picked);
        assertTrue(device.runUntil(() -> !MessageBackgroundSender.sent().isEmpty()));

        MessageBackgroundSender.Sent sms = MessageBackgroundSender.sent().get(0);
        // Exactly one SMS goes to the contact; its body starts with the fixed text and the stored
        // link, and to_list records the number.
        assertEquals(1, MessageBackgroundSender.sent().size());
        assertEquals("+15550101", sms.recipient);
        assertTrue(sms.body, sms.body.startsWith("I shared a file with you: " + item().getAsString("share_code_url")));
        assertEquals("+15550101", item().getAsString("to_list"));
    }

    @Test
    public void anUnreachableServerLeavesTheItemFailedWithoutALink() throws Exception {
        // The server is stopped before sharing, so the upload cannot connect.
        server.stop();
        share(file("a.txt", "alpha"));

        // The row ends at status 402 with error -2 and no share_code_url.
        assertTrue(device.runUntil(() -> status(402)));
        assertEquals(-2, (int) item().getAsInteger("error"));
        assertNull(item().getAsString("share_code_url"));
        device.runUntil(() -> notification() != null
                && "Couldn't share files".equals(notification().extras.getString(Notification.EXTRA_TITLE)));
        assertEquals("Couldn't share files", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void anUploadOverTheServersDailyQuotaFailsWithTheServersError() throws Exception {
        // With a daily quota of 8 set, the first share reaches status 200 and the second ends at
        // status 402 with error -1.
        server.setDailyQuota(8);
        share(file("a.txt", "alpha"));
        device.runUntil(() -> status(200));
        share(file("b.txt", "gamma"));

        assertTrue(device.runUntil(() -> status(402)));
        assertEquals(-1, (int) item().getAsInteger("error"));
        // Only the first share's link exists on the server.
        assertEquals(1, server.linkIds().size());
        device.runUntil(() -> notification() != null && "Server error. Try again later.".equals(notification().extras.getString(Notification.EXTRA_TEXT)));
        assertEquals("Server error. Try again later.", notification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aRestartShowsPausedForTheInterruptedUploadAndNothingForSentItems() throws Exception {
        Uri outbox = Uri.parse("content://com.samsung.android.app.simplesharing/media/outbox");
        // Inserts three outbox rows; the last one has status 101 and gets the highest _id.
        for (int status : new int[]{200, 200, 101}) {
            ContentValues values = new ContentValues();
            values.put("status", status);
            app.getContentResolver().insert(outbox, values);
        }
        // item() sorts by _id descending, so this is the status-101 row inserted last.
        long paused = item().getAsLong("_id");
        // With no active network, the started service leaves this row without resuming it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null); // nothing resumes
        app.startService(new Intent(app, ShareService.class).putExtra("extra_trigger", 8000));

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(device.runUntil(() -> shadowOf(notifications).getNotification((int) paused) != null));
        // Only one notification is posted, for the status-101 row; the two status-200 rows get
        // none.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Paused", notification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aFileGoneBeforeTheUploadIsLeftOutAndTheRestIsShared() throws Exception {
        Uri gone = file("gone.txt", "lost");
        share(file("a.txt", "alpha"), gone);
        // The file is deleted only after the row exists, so the upload starts with two files and
        // finds one gone.
        device.runUntil(() -> item() != null);
        new File(gone.getPath()).delete();

        assertTrue(device.runUntil(() -> status(200)));
        // The row counts one content, and the server's listing for the link holds a single entry.
        assertEquals(1, (int) item().getAsInteger("content_cnt"));
        SsfClient client = new SsfClient(server.getUrl());
        assertEquals(1, client.getSharedContentsInfo(server.linkIds().get(0)).contents.size());
    }

    @Test
    public void twoFilesPickedFromTheMediaStoreGoUp() throws Exception {
        File media = new File(app.getFilesDir(), "media");
        media.mkdirs();
        Files.write(new File(media, "beach.png").toPath(), "sand".getBytes("UTF-8"));
        Files.write(new File(media, "forest.png").toPath(), "trees".getBytes("UTF-8"));
        // MediaProvider serves the files in this folder, and setupContentProvider registers it
        // under the media authority.
        MediaProvider.serve(media);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Ids 1 and 2 are expected to resolve to beach.png and forest.png, in that order, as the
        // downloads below check.
        share(Uri.parse("content://media/external/file/1"), Uri.parse("content://media/external/file/2"));

        assertTrue(device.runUntil(() -> status(200)));
        String link = item().getAsString("share_code_url");
        SsfClient client = new SsfClient(server.getUrl());
        assertArrayEquals("sand".getBytes("UTF-8"), client.download(link + "/files/0"));
        assertArrayEquals("trees".getBytes("UTF-8"), client.download(link + "/files/1"));
    }

    @Test
    public void aMissingFileBesideAGoodOneIsToldAndTheGoodOneIsShared() throws Exception {
        // The missing file is never created, so the share holds one good file and one that cannot
        // be read.
        share(file("a.txt", "alpha"), Uri.fromFile(new File(app.getFilesDir(), "missing.jpg")));

        assertTrue(device.runUntil(() -> status(200)));
        assertEquals(1, (int) item().getAsInteger("content_cnt"));
        // The user is told with a toast, and the good file is still uploaded on its own.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Some files can't be shared"));
    }

    @Test
    public void theAccountsPcsAreAskedForAndTheLinkGoesToTheChosenOne() throws Exception {
        String imsi = "310260000000022";
        // The subscriber id set here is the same one passed to the auth requests below.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
        AccountStore.setSignInState("token");
        Handler main = new Handler(Looper.getMainLooper());
        new AuthRequester().requestAuthCode(imsi, "dev", "1", "2025550122", "app", "ACS", 41, main);
        new AuthRequester().requestMtAuth(imsi, "dev", "ACS", AccountServer.spokenCode("+12025550122"), null, 80, main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The link server is told the sender's number, the same one used in the auth requests.
        server.setSender("+12025550122");
        List<Bundle> answers = new ArrayList<>();
        // Records each answer's data bundle on the main thread, so runUntil can count the answers.
        Handler pcs = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.getData());
            }
        };
        DownloadStarter.requestPcList(app, pcs);
        assertTrue(device.runUntil(() -> answers.size() == 1));
        // Before any PC is verified, the first answer carries -42 in extra_sent_results.
        assertEquals(-42, answers.get(0).getInt("extra_sent_results"));

        // Verifies an auth code issued for the PC named NP900; the idle afterwards lets its
        // callback run.
        AlarmScheduler.verifyAuthCode(AccountServer.requestPcAuth(imsi, "NP900"), ok -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DownloadStarter.requestPcList(app, pcs);
        assertTrue(device.runUntil(() -> answers.size() == 2));
        // After verification, the second answer lists that PC first.
        ArrayList<PcItem> list = answers.get(1).getParcelableArrayList("extra_pc_list");
        assertEquals("NP900", list.get(0).getName());

        share(file("a.txt", "alpha"));
        device.runUntil(() -> status(200));
        // Sends the shared item's id and the chosen PC's id to shareToPc.
        DownloadStarter.shareToPc(app, item().getAsLong("_id"), 1, null, new ArrayList<>(Arrays.asList(list.get(0).getId())), false);
        String listing = server.getUrl() + "/share/contents/" + server.linkIds().get(0);
        // Polls the server's JSON listing until the to_pcs field holds the chosen PC.
        assertTrue(device.runUntil(() -> new String(download(listing), StandardCharsets.UTF_8).contains("\"to_pcs\":[\"NP900\"]")));
    }

    /**
     * Rethrows IOException as an AssertionError so that the call fits inside a runUntil lambda,
     * which cannot throw checked exceptions.
     */
    private byte[] download(String url) {
        try {
            return new SsfClient(server.getUrl()).download(url);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
