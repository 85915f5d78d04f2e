/*
 * Lets the user type an authentication code for a PC-type device, whose model comes from the
 * "model_number" extra. The OK button stays disabled and dimmed while the field is empty. Tapping
 * it hands the code to AlarmScheduler.verifyAuthCode, which closes the screen on success or shows
 * a failure toast otherwise. Cancel and the action-bar up button close the screen without
 * verifying anything.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.auth;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.ToastUtils;
import com.samsung.android.app.simplesharing.linksharing.working.service.AlarmScheduler;

public class AuthCodeInputActivity  extends Activity {
	private static final String logTag = AuthCodeInputActivity.class.getSimpleName();
	/**
	 * Alpha values for the OK button: half transparent while disabled, fully opaque while enabled.
	 */
	private static final Float DISABLED_ALPHA = 0.5F;
	private static final Float ENABLED_ALPHA = 1.0F;
	private Context context;
	private EditText mAuthCodeInput;
	private Button mCancelButton;
	private Button mOkButton;
	private TextView mDeviceTypeNameView;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.auth_code_input_title);
		setContentView(R.layout.auth_code_input_layout);
		
		mAuthCodeInput = ((EditText) findViewById(R.id.auth_code));
		mCancelButton = ((Button) findViewById(R.id.cancel_btn));
		mOkButton = ((Button) findViewById(R.id.ok_btn));
		mDeviceTypeNameView = ((TextView) findViewById(R.id.auth_device_type_name_view));
		String modelNumber = getIntent().getStringExtra("model_number");
		// A missing or empty extra falls back to the unknown label. For example, "ABC" is shown as
		// the PC label in brackets followed by "ABC".
		String deviceString = TextUtils.isEmpty(modelNumber) ? getString(R.string.contactsUnknownLabel) : modelNumber;	
		mDeviceTypeNameView.setText(String.format("[%1$s] %2$s", new Object[] { 
				getString(R.string.verify_device_type_pc), deviceString }));
	
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				closeScreen();
			}
		});
	
		mOkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Logger.info("mOkButton", logTag);
				String authcode = mAuthCodeInput.getText().toString();
				// The button is disabled while the field is empty, so this toast acts only as a
				// second guard.
				if (TextUtils.isEmpty(authcode)) {
					ToastUtils.show(context, "Auth code must be input!");
				} else {
					// The screen stays open on failure, so the user can edit the code and try
					// again.
					AlarmScheduler.verifyAuthCode(authcode, new AlarmScheduler.AuthCallback() {
						@Override
						public void onVerified(boolean success) {
							if(success) {
								closeScreen();
							} else {
								ToastUtils.show(context, getString(R.string.verification_failed_msg));
							}
						}
					});
				}
			}
		});
		
		// Sets the starting state once. The watcher fires only on later edits, so without this
		// check an empty field would start with an enabled button.
		if (TextUtils.isEmpty(mAuthCodeInput.getText())) {
			mOkButton.setEnabled(false);
			mOkButton.setAlpha(DISABLED_ALPHA);
		}
		
		mAuthCodeInput.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				if (TextUtils.isEmpty(text)) {
					mOkButton.setEnabled(false);
					mOkButton.setAlpha(DISABLED_ALPHA);
				} else {
					mOkButton.setEnabled(true);
					mOkButton.setAlpha(ENABLED_ALPHA);
				}
			}
		
			@Override
			public void afterTextChanged(Editable editable) {}
		
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
		});			
	}
	
	private void closeScreen() {
		// The isFinishing check stops a second finish when verification and a cancel tap both try
		// to close the screen.
		if (!isFinishing()) {
			finish();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			closeScreen();
		default:
		}
		
		// Reports every item as handled, not just home; the switch has no break, but its default
		// case is empty.
		return true;
	}
}
