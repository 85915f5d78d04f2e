/*
 * Runs on the main looper and, for any message it receives, starts a progress query (token 0) for
 * the activity's current item.
 */
package com.samsung.android.app.simplesharing.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Queries the item's progress on request (message 0). */
class ProgressQueryHandler extends Handler {
    private final ShareLinkRelayActivity activity;

    ProgressQueryHandler(ShareLinkRelayActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // mediaId -1 means no item has been created yet, so there is nothing to query.
        if (activity.mediaId != -1) {
            activity.historyManager.startQuery(0);
        }
    }
}
