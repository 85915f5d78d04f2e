/*
 * Hands every broadcast it receives, whatever its action or extras, to the shared AuthCodeManager
 * instance together with the receiving context.
 */
package com.samsung.android.app.simplesharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.auth.AuthCodeManager;
import com.samsung.android.app.simplesharing.common.Logger;

public class AuthCodeInputReceiver extends BroadcastReceiver {
    private static final String tag = AuthCodeInputReceiver.class.getSimpleName();

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Logger.debug("onReceive", tag);
        AuthCodeManager.getInstance().handleAuthCode(context);
    }
}
