/*
 * Runs ShareLinkRelayActivity against a LinkServer started for each test, whose URL is set as the
 * linksharing.server.url property. setUp also grants permissions, sets a sign-in token and
 * installs a connected Wi-Fi network. share writes a file and wraps it in an ACTION_SEND intent.
 * link reads the share URL of a media row with status 200, and assertTrigger finds the next
 * ActionTriggerService start. The tests cover a full upload whose link shows in the share panel,
 * the cancel, resume and retry controls each sending a request code with the item's id, and the
 * two early exits that end in a toast.
 */
package com.samsung.android.app.simplesharing.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.DeviceHost;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.service.ActionTriggerService;
import com.samsung.android.app.simplesharing.sharepanel.SharePanelActivity;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.account.AccountStore;
import com.samsung.android.sdk.ssf.standin.LinkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The relay's jobs: a share becomes a link through the upload path; its controls reach ActionTriggerService. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkRelayJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LinkServer server;
    private DeviceHost device;

    @Before
    public void setUp() throws Exception {
        // Started with 0 and read back through getUrl, so the URL is never fixed in the test.
        server = LinkServer.start(0);
        System.setProperty("linksharing.server.url", server.getUrl());
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS", "android.permission.RECEIVE_SMS");
        AccountStore.setSignInState("token");
        // Created after permissions and sign-in state are in place; runUntil on it is used to wait
        // for background work.
        device = new DeviceHost(app);
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        // Stopping the server after each test means every test gets a new one from setUp.
        server.stop();
    }

    private void network(int type) {
        // A negative type means no network: active network info becomes null, as network(-1) in
        // the offline test does; any other value installs a connected network of that type.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private Intent share(String name, String text) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // The bytes use the default charset; for the ASCII text "hello relay" they equal the UTF-8
        // bytes compared after the download.
        Files.write(file.toPath(), text.getBytes());
        return new Intent(app, ShareLinkRelayActivity.class).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
    }

    private String link() {
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.samsung.android.app.simplesharing/media"),
                new String[]{"share_code_url"}, "status = 200", null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void aSharedFileIsUploadedAndItsLinkShown() throws Exception {
        ShareLinkRelayActivity relay = Robolectric.buildActivity(ShareLinkRelayActivity.class, share("notes.txt", "hello relay"))
                .setup().get();
        // runUntil must return true, meaning the activity reached isFinishing within its wait.
        assertTrue(device.runUntil(relay::isFinishing));
        String link = link();
        // Downloading file 0 under the stored link from the server proves the upload delivered the
        // shared bytes.
        assertArrayEquals("hello relay".getBytes("UTF-8"), new SsfClient(server.getUrl()).download(link + "/files/0"));
        Intent panel = shadowOf(relay).getNextStartedActivity();
        assertEquals("com.samsung.android.app.simplesharing.intent.ACTION_VIEW_SHARE_PANEL", panel.getAction());
        // The started panel intent is fed to a real SharePanelActivity to check that it displays
        // the same stored URL.
        SharePanelActivity shown = Robolectric.buildActivity(SharePanelActivity.class, panel).setup().get();
        assertEquals(link, ((TextView) shown.findViewById(R.id.share_panel_linktext)).getText().toString());
    }

    @Test
    public void pauseResumeAndCancelReachActionTriggerService() throws Exception {
        ShareLinkRelayActivity relay = Robolectric.buildActivity(ShareLinkRelayActivity.class, share("a.txt", "abc"))
                .setup().get();
        // Up to 500 rounds of 20 ms (about 10 s), idling the main looper each time, until the
        // activity has its media id.
        for (int i = 0; i < 500 && relay.mediaId == -1; i++) { // the item is stored; its upload is not run here
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        long id = relay.mediaId;
        // Drops services started while the activity was set up, so assertTrigger reads only what
        // the clicks start.
        shadowOf(app).clearStartedServices();
        View cancel = relay.findViewById(R.id.media_item_cancel_button);
        new ResumeClickListener(relay).onClick(cancel);
        // The first click on the cancel control sends request 4 and opens a dialog.
        assertTrigger(4, id);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog's negative button sends request 28 for the same item.
        assertTrigger(28, id);
        new ResumeClickListener(relay).onClick(cancel);
        // Clearing after the second click drops its own request 4, so the next check reads only
        // what the positive button starts.
        shadowOf(app).clearStartedServices();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrigger(6, id);
        // Puts the item into its error state with -2 before the retry button is clicked, which
        // then sends request 22.
        relay.showErrorState(-2);
        relay.findViewById(R.id.media_item_error_retry_button).performClick();
        assertTrigger(22, id);
    }

    private void assertTrigger(int req, long mediaId) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Services of other classes are skipped; if none matches, started ends null and the next
        // line fails with a NullPointerException rather than an assertion error.
        while (started != null && !ActionTriggerService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Both extras default to 0, so a missing extra fails the comparison for every request code
        // and id used here.
        assertEquals(req, started.getIntExtra("extra_req", 0));
        assertEquals(mediaId, started.getLongExtra("media_id", 0));
    }

    @Test
    public void noNetworkOrNoFileEndsTheRelayWithAToast() throws Exception {
        // With no active network the relay finishes during setup and shows the
        // network_not_available toast.
        network(-1);
        ShareLinkRelayActivity offline = Robolectric.buildActivity(ShareLinkRelayActivity.class, share("a.txt", "abc")).setup().get();
        assertTrue(offline.isFinishing());
        assertEquals(app.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());

        network(ConnectivityManager.TYPE_WIFI);
        // An intent with no EXTRA_STREAM and no type is turned away with the toast_unsupported
        // text.
        Intent noStream = new Intent(app, ShareLinkRelayActivity.class).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_SUBJECT, "x");
        ShareLinkRelayActivity empty = Robolectric.buildActivity(ShareLinkRelayActivity.class, noStream).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(app.getString(R.string.toast_unsupported), ShadowToast.getTextOfLatestToast());
    }
}
