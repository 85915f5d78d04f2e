/*
 * Token, type and expiry time for one shared item; the constructor starts them at null and 0.
 */
package com.samsung.android.sdk.ssf.share.io;

public class ContentsTokenMeta {
    public long expired_time;
    public String contents_token;
    public String type;

    public ContentsTokenMeta() {
        type = null;
        contents_token = null;
        expired_time = 0L;
    }
}
