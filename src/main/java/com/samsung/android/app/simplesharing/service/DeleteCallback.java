/*
 * Handles the end of a server-side delete. On success the store row with the reported id is
 * removed and its notification cancelled. On error the failure is only logged, and progress events
 * are ignored.
 */
package com.samsung.android.app.simplesharing.service;

import android.content.ContentUris;

import com.samsung.android.app.simplesharing.common.MediaUris;
import com.samsung.android.app.simplesharing.util.DebugLog;

/** A share's deletion on the server: the item (its media id) leaves the store too. */
class DeleteCallback implements com.samsung.android.sdk.enhancedfeatures.rshare.a.a.f {

    private final ActionTriggerService service;

    DeleteCallback(ActionTriggerService service) {
        this.service = service;
    }

    @Override
    public void a(long id, long done, long total) {
    }

    @Override
    public void a(long id, String result) {
        // The reported id is appended to the media URI as the row id and also used as the
        // notification id, so the delete must have been started with the item's media id.
        service.getContentResolver().delete(ContentUris.withAppendedId(MediaUris.CONTENT_URI, id), null, null);
        service.cancelNotification(id);
    }

    @Override
    public void a(long id, int error) {
        DebugLog.log("Delete of " + id + " failed: " + error, ActionTriggerService.TAG);
    }
}
