/*
 * Runs Robolectric tests on the screen that shows one sent or received item, on its detail pager
 * and on its downloads, against a LinkServer started fresh for each test and named to the app
 * through a system property. An item reaches the media provider in one of two ways: send() shares
 * files through the panel and texts the link to a contact, or device.receive() takes a link built
 * by OtherPhone. openFromHistory() then taps the newest history row and keeps the
 * ActivityController in opened, so a test can drive the screen's lifecycle. Downloads are watched
 * with watchNotification(), which steps the main looper one task at a time and records each change
 * of the item's notification. item() reads the newest provider row so that tests can check its
 * status.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.thumbnail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.transaction.MessageBackgroundSender;
import com.android.providers.contacts.ContactsProvider2;
import com.samsung.android.app.simplesharing.DeviceHost;
import com.samsung.android.app.simplesharing.OtherPhone;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.ui.broker.BrokerActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.DetailActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.GenericPageView;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.GifPageView;
import com.samsung.android.app.simplesharing.linksharing.ui.dialog.DownloadConfirmDialogActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.history.MediaHistoryActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.widget.view.GIFView;
import com.samsung.android.app.simplesharing.linksharing.ui.widget.view.TipView;
import com.samsung.android.app.simplesharing.linksharing.working.download.DownloadStarter;
import com.samsung.android.app.simplesharing.linksharing.working.notification.receiver.ShortcutReceiver;
import com.samsung.android.app.simplesharing.linksharing.working.service.RemoveItemsService;
import com.samsung.android.app.simplesharing.linksharing.working.service.ShareService;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/** The view jobs: a sent or received item's screen, its files, their download. */
@RunWith(RobolectricTestRunner.class)
public class ViewJobsTest {
    /**
     * The one application object that every helper uses for files, the content resolver, system
     * services and shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server is started in setUp and stopped in tearDown, so links and quotas from one test
     * never reach the next.
     */
    private LinkServer server;
    private DeviceHost device;
    /**
     * Stays null until openFromHistory() runs; the first test uses it to pause, stop and destroy
     * the screen it opened.
     */
    private ActivityController<ThumbnailActivity> opened;

    @Before
    public void setUp() throws Exception {
        // Asked for port 0; getUrl() then gives the address that the app and the tests use.
        server = LinkServer.start(0);
        // Set before any screen or service is built, so that every part started afterwards in this
        // test sees this server's URL.
        System.setProperty("linksharing.server.url", server.getUrl());
        // Granted up front, so that contact, SMS and storage access do not wait on a permission
        // prompt.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS", "android.permission.RECEIVE_SMS");
        // Sets the sign-in state with a token string before DeviceHost is built.
        AccountStore.setSignInState("token");
        device = new DeviceHost(app);
    }

    @After
    public void tearDown() {
        // Frees the server started in setUp; the next test starts a new one on its own port.
        server.stop();
    }

