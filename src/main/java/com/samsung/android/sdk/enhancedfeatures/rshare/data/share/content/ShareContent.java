/*
 * Holds one file's server addresses, name, size and types exactly as passed to the constructor,
 * all final and readable only through getters.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.data.share.content;

/** One file of a shared item: where the server serves it and its thumbnails, its name, size and types. */
public class ShareContent {

    private final String remoteUri;
    private final String thumbnailUri;
    private final String thumbnailSmallUri;
    private final String fileName;
    /**
     * Size as a long, so files past 2 GB fit; the rshare file wrapper passes it on unchanged
     * through its f().
     */
    private final long fileSize;
    private final String contentType;
    private final int fileType;

    /**
     * The constructor takes the regular thumbnail before the small one, so these two adjacent
     * String arguments are easy to swap without any compiler error.
     */
    public ShareContent(String remoteUri, String thumbnailUri, String thumbnailSmallUri, String fileName,
                        long fileSize, String contentType, int fileType) {
        this.remoteUri = remoteUri;
        this.thumbnailUri = thumbnailUri;
        this.thumbnailSmallUri = thumbnailSmallUri;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.contentType = contentType;
        this.fileType = fileType;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public String getThumbnailSmallUri() {
        return thumbnailSmallUri;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getContentType() {
        return contentType;
    }

    public int getFileType() {
        return fileType;
    }
}
