package com.samsung.android.app.simplesharing.linksharing.ui.thumbnail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.DeviceHost;
import com.samsung.android.app.simplesharing.OtherPhone;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.ui.history.MediaHistoryActivity;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.account.AccountStore;
import com.samsung.android.sdk.ssf.standin.LinkServer;
import com.samsung.android.sdk.ssf.standin.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The view jobs: a sent or received item's screen, its files, their download. */
@RunWith(RobolectricTestRunner.class)
public class ViewJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LinkServer server;
    private DeviceHost device;

    @Before
    public void setUp() throws Exception {
        server = LinkServer.start(0);
        System.setProperty("linksharing.server.url", server.getUrl());
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS");
        AccountStore.setSignInState("token");
        device = new DeviceHost(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File file(String name, byte[] bytes) throws Exception {
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** The history's only row, tapped: the item's screen. */
    private ThumbnailActivity openFromHistory() {
        MediaHistoryActivity history = Robolectric.buildActivity(MediaHistoryActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.media_list);
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        return Robolectric.buildActivity(ThumbnailActivity.class, open).setup().get();
    }

    private void click(ThumbnailActivity screen, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    /**
     * Starts the share service with the request, then runs the main thread's tasks one at a time
     * until the item's notification has that title: the notification's titles and progress seen.
     */
    private List<String> watchNotification(long mediaId, String title) throws Exception {
        device.runUntil(() -> shadowOf(app).peekNextStartedService() == null);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        List<String> seen = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
                continue;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            Notification n = shadowOf(notifications).getNotification((int) mediaId);
            String shown = n == null ? "none" : n.extras.getString(Notification.EXTRA_TITLE) + " "
                    + n.extras.getInt(Notification.EXTRA_PROGRESS);
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(shown)) {
                seen.add(shown);
            }
            if (shown.startsWith(title)) {
                break;
            }
        }
        return seen;
    }

    @Test
    public void downloadAllFetchesTheThreeFilesWithProgressAndDoneNotifications() throws Exception {
        byte[][] bytes = {"alpha".getBytes("UTF-8"), new byte[300000], "gamma".getBytes("UTF-8")};
        String link = OtherPhone.shareLink(server.getUrl(), file("a.txt", bytes[0]), file("b.bin", bytes[1]),
                file("c.txt", bytes[2]));
        long mediaId = PushAgent.deliver(app, server.getUrl(), link, "+15550102");
        ThumbnailActivity screen = openFromHistory();
        assertEquals(3, ((android.widget.GridView) screen.findViewById(R.id.grid_view)).getAdapter().getCount() - 3);

        click(screen, R.id.contents_bottom_btn);
        screen.findViewById(R.id.select_all_checkbox).performClick();
        assertEquals("Download all", ((TextView) screen.findViewById(R.id.contents_bottom_btn)).getText().toString());
        click(screen, R.id.contents_bottom_btn);

        List<String> seen = watchNotification(mediaId, "Download complete");
        assertTrue(seen.toString(), seen.contains("Downloading files 0") && seen.contains("Downloading files 100"));
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        assertArrayEquals(bytes[0], Files.readAllBytes(new File(dir, "a.txt").toPath()));
        assertArrayEquals(bytes[1], Files.readAllBytes(new File(dir, "b.bin").toPath()));
        assertArrayEquals(bytes[2], Files.readAllBytes(new File(dir, "c.txt").toPath()));
    }
}
