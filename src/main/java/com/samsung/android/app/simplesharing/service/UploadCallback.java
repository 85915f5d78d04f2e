/*
 * Reports upload events for whatever item the service holds in pendingMediaId at the moment each
 * event arrives, so that id must not change during the upload. Progress goes to that item's
 * notification. Success marks it done, and failure marks it failed (401); both then remove the
 * notification.
 */
package com.samsung.android.app.simplesharing.service;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.share.UploadProgress;

/** The upload of the service's current item: its progress in the notification, then its state. */
class UploadCallback implements com.samsung.android.sdk.enhancedfeatures.rshare.a.a.c {

    private final ActionTriggerService service;

    UploadCallback(ActionTriggerService service) {
        this.service = service;
    }

    @Override
    public void a(long shareId, long sent, long total) {
        // Capped at 99; for example, 990 of 1000 bytes gives 99, and a zero total gives 0.
        int percentage = total > 0 ? (int) Math.min(99, sent * 100 / total) : 0;
        service.shareManager.showUploadProgress(service, service.notificationManager,
                new UploadProgress(percentage, service.getString(R.string.uploading_files), 0, 0), service.pendingMediaId);
    }

    @Override
    public void a(long shareId, String url) {
        service.updateStatus(service.pendingMediaId, true);
        service.cancelNotification(service.pendingMediaId);
    }

    @Override
    public void a(long shareId, int error) {
        service.updateStatusAndError(service.pendingMediaId, 401);
        service.cancelNotification(service.pendingMediaId);
    }
}
