package com.samsung.android.app.simplesharing.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The oldest generation's settings screens and legal page viewer. */
@RunWith(RobolectricTestRunner.class)
public class OlderSettingsJobsTest {
    private static final String LEGAL = "com.samsung.android.coreapps.simpleshare://static.legal.example/contents/legal/SM-1/eng/";

    private static WebActivity web(String data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void webActivityShowsTheLegalPageOrForwardsToTheLicences() throws Exception {
        WebActivity policy = web(LEGAL + "pp_esu.html?title=Privacy");
        assertEquals("Privacy", policy.getActionBar().getTitle());
        WebView page = policy.findViewById(R.id.web_page);
        for (int i = 0; i < 100 && shadowOf(page).getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/pp_esu.html"));
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals("Privacy Policy", policy.getActionBar().getTitle());

        WebActivity licences = web(LEGAL + "internal");
        assertEquals(OpenSourceLicenceActivity.class.getName(),
                shadowOf(licences).getNextStartedActivity().getComponent().getClassName());
        assertTrue(licences.isFinishing());
        assertTrue(web(null).isFinishing());
    }

    @Test
    public void versionInfoShowsTheVersionAndTheLegalLinks() {
        VersionInfoActivity activity = Robolectric.buildActivity(VersionInfoActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.current_vnumber)).getText().toString());
        TextView licences = activity.findViewById(R.id.open_src_licence);
        android.text.Spanned link = (android.text.Spanned) licences.getText();
        String url = link.getSpans(0, link.length(), android.text.style.URLSpan.class)[0].getURL();
        assertTrue(url, url.startsWith("com.samsung.android.coreapps.simpleshare://static.legal.example/contents/legal/")
                && url.endsWith("/internal"));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        assertEquals(WebActivity.class.getName(), view.resolveActivity(activity.getPackageManager()).getClassName());
    }

    @Test
    public void helpTopicOpensItsPageAndBackClosesIt() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));
        HelpMenuActivity activity = Robolectric.buildActivity(HelpMenuActivity.class).setup().get();
        ListView topics = activity.findViewById(R.id.listview);
        shadowOf(topics).populateItems();
        assertEquals("FAQ", ((TextView) topics.getChildAt(0).findViewById(R.id.textview)).getText().toString());
        topics.performItemClick(topics.getChildAt(0), 0, 0);
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        assertTrue(url, url.contains("faq"));
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, url);
        assertEquals("FAQ", activity.getActionBar().getTitle());
        activity.onBackPressed();
        assertEquals("Help", activity.getActionBar().getTitle());
        assertEquals(null, activity.webView.getParent());
    }
}
