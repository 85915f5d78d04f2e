/*
 * Describes one byte range of a multipart upload, together with fields that describe the uploaded
 * object. Start and end are fixed at construction, size is derived from them, and getRangeHeader
 * formats them as "start-end". multiParts can hold nested parts and starts empty.
 */
package com.samsung.android.sdk.ssf.file.io;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class MultiPart {
    public List<MultiPart> multiParts = new ArrayList<>();
    public String oid;
    public String public_url;
    public String auth_code;
    public String path;
    public String revision;
    public Long timestamp;
    public Long expired_time;
    public String type;
    public String tag;
    public String mupload_key;
    public String chunk_number;
    public String chunk_count;
    public Long size;
    private final int mStart;
    private final int mEnd;

    public MultiPart(int start, int end) {
        mStart = start;
        mEnd = end;
        // The size is end minus start, computed in int arithmetic. For example, start 0 and end
        // 1024 give a size of 1024 and a range header of "0-1024".
        size = Long.valueOf(mEnd - mStart);
    }

    public String getRangeHeader() {
        return mStart + "-" + mEnd;
    }

    public int getStart() {
        return mStart;
    }

    /**
     * Behaves like LinkFileResponse.getPublicUrl: a null url stays null, and an empty decoded
     * result falls back to the raw value. The initial "" is always overwritten before it is
     * checked.
     */
    public String getPublicUrl() {
        String decodeUrl = "";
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
}
