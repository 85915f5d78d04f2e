/*
 * Shows a full-screen consent screen whose text links to terms and privacy pages chosen by country
 * code and three-letter language code. A start control stays disabled until the accept checkbox is
 * ticked. Each checkbox change runs updateStartButton, which recolours the start text and arrow
 * and toggles the start layout. A start tap with the box ticked either posts a message to the
 * handler and starts sign-up through the SDK manager with a callback, or shows a no-SIM dialog
 * when the SIM reports absent. Back and the home item finish with RESULT_CANCELED, and onDestroy
 * drops pending handler messages and closes any progress dialog.
 */
package com.samsung.android.app.simplesharing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.app.common.util.DeviceInfo;
import com.samsung.android.app.simplesharing.common.DeviceTypeCheck;
import com.samsung.android.app.simplesharing.ui.ActionBarStyler;

public class ServiceInformationActivity extends FragmentActivity implements
		android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	static final String TAG = ServiceInformationActivity.class.getSimpleName();
	private CheckBox acceptCheckBox;
	/**
	 * These file names and the base URL are joined in onCreate into per-country, per-language
	 * links.
	 */
	private static String termsFileName = "general_esu.html";
	private static String privacyFileName = "pp_esu.html";
	private static String baseUrl = "com.samsung.android.coreapps.simpleshare://static.legal.example/contents/legal/";
	private TextView termsTextView;
	private String termsUrl, privacyUrl;
	public final String termsType = "TNC";
	
	// For calling the sign-up API of the SDK
	com.samsung.android.sdk.enhancedfeatures.easysignup.a.a_2 signUpManager;
	private final int msgSimCheck = 1000;
	private final int msgDestroy = 1001;
	private ProgressDialog progressDialog;
	private LinearLayout startLayout;
	/**
	 * The handler is sent msgSimCheck just before sign-up starts; onDestroy empties its queue.
	 */
	Handler handler = new SimHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//Displaying Local specific Terms and Conditions & Privacy Policy file
		String countryCode = DeviceInfo.getCountryCode();
		String strLang = getResources().getConfiguration().locale.getISO3Language();
		// Example: with country code GB and language eng, the terms link becomes baseUrl +
		// GB/eng/general_esu.html, and the next step adds the localized title as a query
		// parameter.
		termsUrl = baseUrl + countryCode + "/" + strLang + "/" + termsFileName;
		privacyUrl = baseUrl + countryCode + "/" + strLang + "/" + privacyFileName;
		termsUrl = termsUrl + "?title="
				+ getString(R.string.term_condition);
		privacyUrl = privacyUrl + "?title="
				+ getString(R.string.privacy_policy);
		Log.i("onCreate", TAG);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		signUpManager = SimpleShareApplication.getSignUpManager();
		setContentView(R.layout.activity_welcome_share);

		if (getActionBar() != null) {
			ActionBarStyler.apply(getActionBar(), this);
		}

		acceptCheckBox = (CheckBox) findViewById(R.id.check_accept_terms);
		acceptCheckBox.setOnCheckedChangeListener(this);

		// Uses the same format string as the visible text, with all four link placeholders filled
		// by empty strings, so the spoken description has no anchor markup; the SMS charges note
		// is appended after it.
		String checkBoxAccessibility = String
				.format(getString(R.string.agree_tnc_and_pp),
						"",
						"",
						"",
						"");

		checkBoxAccessibility += getString(R.string.sms_charges);
		acceptCheckBox.setContentDescription(checkBoxAccessibility);

		// start button
		startLayout = (LinearLayout) findViewById(R.id.start_layout);
		startLayout.setOnClickListener(this);
		// Start begins disabled; updateStartButton then makes its enabled state and colours match
		// the checkbox.
		startLayout.setEnabled(false);

		updateStartButton();

		Log.d(TAG, "mTNCUrl : " + termsUrl + " mPPUrl : " + privacyUrl);

		// specify terms and policy
		termsTextView = (TextView) findViewById(R.id.text_accept_terms);

		// set text to TextView
		termsTextView.setText((Html
				.fromHtml((String.format(getString(R.string.agree_tnc_and_pp)
						+ " ", "<a href=\"" + termsUrl + "\">",
						"</a>", "<a href=\"" + privacyUrl + "\">", "</a>")))));
		// The text set above fills the four placeholders with opening and closing anchor tags
		// around the terms and privacy links, and Html.fromHtml turns them into link spans; this
		// movement method makes those spans respond to taps.
		termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

		// Window.setStatusBarColor exists only from API 21, so older devices keep the default bar
		// colour.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.primary_color));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home goes through onBackPressed, so it also finishes with RESULT_CANCELED.
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.check_accept_terms:
			updateStartButton();
			break;
		}
	}
	
	/**
	 * Does nothing if showProgress never created the dialog.
	 */
	protected void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		android.util.Log.i(TAG, " View ID :" + vid + "  Check ID :" + R.id.check_accept_terms);
		// Taps on other views, or on start while the box is unchecked, do nothing.
		if (vid == R.id.start_layout && acceptCheckBox.isChecked()) {
			if(hasSimCard(getApplicationContext())) {
				SignUpCallback callbackListener = new SignUpCallback(this);
				handler.sendEmptyMessage(msgSimCheck);
				signUpManager.b(callbackListener);
			} else {
				AlertDialog.Builder noSimDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
				noSimDialog.setTitle(getString(R.string.no_simcard));
				noSimDialog.setMessage(getString(R.string.check_your_simcard));
				noSimDialog
						.setPositiveButton(android.R.string.ok, 
								new SimErrorDialogListener(this, noSimDialog))
						.show();
			}
		}
	}
	
	/**
	 * Only SIM_STATE_ABSENT counts as no SIM; locked, not-ready or unknown states still return
	 * true.
	 */
	public static boolean hasSimCard(Context ctx) {
		
		TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		
		return (telMgr.getSimState() != TelephonyManager.SIM_STATE_ABSENT);
	}
	
	private int getErrorMessageRes(int state) {

		int errorMessageRes = R.string.verification_failed_msg;

		switch (state) {
		case 11000:
		case 11001:
		case 11002:
		case 11003:
			errorMessageRes = R.string.network_connection_error_msg;
			break;
		case 101:
			errorMessageRes = R.string.no_simcard;
			break;
		default:
			break;
		}
		return errorMessageRes;
	}

	/**
	 * One dialog is created lazily and reused; each call updates its message and shows it as
	 * non-cancellable, so back or an outside touch cannot close it and only dismissProgress does.
	 */
	protected void showProgress(CharSequence message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this,
					AlertDialog.THEME_HOLO_LIGHT);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getActionBar() != null) {
			getActionBar().setDisplayShowHomeEnabled(false);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishWithCancel();
	}
	
	
	/**
	 * Reports RESULT_CANCELED to the starting activity and closes this one.
	 */
	public void finishWithCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Picks the normal or dim start colour from the checkbox state. Where themed resources are
	 * supported, it resolves the colour and arrow drawable against the current theme and tints the
	 * arrow. Otherwise it uses the theme-less overloads with an SRC_ATOP colour filter.
	 */
	private void updateStartButton() {
		
		final TextView startText = (TextView) findViewById(R.id.start_text);
		final ImageView arrowImage = (ImageView) findViewById(R.id.arrow_image);

		boolean isChecked = acceptCheckBox.isChecked();
		int textId;
		Drawable d;

		if (isChecked) {
			textId = R.color.start_btn_text_color;
			Resources res = getResources();
			if (DeviceTypeCheck.supportsThemedResources()) {
				// textId first holds a colour resource ID and is overwritten here with the
				// resolved colour value used for both the text and the arrow.
				textId = res.getColor(textId, getTheme());

				d = res.getDrawable(R.drawable.tw_btn_icon_next_mtrl,
						getTheme());
				d.setTint(textId);
			} else {
				textId = res.getColor(textId);

				d = res.getDrawable(R.drawable.tw_btn_icon_next_mtrl);
				d.setColorFilter(textId, PorterDuff.Mode.SRC_ATOP);
			}
		} else {
			textId = R.color.start_btn_text_color_dim;
			Resources res = getResources();

			if (DeviceTypeCheck.supportsThemedResources()) {
				textId = res.getColor(textId, getTheme());

				d = res.getDrawable(R.drawable.tw_btn_icon_next_mtrl,
						getTheme());
				d.setTint(textId);
			} else {
				textId = res.getColor(textId);

				d = res.getDrawable(R.drawable.tw_btn_icon_next_mtrl);
				d.setColorFilter(textId, PorterDuff.Mode.SRC_ATOP);
			}
		}

		startText.setTextColor(textId);
		arrowImage.setImageDrawable(d);

		startLayout.setEnabled(isChecked);
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Pending messages are removed before the dialog is dismissed, so no queued handler work
		// runs after destruction.
		handler.removeCallbacksAndMessages(null);
		dismissProgress();
	}
}
