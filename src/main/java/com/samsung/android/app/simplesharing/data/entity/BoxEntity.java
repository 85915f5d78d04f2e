package com.samsung.android.app.simplesharing.data.entity;

/**
 * One shared or received box: a row of the {@code box} table.
 */
public class BoxEntity {
    public long id;
    public String linkId;
    public int type;
    public String url;
    public long size;
    public int contentCount;
    public long createTime;
    public long expireTime;
    public int status;
    public String previewUrl;
    public boolean previewUpdated;
    public long previewSize;
    public String deviceName;
    public String sender;
}
