/*
 * Drives the content picker end to end under Robolectric against a media store built from six
 * files in a temporary folder. Each test opens the picker, lets it draw for about a second, and
 * then touches it as a finger would: tap finds the topmost visible view whose text or content
 * description matches and sends it a down and up event. Assertions read the screen back through
 * files, names, selectedList and count, or check the intent the picker started and build that
 * activity from it. pickThree is the shared start for the selection tests: two images from the
 * first tab and the document from the Documents tab.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contentpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentData;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.adapter.TabPagerAdapter;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.DetailPickerActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.GenericPageView;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.page.ImagePageView;
import com.samsung.android.app.simplesharing.linksharing.ui.history.MediaHistoryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The picker jobs, on three images, two sound files and one document in the device's media store. */
@RunWith(RobolectricTestRunner.class)
public class ContentPickerJobsTest {
    /**
     * A fresh folder for each test, deleted afterwards; it is the storage that MediaProvider
     * serves as the device's media.
     */
    @Rule
    public TemporaryFolder device = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void files() throws Exception {
        // The history tests show that a screen started without these five permissions closes and
        // asks for them, so they are granted before any activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS);
        for (String name : new String[]{"a.png", "b.png", "c.png", "x.mp3", "y.m4a", "doc.pdf"}) {
            // The document gets 12000 bytes and every other file gets 2048, so the document's size
            // row can be checked exactly.
            Files.write(device.newFile(name).toPath(), new byte[name.startsWith("doc") ? 12000 : 2048]);
        }
        // The provider serves the folder's files and must be pointed at them before it is
        // registered under the media authority and the picker queries it.
        MediaProvider.serve(device.getRoot());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private Activity open() {
        // setup() runs create, start and resume, but layout and drawing only settle during the
        // frames that follow.
        Activity picker = Robolectric.buildActivity(ContentPickerActivity.class, new Intent()).setup().get();
        frames(picker);
        return picker;
    }

    /** A second of screen frames, so that animations and page scrolls run. */
    private static void frames(Activity a) {
        View decor = a.getWindow().getDecorView();
        // The decor must already be laid out with a non-zero size, because Bitmap.createBitmap
        // rejects zero width or height.
        Canvas screen = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance the main looper's clock by 960 ms, and each frame is drawn so
        // that scrolls and animations move on.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(screen);
        }
    }

    /** Taps the view on top that shows target (text or description), as a finger does. */
    private static void tap(Activity a, String target) {
        View v = find(a.getWindow().getDecorView(), target);
        assertNotNull(target + " on screen", v);
        int[] at = new int[2];
        // Window coordinates are the ones dispatchTouchEvent on the decor view expects.
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The down and up events have the same point and come 50 ms apart, so the view sees a
        // click rather than a drag or a long press.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The frames let the click's posted work run, such as a tab switch or a list opening,
        // before the next tap or assertion.
        frames(a);
    }

