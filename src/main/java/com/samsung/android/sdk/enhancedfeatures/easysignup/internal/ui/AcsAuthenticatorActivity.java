/*
 * Shows a screen where the user types a code while a one-minute countdown runs, and hands the
 * outcome back to the caller as the activity result. Each text change re-checks the OK button,
 * which is enabled only when the field holds exactly four characters. OK returns RESULT_OK with
 * the typed text under "acs_code", the resend button returns result code 4, and cancel or the
 * home-up button just finish. The time left is updated on every tick, saved in onSaveInstanceState
 * and read back in onCreate, so a recreated screen resumes the countdown rather than restarting
 * it; onDestroy cancels the timer.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.android.sdk.enhancedfeatures.AppResources;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.AppLogger;

import java.util.Locale;

public class AcsAuthenticatorActivity extends Activity implements View.OnClickListener {

	private TextView okButton, cancelButton;
	private TextView countdownView;
	private Context activityContext;
	private CountDownTimer countDownTimer;
	/**
	 * Milliseconds left: 60000 on a fresh start, the last tick's value while running, and 0 once
	 * the timer has finished.
	 */
	private int remainingTime; // milli seconds
	private EditText codeInput;
	private Button resendButton;
	
	protected static final String TAG = AcsAuthenticatorActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppLogger.debug("onCreate",TAG);

		// Runs before the layout is set, so a screen opened in landscape starts fullscreen.
		updateFullscreen();

		activityContext = this;
		setContentView(AppResources.LayoutRes.layout_acs_authenticator);
		
		ActionBar ab = getActionBar();
		if (ab != null) {
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			ab.setTitle(AppResources.StringRes.enter_code);
			
		}
		
		codeInput = (EditText) findViewById(AppResources.IdRes.acs_code);
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, 
                    int before, int count) {
				// Skips button updates once the activity is finishing.
				if ( isActive() ) updateOkButtonState();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
													int count,int after){}
			@Override
			public void afterTextChanged(Editable s) {}
			});
		
		resendButton = (Button) findViewById(AppResources.IdRes.resend_acs);
        resendButton.setOnClickListener(new View.OnClickListener() {						 
            @Override
            public void onClick(View v) {            	
            	// Result code 4 with no data, so the caller can tell a resend request apart from
            	// RESULT_OK with a code.
            	setResult(4);
            	finish();
            }
        });
		
		okButton = (TextView) findViewById(AppResources.IdRes.button_right);
		cancelButton = (TextView) findViewById(AppResources.IdRes.button_left);
		
		okButton.setText(getString(AppResources.StringRes.ok).toUpperCase(Locale.ENGLISH));
		cancelButton.setText(getString(AppResources.StringRes.cancel).toUpperCase(Locale.ENGLISH));
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// With an empty field this starts OK disabled; text restored later fires the watcher and
		// re-checks it.
		updateOkButtonState();
		
		// A fresh start gets the full 60 * 1000 = 60000 ms; a recreated screen continues from the
		// saved value.
		if ( savedInstanceState == null ) 
			remainingTime = 60 * 1000;
		else 
			remainingTime = savedInstanceState.getInt("remaining_time");
		
		countdownView = (TextView) findViewById(AppResources.IdRes.regi_countdown);
		startCountdown();
		
	}
	
	/**
	 * True while the screen exists and is not finishing; activityContext is null until onCreate
	 * assigns it.
	 */
	public boolean isActive(){
		return activityContext != null && 
				(!((Activity) activityContext).isFinishing() );
	}

	public void startCountdown() {
		// Counts down from whatever remainingTime holds, ticking every 1000 ms, so a restored
		// value of 23000 shows about 23 seconds.
		countDownTimer = new CountDownTimer(remainingTime, 1000) {
			public void onTick(long millisUntilFinished) {
				// Stored on each tick so onSaveInstanceState captures the current time left.
				remainingTime = (int) millisUntilFinished;
				countdownView.setText(formatTime(millisUntilFinished));				
			}

			public void onFinish() {
				cancelCountdown();
				remainingTime = 0; 
				countdownView.setText(formatTime(0));
				// Within this class, the only place the resend button is enabled.
				resendButton.setEnabled(true);
			}
		};
		countDownTimer.start();
	}

	/**
	 * Splits milliseconds into whole minutes and seconds, e.g. 75500 gives mins 1, then 75500 -
	 * 60000 = 15500, so secs 15 and "01:15".
	 */
	protected static String formatTime(long milliSeconds) {
		int mins = (int) milliSeconds / (60000);
		int secs = (int) milliSeconds - (mins * 60 * 1000);
		secs = secs / 1000;
		return String.format("%02d:%02d", mins, secs);
	}
	
	protected void cancelCountdown() {
		if ( countDownTimer != null ) countDownTimer.cancel();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if ( id == AppResources.IdRes.button_right ) {
			// Reuses the launching intent as the result, adding the typed code to it.
			Intent data = getIntent();
			data.putExtra("acs_code", codeInput.getText().toString());
			setResult(Activity.RESULT_OK, data);
			finish();
		} else if ( id == AppResources.IdRes.button_left ) {
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateFullscreen();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ( item.getItemId() == android.R.id.home ) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void updateOkButtonState() {
		// Exactly four characters enables OK; three or five disables it and dims its color.
		if ( codeInput != null && codeInput.length() == 4 ) {
			okButton.setEnabled(true);
			okButton.setTextColor(getResources().getColor(AppResources.ColorRes.bottom_button_enable_color));
		} else {
			okButton.setEnabled(false);
			okButton.setTextColor(getResources().getColor(AppResources.ColorRes.bottom_button_disable_color));
		}
	}
	
	
	/**
	 * Fullscreen only in landscape; portrait clears the flag so the status bar returns.
	 */
	private void updateFullscreen() {
		Window window = getWindow();
		
		if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	@Override
	protected void onDestroy() {
		
		AppLogger.debug("onDestroy",TAG);
		cancelCountdown();
		super.onDestroy();
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate under the same key.
		outState.putInt("remaining_time", remainingTime);
	}

}
