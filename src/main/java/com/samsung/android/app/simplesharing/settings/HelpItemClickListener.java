package com.samsung.android.app.simplesharing.settings;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Toast;

import com.samsung.android.app.simplesharing.R;

/**
 * A help topic: the FAQ (first) or the customer service's question form (second), opened in a
 * WebView on the help page; the title follows the page once it is loaded.
 */
public class HelpItemClickListener implements AdapterView.OnItemClickListener {
    private static final String SUPPORT_URL = "https://support.vendor.example/csweb/auth/gosupport.do?serviceCd=";
    private final HelpMenuActivity activity;

    public HelpItemClickListener(HelpMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!activity.isNetworkConnected()) {
            Toast.makeText(activity, R.string.no_network_connection, Toast.LENGTH_LONG).show();
            return;
        }
        activity.url = SUPPORT_URL + activity.appGroup
                + (position == 0 ? "&targetUrl=/faq/searchFaq.do" : "&targetUrl=/ticket/createQuestionTicket.do");
        activity.initWebView();
        activity.helpPageLayout.addView(activity.webView);
        activity.showProgress();
        activity.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                activity.updateTitle(url);
            }
        });
        activity.webView.loadUrl(activity.url);
    }
}
