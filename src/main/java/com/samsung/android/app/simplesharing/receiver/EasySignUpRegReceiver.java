/*
 * Acts on the easy-signup SDK auth-result broadcast only while the user is not signed in. A tnc
 * extra of 0 or 1 leads to an authorization request through LogoutManager, unless it already
 * reports authorization. A tnc of -1 is logged as a failure, and other values are ignored.
 */
package com.samsung.android.app.simplesharing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.account.LogoutManager;
import com.samsung.android.app.simplesharing.account.callback.AuthResultListener;
import com.samsung.android.app.simplesharing.common.Logger;

public class EasySignUpRegReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (!SimpleShareApplication.isSignedIn() && intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            Logger.debug("EasySignUpRegReceiver onReceive : action = " + action, "LS EasySignUpRegReceiver");
            if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_SDK_REQ_AUTH_RESULT")) {
                // Defaults to -1, so a broadcast without the extra takes the failure branch.
                int tnc = intent.getIntExtra("tnc", -1);
                if (tnc == 0 || tnc == 1) {
                    requestTncAuth(context);
                } else if (tnc == -1) {
                    Logger.debug("tnc Auth fail", "LS EasySignUpRegReceiver");
                }
            }
        }
    }

    private void requestTncAuth(Context context) {
        if (!LogoutManager.isAuthorized()) {
            // Both callbacks are empty, so nothing here reacts to the outcome of the request.
            LogoutManager.requestAuth(new AuthResultListener() {
                @Override // com.samsung.android.app.simplesharing.account.callback.AuthResultListener
                public void onSuccess() {
                }

                @Override // com.samsung.android.app.simplesharing.account.callback.AuthResultListener
                public void onFailure() {
                }
            }, context);
        }
    }
}