    /**
     * Writes the bytes into the cache directory and overwrites any earlier file of the same name;
     * the File it returns is what send() and OtherPhone.shareLink take.
     */
    private File file(String name, byte[] bytes) throws Exception {
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * Fixed image bytes. The tests rely on the file type and on PNG.length, which feeds the
     * expected size text.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    /**
     * Fixed GIF bytes used by the swipe test to get a GIF page into the detail pager.
     */
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    /**
     * Sorts by _id descending and copies only the first row, so the result is the newest item; it
     * returns null when the table has no rows, and try-with-resources closes the cursor on both
     * paths.
     */
    private ContentValues item() {
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.samsung.android.app.simplesharing/media"),
                null, null, null, "_id DESC")) {
            if (!c.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, values);
            return values;
        }
    }

    /** Shares the files from the panel with the contact Alice: the sent item, linked and sent by SMS. */
    private void send(String type, File... files) throws Exception {
        // The contact must exist before the picker result is handed back, because that result
        // names its phone id.
        ContactsProvider2.addContact("Alice", "+15550101");
        ArrayList<Uri> streams = new ArrayList<>();
        for (File f : files) {
            streams.add(Uri.fromFile(f));
        }
        BrokerActivity panel = Robolectric.buildActivity(BrokerActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType(type).putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams)).setup().get();
        // The test waits for status 200 on the newest row before it taps a share target, so the
        // row and its link exist by the time the SMS step runs.
        device.runUntil(() -> item() != null && item().getAsInteger("status") == 200);
        ((RecyclerView) panel.findViewById(R.id.app_list)).getChildAt(0).performClick();
        // Takes the intent that the panel started for a result, so that receiveResult below
        // answers that same request.
        Intent picker = shadowOf(panel).getNextStartedActivityForResult().intent;
        // The picker answers with a "result" list that has one entry in the form
        // lookup;number;2;phoneId, which is the contact chosen.
        shadowOf(panel).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result",
                new ArrayList<>(Arrays.asList("lookup;+15550101;2;" + ContactsProvider2.phoneId("+15550101")))));
        // send() returns only after the fake SMS sender has recorded a message; the panel is
        // finished afterwards.
        device.runUntil(() -> !MessageBackgroundSender.sent().isEmpty());
        panel.finish();
    }

    private String text(android.app.Activity screen, int id) {
        // Casts the view to TextView; any id passed in must belong to a TextView on that screen.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The history's only row, tapped: the item's screen. */
    private ThumbnailActivity openFromHistory() {
        // Opens a new history screen. The tests that use this helper expect its first row to be
        // the item just sent or received.
        MediaHistoryActivity history = Robolectric.buildActivity(MediaHistoryActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.media_list);
        // Runs the pending main-thread work so that the list has laid out row 0 before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).performClick();
        // The row click only starts an intent, which the shadow holds; the item screen is then
        // built from that intent, so it gets the same extras that the history passed.
        Intent open = shadowOf(history).getNextStartedActivity();
        opened = Robolectric.buildActivity(ThumbnailActivity.class, open).setup();
        return opened.get();
    }

    /** A finger's tap on the view (down and up at its middle), as the grid gets it. */
    private void tap(android.app.Activity screen, View view) {
        // Finds the view's position in the window and taps its centre; for example, a cell at (0,
        // 300) that is 200 by 200 is tapped at (100, 400).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The events go through the decor view rather than performClick, so the GridView's own
        // touch handling decides which item was tapped.
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, which is short enough to count as a tap rather
        // than a long press.
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the fake clock by one second so that callbacks the grid posts with a delay,
        // such as the item click, run before the test checks for a started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(ThumbnailActivity screen, int id) {
        // Idles first so that delayed work posted by earlier steps, for example a selection
        // change, has finished before the click lands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    /**
     * Starts the share service with the request, then runs the main thread's tasks one at a time
     * until the item's notification has that title: the notification's titles and progress seen.
     */
    private List<String> watchNotification(long mediaId, String title) throws Exception {
        // Waits until the shadow holds no started service that is still pending, so the download
        // service is already running when the loop starts.
        device.runUntil(() -> shadowOf(app).peekNextStartedService() == null);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        List<String> seen = new ArrayList<>();
        // The deadline is 10 seconds of real time, not looper time, because the transfer runs on
        // background threads.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            // When the looper is idle, the loop sleeps 5 ms so that background threads can post
            // their next update, and it does not run an empty task.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
                continue;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            // The notification id is the media id cast to int, the same key that the other tests
            // use.
            Notification n = shadowOf(notifications).getNotification((int) mediaId);
            // Records each state as title plus progress, or as "none"; for example a progress of
            // 100 under "Downloading files" gives "Downloading files 100".
            String shown = n == null ? "none" : n.extras.getString(Notification.EXTRA_TITLE) + " "
                    + n.extras.getInt(Notification.EXTRA_PROGRESS);
            // Adds a state only when it differs from the last one recorded; for example none, A 0,
            // A 0, A 100 is kept as none, A 0, A 100.
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(shown)) {
                seen.add(shown);
            }
            // Stops on the first state that starts with the given title. If the deadline passes
            // first, the list is returned without that title, and the test's own assert reports
            // the states it saw.
            if (shown.startsWith(title)) {
                break;
            }
        }
        // The caller gets every distinct state in order, so an assert can look for intermediate
        // progress values.
        return seen;
    }

    @Test
    public void aSentItemShowsItsTwoPicturesAndItsRecipientExpiryAndSize() throws Exception {
        // Two images are sent to the contact through the panel, which gives a sent item with two
        // files.
        send("image/png", file("beach.png", PNG), file("forest.png", PNG));
        ThumbnailActivity screen = openFromHistory();

        GridView grid = screen.findViewById(R.id.grid_view);
        // The adapter holds three entries ahead of the files, so the two pictures sit at positions
        // 3 and 4.
        assertEquals(3 + 2, grid.getAdapter().getCount());
        assertEquals("beach.png", grid.getChildAt(3).findViewById(R.id.content_view).getContentDescription());
        assertEquals("forest.png", grid.getChildAt(4).findViewById(R.id.content_view).getContentDescription());
        assertEquals("Alice", text(screen, R.id.sender_name));
        assertTrue(text(screen, R.id.expired_time_view), text(screen, R.id.expired_time_view).startsWith("Expires "));
        // The size line gives the file count and the total size; here that is two times PNG.length
        // bytes, passed through Formatter.
        assertEquals("2 files, " + Formatter.formatFileSize(app, 2 * PNG.length), text(screen, R.id.file_size_view));
        // The single bottom button layout is hidden on this sent item's screen.
        assertEquals(View.GONE, screen.findViewById(R.id.bottom_one_button_layout).getVisibility());

        // Tapping position 4 opens the second file: the detail index counts files only, so it is 4
        // minus the 3 leading entries, which is 1.
        tap(screen, grid.getChildAt(4));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("remote_share_current_index", -1));

        // the screen's progress tracker watches the item until the screen is gone
        Uri shown = ContentUris.withAppendedId(Uri.parse("content://com.samsung.android.app.simplesharing/media"), item().getAsLong("_id"));
        // A content observer is registered on this item's own row URI while the screen is alive.
        assertTrue(shadowOf(screen.getContentResolver()).getContentObservers(shown).toString().contains("ThumbnailObserver"));
        // Runs the screen through pause, stop and destroy so that the observer check below sees it
        // removed.
        opened.pause().stop().destroy();
        assertFalse(shadowOf(screen.getContentResolver()).getContentObservers(shown).toString().contains("ThumbnailObserver"));
    }

    @Test
    public void downloadAllFetchesTheThreeFilesWithProgressAndDoneNotifications() throws Exception {
        // The middle file holds 300000 zero bytes, so the transfer is large enough for the test to
        // expect progress updates at both 0 and 100.
        byte[][] bytes = {"alpha".getBytes("UTF-8"), new byte[300000], "gamma".getBytes("UTF-8")};
        String link = OtherPhone.shareLink(server.getUrl(), file("a.txt", bytes[0]), file("b.bin", bytes[1]),
                file("c.txt", bytes[2]));
        // receive() returns the new row's id, which is also the notification id that
        // watchNotification reads.
        long mediaId = device.receive(link, "+15550102");
        ThumbnailActivity screen = openFromHistory();
        // Subtracting the three leading entries leaves one grid cell per file in the link.
        assertEquals(3, ((android.widget.GridView) screen.findViewById(R.id.grid_view)).getAdapter().getCount() - 3);

        // The bottom button is pressed twice: once before select-all, and again after its label
        // reads "Download all", which starts the download.
        click(screen, R.id.contents_bottom_btn);
        screen.findViewById(R.id.select_all_checkbox).performClick();
        assertEquals("Download all", ((TextView) screen.findViewById(R.id.contents_bottom_btn)).getText().toString());
        click(screen, R.id.contents_bottom_btn);

        List<String> seen = watchNotification(mediaId, "Download complete");
        // Passing the seen list as the message shows every state recorded if either progress value
        // is missing.
        assertTrue(seen.toString(), seen.contains("Downloading files 0") && seen.contains("Downloading files 100"));
        // With no storage preference set, files are expected in the app's external Downloads
        // folder.
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        assertArrayEquals(bytes[0], Files.readAllBytes(new File(dir, "a.txt").toPath()));
        assertArrayEquals(bytes[1], Files.readAllBytes(new File(dir, "b.bin").toPath()));
        assertArrayEquals(bytes[2], Files.readAllBytes(new File(dir, "c.txt").toPath()));
    }

    @Test
    public void withTheSdCardChosenADownloadGoesToTheCardsFolder() throws Exception {
        // The card folder sits beside the cache directory and is registered as a removable,
        // mounted volume.
        File card = new File(app.getCacheDir().getParentFile(), "sdcard");
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("sdcard", card,
                "SD card", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // With the storage preference set to "1", this test expects files on the added card.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_storage_location_settings", "1").apply();
        long mediaId = device.receive(
                OtherPhone.shareLink(server.getUrl(), file("a.txt", "alpha".getBytes("UTF-8"))), "+15550102");
        // Here a single press of the bottom button is enough to start the one-file download.
        click(openFromHistory(), R.id.contents_bottom_btn);

        watchNotification(mediaId, "Download complete");
        // Builds the card's app-specific Downloads path, the layout Android uses for external
        // files directories.
        File dir = new File(card, "Android/data/" + app.getPackageName() + "/files/" + Environment.DIRECTORY_DOWNLOADS);
        assertEquals("alpha", new String(Files.readAllBytes(new File(dir, "a.txt").toPath()), "UTF-8"));
        // The file must not also appear in the default Downloads folder.
        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "a.txt").exists());
    }

    @Test
    public void onMobileDataABigDownloadIsConfirmedFirstAndActsOnTheSelectedFileOnly() throws Exception {
        // 50 * 1024 * 1024 is 52,428,800 bytes. Setting the last byte to 7 makes a cut-short or
        // zero-filled copy fail the final array comparison.
        byte[] film = new byte[50 * 1024 * 1024];
        film[film.length - 1] = 7;
        String link = OtherPhone.shareLink(server.getUrl(), file("film.mp4", film), file("note.txt", "n".getBytes("UTF-8")));
        device.receive(link, "+15550102");
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // Makes a connected mobile network the active one before the screen opens.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ThumbnailActivity screen = openFromHistory();
        GridView grid = screen.findViewById(R.id.grid_view);
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        // First declines the dialog, then accepts it. Between the two rounds, the test checks that
        // no file exists after the decline and that the film exists after the accept.
        for (boolean confirm : new boolean[]{false, true}) {
            // Calls the grid's long-click listener directly on position 3, the first file, which
            // leaves only that file selected.
            grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(3), 3, grid.getAdapter().getItemId(3));
            assertEquals("1", text(screen, R.id.selected_text));
            click(screen, R.id.contents_bottom_btn);
            Intent asked = shadowOf(screen).getNextStartedActivity();
            assertEquals(DownloadConfirmDialogActivity.class.getName(), asked.getComponent().getClassName());
            // Building the dialog activity shows its AlertDialog, which getLatestAlertDialog then
            // returns.
            Robolectric.buildActivity(DownloadConfirmDialogActivity.class, asked).setup();
            ShadowAlertDialog.getLatestAlertDialog().getButton(confirm ? DialogInterface.BUTTON_POSITIVE
                    : DialogInterface.BUTTON_NEGATIVE).performClick();
            device.settle();
            assertEquals(confirm, new File(dir, "film.mp4").exists());
        }
        // The full 50 MiB must match byte for byte, including the last byte.
        assertArrayEquals(film, Files.readAllBytes(new File(dir, "film.mp4").toPath()));
        // The unselected text file is never fetched.
        assertFalse(new File(dir, "note.txt").exists());
    }

    @Test
    public void theDetailScreenSwipesBetweenTheFilesAndShowsEach() throws Exception {
        send("*/*", file("beach.png", PNG), file("wave.gif", GIF), file("notes.txt", "hello".getBytes("UTF-8")));
        ThumbnailActivity screen = openFromHistory();
        GridView grid = screen.findViewById(R.id.grid_view);
        // Taps position 3, the first file, then builds the detail screen from the intent that tap
        // started.
        tap(screen, grid.getChildAt(3));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ViewPager pager = detail.findViewById(R.id.detail_pager);

        assertEquals("beach.png", text(detail, R.id.file_name));
        // Pager pages are tagged with their index. The picture loads asynchronously, so the test
        // polls until a drawable is set.
        ImageView picture = pager.findViewWithTag(0).findViewById(R.id.zoom_thumb);
        assertTrue(device.runUntil(() -> picture.getDrawable() != null));
        detail.findViewById(R.id.next_button).performClick();
        assertEquals("wave.gif", text(detail, R.id.file_name));
        GifPageView gif = pager.findViewWithTag(1);
        // Child 1 of the GIF page is expected to be the GIFView, visible before its first draw.
        View movie = gif.getChildAt(1);
        assertTrue(movie instanceof GIFView && movie.getVisibility() == View.VISIBLE);
        // Draws onto a small bitmap so that the view attempts playback.
        movie.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))); // no movie decoder here
        ImageView still = gif.findViewById(R.id.zoom_thumb);
        // After that draw, the page is expected to hide the movie view and show a still picture.
        assertTrue(device.runUntil(() -> movie.getVisibility() == View.GONE && still.getDrawable() != null));
        // Jumps straight to the third page instead of pressing next again.
        pager.setCurrentItem(2);
        assertEquals("notes.txt", text(detail, R.id.file_name));
        assertTrue(pager.findViewWithTag(2) instanceof GenericPageView);
        // Both sides replace non-breaking spaces with plain ones, because the formatted size may
        // put U+00A0 between the number and the unit; 5 is the byte count of hello.
        assertEquals(Formatter.formatFileSize(app, 5).replace('\u00a0', ' '),
                text(detail, R.id.file_size).replace('\u00a0', ' '));
        // The next button is hidden on the last page.
        assertEquals(View.GONE, detail.findViewById(R.id.next_button).getVisibility());
    }

    @Test
    public void deletingTheItemFromItsScreenRemovesItFromTheStoreAndTheHistory() throws Exception {
        send("image/png", file("beach.png", PNG));
        ThumbnailActivity screen = openFromHistory();

        // Invokes the delete menu item directly and then confirms it in the dialog that follows.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(device.runUntil(() -> screen.isFinishing()));
        // Deleting from the screen also removes the link from the server.
        assertTrue(server.linkIds().isEmpty());
        // Starts RemoveItemsService with type_request 1; the test then waits for the row to leave
        // the provider.
        app.startService(new Intent(app, RemoveItemsService.class).putExtra("type_request", 1));
        assertTrue(device.runUntil(() -> item() == null));
        MediaHistoryActivity history = Robolectric.buildActivity(MediaHistoryActivity.class).setup().get();
        // Lets the new history screen load its list before the row count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.media_list)).getAdapter().getItemCount());
    }

    @Test
    public void aLinkTheSenderDeletedIsMarkedExpiredOnDownloadAndNotRetried() throws Exception {
        String link = OtherPhone.shareLink(server.getUrl(), file("a.txt", "alpha".getBytes("UTF-8")));
        long mediaId = device.receive(link, "+15550102");
        // The sender removes the shared contents from the server before the receiver tries to
        // download them.
        new SsfClient(server.getUrl()).deleteSharedContents(link);
        ThumbnailActivity screen = openFromHistory();
        // The screen still shows the size stored with the item: one file of 5 bytes.
        assertEquals("1 file, " + Formatter.formatFileSize(app, 5), text(screen, R.id.file_size_view));
        click(screen, R.id.contents_bottom_btn);

        List<String> seen = watchNotification(mediaId, "Couldn't download");
        assertTrue(seen.toString(), seen.get(seen.size() - 1).startsWith("Couldn't download"));
        // Runs any updates still posted, so the notification text and the expiry line have settled
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) mediaId);
        assertEquals("Link expired", shown.extras.getString(Notification.EXTRA_TEXT));
        // The failed download leaves status 500 on the row.
        assertEquals(500, (int) item().getAsInteger("status"));
        assertTrue(text(screen, R.id.expired_time_view).startsWith("Expired "));
        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "a.txt").exists());

        // a network change restarts the transfers: the expired item is left alone
        app.startService(new Intent(app, ShareService.class).putExtra("extra_trigger", 8000));
        // Lets the restarted service finish before the status is checked again.
        device.settle();
        assertEquals(500, (int) item().getAsInteger("status"));
        // assertSame checks that the identical Notification object is still posted, so nothing
        // replaced it.
        assertSame(shown, shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) mediaId));
    }

    @Test
    public void cancellingFromTheNotificationStopsTheDownloadBeforeItsNextFile() throws Exception {
        String link = OtherPhone.shareLink(server.getUrl(), file("a.txt", "alpha".getBytes("UTF-8")),
                file("b.txt", "beta".getBytes("UTF-8")));
        long mediaId = device.receive(link, "+15550102");
        synchronized (server) { // the server answers once the cancel is in
            // Starts the download of this item; the shortcut receiver below is then sent the same
            // id as notification_id.
            DownloadStarter.start(app, mediaId, true, null, -1);
            device.runUntil(() -> shadowOf(app).peekNextStartedService() == null);
            // The cancel is delivered while the test thread still holds the server's monitor,
            // before any file is served.
            new ShortcutReceiver().onReceive(app, new Intent().putExtra("notification_id", (int) mediaId));
            device.runUntil(() -> shadowOf(app).peekNextStartedService() == null);
        }
        // Once the lock is released, the test lets all remaining work run before checking what
        // happened.
        device.settle();

        // The row keeps status 200, neither file exists, and the item's notification is gone.
        assertEquals(200, (int) item().getAsInteger("status"));
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        assertFalse(new File(dir, "a.txt").exists() || new File(dir, "b.txt").exists());
        assertEquals(null, shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) mediaId));
    }

    @Test
    public void aDownloadStoppedByALostNetworkFetchesTheFilesWhenStartedAgain() throws Exception {
        long mediaId = device.receive(OtherPhone.shareLink(server.getUrl(), file("a.txt", "alpha".getBytes("UTF-8"))),
                "+15550102");
        ContentValues downloading = new ContentValues();
        // Writes status 300 directly into the row, then starts ShareService with trigger 3000; the
        // test expects this to leave status 401.
        downloading.put("status", 300);
        app.getContentResolver().update(Uri.parse("content://com.samsung.android.app.simplesharing/media/" + mediaId),
                downloading, null, null);
        app.startService(new Intent(app, ShareService.class).putExtra("extra_trigger", 3000));
        device.settle();
        assertEquals(401, (int) item().getAsInteger("status"));

        // Starting the download again fetches the file, and the test waits for "Download
        // complete".
        DownloadStarter.start(app, mediaId, true, null, -1);
        watchNotification(mediaId, "Download complete");
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "a.txt").exists());
    }

    @Test
    public void eachTipPageShowsItsOwnPicture() {
        // Opens the tip screen and takes its view pager.
        ViewPager pager = Robolectric.buildActivity(TipView.class).setup().get().findViewById(R.id.share_panel_viewpager);
        // A Set counts each drawable level once, because the pager keeps neighbouring pages as
        // children and they are seen more than once.
        java.util.Set<Integer> pictures = new java.util.HashSet<>();
        for (int i = 0; i < 4; i++) {
            // Passing false switches pages at once, with no scroll animation left to idle through.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                pictures.add(((ImageView) pager.getChildAt(c)).getDrawable().getLevel());
            }
        }
        // Four distinct levels across the four pages mean each page shows a different picture.
        assertEquals(4, pictures.size());
    }
}
