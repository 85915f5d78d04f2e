/*
 * Screen where the user types an authentication code for a PC device, whose model comes from the
 * model_number extra. OK sends the code to AuthClient.verifyAuthCode. A successful result closes
 * the screen, and a failure shows a toast and keeps the screen open for another try. A TextWatcher
 * keeps OK disabled and dimmed while the field is empty. Cancel and the Up button both close the
 * screen through closeActivity.
 */
package com.samsung.android.app.simplesharing.linksharing.auth;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.util.ToastUtil;
import com.samsung.android.app.simplesharing.linksharing.service.LogoutHelper;

public class AuthCodeInputActivity extends Activity {
    private static final java.lang.String TAG = AuthCodeInputActivity.class.getSimpleName();
    private Context context;

    private EditText authCodeEdit;
    private Button cancelButton;
    private Button okButton;
    private TextView deviceTypeView;

    /**
     * Alpha for the OK button when it is disabled or enabled, set together with its enabled state.
     */
    private static final Float DISABLED_ALPHA = 0.5f;
    private static final Float ENABLED_ALPHA = 1.0f;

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

        authCodeEdit = (EditText) findViewById(R.id.auth_code);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        okButton = (Button) findViewById(R.id.ok_btn);
        deviceTypeView = (TextView) findViewById(R.id.auth_device_type_name_view);
        Intent intent =  getIntent();
        String modelNumber = intent.getStringExtra("model_number");
        // A missing or empty extra falls back to the localized unknown label.
        if (TextUtils.isEmpty(modelNumber)) {
            modelNumber = getString(R.string.contactsUnknownLabel);
                }
        // For model "ABC" this shows "[<pc label>] ABC".
        deviceTypeView.setText(String.format("[%1$s] %2$s", getString(R.string.verify_device_type_pc), modelNumber));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
                });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.info("mOkButton", TAG);
                String authCode = authCodeEdit.getText().toString();
                // The click handler still checks for empty input and shows a toast, although the
                // button is disabled while the field is empty.
                if (TextUtils.isEmpty(authCode)) {
                    ToastUtil.show(context, "Auth code must be input!");
                } else {
                    // The screen stays open until the callback reports success.
                    AuthClient.verifyAuthCode(authCode, new LogoutHelper.ResultCallback() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            if (isSuccess) {
                                closeActivity();
                            } else {
                                ToastUtil.show(context, getString(R.string.verification_failed_msg));
                            }
                        }
                    });
                }
            }
        });

        // The TextWatcher fires only on edits, so the starting state of the button is set here
        // once.
        if (TextUtils.isEmpty(authCodeEdit.getText())) {
            okButton.setEnabled(false);
            okButton.setAlpha(DISABLED_ALPHA);
        }

        authCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s holds the whole current text, so emptiness is checked after every edit.
                if (TextUtils.isEmpty(s)) {
                    okButton.setEnabled(false);
                    okButton.setAlpha(DISABLED_ALPHA);
                } else {
                    okButton.setEnabled(true);
                    okButton.setAlpha(ENABLED_ALPHA);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void closeActivity() {
        // The check stops a second finish when a click and the verify callback both close the
        // screen.
        if (!AuthCodeInputActivity.this.isFinishing()) {
            AuthCodeInputActivity.this.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                break;
        }
        // Returns true for every item, so all menu selections are reported as handled.
        return true;
    }
}
