/*
 * Drives the app's broadcast receivers and background services under Robolectric against its own
 * content store. insert and count write and read media rows, and startedService polls the main
 * looper for the next started service. Each test seeds rows, sends a broadcast or starts a
 * service, then checks alarms, scheduled jobs, notifications, preferences or rows. setUp grants
 * the permissions and a sign-in token, and empties JobIntentService's static enqueuer map before
 * every test. Tests that need a server start a LinkServer and publish its URL in a system
 * property.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.service.chooser.ChooserTarget;
import android.telephony.TelephonyManager;

import com.android.providers.contacts.ContactsProvider2;
import com.samsung.android.app.simplesharing.DeviceHost;
import com.samsung.android.app.simplesharing.OtherPhone;
import com.samsung.android.app.simplesharing.linksharing.common.image.cache.ImageCache;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.ui.history.MediaHistoryActivity;
import com.samsung.android.app.simplesharing.linksharing.working.service.RemoveItemsService;
import com.samsung.android.app.simplesharing.linksharing.working.service.ShareChooserTargetService;
import com.samsung.android.app.simplesharing.linksharing.working.service.ShareForegroundService;
import com.samsung.android.app.simplesharing.linksharing.working.service.ShareService;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.account.AccountStore;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.standin.LinkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** The background jobs: boot, locale, app update, network, expiry, direct share, share code search, push. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private static final String STORE = "content://com.samsung.android.app.simplesharing/";
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_CONTACTS", "android.permission.RECEIVE_SMS"};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance; expiry dates are set one minute before or one hour after it,
     * and the boot test compares an alarm time with now + 3_600_000 exactly.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws ReflectiveOperationException {
        shadowOf(app).grantPermissions(PERMISSIONS);
        AccountStore.setSignInState("token");
        // JobIntentService keeps each service's enqueuer (and so an earlier application's job
        // scheduler) in a static map: a new process starts without it
        java.lang.reflect.Field enqueuers = android.support.v4.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
    }

    /**
     * Arguments are column/value pairs, all stored as strings, such as "expire_date",
     * String.valueOf(now - 60_000); an odd count throws ArrayIndexOutOfBoundsException on the last
     * name.
     */
    private long insert(String path, String... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put(columns[i], columns[i + 1]);
        }
        Uri row = app.getContentResolver().insert(Uri.parse(STORE + path), values);
        // The new row id is parsed from the last segment of the returned URI, as used for
        // media/<id>/content paths.
        return Long.parseLong(row.getLastPathSegment());
    }

    private int count(String selection) {
        // Counts media rows matching the selection; a null selection counts every row, as in the
        // three-row check.
        try (Cursor c = app.getContentResolver().query(Uri.parse(STORE + "media"), null, selection, null, null)) {
            return c.getCount();
        }
    }

    /** The next service the app started (a background task may take a moment); null when none. */
    private Intent startedService() throws InterruptedException {
        // Up to 50 rounds of 20 ms, about one second, before giving up; a null result is what the
        // negative checks assert.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void bootSchedulesRemovalOfExpiredItemsAlarmsForLaterOnesAndTheNextMessage() {
        // One item expired a minute ago, the next expires in an hour, so boot has work of both
        // kinds.
        insert("media/inbox", "expire_date", String.valueOf(now - 60_000));
        insert("media/inbox", "expire_date", String.valueOf(now + 3_600_000));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        boolean removal = false;
        boolean expiry = false;
        // Every alarm must target RemoveItemsService; one ELAPSED_REALTIME alarm is expected and
        // one RTC alarm at exactly the later item's expiry.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(RemoveItemsService.class.getName(), target.getComponent().getClassName());
            removal |= alarm.getType() == AlarmManager.ELAPSED_REALTIME;
            expiry |= alarm.getType() == AlarmManager.RTC && alarm.getTriggerAtMs() == now + 3_600_000;
        }
        assertTrue(removal && expiry);
        boolean message = false;
        // Also requires a pending job with id 701003 whose service class is MessageService.
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            message |= job.getId() == 701003
                    && job.getService().getClassName().equals("com.samsung.android.app.simplesharing.message.MessageService");
        }
        assertTrue(message);
    }

    @Test
    public void bootWithNothingExpiredUpdatesTheNewItemsNotification() {
        insert("media/inbox", "expire_date", String.valueOf(now + 3_600_000), "badge_status", "1");

        // The receiver is called directly; the only item has not expired and carries badge_status
        // 1.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Notification 5001011 is the one whose text reads "1 new items" in the locale test.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5001011));
        // Every alarm is RTC, so with nothing expired no ELAPSED_REALTIME alarm is set.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC, alarm.getType());
        }
    }

    @Test
    public void localeChangeClearsOldNotificationsAndRebuildsCurrentOnes() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // An outbox item with status 101; its notification is keyed by its row id cast to int.
        long upload = insert("media/outbox", "status", "101");
        insert("media/inbox", "expire_date", String.valueOf(now + 3_600_000), "badge_status", "1");
        // A notification the app did not build, under id 4242, which the locale change must
        // remove.
        manager.notify(4242, new android.app.Notification());

        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(manager).getNotification(4242));
        // The upload notification comes back under the row id with "Uploading files" as its text.
        assertEquals("Uploading files", shadowOf(manager).getNotification((int) upload)
                .extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals("1 new items", shadowOf(manager).getNotification(5001011)
                .extras.getString(android.app.Notification.EXTRA_TEXT));
    }

    @Test
    public void storeUpdateMarksTheAppUpdatableAndPackageReplacedResetsIt() {
        // Both version extras are passed as strings.
        app.sendBroadcast(new Intent("com.sec.android.app.samsungapps.UPDATE_EXISTS").setPackage(app.getPackageName())
                .putExtra("version", "2.0").putExtra("versionCode", "200"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefManager.isPrefAppUpdatable());
        MediaHistoryActivity history = Robolectric.buildActivity(MediaHistoryActivity.class).setup().get();
        // While the app is updatable, the settings menu title ends with " N".
        assertTrue(shadowOf(history).getOptionsMenu().findItem(com.samsung.android.app.simplesharing.R.id.menu_settings)
                .getTitle().toString().endsWith(" N"));

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrefManager.isPrefAppUpdatable());
        // After the package is replaced the flag is cleared and no notification remains.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void networkBackRestartsTransfersLossPausesThemAndTheSameTypeDoesNothing() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // No network before the service is created, so the first change below reads as the network
        // coming back.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The service is only created, not started, before any connectivity broadcast is sent.
        Robolectric.buildService(ShareForegroundService.class).create();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(change);
        Intent restart = startedService();
        // The return of Wi-Fi starts a service with trigger 8000.
        assertEquals(8000, restart.getIntExtra("extra_trigger", -1));
        app.sendBroadcast(change);
        // The same Wi-Fi state sent again starts nothing within startedService's wait.
        assertNull(startedService());

        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        // Losing the network starts a service with trigger 3000.
        assertEquals(3000, startedService().getIntExtra("extra_trigger", -1));
    }

    @Test
    public void removalDeletesExpiredItemsAndTheirCachedThumbnailsAndKeepsTheOthers() throws Exception {
        // Delete mode is on, so expired items are removed rather than kept.
        PrefManager.putBoolean("pref_key_delete_expired_items", true);
        long expired = insert("media/inbox", "expire_date", String.valueOf(now - 60_000));
        // Each item has one content row whose thumbnail URI is also the key of a cached image
        // below.
        insert("media/" + expired + "/content", "filename", "a.jpg", "thumbnail_uri", "http://127.0.0.1/t/a");
        long kept = insert("media/inbox", "expire_date", String.valueOf(now + 3_600_000));
        insert("media/" + kept + "/content", "filename", "b.jpg", "thumbnail_uri", "http://127.0.0.1/t/b");
        ImageCache.put("http://127.0.0.1/t/a", new byte[]{1});
        ImageCache.put("http://127.0.0.1/t/b", new byte[]{2});

        app.startService(new Intent(app, RemoveItemsService.class));
        // Removal runs in the background, so the test waits until the expired row is gone.
        assertTrue(new DeviceHost(app).runUntil(() -> count("_id = " + expired) == 0));

        assertEquals(1, count("_id = " + kept));
        // Only the expired item's thumbnail leaves the cache; the other item's stays.
        assertFalse(ImageCache.contains("http://127.0.0.1/t/a"));
        assertTrue(ImageCache.contains("http://127.0.0.1/t/b"));
    }

    @Test
    public void deleteExpiredFilesSettingChoosesWhatExpiryDoes() throws Exception {
        // Three items: a received one that has expired, a sent one with status 200 that has
        // expired, and one still valid.
        long received = insert("media/inbox", "expire_date", String.valueOf(now - 60_000));
        long sent = insert("media/outbox", "expire_date", String.valueOf(now - 60_000), "status", "200");
        long valid = insert("media/inbox", "expire_date", String.valueOf(now + 3_600_000));
        DeviceHost host = new DeviceHost(app);

        PrefManager.putBoolean("pref_key_delete_expired_items", false);
        app.startService(new Intent(app, RemoveItemsService.class));
        // With delete mode off the expired received item stays but gets status 500, and all three
        // rows remain.
        assertTrue(host.runUntil(() -> count("_id = " + received + " AND status = 500") == 1));
        assertEquals(3, count(null));

        PrefManager.putBoolean("pref_key_delete_expired_items", true);
        app.startService(new Intent(app, RemoveItemsService.class));
        // With delete mode on the expired received item is deleted while the expired sent one is
        // kept.
        assertTrue(host.runUntil(() -> count("_id = " + received) == 0));
        assertEquals(1, count("_id = " + sent));

        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_delete_expired_items_option", "1").apply();
        app.startService(new Intent(app, RemoveItemsService.class));
        assertTrue(host.runUntil(() -> count("_id = " + sent) == 0));
        assertEquals(1, count("_id = " + valid));
    }

    @Test
    public void directShareOffersTheRecentRecipientsAndNoneWithoutThem() throws Exception {
        ComponentName broker = new ComponentName(app, "com.samsung.android.app.simplesharing.linksharing.ui.broker.BrokerActivity");
        ShareChooserTargetService none = Robolectric.buildService(ShareChooserTargetService.class).create().get();
        // Without recent recipients no chooser target is offered.
        assertTrue(none.onGetChooserTargets(broker, null).isEmpty());

        DeviceHost device = new DeviceHost(app);
        ContactsProvider2.addContact("Alice", "+15550101");
        // A recent group of two numbers: the first matches the contact added above, the second
        // matches none.
        insert("recent_share_contacts", "media_id", "7", "phone_numbers", "+15550101;+15550102", "group_count", "2");
        ShareChooserTargetService service = Robolectric.buildService(ShareChooserTargetService.class).create().get();
        List<ChooserTarget> targets = service.onGetChooserTargets(broker, null);

        assertEquals(1, targets.size());
        // The title joins the members with ", ", using the contact's name where one exists and the
        // bare number otherwise.
        assertEquals("Alice, +15550102", targets.get(0).getTitle().toString());
        assertNotNull(targets.get(0).getIcon());
        assertEquals(broker, targets.get(0).getComponentName());
        // group_image is written from another thread, so the row is polled until it appears.
        assertTrue(device.runUntil(() -> {
            try (Cursor c = app.getContentResolver().query(Uri.parse(STORE + "recent_share_contacts"), null,
                    "group_image IS NOT NULL", null, null)) {
                return c.getCount() == 1; // the group's picture stored from the image task's thread
            }
        }));
    }

    @Test
    public void shareCodeSearchStoresTheServersItemAndAnswersItsRow() throws Exception {
        LinkServer server = LinkServer.start(0);
        System.setProperty("linksharing.server.url", server.getUrl());
        // The sender number set here is the address the stored item must point to later.
        server.setSender("+15550199");
        // A POST to /links with a count of 1 creates one link on the server.
        HttpURLConnection post = (HttpURLConnection) new URL(server.getUrl() + "/links").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"totalContentsCount\":1}".getBytes("UTF-8"));
        }
        // Opening the input stream completes the request; closing it discards the response body.
        post.getInputStream().close();
        // The share code is read back from the server for the first link it created.
        String code = new SsfClient(server.getUrl()).getSharedContentsInfo(server.linkIds().get(0)).share_code;
        Uri finder = Uri.parse("content://com.samsung.android.app.simplesharing.finder/search");

        // The code goes in as the first selection argument, with no selection string.
        try (Cursor row = app.getContentResolver().query(finder, null, null, new String[]{code}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("File shared using link", row.getString(0));
            // The size part reads 0 B because the posted link carries no file sizes.
            assertEquals("1 file, 0 B", row.getString(1));
            assertTrue(row.getString(2).startsWith("Available until "));
            assertTrue(row.getString(5).endsWith("/drawable/caller_id_link_sharing"));
        }
        // The search also stored a media row with one content whose recipient is the sender's
        // address.
        assertEquals(1, count("content_cnt = 1 AND recipient_ids IN (SELECT _id FROM address WHERE address = '+15550199')"));
        // A code the server does not know gives an empty cursor.
        try (Cursor none = app.getContentResolver().query(finder, null, null, new String[]{"ZZ9999"}, null)) {
            assertEquals(0, none.getCount());
        }
        server.stop();
    }

    @Test
    public void pushAndEmergencyEndReachTheShareServiceOnlyWithPermissions() throws Exception {
        // A ready SIM state is set before the push and emergency broadcasts are sent.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        Intent push = new Intent("com.samsung.android.app.simplesharing.SPP_PUSH").setPackage(app.getPackageName())
                .putExtra("msg", "{\"type\":\"share\"}");
        Intent emergency = new Intent("com.samsung.intent.action.EMERGENCY_STATE_CHANGED")
                .setPackage(app.getPackageName()).putExtra("reason", 5);

        app.sendBroadcast(push);
        Intent worker = startedService();
        assertEquals(ShareService.class.getName(), worker.getComponent().getClassName());
        // A push whose msg has type "share" reaches ShareService with push type 0 and the same msg
        // text.
        assertEquals(0, worker.getIntExtra("extra_push_type", -1));
        assertEquals("{\"type\":\"share\"}", worker.getStringExtra("msg"));
        app.sendBroadcast(emergency);
        // The emergency broadcast with reason 5 starts a service with trigger 7002.
        assertEquals(7002, startedService().getIntExtra("extra_trigger", -1));

        // Once the permissions are denied, neither broadcast may start ShareService.
        shadowOf(app).denyPermissions(PERMISSIONS);
        app.sendBroadcast(push);
        app.sendBroadcast(emergency);
        Intent next = startedService();
        // Another service, or none, may be started here, but it must not be ShareService.
        assertTrue(next == null || !ShareService.class.getName().equals(next.getComponent().getClassName()));
        // After that nothing else is waiting in the started-services queue.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anIncomingSharesPushStoresTheServersItemAndAnnouncesIt() throws Exception {
        LinkServer server = LinkServer.start(0);
        System.setProperty("linksharing.server.url", server.getUrl());
        File a = new File(app.getCacheDir(), "a.txt");
        File b = new File(app.getCacheDir(), "b.bin");
        Files.write(a.toPath(), "hello".getBytes("UTF-8"));
        // 7000 zero bytes plus the 5 bytes of "hello" give the size 7005 checked below.
        Files.write(b.toPath(), new byte[7000]);

        DeviceHost device = new DeviceHost(app);
        // receive returns the id of the media row stored for the incoming share from the given
        // number.
        long mediaId = device.receive(OtherPhone.shareLink(server.getUrl(), a, b), "+15550102");

        // The row must hold status 200, badge 1, two contents, total size 7005 and the sender's
        // address as recipient.
        assertEquals(1, count("_id = " + mediaId + " AND status = 200 AND badge_status = 1 AND content_cnt = 2 AND size = 7005"
                + " AND recipient_ids IN (SELECT _id FROM address WHERE address = '+15550102')"));
        // Sorted by _id, so rows come in the order the files were shared: a.txt, then b.bin.
        try (Cursor files = app.getContentResolver().query(Uri.parse(STORE + "media/" + mediaId + "/content"),
                new String[]{"filename", "local_file"}, null, null, "_id")) {
            // local_file is null for each row: only the names are stored at this point.
            assertTrue(files.moveToNext() && "a.txt".equals(files.getString(0)) && files.isNull(1));
            assertTrue(files.moveToNext() && "b.bin".equals(files.getString(0)) && files.isNull(1));
        }
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notifications are polled until one has the sender's number as title and "1 new items" as
        // text.
        assertTrue(device.runUntil(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                "+15550102 / 1 new items".equals(n.extras.get(android.app.Notification.EXTRA_TITLE) + " / "
                        + n.extras.get(android.app.Notification.EXTRA_TEXT)))));
        server.stop();
    }
}
