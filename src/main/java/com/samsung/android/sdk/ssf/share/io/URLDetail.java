/*
 * Holds a URL with its id and expiry time as public fields.
 */
package com.samsung.android.sdk.ssf.share.io;

public class URLDetail {

    public String url;
    public long expired_time;
    public String id;
}
