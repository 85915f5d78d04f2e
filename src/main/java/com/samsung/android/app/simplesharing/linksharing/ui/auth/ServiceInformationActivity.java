/*
 * Shows the welcome screen, where the user must tick acceptance of the terms and privacy links
 * before the start area starts service authentication. The links are built from the country code
 * and the locale's ISO3 language and rendered as HTML anchors. The checkbox drives
 * updateStartButton, which enables the start area and recolors its text. A tap with a SIM present
 * shows progress through ProgressHandler and schedules AlarmScheduler; success returns RESULT_OK
 * and closes the screen, while failure only hides the progress. When the country property is
 * "China" and the "com.sec.spp" package is missing, a dialog offers an install through a store
 * app, or explains that a store app is needed, and its dismissal paths end in cancelAndFinish.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.config.app.AppConfig;
import com.samsung.android.app.simplesharing.linksharing.common.image.ActionBarHelper;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.CountryUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.working.service.AlarmScheduler;
import com.samsung.android.app.simplesharing.linksharing.working.service.listener.ServiceStateListener;

import java.lang.ref.WeakReference;

public class ServiceInformationActivity extends FragmentActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Computed once, when the class loads. The literal is the receiver of the comparison, so a
	 * null property yields false rather than throwing.
	 */
	private static final boolean isChina = "China".equalsIgnoreCase(AppConfig.getInstance().getProperty(
			"ro.csc.country_code"));

	private CheckBox acceptCheckBox;
	private LinearLayout startLayout;
	/**
	 * Holds the activity only through a weak reference, and messages that arrive once the activity
	 * is gone are dropped.
	 */
	private Handler messageHandler = new ProgressHandler(this);
	private AlertDialog confirmDialog;

	private static String termsPage = "general_esu.html";
	private static String privacyPage = "pp_esu.html";
	/**
	 * Page URLs take the form base + country + "/" + language + "/" + page.
	 */
	private static String baseUrl = "com.samsung.android.coreapps.simpleshare://static.bada.com/contents/legal/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayUtils.setLightStatusBar(getWindow(), true);
		String countryCode = CountryUtil.getCountryIso(this);
		String locCode = getResources().getConfiguration().locale.getISO3Language();
		// For example, country "GB" with an English locale gives base + "GB/eng/general_esu.html"
		// + "?title=" + the localized title.
		String mTNCUrl = baseUrl + countryCode + "/"
				+ locCode + "/" + termsPage;
		mTNCUrl = mTNCUrl + "?title=" + getString(R.string.term_condition);
		String mPPUrl  = baseUrl + countryCode + "/"
				+ locCode + "/" + privacyPage;
		mPPUrl = mPPUrl + "?title=" + getString(R.string.privacy_policy);
		Logger.info("onCreate", "ServiceInformationActivity");
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		
		setContentView(R.layout.activity_welcome_share);

		if (this.getActionBar() != null) {
			ActionBarHelper.setupActionBar(this.getActionBar(), this);
		}

		acceptCheckBox = ((CheckBox) findViewById(R.id.check_accept_terms));
		acceptCheckBox.setOnCheckedChangeListener(this);
		// Formatting with four empty arguments removes the anchor markers, so screen readers read
		// the agreement as plain text, followed by the charges notice.
		String mTncAccessibility = String.format(getString(R.string.agree_tnc_and_pp), "", "", "" ,"");
		acceptCheckBox.setContentDescription(mTncAccessibility + getString(R.string.sms_charges));

		startLayout = ((LinearLayout) findViewById(R.id.start_layout));
		startLayout.setOnClickListener(this);
		// Starts disabled; updateStartButton on the next line then sets the real state from the
		// checkbox.
		startLayout.setEnabled(false);
		updateStartButton();

		Logger.info("mTNCUrl : " + mTNCUrl + " mPPUrl : " + mPPUrl, "ServiceInformationActivity");
		TextView termsText = (TextView) findViewById(R.id.text_accept_terms);
		String termPrivacyMsg = getString(R.string.agree_tnc_and_pp) + " ";
		// The format string takes four arguments: the opening and closing anchor around the terms
		// link, then the same for the privacy link.
		String termPrivacyHtmlString = String.format(termPrivacyMsg,
				"<a href=\"" + mTNCUrl + "\">", "</a>",
				"<a href=\"" + mPPUrl + "\">", "</a>");

		termsText.setText(Html.fromHtml(termPrivacyHtmlString));
		// Without LinkMovementMethod the anchors would render but taps would not open them.
		termsText.setMovementMethod(LinkMovementMethod.getInstance());
		Window window = getWindow();
		window.setStatusBarColor(getResources().getColor(R.color.primary_color));

		// The prompts appear only on the "China" country property when the spp package is absent.
		// If the store app is present the install dialog is shown; otherwise the explanation
		// dialog is shown.
		if (isChina && !isSppInstalled()) {
			if (isTencentInstalled()) {
				showConfirmDialog();
			} else {
				showAppStoreDialog();
			}
		}
	}

	private boolean isSppInstalled() {
		boolean hasApp = false;
		try {
			// Returns true only when the lookup succeeds. NameNotFoundException means the package
			// is not installed, and a NullPointerException is also treated as not installed.
			if (getPackageManager().getPackageInfo(
					"com.sec.spp", PackageManager.GET_META_DATA) != null) {
				hasApp = true;
			}
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
			Logger.error("NameNotFoundException or NullPointerException error occurred"
					+ e, "ServiceInformationActivity");
		}
		Logger.debug("isSppInstalled = " + hasApp, "ServiceInformationActivity");
		return hasApp;
	}

	private boolean isTencentInstalled() {
		boolean hasApp = false;
		try {
			// Same check as isSppInstalled, but for the store app's package and through the
			// application context's PackageManager.
			PackageInfo appInfo = getApplicationContext().getPackageManager().getPackageInfo(
					"com.tencent.android.qqdownloader", PackageManager.GET_META_DATA);
			if (appInfo != null) {
				hasApp = true;
			}
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
			Logger.error("NameNotFoundException or NullPointerException error occurred"
					+ e, "ServiceInformationActivity");
		}
		Logger.debug("isTencentInstalled = " + hasApp, "ServiceInformationActivity");
		return hasApp;
	}

	private Intent getStoreIntent2() {
		Intent intent = new Intent();
		// Opens the market details page for the spp package, and setPackage limits the handling
		// app to the store app that isTencentInstalled looks for.
		intent.setData(Uri.parse("market://details?id=com.sec.spp"));
		intent.setPackage("com.tencent.android.qqdownloader");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		Logger.debug("ServiceInformationActivity",
				"getStoreIntent() intent : " + intent.toString());

		return intent;
	}

	private void showConfirmDialog() {
		// Both dialogs share confirmDialog, so only one of them can be open at a time.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			Logger.info("showConfirmDialog - confirm dialog already exist", "ServiceInformationActivity");
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.install_spp_service));
		builder.setMessage(getString(R.string.install_spp_service_detail));
		// Cancelable, so back or an outside tap reaches onCancel and then cancelAndFinish. The
		// install button leaves the activity open.
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				try {
					startActivity(getStoreIntent2());
				} catch (ActivityNotFoundException e) {
					Logger.error("ActivityNotFoundException error occurred" + e, "ServiceInformationActivity");
				}
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				cancelAndFinish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelAndFinish();
			}
		});
		confirmDialog = builder.create();
		confirmDialog.show();
	}

	//Application Store Dialog show if not installed
	private void showAppStoreDialog() {
		if (confirmDialog != null && confirmDialog.isShowing()) {
			Logger.info("showConfirmDialog - confirm dialog already exist", "ServiceInformationActivity");
			return;
		}

		String storeMsg = getString(R.string.install_app_store_detail);
		String appStoreTencent = getString(R.string.app_store_tencent);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.install_app_store));
		// The store name appears on its own dash-prefixed line under the explanation.
		builder.setMessage(storeMsg + "\n\n - " + appStoreTencent);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// With no store app there is nothing to install from, so OK also cancels and
				// closes the screen.
				cancelAndFinish();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelAndFinish();
			}
		});
		confirmDialog = builder.create();
		confirmDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton,
	                             boolean isChecked) {
		// Only the accept checkbox is registered with this listener; any other id is ignored.
		switch (compoundButton.getId()) {
			case R.id.check_accept_terms:
				updateStartButton();
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		Logger.info(" View ID :"  + viewId + "  Check ID :2131296347", "ServiceInformationActivity");

		switch (viewId) {
			case R.id.start_layout:
				// A tap is ignored while the box is unchecked, which matches the disabled state
				// set by updateStartButton.
				if (acceptCheckBox.isChecked()) {
					if (hasSimCard(getApplicationContext())) {
						// The progress dialog is shown before scheduling, and both callbacks post
						// SERVICE_DONE, so it is hidden whatever the outcome.
						messageHandler.sendEmptyMessage(ProgressHandler.SERVICE_AUTHENTICATION);
						AlarmScheduler.schedule(new ServiceStateListener() {
							@Override
							public void onSuccess() {
								messageHandler.sendEmptyMessage(ProgressHandler.SERVICE_DONE);
								setResult(Activity.RESULT_OK);
								finish();
							}

							@Override
							public void onFail() {
								messageHandler.sendEmptyMessage(ProgressHandler.SERVICE_DONE);
							}
						}, this, "ServiceInformationActivity");
					} else {
						final AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.no_simcard));
						builder.setMessage(getString(R.string.check_your_simcard));
						builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								builder.create().dismiss();
							}
						}).show();
					}
				}
				break;
			default:
				break;
		}
	}

	public static boolean hasSimCard(Context context) {
		TelephonyManager telephonyManager =
				(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any state other than SIM_STATE_ABSENT counts as having a SIM, including unknown and
		// locked states.
		return telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getActionBar() != null) {
			// Hides the home icon again after each configuration change.
			getActionBar().setDisplayShowHomeEnabled(false);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, this also dismisses any open dialog and sets
		// RESULT_CANCELED.
		cancelAndFinish();
	}

	public void cancelAndFinish() {
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
			// Clearing the field lets a later showConfirmDialog or showAppStoreDialog build a new
			// dialog instead of returning early.
			confirmDialog = null;
		}

		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	private void updateStartButton() {
		boolean b = false;

		TextView textView = (TextView) findViewById(R.id.start_text);
		Resources resources = getResources();
		int color;
		if (acceptCheckBox.isChecked()) {
			// From Marshmallow on, the color is resolved against the activity theme; on older
			// platforms the theme-less overload is used.
			color = FeatureFlags.isAtLeastMarshmallow()
							? resources.getColor(R.color.start_btn_text_color, getTheme())
							: resources.getColor(R.color.start_btn_text_color);
			b = true;
		} else {
			color = FeatureFlags.isAtLeastMarshmallow()
							? resources.getColor(R.color.start_btn_text_color_dim, getTheme())
							: resources.getColor(R.color.start_btn_text_color_dim);
		}
		textView.setTextColor(color);
		// Enabled state and text color both follow the checkbox: checked gives the normal color
		// and enabled, unchecked gives the dim color and disabled.
		startLayout.setEnabled(b);
	}

	/**
	 * Runs show and hide requests for the progress dialog. It is created at field initialization
	 * with the default constructor, so it is bound to the looper of the thread that builds the
	 * activity. SERVICE_AUTHENTICATION shows the dialog and SERVICE_DONE hides it, and one
	 * ProgressDialog is reused across shows.
	 */
	static class ProgressHandler extends Handler {
		static final int SERVICE_AUTHENTICATION = 1000;
		static final int SERVICE_DONE = 1001;

		private final WeakReference<ServiceInformationActivity> activityRef;
		private ProgressDialog progressDialog;

		ProgressHandler(ServiceInformationActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			ServiceInformationActivity activity = activityRef.get();
			if (activity != null) {
				dispatchMessage(message, activity);
			}
		}

		/**
		 * A two-argument overload that handleMessage calls directly; it does not replace
		 * Handler.dispatchMessage(Message).
		 */
		void dispatchMessage(Message message, Activity activity) {
			switch (message.what) {
				case SERVICE_AUTHENTICATION:
					showProgress(activity);
					break;
				case SERVICE_DONE:
					hideProgress();
					break;
				default:
					break;
			}
		}

		private void showProgress(Activity activity) {
			// The dialog is built once, with the first activity seen, and later shows reuse it and
			// only reset its message.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(activity, R.style.CommonDialogTheme_Thumbnail);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}

			progressDialog.setMessage(activity.getResources().getString(R.string.progressbar_authenticating));
			// Neither back nor an outside touch can dismiss the dialog, so only SERVICE_DONE hides
			// it.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		private void hideProgress() {
			// Does nothing if no dialog has been shown yet. The dialog object is kept so it can be
			// reused.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued progress requests and hides any progress dialog at once, then cancels the
		// work scheduled under this class's tag.
		messageHandler.removeCallbacksAndMessages(null);
		((ProgressHandler) messageHandler).hideProgress();
		AlarmScheduler.cancel("ServiceInformationActivity");
	}
}
