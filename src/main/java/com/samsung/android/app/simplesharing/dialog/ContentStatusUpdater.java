/*
 * Gets the completion of an asynchronous status update through AsyncQueryHelper's callback and
 * logs it under the activity's tag.
 */
package com.samsung.android.app.simplesharing.dialog;

import android.content.ContentResolver;

import com.samsung.android.app.simplesharing.common.AsyncQueryHelper;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

/** Writes the item's status (a retry) off the main thread. */
class ContentStatusUpdater extends AsyncQueryHelper {
    private final ShareLinkRelayActivity activity;

    ContentStatusUpdater(ShareLinkRelayActivity activity, ContentResolver resolver) {
        super(resolver);
        this.activity = activity;
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        // Only logs the item's mediaId and the result it was passed; the token and cookie are not
        // read.
        Logger.info("status of item " + activity.mediaId + " updated: " + result, ShareLinkRelayActivity.TAG);
    }
}
