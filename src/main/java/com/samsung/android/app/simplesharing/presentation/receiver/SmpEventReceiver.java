/*
 * Logs the results of SMP initialisation and push registration, reading is_success and, on
 * failure, the error code and message. On a package-replaced broadcast it calls d_2.a with the
 * context.
 */
package com.samsung.android.app.simplesharing.presentation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.util.Logger;
import com.samsung.android.sdk.smp.d_2;

/**
 * SMP 초기 시작시 처리된 결과 등 처리 (android.intent.action.MY_PACKAGE_REPLACED)
 */
public class SmpEventReceiver extends BroadcastReceiver {
    private static final String SMP_REC_TAG = "SmpEventReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which matches no branch below, so the later intent
        // reads only run for a non-null intent.
        String action = intent == null ? null : intent.getAction();
        Logger.info(SMP_REC_TAG, "onReceive: " + action);

        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            d_2.a(context);
        } else if ("com.samsung.android.sdk.smp.smpInitializeResult".equals(action)) {
            // is_success defaults to false, so a result without the extra is logged as a failure.
            // Missing error extras appear as "null" in the message.
            if (intent.getBooleanExtra("is_success", false)) {
                Logger.info(SMP_REC_TAG, "Init success");
            } else {
                Logger.error(SMP_REC_TAG, "Init fail - code:" +
                        intent.getStringExtra("error_code") + ",message:" +
                        intent.getStringExtra("error_message"));
            }
        } else if ("com.samsung.android.sdk.smp.pushRegistrationResult".equals(action)) {
            // A registration failure also logs push_type, in addition to the code and message.
            if (intent.getBooleanExtra("is_success", false)) {
                Logger.info(SMP_REC_TAG, "Register success");
            } else {
                Logger.error(SMP_REC_TAG, "Init fail - type:" +
                        intent.getStringExtra("push_type") + ",code:" +
                        intent.getStringExtra("error_code") + ",message:" +
                        intent.getStringExtra("error_message"));
            }
        }
    }
}
