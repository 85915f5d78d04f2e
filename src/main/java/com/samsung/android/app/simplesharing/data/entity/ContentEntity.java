package com.samsung.android.app.simplesharing.data.entity;

/**
 * One file of a box: a row of the {@code content} table.
 */
public class ContentEntity {
    public long id;
    public long boxId;
    public String fileName;
    public String mimeType;
    public String localUri;
    public String remoteUri;
    public String thumbnailUri;
    public long fileSize;
    public String cloudId;
    public String cloudHash;
    public boolean isDownloaded;
    public int shotMode;
}
