/*
 * Extends SsfResult with a linked file's oid, public token and url, auth code, path, revision,
 * timestamp, expiry, type, size, and current and maximum upload counts. getPublicUrl returns the
 * url percent-decoded where possible.
 */
package com.samsung.android.sdk.ssf.file.io;

import android.text.TextUtils;

import com.samsung.android.sdk.ssf.SsfResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

public class LinkFileResponse extends SsfResult {
    protected String oid;
    protected String public_token;
    protected String public_url;
    protected String auth_code;
    protected String path;
    protected String revision;
    protected Long timestamp;
    protected Long expired_time;
    protected String type;
    protected Long size;
    /**
     * The int counts read 0 when never assigned, while the boxed Long fields read null.
     */
    protected int max_upload_count;
    protected int upload_count;

    public int getUploadCount() {
        return upload_count;
    }

    public int getMaxUploadCount() {
        return max_upload_count;
    }

    public String getPublicToken() {
        return public_token;
    }

    public String getOid() {
        return oid;
    }

    public String getPath() {
        return path;
    }

    public String getRevision() {
        return revision;
    }

    public Long getSize() {
        return size;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    /**
     * The url is decoded with UTF-8, so "a%20b" and "a+b" both become "a b". Null stays null. An
     * empty decoded result falls back to the raw value, and an invalid escape such as "%zz" makes
     * URLDecoder throw IllegalArgumentException, which reaches the caller.
     */
    public String getPublicUrl() {
        String decodeUrl = null;
        try {
            decodeUrl = public_url == null ? null : URLDecoder.decode(public_url, Charset.forName("UTF-8").name());
        } catch (UnsupportedEncodingException e) {
        }

        if (!TextUtils.isEmpty(decodeUrl)) {
            return decodeUrl;
        } else {
            return public_url;
        }
    }

    public String getAuthCode() {
        return auth_code;
    }

    public Long getExpiredTime() {
        return expired_time;
    }

}
