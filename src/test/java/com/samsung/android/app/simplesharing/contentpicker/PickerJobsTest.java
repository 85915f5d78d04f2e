/*
 * Drives PickerActivity under Robolectric against a temporary folder of three 100-byte files that
 * MediaProvider serves under the authority "media". pick switches the tab host to a tab, idles the
 * main looper, asks the pager adapter for that tab's fragment and clicks the first row of its
 * list. The first test picks one file from each tab, follows the action bar title as the selection
 * grows, then reads the intents started by the link and contacts buttons. The second test taps the
 * same row twice and expects an empty selection and no started activity. The folder and provider
 * are set up in the @Before method, so they exist before any activity is built.
 */
package com.samsung.android.app.simplesharing.contentpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TabHost;

import com.android.providers.media.MediaProvider;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.ContactsPickerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The oldest picker: files from its three tabs, shared as a link or through the contact picker. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {
    @Rule
    public TemporaryFolder device = new TemporaryFolder();

    @Before
    public void media() throws Exception {
        for (String name : new String[] {"beach.png", "song.mp3", "report.pdf"}) {
            // Each file is 100 zero bytes, so one pick gives "1 file (100 B)" and three picks give
            // "3 files (300 B)" in the title checks.
            Files.write(new File(device.getRoot(), name).toPath(), new byte[100]);
        }
        MediaProvider.serve(device.getRoot());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private static void pick(PickerActivity picker, int tab) {
        ((TabHost) picker.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        // Idling lets the tab change reach the pager before its adapter is read below.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = picker.findViewById(R.id.pager);
        // instantiateItem with the tab index returns that tab's page fragment, so the list clicked
        // is the one for the chosen tab.
        ListView list = ((PickerPageFragment) ((PickerPagerAdapter) pager.getAdapter())
                .instantiateItem(pager, tab)).getListView();
        // A Robolectric ListView has no row views until populateItems builds them, and
        // getChildAt(0) needs one.
        shadowOf(list).populateItems();
        // Each call clicks position 0; a second click on the same row clears it again, as
        // aFileTappedTwiceIsDropped shows.
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    @Test
    public void filesOfTheThreeTabsGoAsOneLink() {
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class).setup().get();
        // Lets the picker's startup work on the main looper finish before the first title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select files", picker.getActionBar().getTitle().toString());
        pick(picker, 0);
        assertEquals("1 file (100 B)", picker.getActionBar().getTitle().toString());
        pick(picker, 1);
        pick(picker, 2);
        // Picking tab 2 also moves the pager to page 2, so the pager follows the tab host.
        assertEquals(2, ((ViewPager) picker.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("3 files (300 B)", picker.getActionBar().getTitle().toString());

        picker.findViewById(R.id.create_link).performClick();
        // getNextStartedActivity removes the intent it returns, so the contacts check further down
        // reads the next started activity.
        Intent request = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.samsung.android.app.simplesharing.action.REQUEST_LINK_SEND", request.getAction());
        // The real send intent travels wrapped inside the link request as EXTRA_INTENT.
        Intent send = request.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The first URI is the image picked on tab 0, so the list keeps pick order.
        assertEquals(Uri.parse("content://media/external/images/media/1"), files.get(0));
        assertEquals(3, files.size());

        picker.findViewById(R.id.via_contacts).performClick();
        Intent contacts = shadowOf(picker).getNextStartedActivity();
        assertEquals(ContactsPickerActivity.class.getName(), contacts.getComponent().getClassName());
        ArrayList<PickerData> chosen = contacts.getParcelableArrayListExtra("content_list");
        // Index 1 is the second pick, made on tab 1, which offers song.mp3.
        assertEquals("song.mp3", chosen.get(1).getFilePath());
    }

    @Test
    public void aFileTappedTwiceIsDropped() {
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pick(picker, 1);
        pick(picker, 1);
        // Two taps on one row leave nothing selected, so the title returns to its empty text.
        assertEquals("Select files", picker.getActionBar().getTitle().toString());
        picker.findViewById(R.id.create_link).performClick();
        // With nothing selected, the link button starts no activity at all.
        assertEquals(null, shadowOf(picker).getNextStartedActivity());
    }
}
