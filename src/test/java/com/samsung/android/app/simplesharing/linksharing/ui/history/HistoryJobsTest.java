/*
 * Tests the history screen against the app's own content provider and its share.db database. share
 * inserts a share row under media/outbox and then one content row per file beneath the returned
 * URI; open builds the screen and runs the main looper until it has loaded. column reads one text
 * view from every row the list has laid out, and count checks the tables directly in SQLite.
 * Before each test, newProcess clears BaseActivity's static sign-up guard, because a value left by
 * an earlier test would otherwise change how the next screen starts.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.ui.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start jobs: the app's first start, the history of the share store, swipe, second start. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
    /**
     * Base of the app provider's URIs; share appends media/outbox to it.
     */
    private static final String STORE = "content://com.samsung.android.app.simplesharing/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        // BaseActivity's sign-up guard is static: a new process starts with it cleared
        Field retrying = BaseActivity.class.getDeclaredField("isRetrying");
        // The field is reached through getDeclaredField, and setAccessible lets the write pass
        // Java's access checks if the field is not public.
        retrying.setAccessible(true);
        // The target is null because the field is static.
        retrying.set(null, false);
    }

    private void grant() {
        // The same five permissions that the permission screen is expected to ask for in
        // withoutPermissionsTheHistoryAsksForThemAndCloses.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS);
    }

    /** Shares files with a number, through the app's provider. */
    private Uri share(String to, int status, String... files) {
        ContentValues item = new ContentValues();
        item.put("to_list", to);
        item.put("status", status);
        // The returned URI names the new share row and is the parent under which its file rows are
        // inserted.
        Uri media = app.getContentResolver().insert(Uri.parse(STORE + "media/outbox"), item);
        for (String file : files) {
            ContentValues content = new ContentValues();
            content.put("filename", file);
            // Each file becomes its own content row under the share; calling share with no files
            // leaves a share row with no content rows.
            app.getContentResolver().insert(Uri.withAppendedPath(media, "content"), content);
        }
        return media;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaHistoryActivity open() {
        MediaHistoryActivity activity = Robolectric.buildActivity(MediaHistoryActivity.class).setup().get();
        idle();
        return activity;
    }

    private static List<String> column(Activity activity, int id) {
        RecyclerView list = activity.findViewById(R.id.media_list);
        List<String> texts = new ArrayList<>();
        // Only children that are laid out are read, so a row scrolled out of view would be missing
        // from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private int count(String table) {
        // The database is opened read-only from the app's database path, so the test sees what the
        // provider stored without going through it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("share.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // COUNT(*) returns exactly one row, so moveToFirst lands on the answer; try-with-resources
        // closes the cursor and finally closes the database.
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void firstStartShowsEmptyHistoryAndStartsSignUp() {
        // Application init, before the user has granted anything: defaults, no schedules yet
        assertEquals(2, PrefManager.getShareMode());
        // These defaults are read before any permission is granted or any screen is opened.
        assertTrue(PrefManager.getShortcutSwitch());
        assertTrue(app.getSystemService(android.app.job.JobScheduler.class).getAllPendingJobs().isEmpty());
        grant();
        MediaHistoryActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_item_layout).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.media_list)).getAdapter().getItemCount());
        // The history screen starts sign-up for a result, and the assertions below expect request
        // code 10.
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.samsung.android.app.simplesharing.linksharing.ui.auth.ServiceInformationActivity",
                signUp.intent.getComponent().getClassName());
        assertEquals(10, signUp.requestCode);

        // the receiver the Application registered starts the share worker on the SDK's init broadcast
        while (shadowOf(app).getNextStartedService() != null) { }
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.samsung.android.app.simplesharing.init_sdk_quota"));
        idle();
        assertEquals("com.samsung.android.app.simplesharing.linksharing.working.service.ShareService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void storedItemsShowNewestFirstAndAStoreChangeReloads() {
        grant();
        // The share inserted later is expected at the top; per the assertions below, status 200
        // shows as Sent and 402 as Failed.
        share("+15550101", 200, "a.jpg", "b.png");
        share("+15550202", 402, "c.pdf");
        MediaHistoryActivity activity = open();

        assertEquals(View.GONE, activity.findViewById(R.id.no_item_layout).getVisibility());
        assertEquals(Arrays.asList("+15550202", "+15550101"), column(activity, R.id.history_item_title));
        // The count text is pluralised: one file shows "1 file" and two show "2 files".
        assertEquals(Arrays.asList("1 file", "2 files"), column(activity, R.id.history_item_count));
        assertEquals(Arrays.asList("Failed", "Sent"), column(activity, R.id.history_item_state));

        // once sign-up comes back done, the history follows the store
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
        // A share with status 100, inserted while the screen is open, appears at the top as In
        // progress.
        share("+15550303", 100, "d.jpg");
        idle();
        assertEquals(Arrays.asList("+15550303", "+15550202", "+15550101"), column(activity, R.id.history_item_title));
        assertEquals("In progress", column(activity, R.id.history_item_state).get(0));
    }

    @Test
    public void swipeRemovesTheRowAndTheItem() {
        grant();
        share("+15550101", 200, "a.jpg");
        share("+15550202", 200, "b.jpg", "c.jpg");
        MediaHistoryActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.media_list);

        // Position 0 is the newest share, the one with two files; the swipe is handed straight to
        // the screen's ItemTouchHelper callback.
        activity.simpleCallback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        idle();

        assertEquals(Arrays.asList("+15550101"), column(activity, R.id.history_item_title));
        // Before the swipe there are 2 shares and 3 file rows; removing the two-file share leaves
        // 1 share and 1 file row.
        assertEquals(1, count("media"));
        assertEquals(1, count("content"));
    }

    @Test
    public void secondStartShowsTheSameRows() {
        grant();
        share("+15550101", 200, "a.jpg");
        share("+15550202", 500, "b.jpg");
        ActivityController<MediaHistoryActivity> first = Robolectric.buildActivity(MediaHistoryActivity.class).setup();
        idle();
        List<String> shown = column(first.get(), R.id.history_item_title);
        // The first screen is taken all the way through destroy, as when the app is left, before a
        // second one is opened on the same store.
        first.pause().stop().destroy();

        assertEquals(2, count("media"));
        MediaHistoryActivity second = open();
        assertEquals(shown, column(second, R.id.history_item_title));
        // Newest first: status 500 shows as Expired and 200 as Sent.
        assertEquals(Arrays.asList("Expired", "Sent"), column(second, R.id.history_item_state));
    }

    @Test
    public void withoutPermissionsTheHistoryAsksForThemAndCloses() {
        // Only create() is run and no permission is granted, so the screen finishes within
        // onCreate.
        ActivityController<MediaHistoryActivity> controller = Robolectric.buildActivity(MediaHistoryActivity.class).create();

        assertTrue(controller.get().isFinishing());
        Intent ask = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionActivity",
                ask.getComponent().getClassName());
        // The permission screen receives the five permission names and the original intent, so
        // that it can restart the history screen once they are granted.
        assertEquals(5, ask.getStringArrayListExtra("extra_permission_name_list").size());
        assertEquals(MediaHistoryActivity.class.getName(),
                ((Intent) ask.getParcelableExtra("extra_former_intent")).getComponent().getClassName());
    }

    @Test
    public void declinedSignUpClosesTheHistory() {
        grant();
        MediaHistoryActivity activity = open();
        // Cancelling sign-up answers the request that open started.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        // Even though sign-up was declined, the screen reports RESULT_OK to its own caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
