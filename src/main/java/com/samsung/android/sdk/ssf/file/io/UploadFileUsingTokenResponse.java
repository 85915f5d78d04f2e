package com.samsung.android.sdk.ssf.file.io;

/**
 * Upload file using token response model.
 */
public class UploadFileUsingTokenResponse {

    /**
     * @see #getContent_range()
     */
    private String content_range;

    /**
     * @see #getRcode()
     */
    private int rcode;

    /**
     * @see #getRmsg()
     */
    private String rmsg;

    /**
     * @see #isImage_resized()
     */
    private boolean image_resized;

    /**
     * @see #getUrl()
     */
    private String url;

    /**
     * @see #getHash()
     */
    private String hash;

    /**
     * Gets content range.
     *
     * @return the content range
     */
    public String getContent_range() {
        return content_range;
    }

    /**
     * Gets rcode.
     *
     * @return the rcode
     */
    public int getRcode() {
        return rcode;
    }

    /**
     * Gets rmsg.
     *
     * @return the rmsg
     */
    public String getRmsg() {
        return rmsg;
    }

    /**
     * Return <code>true</code> if image is resized.
     *
     * @return <code>true</code> if image is resized
     */
    public boolean isImage_resized() {
        return image_resized;
    }

    /**
     * Gets url of the object when upload is complete.
     *
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Gets hash of the object when upload is complete.
     *
     * @return the hash
     */
    public String getHash() {
        return hash;
    }

}
