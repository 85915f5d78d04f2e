/*
 * Feeds intents to ActionTriggerService.onStartCommand, each carrying a request code in
 * "extra_req" and usually an item id in "media_id". The results are checked in the app's content
 * provider under STORE, in posted notifications, in broadcasts and in services started. A
 * LinkServer started on a free port for each test serves the shared files, and its URL reaches the
 * app through the linksharing.server.url property. Jobs that finish later are awaited by polling:
 * waitFor checks a condition and nextShareServiceStart checks started services, both idling the
 * main looper between tries.
 */
package com.samsung.android.app.simplesharing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.app.simplesharing.DeviceHost;
import com.samsung.android.app.simplesharing.OtherPhone;
import com.samsung.android.app.simplesharing.linksharing.working.service.ShareService;
import com.samsung.android.app.simplesharing.share.ShareManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.account.AccountStore;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.standin.LinkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The action trigger service's jobs: download all, share code query, cancel, share notification, upload controls. */
@RunWith(RobolectricTestRunner.class)
public class ActionTriggerJobsTest {
    /**
     * The app's content provider: /{id} is an item, /{id}/content its files and /outbox the insert
     * point for outgoing items.
     */
    private static final Uri STORE = Uri.parse("content://com.samsung.android.coreapps.simpleshare/media");
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private LinkServer server;
    /**
     * Created once per test; the tests call its onStartCommand themselves.
     */
    private ActionTriggerService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 gives a free port; its URL reaches the app through the system property.
        server = LinkServer.start(0);
        System.setProperty("linksharing.server.url", server.getUrl());
        service = Robolectric.buildService(ActionTriggerService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper between checks, at most 500 × 20 ms, about 10 s, and returns the
     * condition's last value.
     */
    private static boolean waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /**
     * Puts a request code and item id into an intent and adds the extras on top when given;
     * startId is always 1.
     */
    private void start(int req, long mediaId, Bundle extras) {
        Intent intent = new Intent(app, ActionTriggerService.class).putExtra("extra_req", req).putExtra("media_id", mediaId);
        service.onStartCommand(extras == null ? intent : intent.putExtras(extras), 0, 1);
    }

    /**
     * Null when no notification is posted under the item id.
     */
    private String title(long mediaId) {
        Notification n = shadowOf(notifications).getNotification((int) mediaId);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Counts the item's file rows that still have no local file; 0 means every file is saved.
     */
    private int notDownloaded(long mediaId) {
        try (Cursor c = app.getContentResolver().query(Uri.parse(STORE + "/" + mediaId + "/content"), null,
                "local_file IS NULL", null, null)) {
            return c.getCount();
        }
    }

    /**
     * Polls started services until one targets ShareService; other services are taken off the
     * queue and skipped. Returns null after about 10 s.
     */
    private Intent nextShareServiceStart() throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(ShareService.class.getName())) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void downloadAllReceiverStartsTheServiceWhichDownloadsTheReceivedFiles() throws Exception {
        File a = new File(app.getCacheDir(), "a.txt");
        File b = new File(app.getCacheDir(), "b.bin");
        Files.write(a.toPath(), "hello".getBytes());
        // 70000 zero bytes make a larger second file beside the 5-byte first one.
        Files.write(b.toPath(), new byte[70000]);
        // The permissions and sign-in state are set before the share is received.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS", "android.permission.RECEIVE_SMS");
        AccountStore.setSignInState("token");
        // A share link for both files from another phone is received, creating the item whose id
        // the rest of the test uses.
        long mediaId = new DeviceHost(app).receive(OtherPhone.shareLink(server.getUrl(), a, b), "+15550102");

        // The broadcast is limited to the app's package; idling the looper delivers it to the
        // receiver, which is expected to start the service with request 1.
        app.sendBroadcast(new Intent(ShareManager.ACTION_DOWNLOAD_ALL).setPackage(app.getPackageName())
                .putExtra("media_id", mediaId));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ActionTriggerService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("extra_req", -1));
        // Robolectric records started services without running them, so the intent is handed to
        // the service here.
        service.onStartCommand(started, 0, 1);

        assertTrue(waitFor(() -> notDownloaded(mediaId) == 0));
        assertTrue(waitFor(() -> "Download complete".equals(title(mediaId))));
        // Sorted by _id, so the first row is a.txt; the path of its local_file URI points at the
        // saved bytes.
        try (Cursor c = app.getContentResolver().query(Uri.parse(STORE + "/" + mediaId + "/content"), null, null, null, "_id")) {
            c.moveToFirst();
            assertEquals("hello", new String(Files.readAllBytes(new File(Uri.parse(
                    c.getString(c.getColumnIndex("local_file"))).getPath()).toPath())));
        }
        try (Cursor c = app.getContentResolver().query(Uri.parse(STORE + "/" + mediaId), null, null, null, null)) {
            c.moveToFirst();
            // Status 200 is expected on the item once the download ends.
            assertEquals(200, c.getInt(c.getColumnIndex("status")));
        }
    }

