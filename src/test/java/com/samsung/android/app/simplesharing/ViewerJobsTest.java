/*
 * Tests ViewerActivity against rows written straight into the app's media provider. receive stores
 * an inbox item plus one content row per file, and view builds the activity for an id. waitFor
 * lets main-looper work run until a condition holds. The tests cover the listed files and sender,
 * a file that becomes downloaded after an update, how requestDownload reacts to the size, and ids
 * that match no item.
 */
package com.samsung.android.app.simplesharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.samsung.android.app.simplesharing.content.ContentBase;
import com.samsung.android.app.simplesharing.linksharing.ui.dialog.DownloadConfirmDialogActivity;
import com.samsung.android.app.simplesharing.service.ActionTriggerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The oldest viewer: a received item's files and sender, its download, the ids it cannot find. */
@RunWith(RobolectricTestRunner.class)
public class ViewerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String STORE = "content://com.samsung.android.app.simplesharing/media";

    @Before
    public void grant() {
        // Runs before each test, so every test starts with the app holding these permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS);
    }

    /** A received item stored as the push agent stores one: the sender, a row per file (not downloaded). */
    private long receive(String... files) {
        ContentValues item = new ContentValues();
        item.put("recipient_ids", "+15550102");
        item.put("status", 200);
        item.put("content_cnt", files.length);
        item.put("size", 300);
        // The insert returns the new row's URI, and its last path segment is the item id that the
        // content rows and the viewer use.
        Uri media = app.getContentResolver().insert(Uri.parse(STORE + "/inbox"), item);
        long mediaId = Long.parseLong(media.getLastPathSegment());
        for (String name : files) {
            ContentValues file = new ContentValues();
            file.put("filename", name);
            file.put("file_size", 100);
            // The type follows the name: "photo.png" gets image/png, and anything else, such as
            // "notes.txt", gets text/plain.
            file.put("content_type", name.endsWith(".png") ? "image/png" : "text/plain");
            file.put("remote_uri", "http://127.0.0.1:8080/s/abc/files/0");
            // Inserting under the item's id path ties each file row to that item.
            app.getContentResolver().insert(Uri.parse(STORE + "/" + mediaId + "/content"), file);
        }
        return mediaId;
    }

    private ViewerActivity view(long mediaId) {
        // setup() takes the activity through creation and resume, so the fields the tests read are
        // already loaded.
        return Robolectric.buildActivity(ViewerActivity.class, new Intent().putExtra("media_id", mediaId)).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 50 times with 50 ms between checks (about 2.5 seconds), idling the main
        // looper each time so posted work runs. On timeout it returns quietly and the assertion
        // that follows fails.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsTheReceivedItemsFilesAndSenderAndMarksADownloadedFile() throws Exception {
        long mediaId = receive("photo.png", "notes.txt");
        ViewerActivity viewer = view(mediaId);

        assertEquals(BoxType.IN_BOX, viewer.boxType);
        assertEquals(2, viewer.mediaContentCount);
        assertEquals("+15550102", viewer.recipients.get(0).getNumber());
        ArrayList<String> names = new ArrayList<>();
        for (ContentBase content : viewer.contentList) {
            names.add(content.getFileName());
            assertFalse(content.isDownloaded());
        }
        assertEquals(Arrays.asList("photo.png", "notes.txt"), names);

        ContentValues done = new ContentValues();
        done.put("local_file", "/sdcard/Download/photo.png");
        // The update goes to a different authority than STORE, addressed by the item id and the
        // first file's content id.
        app.getContentResolver().update(Uri.parse("content://com.samsung.android.coreapps.simpleshare/media/" + mediaId
                + "/content/" + viewer.contentList.get(0).getId()), done, null, null);
        // The viewer may see the change only after main-looper work runs, so the test waits
        // instead of asserting at once.
        waitFor(() -> viewer.contentList.get(0).isDownloaded());
        assertEquals("/sdcard/Download/photo.png", viewer.contentList.get(0).getFilePath());
        assertFalse(viewer.contentList.get(1).isDownloaded());
    }

    @Test
    public void downloadStartsTheTriggerServiceOrAsksFirstForALargeItem() {
        long mediaId = receive("photo.png");
        ViewerActivity viewer = view(mediaId);
        ArrayList<Integer> files = new ArrayList<>(Arrays.asList(viewer.contentList.get(0).getId()));

        // A 100-byte request starts ActionTriggerService directly, carrying the item id and the
        // content ids.
        viewer.requestDownload(files, 100, true);
        Intent trigger = shadowOf(app).getNextStartedService();
        assertEquals(ActionTriggerService.class.getName(), trigger.getComponent().getClassName());
        assertEquals(1, trigger.getIntExtra("extra_req", -1));
        assertEquals(mediaId, trigger.getLongExtra("media_id", -1));
        assertEquals(files, trigger.getIntegerArrayListExtra("extra_content_id_list"));

        // 60 * 1024 * 1024 = 62914560 bytes takes the other branch: a confirmation activity
        // starts, and no service, as the final assert checks.
        viewer.requestDownload(files, 60L * 1024 * 1024, true);
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadConfirmDialogActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(mediaId, confirm.getLongExtra("extra_media_id", -1));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void anUnknownOrMissingIdShowsNoFiles() {
        receive("photo.png");
        // Id 999 matches no inserted item, so the viewer lists nothing.
        assertTrue(view(999).contentList.isEmpty());
        ViewerActivity noId = Robolectric.buildActivity(ViewerActivity.class,
                new Intent().putExtra("extra_external", true)).setup().get();
        // Without a media_id extra the id stays -1, and the activity shows an empty list without
        // finishing.
        assertEquals(-1, noId.mediaId);
        assertTrue(noId.contentList.isEmpty());
        assertFalse(noId.isFinishing());
    }
}
