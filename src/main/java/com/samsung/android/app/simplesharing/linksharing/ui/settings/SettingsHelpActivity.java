/*
 * Shows a remote support page in a WebView when the device has network access, and otherwise shows
 * a toast and closes. onCreate builds the page URL from device, locale and carrier values, loads
 * it and installs two clients. HelpWebViewClient wraps each page load in a modal progress dialog.
 * An anonymous chrome client answers the page's file-upload requests by launching a system
 * chooser, and keeps the pending callback in fileChooserCallback until onActivityResult delivers
 * the picked URI, or null on cancel. A connectivity receiver registered in onResume hides the
 * dialog and warns when the network drops during a load.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.CountryUtil;

public class SettingsHelpActivity extends SettingsBaseActivity {
    private static final String TAG = "SettingsHelpActivity";
    /**
     * Request code that ties onActivityResult back to the chooser started from onShowFileChooser.
     */
    private static final int FILE_CHOOSER_REQUEST_ID = 1;

    private WebView webView;
    private ProgressDialog progressDialog = null;
    private boolean isNetworkConnected;
    /**
     * Upload callback from the page that is waiting for a result; it is non-null only between
     * onShowFileChooser and the matching onActivityResult.
     */
    private ValueCallback<Uri[]> fileChooserCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout_help_webview);
        // Connectivity is checked once here, and networkReceiver tracks later changes. When the
        // check is false the activity finishes before any WebView setup, so webView stays null.
        isNetworkConnected = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (!isNetworkConnected) {
            Toast.makeText(getApplicationContext(), R.string.there_in_no_network_connection, Toast.LENGTH_LONG).show();
            finish();
        } else {
            initWebView();
            // showProgress runs after initWebView, so the WebView stays hidden behind the dialog
            // until the first page finishes.
            showProgress();
            // The format arguments fill the query in order: country, lower-cased language, an
            // empty account id, MCC, MNC, device model, then a fixed version string and flag.
            String helpUrl = String.format("https://support.vendor.example/csweb/auth/gosupport.do?serviceCd=%s&chnlCd=%s&_common_country=%s&_common_lang=%s&saccountID=%s&targetUrl=/ticket/createQuestionTicket.do&mcc=%s&mnc=%s&dvcModelCd=%s&odcVersion=%s&isChn=%s",
                    "coreapps", "odc", DeviceUtil.getCountryCode(), DeviceUtil.getLanguage().toLowerCase(), "" , CountryUtil.getMcc(this) , DeviceUtil.getMnc( this ) , DeviceUtil.getDeviceModel(),  "115072821" , "false" );
            Logger.info("CONTACT US URL = "+helpUrl, TAG);
            webView.loadUrl(helpUrl);
            // Setting a WebViewClient makes links the page follows load inside this WebView;
            // HelpWebViewClient also drives the progress dialog.
            webView.setWebViewClient(new HelpWebViewClient());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    super.onShowFileChooser(webView, filePathCallback, fileChooserParams);

                    // An earlier request that is still pending is answered with null, so it is not
                    // left open when the new callback replaces it.
                    if (fileChooserCallback != null) {
                        fileChooserCallback.onReceiveValue(null);
                    }

                    // save callback reference to release once receive result in activity
                    fileChooserCallback = filePathCallback;

                    Intent mediaScanIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    mediaScanIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    mediaScanIntent.setType("*/*");

                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, mediaScanIntent);

                    startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_ID);
                    // Returning true tells the WebView that this handler owns the callback and
                    // will invoke it later.
                    return true;
                }
            });


        }
    }

    /**
     * Hides the WebView and shows a dialog that cannot be cancelled. It reuses the existing dialog
     * if one is still held, and it runs both before the first load and on every onPageStarted.
     */
    private void showProgress() {
        if (webView != null)
            webView.setVisibility(View.GONE);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.CommonDialogTheme_Thumbnail);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        progressDialog.setMessage(getResources().getString(R.string.dialog_processing));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }


    /**
     * Dismisses and drops the dialog so the next showProgress builds a new one, then reveals the
     * WebView. When no dialog is held, only the visibility changes.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (webView != null)
            webView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the dialog when a page starts and removes it when the page finishes; resource loads
     * are only logged.
     */
    public class HelpWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.info("onPageStarted " + url, TAG);
            showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.info("onLoadResource " + url, TAG);
            super.onLoadResource(view, url);
        }
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        // The cache is cleared and disabled so the support page is fetched from the network rather
        // than from a stored copy.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While registered, the receiver updates isNetworkConnected on each connectivity
        // broadcast.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(networkReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A dialog that is still showing is dismissed here so it does not outlive the activity
        // window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Connectivity is re-read on each broadcast. Only when the network is gone while a
            // load's dialog is showing does the receiver hide the dialog and warn, so a page that
            // never finishes does not leave the screen blocked.
            SettingsHelpActivity.this.isNetworkConnected = NetworkUtils.isNetworkAvailable(getApplicationContext());
            if (!isNetworkConnected && progressDialog != null && progressDialog.isShowing()) {
                hideProgress();
                Toast.makeText(SettingsHelpActivity.this, R.string.there_in_no_network_connection, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onActivityResult(int fileChooserRequestId, int resultCode, Intent data) {
        super.onActivityResult(fileChooserRequestId, resultCode, data);

        // A result that arrives with no pending upload callback is logged and ignored.
        if(fileChooserCallback == null) {
            Logger.info("onActivityResult mFilePathCallbackArray is null", TAG);
            return;
        }        switch (fileChooserRequestId) {
            case FILE_CHOOSER_REQUEST_ID: {
                Logger.info("onActivityResult : FILE_CHOOSER_REQUEST_ID", TAG);
                Uri[] filePathCallback = null;

                if (resultCode == Activity.RESULT_OK) {
                    // A single-element array is built from the returned data URI; a null intent
                    // yields null, the same value the cancel path sends.
                    filePathCallback = data != null ? new Uri[]{Uri.parse(data.getDataString())} : null;
                    Logger.info("onActivityResult : RESULT_OK", TAG);
                } else {
                    Logger.info("onActivityResult : RESULT_CANCEL", TAG);
                }

                // Each request is answered exactly once. Clearing the field afterwards means the
                // next onShowFileChooser finds nothing stale to answer.
                fileChooserCallback.onReceiveValue(filePathCallback);

                // release the reference
                fileChooserCallback = null;

                break;
            }
            default: {
                super.onActivityResult(fileChooserRequestId, resultCode, data);
            }
        }
    }
}
