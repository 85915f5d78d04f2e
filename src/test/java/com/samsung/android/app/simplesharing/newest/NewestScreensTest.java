/*
 * Tests the app's newest screens by building each activity with Robolectric from the intent,
 * preferences or stored boxes its code reads. The tests drive the screens with clicks, permission
 * results and menu selections. They then check which activity was started, stored settings, list
 * rows, the URL a WebView loaded, and enqueued WorkManager work. rows turns a ListView's adapter
 * items into text, one per line, so tests can match file names or links. Lists fill
 * asynchronously, so they are polled with await. Boxes are added through the BoxStore helpers, and
 * one test serves a real file from a LinkServer.
 */
package com.samsung.android.app.simplesharing.newest;

import static com.samsung.android.app.simplesharing.newest.NewestStoreTest.addBox;
import static com.samsung.android.app.simplesharing.newest.NewestStoreTest.store;
import static com.samsung.android.app.simplesharing.newest.NewestTestApplication.await;
import static com.samsung.android.app.simplesharing.newest.NewestTestApplication.onIo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.work.WorkManager;

import com.samsung.android.app.simplesharing.OtherPhone;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.data.entity.ContentEntity;
import com.samsung.android.app.simplesharing.data.repository.BoxStore;
import com.samsung.android.app.simplesharing.data.repository.SettingsStore;
import com.samsung.android.app.simplesharing.domain.model.EntityTypes;
import com.samsung.android.app.simplesharing.presentation.history.HistoryActivity;
import com.samsung.android.app.simplesharing.presentation.intro.IntroActivity;
import com.samsung.android.app.simplesharing.presentation.precondition.PreconditionActivity;
import com.samsung.android.app.simplesharing.presentation.settings.DeleteExpiredItemsActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.settings.SettingsActivity;
import com.samsung.android.app.simplesharing.presentation.settings.web.SettingWebActivity;
import com.samsung.android.app.simplesharing.presentation.settings.web.WebPageFragment;
import com.samsung.android.app.simplesharing.presentation.ui.deeplink.ContentsAppLinkActivity;
import com.samsung.android.app.simplesharing.presentation.viewer.ContentViewerActivity;
import com.samsung.android.app.simplesharing.presentation.worker.foreground.DownloadProgressWorker;
import com.samsung.android.app.simplesharing.util.permission.PermissionGroups;
import com.samsung.android.sdk.ssf.standin.LinkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The newest screens, started with the intents their code reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewestTestApplication.class)
public class NewestScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Appends each adapter item's toString on its own line. An empty adapter gives an empty
     * string, and a list with no adapter throws a NullPointerException.
     */
    private static String rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(list.getAdapter().getItem(i)).append('\n');
        }
        return text.toString();
    }

    @Test
    public void preconditionAsksForStorageAndStartsTheTargetWhenGranted() {
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("content://target"));
        PreconditionActivity activity = Robolectric.buildActivity(PreconditionActivity.class,
                new Intent(app, PreconditionActivity.class).putExtra("target_intent", target)).setup().get();
        // The first permission requested is read access to external storage.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The shadow is granted too, so that any permission check the activity makes after the
        // result agrees with it.
        shadowOf(app).grantPermissions(PermissionGroups.STORAGE_PERMISSIONS);
        // Request code 200, with every result granted.
        activity.onRequestPermissionsResult(200, PermissionGroups.STORAGE_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The activity starts exactly the intent from target_intent, reports RESULT_OK and
        // finishes.
        assertEquals(target, shadowOf(activity).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void masterSwitchStoresAutoDeleteAndShowsTheOptions() {
        DeleteExpiredItemsActivity activity = Robolectric.buildActivity(DeleteExpiredItemsActivity.class).setup().get();
        View options = activity.findViewById(R.id.delete_option_fragment);
        // The option list is the first child of the option fragment's container, and it stays
        // hidden while auto-delete is off.
        View optionList = ((android.view.ViewGroup) options).getChildAt(0);
        assertEquals(View.GONE, optionList.getVisibility());

        // The click goes to the switch's container view, not to the switch itself.
        activity.findViewById(R.id.master_switch_container).performClick();

        // The switch stores the same key that decides whether the daily alarm deletes expired
        // boxes.
        assertTrue(app.getSharedPreferences(SettingsStore.PREFS, Context.MODE_PRIVATE)
                .getBoolean(SettingsStore.KEY_AUTO_DELETE_ON, false));
        assertEquals(View.VISIBLE, optionList.getVisibility());
    }

    @Test
    public void historyListsTheStoredBoxes() throws Exception {
        BoxStore store = store();
        long id = addBox(store, EntityTypes.BoxType.RECEIVED, Long.MAX_VALUE, "file:///a.jpg");
        // setLink goes through onIo like the other store calls. The lambda returns id only because
        // onIo takes a call that gives back a value.
        onIo(() -> {
            store.setLink(id, "l1", "http://127.0.0.1/l1", Long.MAX_VALUE);
            return id;
        });

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();

        // History loads asynchronously, so the test polls until a row shows the stored link.
        assertTrue(await(() -> rows(activity, R.id.newest_history_list).contains("http://127.0.0.1/l1")));
    }

    @Test
    public void appLinkTakesTheLinksFilesIntoTheHistoryAndTheViewerDownloadsThem() throws Exception {
        BoxStore store = store();
        LinkServer server = LinkServer.start(0);
        File file = new File(app.getFilesDir(), "notes.txt");
        // "hello" is 5 bytes, the size checked below.
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // The share URL is the server's /s/ path plus what OtherPhone.shareLink returns for this
        // file.
        String url = server.getUrl() + "/s/" + OtherPhone.shareLink(server.getUrl(), file);
        // Uri.encode escapes the share URL's ':' and '/' so the whole of it stays inside the url
        // query parameter.
        ContentsAppLinkActivity activity = Robolectric.buildActivity(ContentsAppLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("linksharing://open?url=" + Uri.encode(url)))).setup().get();

        // The screen finishes once the link is taken in. The server is stopped only after that,
        // because the activity reads the link from it.
        assertTrue(await(activity::isFinishing));
        server.stop();
        assertEquals(url, onIo(store::getBoxes).get(0).url);
        ContentEntity content = onIo(() -> store.getContents(store.getBoxes().get(0).id)).get(0);
        // Name, size 5 and remote URI url + "/files/0" are joined into one string, so a single
        // comparison checks all three.
        assertEquals("notes.txt 5 " + url + "/files/0", content.fileName + " " + content.fileSize + " " + content.remoteUri);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentViewerActivity.class.getName(), opened.getComponent().getClassName());
        // The viewer is built from the intent the link screen started, so the extras that screen
        // set are the ones the viewer reads.
        ContentViewerActivity viewer = Robolectric.buildActivity(ContentViewerActivity.class, opened).setup().get();
        assertTrue(await(() -> rows(viewer, R.id.newest_viewer_list).startsWith("notes.txt")));
        ListView list = viewer.findViewById(R.id.newest_viewer_list);
        // Clicking the first row has to enqueue exactly one download, tagged with
        // DownloadProgressWorker's class name.
        list.performItemClick(null, 0, 0);
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(DownloadProgressWorker.class.getName()).get().size());
    }

    @Test
    public void viewerListsTheFilesOfTheBox() throws Exception {
        // One box with two files. The viewer finds it by the boxId extra.
        long id = addBox(store(), EntityTypes.BoxType.SENT, Long.MAX_VALUE, "file:///a.jpg", "file:///b.txt");

        ContentViewerActivity activity = Robolectric.buildActivity(ContentViewerActivity.class,
                new Intent(app, ContentViewerActivity.class).putExtra("boxId", id)).setup().get();

        // Waits for the second file's row, which shows that the viewer lists every file of the
        // box.
        assertTrue(await(() -> rows(activity, R.id.newest_viewer_list).contains("b.txt")));
    }

    private WebView webPage(int type) {
        SettingWebActivity activity = Robolectric.buildActivity(SettingWebActivity.class,
                new Intent(app, SettingWebActivity.class).putExtra("type_web_page", type)).setup().get();
        // The page has to be the activity's content view, since the WebView is taken as the first
        // child of the content root.
        return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void webSettingShowsTheLegalPagesAndTheBundledLicences() throws Exception {
        WebView terms = webPage(WebPageFragment.TYPE_TERMS); // no page of the country here: the global one

        // The terms URL arrives asynchronously, so the test waits for it.
        assertTrue(await(() -> "https://static.legal.example/contents/legal/global/default/general_esu.html"
                .equals(shadowOf(terms).getLastLoadedUrl())));
        // The licence page is checked with no wait, so setup must already have loaded the bundled
        // NOTICE asset.
        assertEquals("file:///android_asset/NOTICE", shadowOf(webPage(WebPageFragment.TYPE_LICENCES)).getLastLoadedUrl());
    }

    @Test
    public void historyMenuOpensTheSettings() {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Idling runs tasks posted during setup before the toolbar menu is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertEquals("Contact us", menu.getItem(0).getTitle());

        // Choosing the settings item starts SettingsActivity.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_settings));

        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introForwardsToTheLinkListOfTheOtherApp() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();

        // Intro at once starts the other app's link list, naming both its action and its explicit
        // component, and then finishes.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.samsung.android.app.sharelive.action.VIEW_LINK_LIST", started.getAction());
        assertEquals(new ComponentName("com.samsung.android.app.sharelive",
                "com.samsung.android.app.sharelive.linkpresentation.history.LinkListActivity"), started.getComponent());
        assertTrue(activity.isFinishing());
    }
}
