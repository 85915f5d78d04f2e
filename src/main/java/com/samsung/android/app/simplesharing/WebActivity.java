/*
 * Shows a legal-policy page inside a WebView, or forwards to the open-source licence screen, based
 * on the data URI the activity was launched with. onCreate rebuilds a URL from that URI's
 * authority and path and picks a branch by the URL's ending. For the two policy pages it shows a
 * blocking progress dialog, prepares the WebView and starts a PolicyLoadTask with a document kind,
 * the device client id, the locale language and the page name. onPageLoaded later reverses
 * showLoading: it dismisses the dialog, sets the action bar title and reveals the WebView. The
 * webView, progressDialog and actionBar fields are shared between these steps, so onCreate must
 * run showLoading before onPageLoaded is reached.
 */
package com.samsung.android.app.simplesharing;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.samsung.android.app.common.util.DeviceInfo;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.settings.OpenSourceLicenceActivity;

import java.util.Locale;

public class WebActivity extends Activity {

    static final String tag = WebActivity.class.getSimpleName();

    WebView webView;
    String url;
    String clientId;
    ProgressDialog progressDialog;
    boolean loading;
    String pendingUrl = null;
    /**
     * Three-letter ISO 639-2 code of the current locale (for example "eng" for an English locale),
     * read in onCreate and passed to the policy load task.
     */
    private String language;
    private ActionBar actionBar;

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume so ConnectivityReceiver hears connectivity broadcasts while
        // the activity is visible.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(connectivityReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Built with a reference to this activity, so the receiver can call back into it.
     */
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        clientId = DeviceInfo.getClientId();

        // The language is taken from the resources' configuration locale, so it follows the app's
        // resolved locale rather than the system default.
        Configuration conf = this.getResources().getConfiguration();
        Locale loc = conf.locale;
        language = loc.getISO3Language();

        Uri data = this.getIntent().getData();

        // Without a data URI there is nothing to load, so the activity closes before any view is
        // configured.
        if (data == null) {
            Logger.log(tag, "data was null");
            finish();
        } else {
            // The title comes from the "title" query parameter; setupActionBar keeps the default
            // title when it is missing or empty.
            String title = data.getQueryParameter("title");
            Logger.log(tag, "Title: " + title);
            this.setupActionBar(title);

            // Status bar colouring exists only from API 21, so older versions keep the platform
            // default.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.web_action_bar));
            }

            // Cached so onPageLoaded can change the title after loading finishes.
            actionBar = getActionBar();

            final String url = "http://" + data.getAuthority() + data.getPath();
            Logger.log(tag, "Url: " + url);
            Logger.log(tag, "getAuthority: " + data.getAuthority());
            Logger.log(tag, "getPath: " + data.getPath());

            if (!TextUtils.isEmpty(url)) {
                // Only on KitKat, the R.id.web view is made visible and its height set to the
                // action bar height plus the status bar height, so content clears both bars.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    View view = findViewById(R.id.web);
                    view.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    int heightSb = (int) getResources().getDimension(R.dimen.actionbar_height);
                    params.height = heightSb + getStatusBarHeight();
                }

                // showLoading runs before initWebView, so on this first call webView is still null
                // and only the dialog is shown.
                if (url.endsWith("pp_esu.html")) {
                    this.showLoading();
                    this.initWebView();

                    PolicyLoadTask task = new PolicyLoadTask(this, "PP", clientId, language, "pp_esu.html");
                    task.execute();
                } else if (url.endsWith("general_esu.html")) {
                    this.showLoading();
                    this.initWebView();

                    PolicyLoadTask task = new PolicyLoadTask(this, "TNC", clientId, language, "general_esu.html");
                    task.execute();
                } else if (url.endsWith("internal")) {
                    Intent intent = new Intent(getApplicationContext(), OpenSourceLicenceActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // History is cleared before closing; webView stays null when no policy page was
                // requested, hence the check.
                if (webView != null) {
                    webView.clearHistory();
                }

                finish();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * Sets the optional title, enables the up affordance, paints the bar in web_action_bar and
     * replaces the up indicator with a resized, tinted back icon.
     */
    public void setupActionBar(String title) {
        ActionBar actionBar = this.getActionBar();
        if (!TextUtils.isEmpty(title)) {
            actionBar.setTitle(title);
        }

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.web_action_bar)));

        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.tw_ic_ab_back_mtrl);
        int iconSize = (int) getResources().getDimension(R.dimen.actionbar_icon_size);
        // Scaled to a square of actionbar_icon_size pixels without filtering, then tinted with
        // SRC_ATOP so only the icon's opaque pixels take the colour.
        Bitmap resizedIcon = Bitmap.createScaledBitmap(icon, iconSize, iconSize, false);
        Drawable iconDrawable = new BitmapDrawable(getResources(), resizedIcon);
        iconDrawable.setColorFilter(getResources().getColor(R.color.web_action_bar_icon), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(iconDrawable);
    }

    /**
     * Looks up the platform "status_bar_height" dimension; getIdentifier returns 0 when it is
     * absent, so the method then returns 0.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    /**
     * Returns false when there is no active network (null info) or when it is neither connected
     * nor connecting.
     */
    final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null && info.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Hides the WebView and shows the progress dialog, reusing an existing dialog instead of
     * creating another.
     */
    final void showLoading() {

        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (this.progressDialog == null) {
            this.progressDialog = createProgressDialog(this);
            this.progressDialog.show();
        } else {
            this.progressDialog.show();
        }

    }

    /**
     * Builds a non-cancelable dialog with a custom layout, so the user cannot dismiss it with Back
     * while loading.
     */
    private ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        // A BadTokenException from a window that cannot yet host the dialog is swallowed, so the
        // dialog is still configured and returned.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.progressdialog);

        return dialog;
    }

    /**
     * Requires showLoading to have created progressDialog and onCreate to have cached actionBar;
     * otherwise these calls throw NullPointerException.
     */
    final void onPageLoaded(String url) {
        this.progressDialog.dismiss();
        // Lower-casing makes matching case-insensitive, so ".../PP_ESU.HTML" still selects the
        // privacy-policy title.
        url = url.toLowerCase();

        if (url.contains("general_esu.html")) {
            actionBar.setTitle(R.string.term_condition);
        } else if (url.contains("pp_esu.html")) {
            actionBar.setTitle(R.string.privacy_policy);
        }
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds webView to R.id.web_page and sets the cache options policy loads use.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initWebView() {
        this.webView = (WebView) findViewById(R.id.web_page);

        // The cache is emptied and LOAD_NO_CACHE set, so each policy page is fetched from the
        // network rather than from stored copies.
        this.webView.clearCache(true);

        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        this.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
    }

}
