/*
 * Clears media_data_str2 for the media item named by extra_media_id, then re-announces incoming
 * media. The update runs asynchronously through a ContentQueryHandler with token 0; when it
 * finishes, onUpdateDone sends ACTION_INCOMING_SHARE_MEDIA to IncomingShareReceiver, which queries
 * again and refreshes the incoming notification. The empty string matters because the
 * incoming-share selection only matches rows whose media_data_str2 is null or empty.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.ContentQueryHandler;
import com.samsung.android.app.simplesharing.linksharing.provider.MediaContract;

public class UpdateReceiveNotiReceiver extends BroadcastReceiver {
    private long mediaId = -1L;
    private ContentQueryHandler updateHandler;

    public UpdateReceiveNotiReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        Context gContext = SimpleShareApplication.getAppContext();
        // Nothing happens if the application context is not available.
        if (gContext != null) {
            this.updateHandler = this.createUpdateHandler(gContext.getContentResolver());
            // A missing extra gives -1, which is still appended to the URI below.
            this.mediaId = intent.getLongExtra("extra_media_id", -1L);
            ContentValues values = new ContentValues();
            values.put("media_data_str2", "");
            Uri uri = ContentUris.withAppendedId(MediaContract.MediaTable.MediaUri.CONTENT_URI, this.mediaId);
            this.updateHandler.requestUpdate(0, (Object)null, uri, values, (String)null, (String[])null);
        }
    }

    private ContentQueryHandler createUpdateHandler(ContentResolver resolver) {
        return new ContentQueryHandler(resolver) {
            @Override
            protected void onUpdateDone(int token, Object cookie, int result) {
                super.onUpdateDone(token, cookie, result);
                // Token 0 matches the update requested in onReceive, so only that completion
                // triggers the broadcast.
                if (token == 0) {
                    Intent mediaIntent = new Intent(SimpleShareApplication.getAppContext(), IncomingShareReceiver.class);
                    mediaIntent.setAction("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_SHARE_MEDIA");
                    // The id 0 is not negative and no extra_app_list is set, so
                    // IncomingShareReceiver neither logs an invalid id nor filters the broadcast
                    // out.
                    mediaIntent.putExtra("extra_media_id", 0L);
                    SimpleShareApplication.getAppContext().sendBroadcast(mediaIntent);
                }

            }
        };
    }
}
