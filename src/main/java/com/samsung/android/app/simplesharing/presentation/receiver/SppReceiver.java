/*
 * Validates an incoming intent and rebroadcasts its payload and session info under the same
 * pushreceiver action and extra keys that FcmService uses.
 */
package com.samsung.android.app.simplesharing.presentation.receiver;

import a.n.a.a_2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.util.Logger;
import com.samsung.android.sdk.smp.l;

public class SppReceiver extends l {
    private static final String SPP_RECEIVER_TAG = "SppReceiver";

    @Override
    public void c(Context context, Intent intent) {
        Logger.info(SPP_RECEIVER_TAG, "SPP Receiver on receive");

        String message = intent.getStringExtra("message");
        String msg = intent.getStringExtra("msg");
        // The category comes from the sessionInfo extra. A missing one is null and is treated as
        // empty.
        String category = intent.getStringExtra("sessionInfo"); //key : sessionInfo (categoryKey)

        if (TextUtils.isEmpty(message) && TextUtils.isEmpty(msg)) {
            Logger.error(SPP_RECEIVER_TAG, "spp data is empty");
            return;
        }
        if (TextUtils.isEmpty(category)) {
            Logger.error(SPP_RECEIVER_TAG, "session info is empty");
            return;
        }

        // The payload prefers message: with message "" and msg "hi", push_data is "hi", and when
        // both are set message wins.
        a_2.b(context)
                .d(new Intent("com.samsung.android.app.simplesharing.presentation.pushreceiver")
                        .putExtra("push_data", TextUtils.isEmpty(message) ? msg : message)
                        .putExtra("push_session", category));
    }
}
