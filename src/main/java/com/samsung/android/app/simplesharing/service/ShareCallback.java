/*
 * Reports an upload for one item fixed at construction, along with the request's bundle. Progress
 * goes to the item's notification. On success the item is marked done, and a share notification is
 * built from the bundle's file list, the returned link and the bundle's expire time. On failure
 * the item is marked failed (401) and its notification is cancelled.
 */
package com.samsung.android.app.simplesharing.service;

import android.os.Bundle;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.share.UploadProgress;

import java.util.ArrayList;

/** The upload of an item's share (its files in the bundle): progress, then the link's notification. */
class ShareCallback implements com.samsung.android.sdk.enhancedfeatures.rshare.a.a.c {

    private final ActionTriggerService service;
    private final long mediaId;
    private final Bundle bundle;

    ShareCallback(ActionTriggerService service, long mediaId, Bundle bundle) {
        this.service = service;
        this.mediaId = mediaId;
        this.bundle = bundle;
    }

    @Override
    public void a(long shareId, long sent, long total) {
        // Capped at 99 so only success shows completion; 3 of 4 bytes gives 75, and a zero total
        // gives 0.
        int percentage = total > 0 ? (int) Math.min(99, sent * 100 / total) : 0;
        service.shareManager.showUploadProgress(service, service.notificationManager,
                new UploadProgress(percentage, service.getString(R.string.uploading_files), 0, 0), mediaId);
    }

    @Override
    public void a(long shareId, String url) {
        service.updateStatus(mediaId, true);
        // A missing file list is replaced by an empty one, and a missing expire_time reads as 0
        // through Bundle's default.
        ArrayList<String> files = bundle.getStringArrayList("extra_file_list");
        service.shareManager.showShareNotification(service, service.notificationManager, mediaId,
                files == null ? new ArrayList<String>() : files, url, bundle.getLong("expire_time"));
    }

    @Override
    public void a(long shareId, int error) {
        service.updateStatusAndError(mediaId, 401);
        service.cancelNotification(mediaId);
    }
}
