/*
 * Tests the app's newest broadcast receivers, its policy provider and its push service, each
 * started by the broadcast or call its code reads. A test first sets up SharedPreferences or a
 * BoxStore, then sends a broadcast limited to the app's own package and idles the main looper. It
 * then checks the preferences, stored boxes, notifications, toasts or local broadcasts. Work that
 * finishes off the main thread is checked through await with a condition, reading the store
 * through onIo. Push tests register a LocalBroadcastManager listener before the push arrives, so
 * its forwarded intents collect in a list.
 */
package com.samsung.android.app.simplesharing.newest;

import static com.samsung.android.app.simplesharing.newest.NewestStoreTest.addBox;
import static com.samsung.android.app.simplesharing.newest.NewestStoreTest.store;
import static com.samsung.android.app.simplesharing.newest.NewestTestApplication.await;
import static com.samsung.android.app.simplesharing.newest.NewestTestApplication.onIo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.android.app.simplesharing.common.Feature;
import com.samsung.android.app.simplesharing.data.repository.BoxStore;
import com.samsung.android.app.simplesharing.data.repository.SettingsStore;
import com.samsung.android.app.simplesharing.domain.model.EntityTypes;
import com.samsung.android.app.simplesharing.presentation.receiver.FcmService;
import com.samsung.android.app.simplesharing.sharepanel.SharePanelComponent;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The newest receivers and provider, started with the broadcasts and queries their code reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewestTestApplication.class)
public class NewestReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file SettingsStore uses, so tests set settings and check them directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(SettingsStore.PREFS, Context.MODE_PRIVATE);

    private void broadcast(Intent intent) {
        // setPackage limits delivery to this app's receivers. Idling then runs their onReceive on
        // the main looper before the test goes on.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmDeletesExpiredBoxesWhenAutoDeleteIsOn() throws Exception {
        // commit writes synchronously, so the receiver already sees the value when the broadcast
        // arrives.
        prefs.edit().putBoolean(SettingsStore.KEY_AUTO_DELETE_ON, true).commit();
        BoxStore store = store();
        // An expiry of 1 is long past and Long.MAX_VALUE is never reached, so only the first box
        // is expired.
        addBox(store, EntityTypes.BoxType.RECEIVED, 1, "file:///a.jpg");
        long current = addBox(store, EntityTypes.BoxType.RECEIVED, Long.MAX_VALUE, "file:///b.jpg");

        broadcast(new Intent("com.samsung.android.app.simplesharing.action.schedule_daily_worker"));

        // The deletion runs off the main thread, so the test waits for exactly one box before
        // checking which one is left.
        assertTrue(await(() -> onIo(store::getBoxes).size() == 1));
        assertEquals(current, onIo(store::getBoxes).get(0).id);
    }

    @Test
    public void policyProviderGivesTheStoredQuotaToTheSharePanel() {
        // 7L keeps the product in long arithmetic: 7 × 1024³ = 7,516,192,768, which would overflow
        // int (maximum 2,147,483,647).
        prefs.edit().putLong(SettingsStore.KEY_QUOTA_PER_DAY, 7L * 1024 * 1024 * 1024).commit();

        // The description built from the stored quota must show it as 7 GB.
        assertTrue(new SharePanelComponent().getDescription(app).contains("7 GB"));
    }

    @Test
    public void removedSdCardMovesDownloadsToInternalStorage() {
        // FLAG_SYSTEM is set on the package info before Feature.init, so init reads the app as a
        // system app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        Feature.init(app);
        // Starts from the SD card so that the switch to INTERNAL can be seen.
        prefs.edit().putString(SettingsStore.KEY_STORAGE_TYPE, "SD_CARD").commit();
        List<Integer> states = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 would mark a forwarded broadcast that had no state extra.
                states.add(intent.getIntExtra("extra_volume_state", -1));
            }
        }, new IntentFilter("com.samsung.android.linksharing.action.VOLUME_STATE_CHANGED"));

        broadcast(new Intent("android.os.storage.action.VOLUME_STATE_CHANGED")
                .putExtra("android.os.storage.extra.VOLUME_STATE", 5));

        assertEquals("INTERNAL", prefs.getString(SettingsStore.KEY_STORAGE_TYPE, null));
        // The change is forwarded locally exactly once, with the state value unchanged.
        assertEquals(List.of(5), states);
    }

    @Test
    public void acceptedHeadUpTurnsTheShortcutOnAndClearsItsNotification() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new android.app.NotificationChannel("c", "c", NotificationManager.IMPORTANCE_HIGH));
        // The channel and notification id 12 give the receiver a posted notification to cancel.
        // The broadcast below names the same id.
        nm.notify(12, new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.stat_notify_chat).build());
        prefs.edit().putBoolean(SettingsStore.KEY_INSTALLED_FROM_STUB, true).commit();

        broadcast(new Intent("action_head_up_accept").putExtra("notification_id", 12));

        assertTrue(prefs.getBoolean(SettingsStore.KEY_SHORTCUT_ON, false));
        // Accepting also resets the installed-from-stub flag.
        assertFalse(prefs.getBoolean(SettingsStore.KEY_INSTALLED_FROM_STUB, true));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void signOutClearsTheUsersBoxesAndSettings() throws Exception {
        BoxStore store = store();
        // Both a stored box and a setting exist, so sign-out is shown to remove each kind.
        addBox(store, EntityTypes.BoxType.SENT, Long.MAX_VALUE, "file:///a.jpg");
        prefs.edit().putBoolean(SettingsStore.KEY_SHORTCUT_ON, true).commit();

        broadcast(new Intent("com.samsung.account.SAMSUNGACCOUNT_SIGNOUT_COMPLETED"));

        // the settings are cleared after the tables, on the same worker
        assertTrue(await(() -> !prefs.contains(SettingsStore.KEY_SHORTCUT_ON)));
        assertTrue(onIo(store::getBoxes).isEmpty());
    }

    @Test
    public void coverageRequestIsAnsweredWithAToast() {
        // The receiver's answer is a toast with this exact text.
        broadcast(new Intent("SQA.COM.SAMSUNG.ACTION.GETCOVERAGE.DATA"));

        assertTrue(ShadowToast.showedToast("Get coverage data"));
    }

    @Test
    public void playServicesPushReachesFcmServiceThroughFirebasesReceiver() throws Exception {
        // Registered before the push so that the forwarded local broadcast is not missed.
        List<Intent> got = pushesHandedOn();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The shadow is told which component and binder answer a bind for the MESSAGING_EVENT
        // intent, so Firebase's receiver reaches this FcmService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(event, new ComponentName(app, FcmService.class),
                Robolectric.setupService(FcmService.class).onBind(event)); // the system binds the declared service

        // A push in the form Play services delivers it: sender, message id, and the data keys body
        // and category.
        broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234567890")
                .putExtra("google.message_id", "0:1").putExtra("body", "{\"linkId\":\"abc\"}").putExtra("category", "link"));

        // Forwarding happens asynchronously, so the test waits for the first intent.
        assertTrue(await(() -> !got.isEmpty()));
        // The body is passed on unchanged as push_data.
        assertEquals("{\"linkId\":\"abc\"}", got.get(0).getStringExtra("push_data"));
    }

    @Test
    public void fcmPushIsHandedOnLocallyOnlyWithBodyAndCategory() {
        List<Intent> got = pushesHandedOn();
        FcmService service = Robolectric.setupService(FcmService.class);
        // A message that has a category but no body.
        android.os.Bundle empty = new android.os.Bundle();
        empty.putString("category", "link");
        service.onMessageReceived(new RemoteMessage(empty));
        android.os.Bundle push = new android.os.Bundle();
        push.putString("body", "{\"linkId\":\"abc\"}");
        push.putString("category", "link");
        service.onMessageReceived(new RemoteMessage(push));
        // LocalBroadcastManager.sendBroadcast delivers through the main looper, so idling is
        // needed before counting.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Only the second message, which has both body and category, is handed on.
        assertEquals(1, got.size());
        assertEquals("{\"linkId\":\"abc\"}", got.get(0).getStringExtra("push_data"));
        // The category travels on as push_session.
        assertEquals("link", got.get(0).getStringExtra("push_session"));
    }

    /** The pushes FcmService hands on to the app's screens (its local broadcast). */
    private List<Intent> pushesHandedOn() {
        // Filled by the receiver as broadcasts arrive. Callers read it after idling or through
        // await.
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("com.samsung.android.app.simplesharing.presentation.pushreceiver"));
        return got;
    }
}
