/*
 * Runs one uploaded item through the oldest share panel. A fake chat app is registered for
 * plain-text sends, and an outbox row holding a link, a code and two expiry times is inserted
 * through the content resolver. The panel is then opened with that row's id. Clicking the link
 * copies it to the clipboard. Clicking the first app tile sends the link and code to that app and
 * raises its launch count in the usage table. Done closes the panel.
 */
package com.samsung.android.app.simplesharing.sharepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The oldest share panel: an uploaded item's link and code, sent on with an app. */
@RunWith(RobolectricTestRunner.class)
public class OldSharePanelJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uploadedItemsLinkGoesOutWithTheChosenApp() {
        // The ResolveInfo needs activityInfo and its applicationInfo filled in; it is registered
        // for ACTION_SEND with type text/plain so that the panel's app query returns it.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Send";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "com.example.chat";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        ContentValues item = new ContentValues();
        item.put("share_code", "482913");
        item.put("share_code_url", "http://127.0.0.1:8080/s/abc");
        // The link expires one day ahead (86,400,000 ms), and the code expires ten minutes ahead
        // (600,000 ms).
        item.put("expire_date", System.currentTimeMillis() + 86400000L);
        item.put("share_code_expire_date", System.currentTimeMillis() + 600000L);
        // The new row's id is read from the last segment of the returned URI and passed to the
        // panel as the "_id" extra.
        Uri uri = app.getContentResolver().insert(Uri.withAppendedPath(MediaContract.MediaFilesContract.CONTENT_URI, "outbox"), item);

        SharePanelActivity panel = Robolectric.buildActivity(SharePanelActivity.class,
                new Intent().putExtra("_id", Long.parseLong(uri.getLastPathSegment()))).setup().get();
        // Idling runs work posted to the main looper during setup, so the link and code views are
        // filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView link = panel.findViewById(R.id.share_panel_linktext);
        assertEquals("http://127.0.0.1:8080/s/abc", link.getText().toString());
        // The code is followed by its remaining time. Ten minutes minus the milliseconds spent in
        // setup lands just under 10:00, for example 9:59, hence the "(9:" prefix.
        assertTrue(((TextView) panel.findViewById(R.id.share_panel_pincode)).getText().toString().startsWith("482913 (9:"));

        link.performClick();
        assertEquals("http://127.0.0.1:8080/s/abc",
                app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());

        ViewPager apps = panel.findViewById(R.id.share_panel_viewpager);
        ((ViewGroup) apps.getChildAt(0)).getChildAt(0).performClick();
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.chat.Send", send.getComponent().getClassName());
        // The shared text is the link, a newline, then the code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://127.0.0.1:8080/s/abc\n482913"));
        // Try-with-resources closes the cursor; the row is matched by the launched activity's
        // class name.
        try (Cursor usage = app.getContentResolver().query(Uri.parse("content://" + MediaContract.AUTHORITY + "/app_usage_stats"),
                new String[] {"launch_count"}, "activity_name = ?", new String[] {"com.example.chat.Send"}, null)) {
            usage.moveToFirst();
            assertEquals(1, usage.getInt(0));
        }

        panel.findViewById(R.id.share_panel_done_btn).performClick();
        assertTrue(panel.isFinishing());
    }
}
