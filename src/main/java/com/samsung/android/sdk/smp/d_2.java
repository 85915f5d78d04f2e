package com.samsung.android.sdk.smp;

import android.content.Context;

import com.samsung.android.sdk.smp.common.BootHandler;

/**
 * The push SDK's start after the app was updated (MY_PACKAGE_REPLACED): an update clears the
 * app's alarms like a reboot does, so the tasks still waiting are scheduled again.
 */
public class d_2 {
    public static void a(Context context) {
        BootHandler.handleBoot(context);
    }
}
