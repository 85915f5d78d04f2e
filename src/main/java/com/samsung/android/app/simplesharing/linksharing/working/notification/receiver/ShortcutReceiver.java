/*
 * Cancels the download tied to the notification whose id arrives in the intent, for a shortcut
 * broadcast.
 */
package com.samsung.android.app.simplesharing.linksharing.working.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.working.download.DownloadStarter;

public class ShortcutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("onReceive", "ShortcutReceiver");
        // A missing notification_id extra gives -1, and that value is passed on to cancelDownload
        // unchanged.
        DownloadStarter.cancelDownload(context, intent.getIntExtra("notification_id", -1));
    }
}