    @Test
    public void shareCodeQueryStoresTheShareAndBroadcastsTheCode() throws Exception {
        File a = new File(app.getCacheDir(), "a.txt");
        Files.write(a.toPath(), "hello".getBytes());
        String link = OtherPhone.shareLink(server.getUrl(), a);
        // The server's info for the link gives its share code.
        String code = new SsfClient(server.getUrl()).getSharedContentsInfo(link).share_code;
        String action = "com.samsung.android.app.simplesharing.action.ACTION_COMPLETE_SHARE_CODE_QUERY";

        // Request 27 looks the code up; its answer comes as a broadcast, so the last broadcast
        // sent is polled.
        service.onStartCommand(new Intent().putExtra("extra_req", 27).putExtra("extra_share_code", code), 0, 1);
        assertTrue(waitFor(() -> action.equals(last().getAction())));
        assertEquals(code, last().getStringExtra("extra_share_code"));
        assertFalse(last().getBooleanExtra("extra_no_contents", true));
        // The broadcast's item id must have one file row, for the single shared file.
        long mediaId = last().getLongExtra("media_id", -1);
        try (Cursor c = app.getContentResolver().query(Uri.parse(STORE + "/" + mediaId + "/content"), null, null, null, null)) {
            assertEquals(1, c.getCount());
        }

        // An unknown code is expected to give the same broadcast with extra_no_contents true;
        // startId 2 marks this as the second start.
        service.onStartCommand(new Intent().putExtra("extra_req", 27).putExtra("extra_share_code", "000000"), 0, 2);
        assertTrue(waitFor(() -> "000000".equals(last().getStringExtra("extra_share_code"))));
        assertTrue(last().getBooleanExtra("extra_no_contents", false));
    }

    /**
     * Returns an empty Intent when nothing was broadcast, so callers can read its action without a
     * null check.
     */
    private Intent last() {
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.isEmpty() ? new Intent() : sent.get(sent.size() - 1);
    }

    @Test
    public void shareNotificationShowsTheLinkOnlyWithAllExtras() {
        Bundle data = new Bundle();
        data.putLong("media_id", 5);
        data.putStringArrayList("extra_file_list", new ArrayList<>(Arrays.asList("a.txt", "b.png")));
        data.putString("extra_share_code_url", "http://127.0.0.1/s/abc");
        // Copied before expire_time is added, so this bundle lacks it, and request 38 is expected
        // to post nothing for item 6.
        Bundle incomplete = new Bundle(data);
        incomplete.remove("expire_time");
        Bundle partial = new Bundle();
        partial.putBundle("extra_data", incomplete);
        start(38, 6, partial);
        assertNull(title(6));

        // One day ahead: 86,400,000 ms.
        data.putLong("expire_time", System.currentTimeMillis() + 86400000L);
        Bundle extras = new Bundle();
        extras.putBundle("extra_data", data);
        start(38, 5, extras);
        Notification n = shadowOf(notifications).getNotification(5);
        // The title joins the file names with ", " and the text is the share code URL.
        assertEquals("a.txt, b.png", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("http://127.0.0.1/s/abc", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void cancelDropsTheNotificationAndTheItemsPendingMessages() {
        Bundle data = new Bundle();
        data.putLong("expire_time", 1);
        data.putLong("media_id", 5);
        data.putStringArrayList("extra_file_list", new ArrayList<>(Arrays.asList("a.txt")));
        data.putString("extra_share_code_url", "u");
        Bundle extras = new Bundle();
        extras.putBundle("extra_data", data);
        // Request 38 is sent for items 5 and 6 before the cancel requests.
        start(38, 5, extras);
        start(38, 6, extras);
        for (long id : new long[] {5, 6}) {
            Message m = new Message();
            m.getData().putLong("media_id", id);
            // Pending messages are added straight to the service's list, each carrying its item
            // id.
            service.pendingMessages.add(m);
        }

        // Item id -1 matches no message, so both messages stay.
        start(22, -1, null);
        assertEquals(2, service.pendingMessages.size());
        // Request 22 for item 5 drops its notification and its pending message, leaving only item
        // 6's.
        start(22, 5, null);
        assertNull(title(5));
        assertEquals(1, service.pendingMessages.size());
        assertEquals(6, service.pendingMessages.get(0).getData().getLong("media_id"));
        // Request 12 removes item 6's notification but is expected to leave the pending messages
        // alone.
        start(12, 6, null);
        assertNull(title(6));
        assertEquals(1, service.pendingMessages.size());
    }

    @Test
    public void uploadControlsPauseCancelAndResumeThroughTheShareService() throws Exception {
        // An outgoing item with status 100, size 10 and one file row; its id is the last segment
        // of the inserted URI.
        ContentValues item = new ContentValues();
        item.put("status", 100);
        item.put("size", 10);
        long mediaId = Long.parseLong(app.getContentResolver().insert(Uri.parse(STORE + "/outbox"), item).getLastPathSegment());
        ContentValues file = new ContentValues();
        file.put("filename", "a.txt");
        app.getContentResolver().insert(Uri.parse(STORE + "/" + mediaId + "/content"), file);

        Bundle wifi = new Bundle();
        wifi.putInt("extra_media_data1", 1);
        // Request 4 with extra_media_data1 1 is expected to start ShareService with trigger 2004,
        // the same item id and that data value passed on.
        start(4, mediaId, wifi);
        Intent pause = nextShareServiceStart();
        assertEquals(2004, pause.getIntExtra("extra_trigger", -1));
        assertEquals(mediaId, pause.getLongExtra("extra_media_id", -1));
        assertEquals(1, pause.getIntExtra("extra_media_data1", -1));

        // Request 28 is expected to send trigger 2008 and show the uploading notification.
        start(28, mediaId, null);
        Intent resume = nextShareServiceStart();
        assertEquals(2008, resume.getIntExtra("extra_trigger", -1));
        assertEquals(mediaId, resume.getLongExtra("extra_media_id", -1));
        assertEquals("Uploading files", title(mediaId));

        // Request 6 is expected to send trigger 2006 and remove the notification; the service's
        // query handler is still set afterwards.
        start(6, mediaId, null);
        Intent cancel = nextShareServiceStart();
        assertEquals(2006, cancel.getIntExtra("extra_trigger", -1));
        assertNull(title(mediaId));
        assertNotNull(service.queryHandler);
    }
}
