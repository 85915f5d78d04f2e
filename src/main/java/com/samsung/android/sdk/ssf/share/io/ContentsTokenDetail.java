package com.samsung.android.sdk.ssf.share.io;

/**
 * One content of a shared contents token: its name, type, size and where it is served.
 */
public class ContentsTokenDetail {
    public String original;
    public String content_type;
    public long size;
    public String url;
}
