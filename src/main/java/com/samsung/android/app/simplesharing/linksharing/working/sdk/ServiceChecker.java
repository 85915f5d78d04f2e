/*
 * Asks EasyShareChecker whether the device is registered, passing false as its second argument,
 * and hands the boolean it reports to the caller's ServiceStateCallback as a state change.
 */
package com.samsung.android.app.simplesharing.linksharing.working.sdk;

import android.content.Context;

import com.samsung.android.app.simplesharing.linksharing.working.account.NetworkStateCallback;
import com.samsung.android.app.simplesharing.linksharing.working.core.ServiceStateCallback;
import com.samsung.android.app.simplesharing.linksharing.working.helper.EasyShareChecker;

/** Whether link sharing is on for this device (it is registered), for the app's receivers. */
public class ServiceChecker {

    public static void checkEasyShare(Context context, final ServiceStateCallback callback) {
        EasyShareChecker.checkRegistration(context, false, new NetworkStateCallback() {
            @Override
            public void onCheckResult(boolean result) {
                // The check's result is passed through unchanged, so true here means what
                // EasyShareChecker reports as true.
                callback.onStateChanged(result);
            }
        });
    }
}
