package com.samsung.android.sdk.ssf.file.io;

import android.text.TextUtils;

import com.samsung.android.sdk.ssf.c;

import java.net.URLDecoder;
import java.nio.charset.Charset;

/**
 * Stores upload file response.
 */
public class UploadFileResponse extends c {
    protected String  auth_code;

    protected String  oid;

    protected String  path;

    protected String  public_url;

    protected String  revision;

    protected Long    size;

    protected Long    timestamp;

    protected String  type;

    protected Long    expired_time;


    /**
     * Gets object ID when upload is complete.
     *
     * @return the oid
     */
    public String getOid() {
        return oid;
    }

    /**
     * Gets path of the object when upload is complete.
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets revision of the object when upload is complete.
     * 
     * @return the revision
     */
    public String getRevision() {
        return revision;
    }

    /**
     * Gets size of the object when upload is complete.
     *
     * @return the size
     */
    public Long getSize() {
        return size;
    }

    /**
     * Gets time of server-side when upload is complete.
     *
     * @return the timestamp
     */
    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Gets type of the object when upload is complete.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the URL-decoded public url of the object, or the raw value if decoding fails or yields nothing.
     *
     * @return the public url
     */
    public String getPublicUrl()
    {
        String decodedUrl = null;
        try {
            decodedUrl = URLDecoder.decode(this.public_url, Charset.forName("UTF-8").name());
        } catch (Exception ignored) {
        }

        return TextUtils.isEmpty(decodedUrl) ? this.public_url : decodedUrl;
    }

    /**
     * Gets authorization code when upload is complete.
     *
     * @return the auth code
     */
    public String getAuthCode(){
        return auth_code;
    }

    public Long getExpiredTime(){
        return expired_time;
    }
}
