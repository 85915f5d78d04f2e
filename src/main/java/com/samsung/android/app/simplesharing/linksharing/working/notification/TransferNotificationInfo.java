/*
 * Takes a snapshot of a ShareItem's file name, sizes and direction when it is built. The fields
 * are final, so each progress update needs a new instance.
 */
package com.samsung.android.app.simplesharing.linksharing.working.notification;

import com.samsung.android.app.simplesharing.linksharing.working.model.ShareItem;

/** What a transfer's progress notification shows: the file, how far, up or down. */
public class TransferNotificationInfo {

    private final long mediaId;
    private final String fileName;
    private final long transferred;
    private final long total;
    private final boolean upload;

    public TransferNotificationInfo(ShareItem item) {
        // The one-argument form describes a download.
        this(item, false);
    }

    public TransferNotificationInfo(ShareItem item, boolean upload) {
        this.mediaId = item.getMediaId();
        // Keeps the part after the last '/', e.g. "/storage/a/b.jpg" gives "b.jpg". A path with no
        // '/' stays whole, because lastIndexOf returns -1.
        this.fileName = item.getFilePath() == null ? null : item.getFilePath().substring(item.getFilePath().lastIndexOf('/') + 1);
        this.transferred = item.getTransferredSize();
        this.total = item.getTotalSize();
        this.upload = upload;
    }

    public long getMediaId() {
        return mediaId;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isUpload() {
        return upload;
    }

    /** Percent done (0 while the size is not known). */
    public int getProgress() {
        // Multiplies in long before dividing, so large sizes don't overflow, and the division
        // truncates: 512 of 2048 gives 25.
        return total <= 0 ? 0 : (int) (transferred * 100 / total);
    }

    @Override
    public String toString() {
        return "TransferNotificationInfo{mediaId=" + mediaId + ", file=" + fileName + ", " + transferred + "/" + total
                + (upload ? ", upload" : ", download") + "}";
    }
}
