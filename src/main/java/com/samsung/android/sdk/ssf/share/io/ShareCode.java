/*
 * A share code string with its expiry time as a long.
 */
package com.samsung.android.sdk.ssf.share.io;

public class ShareCode {

    public String share_code;
    public long expired_time;
}
