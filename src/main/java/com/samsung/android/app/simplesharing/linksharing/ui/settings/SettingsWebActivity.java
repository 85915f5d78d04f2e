/*
 * Displays a terms or privacy-policy page, chosen by the URI in the launching intent. onCreate
 * checks the network, takes the toolbar title from the URI's title parameter, and matches the end
 * of the URI path to start a LegalDocumentTask for that document. The task builds a URL from
 * country and language, checks its HTTP status off the main thread, and loads the page on success.
 * Otherwise it retries once with language "default", and if that also fails it loads a global
 * default page. The task writes pageName and currentUrl on the activity itself, so these fields
 * reflect the most recently constructed task.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import android.widget.Toolbar;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.CountryUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class SettingsWebActivity extends SettingsBaseActivity {
	private static final String TAG = "SettingsWebActivity";


	private WebView webView;

	/**
	 * Shared with LegalDocumentTask: it is set in onPreExecute, requested in doInBackground and
	 * loaded after the status check. onCreate declares a local variable of the same name that
	 * shadows this field.
	 */
	private String currentUrl;
	private String countryCode;
	private String languageCode;
	/**
	 * File name of the document being fetched; each LegalDocumentTask constructor writes it.
	 */
	private String pageName = null;

	private ProgressDialog progressDialog;

	private ActionBar actionBar;

	private boolean networkConnected;

	/**
	 * When the network drops while a load's dialog is showing, the receiver hides the dialog with
	 * an empty URL, which matches neither page name, so the title is left unchanged.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			networkConnected = NetworkUtils.isNetworkAvailable(getApplicationContext());
			if (!networkConnected && progressDialog != null && progressDialog.isShowing()) {
				hideProgress("");
				Toast.makeText(SettingsWebActivity.this, R.string.there_in_no_network_connection, Toast.LENGTH_LONG).show();
			}
		}
	};

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(networkReceiver);
        super.onStop();
    }

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout_web);

		networkConnected = NetworkUtils.isNetworkAvailable(getApplicationContext());


		if (!networkConnected) {
			Toast.makeText(getApplicationContext(), R.string.there_in_no_network_connection, Toast.LENGTH_LONG).show();
			finish();
		} else {
			// countryCode holds the MCC from CountryUtil, and languageCode holds the locale's
			// three-letter ISO 639-2 code, such as "eng". Both become path segments of the
			// document URL.
			countryCode = CountryUtil.getMcc(this);
			languageCode = getResources().getConfiguration().locale.getISO3Language();

			Uri data = getIntent().getData();
			if (data != null) {
				// If the title parameter is absent, setTitle keeps the default title.
				String title = data.getQueryParameter("title");
				Logger.debug("Title: " + title, TAG);

				setTitle(title);
				DisplayUtils.applyWindowFlags(getWindow(), DisplayUtils.getDisplayMode(getResources()));

				// Only the authority and path are used; the scheme and query of the intent URI are
				// dropped. A path that ends in neither document name leaves the screen with no
				// load.
				String currentUrl = "http://" + data.getAuthority() + data.getPath();
				Logger.debug("Url: " + currentUrl + " getAuthority: " + data.getAuthority() + " getPath: " + data.getPath(), TAG);

				if (!TextUtils.isEmpty(currentUrl)) {
					if (currentUrl.endsWith("pp_esu.html")) {
						// The dialog is shown before initWebView, so webView is still null here
						// and only the dialog is affected.
						showProgress();
						initWebView();

						// execute is called with an empty array; fetchStatusCode ignores its
						// params and reads currentUrl instead.
						new LegalDocumentTask("PP", countryCode, languageCode, "pp_esu.html").execute(new String[0]);
					} else if (currentUrl.endsWith("general_esu.html")) {
						showProgress();
						initWebView();

						new LegalDocumentTask("TNC", countryCode, languageCode, "general_esu.html").execute(new String[0]);
					}
				}
			} else {
				Logger.debug("data was null", TAG);
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// When Up is pressed, the WebView's back history is cleared before the base class handles
		// the item.
		if (item.getItemId() == android.R.id.home)
			if (webView != null)
				webView.clearHistory();

		return super.onOptionsItemSelected(item);
	}

	public class PageWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgress(url);
			super.onPageFinished(view, url);
		}

	}

	/**
	 * This is a raw AsyncTask, so params and result are typed as Object, and doInBackground and
	 * onPostExecute cast them to String[] and Integer.
	 */
	public class LegalDocumentTask extends AsyncTask {
		String countryCode = null;
		String documentType = null;
		String languageCode = null;

		/**
		 * The activity's pageName is set when the task is constructed, not when it executes.
		 */
		public LegalDocumentTask(String type, String countryCode, String languageCode, String fileName) {
			documentType = type;
			pageName = fileName;
			this.countryCode = countryCode;
			this.languageCode = languageCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With a null country code, currentUrl keeps whatever value it held before.
			if (countryCode != null) {
				currentUrl = "https://static.legal.example/contents/legal/" + countryCode + "/"
						+ languageCode + "/" + pageName;
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchStatusCode((String[]) params);
		}

		protected Integer fetchStatusCode(String... params) {
			// A value of 0 stands for a failed connection, so an IOException is handled like any
			// non-200 response and triggers the fallback.
			int responseCode = 0;
			HttpURLConnection con = null;
			try {
				// getResponseCode sends the request and returns the status without reading the
				// body; the WebView fetches the page again when it loads it.
				con = (HttpURLConnection) new URL(currentUrl).openConnection();
				responseCode = con.getResponseCode();
			} catch (IOException ex) {
				Logger.error("IOException occurred!" + ex, TAG);
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
			return responseCode;
		}

		@Override
		protected void onPostExecute(Object result) {
			handleStatusCode((Integer) result);
		}

		protected void handleStatusCode(Integer result) {
			super.onPostExecute(result);
			Logger.info("result = " + result + " Url = " + currentUrl, TAG);
			// A 200 status loads currentUrl. Any other status loads the global default page if
			// this task already used "default"; otherwise it starts one more task for the same
			// document with language "default". For example, "kor" returning 404 leads to a check
			// of country/default/pp_esu.html, and a second failure loads the global page.
			if (result != 200) {
				if (languageCode.equals("default")) {
					currentUrl = "https://static.legal.example/contents/legal/global/default/" + pageName;
					webView.loadUrl(currentUrl);
					webView.setWebViewClient(new PageWebViewClient());
				} else if (documentType.equals("TNC")) {
					// The retry uses the activity's countryCode, and its own onPreExecute rebuilds
					// currentUrl.
					new LegalDocumentTask("TNC", SettingsWebActivity.this.countryCode, "default", "general_esu.html").execute(new String[0]);
				} else if (documentType.equals("PP")) {
					new LegalDocumentTask("PP", SettingsWebActivity.this.countryCode, "default", "pp_esu.html").execute(new String[0]);
				}

			} else {
				webView.loadUrl(currentUrl);
				webView.setWebViewClient(new PageWebViewClient());
			}
		}
	}

	/**
	 * Installs the toolbar as the action bar and stores it in actionBar, which hideProgress uses
	 * to set the page title. An empty title keeps the existing one.
	 */
	public void setTitle(String title) {
		//ToolBar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setActionBar(toolbar);
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			if (!TextUtils.isEmpty(title)) {
				actionBar.setTitle(title);
			}
		}
	}

	/**
	 * Hides the WebView and shows a dialog that cannot be cancelled, reusing a dialog that is
	 * still held; it runs before the first status check and on every onPageStarted.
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
	 * After dismissing and dropping the dialog, the page is named by the URL it finished on. A URL
	 * containing general_esu.html gets the terms title, one containing pp_esu.html gets the
	 * privacy title, and any other URL keeps the current title.
	 */
	private void hideProgress(String url) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		String pageTitle = url.toLowerCase();
		if (pageTitle.contains("general_esu.html")) {
			actionBar.setTitle(R.string.term_condition);
		} else if (pageTitle.contains("pp_esu.html")) {
			actionBar.setTitle(R.string.privacy_policy);
		}

		if (webView != null)
			webView.setVisibility(View.VISIBLE);
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.web_page);
		// The cache is cleared and disabled so each document load goes to the network.
		webView.clearCache(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
	}
}