    private static View find(View v, String target) {
        // Hidden views and views with no on-screen area are skipped with their whole subtree, so
        // rows on a page that is scrolled away cannot be tapped.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return null;
        // contentEquals compares the characters of any CharSequence, so styled text still matches
        // the plain target string.
        if ((v instanceof TextView && target.contentEquals(((TextView) v).getText()))
                || (v.getContentDescription() != null && target.contentEquals(v.getContentDescription()))) return v;
        // Children are searched from last to first because later children draw on top; the first
        // match is the view a finger would hit, for example a row of the selected list that lies
        // over the page.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) v).getChildAt(i), target);
            if (found != null) return found;
        }
        return null;
    }

    /** The rows (frames) of the files a tab's page shows. */
    private static List<View> files(Activity picker, int tab) {
        // The page comes from the pager's adapter and not from the screen, so the rows can be read
        // even while another tab is showing.
        TabPagerAdapter pages = (TabPagerAdapter) ((ViewPager) picker.findViewById(R.id.pager)).getAdapter();
        List<View> frames = new ArrayList<>();
        collect(pages.getItem(tab).getView(), frames);
        return frames;
    }

    private static void collect(View v, List<View> frames) {
        if (v.getId() == R.id.frame) frames.add(v);
        // The walk is depth first in child order, so frames come back in the order the page lays
        // its rows out.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), frames);
    }

    private static List<String> names(Activity picker, int tab) {
        List<String> names = new ArrayList<>();
        // The file name is read from each row thumbnail's content description; a row without one
        // is listed as "null".
        for (View frame : files(picker, tab)) names.add(String.valueOf(frame.findViewById(R.id.thumbImage).getContentDescription()));
        return names;
    }

    private static List<String> selectedList(Activity picker) {
        ListView list = (ListView) picker.findViewById(R.id.selected_content_list_view);
        List<String> names = new ArrayList<>();
        // Items are read from the adapter rather than from the visible child rows, so selected
        // files that are scrolled out of view are still listed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((ContentData) list.getAdapter().getItem(i)).getFileName());
        return names;
    }

    private static String count(Activity picker) {
        return ((TextView) picker.findViewById(R.id.selected_count_text)).getText().toString();
    }


    private Activity pickThree() {
        Activity picker = open();
        tap(picker, "a.png");
        tap(picker, "b.png");
        // The document is on another tab, so the picker switches tabs before the third tap; the
        // selection made on the first tab must survive the switch.
        tap(picker, "Documents");
        tap(picker, "doc.pdf");
        return picker;
    }

    @Test
    public void eachTabListsItsFiles() {
        // The picker is reached the way a user reaches it, through the history screen's floating
        // button, and is then built from the very intent that button started.
        Activity history = Robolectric.buildActivity(MediaHistoryActivity.class).setup().get();
        history.findViewById(R.id.fabbutton).performClick();
        Intent share = shadowOf(history).getNextStartedActivity();
        assertEquals(ContentPickerActivity.class.getName(), share.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ContentPickerActivity.class, share).setup().get();
        frames(picker);
        assertEquals(Arrays.asList("a.png", "b.png", "c.png"), names(picker, 0));
        // Tabs 1 and 4 stay empty because none of the six files is of their kind.
        assertEquals(Arrays.asList(), names(picker, 1));
        assertEquals(Arrays.asList("x.mp3", "y.m4a"), names(picker, 2));
        assertEquals(Arrays.asList("doc.pdf"), names(picker, 3));
        assertEquals(Arrays.asList(), names(picker, 4));
        View doc = files(picker, 3).get(0);
        assertEquals("doc.pdf", ((TextView) doc.findViewById(R.id.item_name)).getText().toString());
        // 12000 bytes are expected as 12.00 kB, which is 12000 divided by 1000 and shown with two
        // decimals.
        assertEquals("12.00 kB", ((TextView) doc.findViewById(R.id.item_size)).getText().toString());
        assertEquals("Select files", ((TextView) picker.findViewById(R.id.selected_text)).getText().toString());
    }

    @Test
    public void choosingTwoImagesAndTheDocumentShowsThemSelected() {
        Activity picker = pickThree();
        assertEquals("3", count(picker));
        // Tapping the counter, which shows "3", opens the list of chosen files.
        tap(picker, "3");
        assertEquals(Arrays.asList("a.png", "b.png", "doc.pdf"), selectedList(picker));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.selected_content_list_view).getVisibility());
    }

    @Test
    public void unchoosingOneUpdatesCountListAndTab() {
        Activity picker = pickThree();
        tap(picker, "3");
        ListView list = (ListView) picker.findViewById(R.id.selected_content_list_view);
        // Child 1 is the row for b.png, the second chosen file, because the list is short and
        // starts at adapter position 0; its minus button removes only that file.
        list.getChildAt(1).findViewById(R.id.item_minus).performClick();
        // The removal has to be drawn through before the counter, the list and the image tab's
        // checkbox reflect it.
        frames(picker);
        assertEquals("2", count(picker));
        assertEquals(Arrays.asList("a.png", "doc.pdf"), selectedList(picker));
        List<View> images = files(picker, 0);
        // The image tab's row 0 is a.png and row 1 is b.png, the same order that names returns.
        assertTrue(((Checkable) images.get(0).findViewById(R.id.itemCheckBox)).isChecked());
        assertFalse(((Checkable) images.get(1).findViewById(R.id.itemCheckBox)).isChecked());
    }

    @Test
    public void openingAChosenFileShowsItsPreview() {
        Activity picker = pickThree();
        tap(picker, "3");
        // With the selected list open, its doc.pdf row lies on top, so the tap lands there and not
        // on the Documents tab.
        tap(picker, "doc.pdf");
        Intent preview = shadowOf(picker).getNextStartedActivity();
        assertEquals(DetailPickerActivity.class.getName(), preview.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(DetailPickerActivity.class, preview).setup().get();
        View page = ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        // A document is shown in a GenericPageView, while the image tapped below gets an
        // ImagePageView.
        assertTrue(page instanceof GenericPageView);
        assertEquals("doc.pdf", ((TextView) detail.findViewById(R.id.file_name)).getText().toString());
        assertEquals("doc.pdf", ((TextView) page.findViewById(R.id.page_title)).getText().toString());

        // The list is still open, so this tap reaches the a.png row and starts a second preview.
        tap(picker, "a.png");
        detail = Robolectric.buildActivity(DetailPickerActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        assertTrue(((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0) instanceof ImagePageView);
    }

    @Test
    public void nextSendsTheChosenUrisToTheSharePanel() throws Exception {
        // A zero-byte document is added so the test can check that Next refuses a choice with
        // nothing in it.
        Files.write(device.newFile("empty.txt").toPath(), new byte[0]);
        Activity picker = open();
        // The Next bar is hidden until something is chosen.
        assertEquals(View.GONE, picker.findViewById(R.id.nextButtonLayout).getVisibility());
        tap(picker, "Documents");
        tap(picker, "empty.txt");
        tap(picker, "Next");
        // The empty file is chosen, but Next starts no activity and the picker stays open.
        assertNull("nothing to share: size 0", shadowOf(picker).getNextStartedActivity());
        assertFalse(picker.isFinishing());

        tap(picker, "doc.pdf");
        tap(picker, "Next");
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.samsung.android.app.simplesharing.linksharing.ui.broker.BrokerActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("launch_mode_from_picker", false));
        // The chosen URIs are not put in the intent; the extra points to a file that holds one URI
        // per line, which is read back here.
        Uri list = next.getParcelableExtra("uri_list_file_uri");
        assertEquals(Arrays.asList("content://media/external/file/5", "content://media/external/file/4"),
                Files.readAllLines(new File(list.getPath()).toPath()));
        // After a successful hand-over the picker finishes itself.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theChoiceOutlivesTheScreenBeingRecreated() {
        ActivityController<ContentPickerActivity> controller = Robolectric.buildActivity(ContentPickerActivity.class, new Intent()).setup();
        frames(controller.get());
        tap(controller.get(), "b.png");
        // recreate() destroys the activity and builds a new one from its saved state; the count
        // and the second image's checkbox must come back from that state.
        Activity picker = controller.recreate().get();
        frames(picker);
        assertEquals("1", count(picker));
        assertTrue(((Checkable) files(picker, 0).get(1).findViewById(R.id.itemCheckBox)).isChecked());
    }
}
