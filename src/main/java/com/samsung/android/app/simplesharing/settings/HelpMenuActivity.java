/*
 * Shows a list of help topics from a string array and, when a topic is opened, hosts a WebView
 * inside the help page layout. Clicks on the list go to a HelpItemClickListener and network
 * changes go to a ConnectivityReceiver, both built with this activity. showProgress, initWebView,
 * isNetworkConnected, webView and filePathCallback are left package-visible for other code in the
 * package. The action bar title serves as the screen state: while it reads the help string the
 * list is showing, and back or Up either removes the WebView or leaves the activity depending on
 * that.
 */
package com.samsung.android.app.simplesharing.settings;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.image.ActionBarHelper;

public class HelpMenuActivity extends Activity {


	static final String TAG = HelpMenuActivity.class.getSimpleName();
	String sdkId = "";
	String sdkEnabled = "";
	private Intent pendingIntent = null;

	// receives the files chosen for an upload started from the webView.
	ValueCallback<Uri[]> filePathCallback;

	boolean loading;
	WebView webView;
	RelativeLayout helpPageLayout;
	String url = null;
	String appGroup = "coreapps";

	private ListView helpList;
	private ActionBar actionBar;
	ProgressDialog progressDialog;

	/** Creates, shows and returns a non-cancelable progress dialog. */
	public static ProgressDialog showProgressDialog(Context context) {
		// show() runs before setContentView, so the dialog is created with its own layout in place
		// before the custom progress layout replaces it. A BadTokenException, thrown when the
		// context's window can no longer host a dialog, is swallowed so the caller still gets a
		// dialog object.
		ProgressDialog progressBarDialog = new ProgressDialog(context,
				AlertDialog.THEME_HOLO_LIGHT);

		try {
			progressBarDialog.show();
		} catch (WindowManager.BadTokenException e) {
		}

		progressBarDialog.setCancelable(false);
		progressBarDialog.setContentView(R.layout.progressdialog);

		return progressBarDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		String items[] = getResources().getStringArray(R.array.helpOptions);
		helpList = ((ListView) findViewById(R.id.listview));
		helpList.setDividerHeight(0);
		helpPageLayout = (RelativeLayout) findViewById(R.id.helpPage);
		sdkId = "YOUR_SDK_APP_ID";
		sdkEnabled = "false";
		com.samsung.android.sdk.enhancedfeatures.internal.common.util.ui.ScrollHelper.init(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.single_item, R.id.textview, items);
		helpList.setAdapter(adapter);
		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.help);
		}
		// Only on API 19 is the page padded down by the action bar height plus the status bar
		// height, so content starts below both. For example, 168.0 and 72 px give 240 px; the
		// float dimension is truncated before the addition.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
			// set margin of action bar when kitkat
			float topMargin = getResources().getDimension(
					R.dimen.actionbar_height);
			
			RelativeLayout helpPage = (RelativeLayout) findViewById(R.id.helpPage);
			helpPage.setPadding(0, (int) topMargin + getStatusBarHeight(), 0, 0);
			SystemBarTintManager tintManager = new SystemBarTintManager(HelpMenuActivity.this);
			tintManager.setStatusBarTintEnabled(true);

			tintManager.setStatusBarTintColor(getResources().getColor(R.color.status_bar_bg_color));
			ActionBarHelper.setupActionBar(getActionBar(), this);
		} 

		helpList.setOnItemClickListener(new HelpItemClickListener(this));
	}

	/**
	 * Reports true when an active network exists and is connected or still connecting; a null
	 * NetworkInfo, meaning no active network, counts as offline.
	 */
	final boolean isNetworkConnected() {
		boolean result = false;

		// calling connectivity service
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

		if ((activeNetwork != null)
				&& (activeNetwork.isConnectedOrConnecting())) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	final void showProgress() {
		if (webView != null) {
			webView.setVisibility(View.GONE);
		}

		if (progressDialog == null) {
			progressDialog = showProgressDialog(HelpMenuActivity.this);
			progressDialog.show();
		} else {
			progressDialog.show();
		}
	}

	void updateTitle(String url) {
		progressDialog.dismiss();
		String urlLowercase = url.toLowerCase();
		if (urlLowercase.contains("faq")) {
			actionBar.setTitle(R.string.faq_menu);
		} else if (urlLowercase.contains("ticket")) {
			actionBar.setTitle(R.string.customer_services);
		}
		if (webView != null) {
			webView.setVisibility(View.VISIBLE);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	final void initWebView() {
		// The view is inflated with no parent, so it stays detached until it is added to
		// helpPageLayout, the layout that back and Up later remove it from. Each call builds a new
		// WebView and replaces the field, and clearing plus disabling the cache makes every load
		// fetch from the network.
		webView = (WebView) LayoutInflater.from(this)
				.inflate(R.layout.terms_privacy_webview, null);

		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// keeps pages loaded from file:// URLs from accessing content of other origins
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(connectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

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

	@Override
	public void onBackPressed() {

		// isShown is true only while the WebView is attached and it and its ancestors are visible.
		// So back first closes an open page and restores the help title, and only otherwise leaves
		// the activity.
		if (webView != null && webView.isShown()) {
			helpPageLayout.removeView(webView);
			actionBar.setTitle(R.string.help);
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int actionID = item.getItemId();
		if (actionID == android.R.id.home) {
			// A title equal to the help string means the list is showing, so Up finishes. Any
			// other title means a page is open; that page is closed and its history cleared so a
			// later page starts fresh. The event still goes to super either way.
			if (getResources().getString(R.string.help)
					.equals(actionBar.getTitle())) {
				finish();
			} else {
				if (webView != null) {
					webView.clearHistory();
					helpPageLayout.removeView(webView);
					actionBar.setTitle(R.string.help);
				}

			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1 is handled. A cancelled pick yields null, and a successful one
		// yields a one-element array parsed from the returned data string. The callback is cleared
		// after delivery so the next upload can install its own.
		if (requestCode == 1) {
			if (filePathCallback != null) {
				Uri[] result = null;

				if (resultCode == RESULT_OK) {
					if (data == null) {
						result = null;
					} else {
						result = new Uri[] { Uri.parse(data.getDataString()) };
					}
				}
				filePathCallback.onReceiveValue(result);
				filePathCallback = null;
			}
		}
	}

	/**
	 * This method returns the status bar height
	 * 
	 * @return Height of status bar
	 */
	public int getStatusBarHeight() {
		// getIdentifier returns 0 when the framework defines no status_bar_height dimension, and
		// the height is then reported as 0.
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

}
