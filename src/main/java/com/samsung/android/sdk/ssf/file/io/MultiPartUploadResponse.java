package com.samsung.android.sdk.ssf.file.io;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class MultiPartUploadResponse {

    protected String auth_code;
    protected String chunk_count;
    public String mupload_key;
    protected Long expired_time;
    protected String path;
    public String public_url;
    protected String revision;
    protected Long timestamp;
    protected String type;
    protected Long size;
    protected List<MultiPart> multiParts = new ArrayList<>();
    public String tag;

    /**
     * Gets the multi part item list.
     *
     * @return the multi part item list
     */
    public List<MultiPart> getMultiParts() {
        return multiParts;
    }

    public String getMultiPartCount() {
        return chunk_count;
    }

    public String getMuploadKey() {
        return mupload_key;
    }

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

    public String getAuthCode() {
        return auth_code;
    }

    /**
     * Get the expiration time.
     *
     * @return Time
     */
    public Long getExpiredTime() {
        return expired_time;
    }

    /**
     * Get the path.
     *
     * @return Path
     */
    public String getPath() {
        return path;
    }

    /**
     * Get the revision.
     *
     * @return Revision information.
     */
    public String getRevision() {
        return revision;
    }

    /**
     * Get the size of the file.
     *
     * @return Total size
     */
    public Long getSize() {
        return size;
    }

    /**
     * Get the timestamp of file action.
     *
     * @return Time stamp.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Get the file type.
     *
     * @return File type
     */
    public String getType() {
        return type;
    }

}
