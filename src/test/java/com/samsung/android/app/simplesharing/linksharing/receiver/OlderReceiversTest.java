/*
 * Drives the older broadcast receivers and the auth-code notification service under Robolectric.
 * Each effect is checked through shadows: posted notifications, sent broadcast intents, stored
 * preferences and scheduled jobs. Most tests send a broadcast to the application and then idle the
 * main looper, so the registered receiver runs before the assertions. The incoming-share helper
 * first seeds permissions, a subscriber ID, a signed-in account and an inbox row. The auth-code
 * test instead calls the receiver and the service's handler directly.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.android.providers.contacts.ContactsProvider2;
import com.samsung.android.app.simplesharing.linksharing.auth.RemoveAuthCodeNotificationService;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.provider.RecentGroupContract;
import com.samsung.android.app.simplesharing.linksharing.ui.auth.AuthCodeInputActivity;
import com.samsung.android.app.simplesharing.receiver.UpdateNotiCancelStatusReceiver;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.account.AccountStore;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The old-linksharing receivers: a PC's auth code request, the account service's migration. */
@RunWith(RobolectricTestRunner.class)
public class OlderReceiversTest {
    /**
     * The Robolectric application that every receiver, service and content resolver call in these
     * tests runs against.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The receiver posts a notification under the shown tag and id 1001, and its content intent
     * opens the code-entry screen with the model number passed through. The service then removes
     * that same tag and id.
     */
    @Test
    public void authCodeRequestOpensTheCodeScreenUntilTheServiceTakesItAway() throws Exception {
        // Called directly on the test thread, so the notification can be read without idling a
        // looper.
        new AuthCodeInputReceiver().onReceive(app, new Intent().putExtra("model_number", "NP900"));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Notification notification = notifications.getNotification("SIMPLESHARING_AUTH_CODE_INPUT_NOTI", 1001);
        // getSavedIntent reads the intent wrapped inside the PendingIntent without firing it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AuthCodeInputActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("NP900", open.getStringExtra("model_number"));

        RemoveAuthCodeNotificationService service = Robolectric.buildIntentService(RemoveAuthCodeNotificationService.class).create().get();
        // Reached through reflection and setAccessible so the handler runs synchronously on the
        // test thread, without the service's own worker.
        Method handle = RemoveAuthCodeNotificationService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, new Intent());
        // An empty intent is enough for the service to cancel the notification.
        assertNull(notifications.getNotification("SIMPLESHARING_AUTH_CODE_INPUT_NOTI", 1001));
    }

    /**
     * Action of the incoming-share broadcast, used by the two tests below.
     */
    private static final String INCOMING = "com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_SHARE_MEDIA";

    /**
     * Seeds the device and an inbox row, broadcasts the given intent, and returns the notification
     * posted under tag incoming_share and id 0. It returns null when nothing was posted.
     */
    private Notification incoming(Intent intent) {
        // All five runtime permissions are granted before the broadcast, so the two tests differ
        // only in the intent's extras.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("310260000000001");
        // Sign-up prefs are initialised first, then a signed-in state is recorded with a token.
        EasySignupPrefs.init(app);
        AccountStore.setSignInState("token");
        // Inbox row with one sender number, status 200, badge set and two contents. It expires one
        // day after now, since 86400000 ms = 24 h.
        ContentValues item = new ContentValues();
        item.put("recipient_ids", "+15550101");
        item.put("status", 200);
        item.put("badge_status", 1);
        item.put("content_cnt", 2);
        item.put("expire_date", System.currentTimeMillis() + 86400000L);
        app.getContentResolver().insert(Uri.withAppendedPath(MediaContract.MediaFilesContract.CONTENT_URI, "inbox"), item);
        app.sendBroadcast(intent);
        // sendBroadcast only queues the delivery; idling the main looper runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification("incoming_share", 0);
    }

    @Test
    public void incomingShareTellsWhoSentHowMany() {
        // The title is the sender's number. The text says 1 new items although the seeded row has
        // content_cnt 2, so the shown count is not that column.
        Notification notification = incoming(new Intent(INCOMING).putExtra("extra_media_id", 1L));
        assertEquals("+15550101", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1 new items", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void mediaForAnotherAppIsLeftAlone() {
        // An app list that names only another app makes the receiver post nothing, so the helper
        // returns null.
        ArrayList<String> apps = new ArrayList<>(Arrays.asList("chat"));
        assertNull(incoming(new Intent(INCOMING).putExtra("extra_media_id", 1L).putStringArrayListExtra("extra_app_list", apps)));
    }

    /**
     * A request broadcast is answered by a response broadcast that carries, per group index, the
     * name, member count, contact id and a thumbnail.
     */
    @Test
    public void recentGroupsAreAnsweredWithTheirMembers() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        // The contacts provider is registered under the contacts authority and emptied, so the
        // contact added next is the one the answer must name.
        Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
        ContactsProvider2.clear();
        long ann = ContactsProvider2.addContact("Ann", "+15550101");
        ContentValues member = new ContentValues();
        member.put("media_id", 1);
        // lookup_uris holds the contact id as text; the answer's recentgroupcontactids0 must equal
        // that id.
        member.put("lookup_uris", String.valueOf(ann));
        member.put("phone_numbers", "+15550101");
        member.put("group_count", 1);
        app.getContentResolver().insert(RecentGroupContract.RecentGroups.CONTENT_URI, member);

        app.sendBroadcast(new Intent("com.samsung.android.coreapps.rshare.requestrecentgroupcontacts"));
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 is the request this test sent and index 1 is the receiver's response.
        Intent answer = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.samsung.android.coreapps.rshare.responserecentgroupcontacts", answer.getAction());
        assertEquals("Ann", answer.getStringExtra("recentgroupnames0"));
        assertEquals(1, answer.getIntExtra("recentgroupcount0", 0));
        assertEquals(ann, answer.getLongExtra("recentgroupcontactids0", 0));
        // Only a non-empty thumbnail is required, not particular bytes.
        assertTrue(answer.getByteArrayExtra("recentgroupthumbnail0").length > 0);
    }

    @Test
    public void dismissedGroupNotificationIsRemembered() {
        // Without the extra the stored flag stays false. With the extra set to true it is stored
        // as true and read back under the same key.
        new UpdateNotiCancelStatusReceiver().onReceive(app, new Intent());
        assertFalse(PrefManager.getBoolean("group_noti_cancel_status", false));
        new UpdateNotiCancelStatusReceiver().onReceive(app, new Intent().putExtra("group_noti_cancel_status", true));
        assertTrue(PrefManager.getBoolean("group_noti_cancel_status", false));
    }

    @Test
    public void migrationSchedulesTheUsageCopyOnce() {
        // The migration-completed broadcast schedules job 8002 for the usage-stats migration
        // service, unless the migration is already marked done.
        Intent migrated = new Intent("com.samsung.android.mobileservice.Intent.MIGRATION_COMPLETED");
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        app.sendBroadcast(migrated);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.samsung.android.app.simplesharing.linksharing.working.service.AppUsageStatsMigrationService",
                scheduler.getPendingJob(8002).getService().getClassName());

        // Jobs are cleared first, so an empty list afterwards shows that the second broadcast
        // scheduled nothing.
        scheduler.cancelAll();
        PrefManager.setAppUsageMigrationDone();
        app.sendBroadcast(migrated);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }
}
