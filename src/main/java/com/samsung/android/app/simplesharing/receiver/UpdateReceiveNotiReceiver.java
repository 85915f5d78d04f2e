/*
 * Clears media_data_str2 on the media row named by extra_media_id through an AsyncContentHelper
 * update. Once that operation completes, it broadcasts ACTION_INCOMING_SHARE_MEDIA to
 * IncomingShareReceiver with the same media id. The id travels as the operation cookie, so the
 * completion callback does not read the mediaId field.
 */
package com.samsung.android.app.simplesharing.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.app.simplesharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.common.AsyncContentHelper;
import com.samsung.android.app.simplesharing.provider.RecentContactsContract;

public class UpdateReceiveNotiReceiver extends BroadcastReceiver {

    private AsyncContentHelper updateHelper;
    private long mediaId = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = SimpleShareApplication.getAppContext();
        // Without an application context, nothing is updated and no broadcast follows.
        if (appContext != null) {
            ContentResolver r = appContext.getContentResolver();
            updateHelper = createUpdateHelper(r);
            // A missing extra gives -1, which still builds a row uri ending in /-1.
            mediaId = intent.getLongExtra("extra_media_id", -1);
            ContentValues cv = new ContentValues();
            cv.put("media_data_str2", "");
            // Token 0 is what selects case 0 in onOperationComplete, and the Long passed here is
            // cast back there.
            updateHelper.startUpdate(0, Long.valueOf(mediaId),
                    ContentUris.withAppendedId(RecentContactsContract.MediaStoreTable.MediaTableInfo.contentUri, mediaId),
                    cv, null, null);
        }
    }

    private AsyncContentHelper createUpdateHelper(ContentResolver r) {
        return new AsyncContentHelper(r) {
            @Override
            protected void onOperationComplete(int operation, Object cookie, int resultRows) {
                super.onOperationComplete(operation, cookie, resultRows);
                switch (operation) {
                    case 0:
                        Intent repUpdateIntent = new Intent(SimpleShareApplication.getAppContext(), IncomingShareReceiver.class);
                        repUpdateIntent.setAction("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_SHARE_MEDIA");
                        // Unboxes the cookie that was passed to startUpdate.
                        repUpdateIntent.putExtra("extra_media_id", ((Long) cookie).longValue());
                        SimpleShareApplication.getAppContext().sendBroadcast(repUpdateIntent);

                        break;
                }
            }
        };
    }
}
