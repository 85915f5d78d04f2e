package com.samsung.android.app.simplesharing.share;

/** An upload's state for its notification: percentage, title, the file at and the file count. */
public class UploadProgress {

    final int percentage;
    final String title;
    final int fileIndex;
    final int fileCount;

    public UploadProgress(int percentage, String title, int fileIndex, int fileCount) {
        this.percentage = percentage;
        this.title = title;
        this.fileIndex = fileIndex;
        this.fileCount = fileCount;
    }
}
