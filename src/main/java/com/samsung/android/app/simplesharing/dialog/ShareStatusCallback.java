/*
 * Receives the upload's result callbacks: once an id is created, the activity follows that item
 * and shows its panel; when the upload finishes, the activity closes.
 */
package com.samsung.android.app.simplesharing.dialog;

import android.view.View;

import com.samsung.android.app.simplesharing.common.Constants;
import com.samsung.android.app.simplesharing.upload.ShareResultCallback;

/** The upload started: the panel follows the new item's progress; it closes when the upload could not start. */
class ShareStatusCallback implements ShareResultCallback {
    private final ShareLinkRelayActivity activity;

    ShareStatusCallback(ShareLinkRelayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShareIdCreated(long id) {
        activity.mediaId = id;
        // The history manager queries with its own copy of the id, so both must be set before any
        // query.
        activity.historyManager.setMediaId(id);
        // isProgress guards the registration, so a second id does not register the content
        // observer twice.
        if (!activity.isProgress) {
            activity.isProgress = true;
            activity.getContentResolver().registerContentObserver(Constants.CONTENT_URI, true, activity.contentObserver);
        }
        activity.rootView.setVisibility(View.VISIBLE);
        activity.requestProgressUpdate();
    }

    @Override
    public void onFinished() {
        activity.finish();
    }
}
