/*
 * When the locale changes, refreshes the heads-up notification through HeadUpNotifier. It then
 * sends IncomingShareReceiver an incoming-share broadcast with media id 0, so the summary
 * notification is rebuilt from current data.
 */
package com.samsung.android.app.simplesharing.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.notification.HeadUpNotifier;

public class LocaleReceiver extends BroadcastReceiver {
    private String tag = getClass().getSimpleName();

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
            Logger.debug("Locale is changed ", this.tag);
            HeadUpNotifier.getInstance().refresh((NotificationManager) context.getSystemService("notification"));
            // Sent without expire_time or extra_alert, so IncomingShareReceiver sets needAlert
            // false and reposts silently. Id 0 also skips the receive statistics.
            Intent incomingShareMediaIntent = new Intent(context, IncomingShareReceiver.class);
            incomingShareMediaIntent.setAction("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_SHARE_MEDIA");
            incomingShareMediaIntent.putExtra("extra_media_id", 0L);
            context.sendBroadcast(incomingShareMediaIntent);
        }
    }
}
