/*
 * Collects an auth code typed by the user and passes it to AuthChecker.submitAuthCode, then closes
 * the screen. Cancel closes the screen without submitting anything. An empty field shows a toast
 * and keeps the screen open, so no empty code is ever submitted.
 */
package com.samsung.android.app.simplesharing.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.common.Logger;

public class AuthCodeInputActivity extends Activity {
    private static final String tag = AuthCodeInputActivity.class.getSimpleName();

    private Context context;
    private EditText authCodeInput;
    private Button cancelButton;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.auth_code_input_layout);

        authCodeInput = (EditText) findViewById(R.id.auth_code);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        okButton = (Button) findViewById(R.id.ok_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSafely();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("mOkButton", tag);
                String authCode = authCodeInput.getText().toString();
                // TextUtils.isEmpty rejects only null or zero-length text, so a code of spaces is
                // submitted as typed.
                if (TextUtils.isEmpty(authCode)) {
                    Toast.makeText(context, "Auth code must be input!", Toast.LENGTH_SHORT).show();
                } else {
                    AuthChecker.submitAuthCode(authCode);
                    finishSafely();
                }

            }
        });
    }

    /**
     * Both buttons can fire before the finish takes effect, and this guard makes sure finish runs
     * only once.
     */
    private void finishSafely() {
        if (!isFinishing()) {
            finish();
        }
    }
}
