/*
 * Checks off the main thread whether the legal page for a client and language answers with HTTP
 * 200. Then, on the main thread, it points the activity's WebView at that page or at the global
 * default one, and reports each finished page load to the activity.
 */
package com.samsung.android.app.simplesharing;

import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Finds a legal page (kind "PP" or "TNC") for the client and language on the legal page server,
 * falling back to the global default page when it has none, and shows it in the WebActivity.
 */
public class PolicyLoadTask extends AsyncTask<Void, Void, Integer> {
    private static final String LEGAL_URL = "https://static.legal.example/contents/legal/";
    private final WebActivity activity;
    private final String kind;
    private final String url;
    private final String page;

    public PolicyLoadTask(WebActivity activity, String kind, String clientId, String language, String page) {
        this.activity = activity;
        this.kind = kind;
        this.page = page;
        // For client C, language L and page P, the address is the base followed by C/L/P; the
        // fallback uses global/default/P instead.
        this.url = LEGAL_URL + clientId + "/" + language + "/" + page;
    }

    @Override
    protected Integer doInBackground(Void... unused) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Only the status code is used; the body is never read, and the connection is closed
            // in finally.
            return connection.getResponseCode();
        } catch (IOException e) {
            Logger.error("legal page " + kind + " not reached: " + e, "PolicyLoadTask");
            // 0 stands for an unreachable server and, like any code other than 200, leads to the
            // default page.
            return 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        // The activity may have dropped its WebView while the check ran; in that case nothing is
        // loaded.
        if (activity.webView == null) {
            return;
        }
        activity.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String loaded) {
                activity.onPageLoaded(loaded);
            }
        });
        activity.webView.loadUrl(status == 200 ? url : LEGAL_URL + "global/default/" + page);
    }
}
