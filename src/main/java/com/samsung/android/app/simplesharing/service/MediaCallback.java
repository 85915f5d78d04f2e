/*
 * Reports transfer events for one item whose id is fixed at construction, instead of reading the
 * service's pending id when each event arrives. Progress goes to the item's notification without a
 * file index or count. Success triggers the service's check of the item's files. An error marks
 * the item failed with status 401 and cancels its notification.
 */
package com.samsung.android.app.simplesharing.service;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.share.DownloadProgress;

/** A transfer of one item (its media id): progress in its notification; at the end its files are checked. */
class MediaCallback implements com.samsung.android.sdk.enhancedfeatures.rshare.a.a.f {

    final ActionTriggerService service;
    final long mediaId;

    MediaCallback(ActionTriggerService service, long mediaId) {
        this.service = service;
        this.mediaId = mediaId;
    }

    @Override
    public void a(long id, long done, long total) {
        // Capped at 99 so completion alone shows 100; for example, 999 of 1000 bytes gives 99, and
        // a zero total gives 0.
        int percentage = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
        service.shareManager.showDownloadProgress(service, service.notificationManager,
                new DownloadProgress(percentage, service.getString(R.string.downloading), 0, 0, total, done), mediaId);
    }

    @Override
    public void a(long id, String result) {
        service.checkDownloadAll(mediaId);
    }

    @Override
    public void a(long id, int error) {
        service.updateStatusAndError(mediaId, 401);
        service.cancelNotification(mediaId);
    }
}
