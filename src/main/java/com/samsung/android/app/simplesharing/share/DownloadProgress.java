package com.samsung.android.app.simplesharing.share;

/** A download's state for its notification: percentage, title, the file at and the file count, bytes. */
public class DownloadProgress extends UploadProgress {

    final long totalSize;
    final long transferredSize;

    public DownloadProgress(int percentage, String title, int fileIndex, int fileCount, long totalSize,
                            long transferredSize) {
        super(percentage, title, fileIndex, fileCount);
        this.totalSize = totalSize;
        this.transferredSize = transferredSize;
    }
}
