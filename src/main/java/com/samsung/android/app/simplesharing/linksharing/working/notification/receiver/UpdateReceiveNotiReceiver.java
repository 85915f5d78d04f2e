/*
 * Clears the media_data_str2 column of one media row and then refreshes the notification.
 * onReceive builds a ContentQueryHandler and starts an update with token 0 on the row named by the
 * extra_media_id extra. The handler's onOperationComplete matches that token and calls
 * NotificationUpdater. So the refresh runs only after the handler reports the update complete.
 */
package com.samsung.android.app.simplesharing.linksharing.working.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.app.simplesharing.linksharing.database.ContentQueryHandler;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract.MediaFilesContract;

public class UpdateReceiveNotiReceiver extends BroadcastReceiver {

    private ContentQueryHandler queryHandler;
    private long mediaId = -1;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (context == null) {
            return;
        }

        queryHandler = createHandler(context, context.getContentResolver());
        // Without the extra, mediaId stays -1, and the URI below ends in /-1.
        mediaId = intent.getLongExtra("extra_media_id", -1);
        ContentValues dbValues = new ContentValues();
        dbValues.put("media_data_str2", "");

        Uri uri = ContentUris.withAppendedId(MediaFilesContract.CONTENT_URI, mediaId);
        // Token 0 must match the case in onOperationComplete, or the notification is never
        // refreshed.
        queryHandler.startUpdate(0, null, uri, dbValues, null, null);

    }

    private ContentQueryHandler createHandler(final Context context, ContentResolver cr) {

        // The anonymous handler captures the receiver's context so the completion callback can
        // build a NotificationUpdater.
        return new ContentQueryHandler(cr) {
            @Override
            protected void onOperationComplete(int token, Object cookie, int result) {
                super.onOperationComplete(token, cookie, result);
                switch (token) {
                    case 0:
                        NotificationUpdater notificationUpdater = new NotificationUpdater(context);
                        notificationUpdater.updateNotification(0,false);
                        break;
                }
            }
        };
    }
}
