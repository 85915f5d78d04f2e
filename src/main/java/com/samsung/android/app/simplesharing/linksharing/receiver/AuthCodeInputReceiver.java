/*
 * Receives a broadcast and passes its "model_number" string extra, with the context, to the shared
 * AuthManager instance's auth-code input handling; the receiver keeps no state of its own.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.auth.AuthManager;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;

public class AuthCodeInputReceiver extends BroadcastReceiver {

    private static final String TAG = AuthCodeInputReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.info("onReceive", TAG);
        // getStringExtra returns null when the extra is absent, so the handler can be given null.
        AuthManager.getInstance().handleAuthCodeInput(context, intent.getStringExtra("model_number"));
    }
}
