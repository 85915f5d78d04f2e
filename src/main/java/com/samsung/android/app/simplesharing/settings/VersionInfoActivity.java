/*
 * Builds an About screen that shows the installed app's version name and three tappable links:
 * terms and conditions, privacy policy and open-source licences. Each link URL is assembled from a
 * fixed base, the device model code and the locale's three-letter ISO language code. onCreate does
 * all the work in one pass. It reads the package info, sets up the action bar, and on KitKat alone
 * pads the layout below a tinted status bar, using getStatusBarHeight for the status bar height.
 * It then renders each link as an HTML anchor. Up navigation finishes the activity only when the
 * action bar title matches one specific string.
 */
package com.samsung.android.app.simplesharing.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.samsung.android.app.common.util.DeviceInfo;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.image.ActionBarHelper;

public class VersionInfoActivity extends Activity {

    private TextView versionNumberView;
    private TextView openSourceLicenceView;
    private static String generalTermsPage = "general_esu.html";
    private static String privacyPolicyPage = "pp_esu.html";
    /**
     * Every legal URL starts with this base, followed by the model code, the language code and a
     * page name as path segments.
     */
    private static String legalBaseUrl = "com.samsung.android.coreapps.simpleshare://static.legal.example/contents/legal/";
    private ActionBar actionBar;
    private String termsUrl;
    private String privacyUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_info);
        versionNumberView = (TextView) findViewById(R.id.current_vnumber);
        openSourceLicenceView = (TextView) findViewById(R.id.open_src_licence);
        // Holds the installed versionName on success; if the package lookup throws
        // NameNotFoundException it is set to null instead.
        String version = "";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            version = null;
        }

        // The version_number string resource takes the version name as its single format argument.
        versionNumberView.setText(getResources().getString(R.string.version_number, version));

        TextView termsConditionsView = (TextView) findViewById(R.id.terms_conditions);
        TextView privacyPolicyView = (TextView) findViewById(R.id.privacy_policy);

        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Applies only on API 19 exactly: the content is pushed down by action bar height plus
        // status bar height, so it is not drawn beneath them. For example, 56 px plus 24 px gives
        // a top padding of 80 px.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            RelativeLayout versionInfoLayout = (RelativeLayout) findViewById(R.id.versionInfo);
            versionInfoLayout.setPadding(0,
                    (int) getResources().getDimension(R.dimen.actionbar_height)
                            + getStatusBarHeight(), 0, 0);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.status_bar_bg_color));
            ActionBarHelper.setupActionBar(getActionBar(), this);
        }

        String deviceModelCode = DeviceInfo.getDeviceModelCode();
        // getISO3Language yields a three-letter code, for example "eng" for an English locale,
        // which becomes a path segment of every legal URL.
        String threeLetterLanguageCode = getResources().getConfiguration().locale
                .getISO3Language();

        // With model code "ABC" and language "eng", this gives base + "ABC/eng/general_esu.html";
        // the privacy URL differs only in the final page name.
        termsUrl = legalBaseUrl + deviceModelCode + "/" + threeLetterLanguageCode + "/"
                + generalTermsPage;
        privacyUrl = legalBaseUrl + deviceModelCode + "/" + threeLetterLanguageCode + "/"
                + privacyPolicyPage;
        // The localized link label is appended as a title query parameter on the terms and privacy
        // URLs.
        termsUrl = termsUrl + "?title=" + getString(R.string.term_condition);
        privacyUrl = privacyUrl + "?title=" + getString(R.string.privacy_policy);
        // The licence link points at an "/internal" path and carries no page file and no title
        // query.
        String openSrcLicencsUrl = legalBaseUrl + deviceModelCode + "/" + threeLetterLanguageCode
                + "/internal";

        termsConditionsView.setText(Html.fromHtml("<a href=\"" + termsUrl + "\">"
                + getString(R.string.term_condition) + "</a>"));
        // LinkMovementMethod makes the anchor span respond to taps; without it the text would look
        // like a link but do nothing.
        termsConditionsView.setMovementMethod(LinkMovementMethod.getInstance());

        privacyPolicyView.setText(Html.fromHtml("<a href=\"" + privacyUrl + "\">"
                + getString(R.string.privacy_policy) + "</a>"));
        privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());

        openSourceLicenceView.setText(Html.fromHtml("<a href=\"" + openSrcLicencsUrl + "\">"
                + getString(R.string.open_source_licence) + "</a>"));
        openSourceLicenceView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * getIdentifier returns 0 when the platform has no status_bar_height dimen, so the method then
     * reports 0 px.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button finishes the activity only when the action bar title equals the
        // about_link_sharing string; in every case the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            String link = getResources().getString(R.string.about_link_sharing);
            CharSequence actionTitle = actionBar.getTitle();
            if (link.equals(actionTitle)) {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
