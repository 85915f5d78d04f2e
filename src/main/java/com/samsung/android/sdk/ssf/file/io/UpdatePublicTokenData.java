package com.samsung.android.sdk.ssf.file.io;

public class UpdatePublicTokenData {
    private String path;
    private String public_token;
    private String auth_code;
    private String expiry_time;
    private String revision;
    private String rcode;
    private String rmsg;
    private String public_url;

    public UpdatePublicTokenData() {
    }

    /**
     * Get file system path of file.
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Set file system path of a file or a directory.
     *
     * @param path Path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Get the Public Token
     */
    public String getPublic_token() {
        return public_token;
    }

    /**
     * Set the Public Token
     */
    public void setPublic_token(String pulic_token) {
        this.public_token = pulic_token;
    }

    /**
     * Get the Authentication Code
     */
    public String getAuth_code() {
        return auth_code;
    }

    /**
     * Set the Authentication Code
     */
    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    /**
     * Get the Expiry Time
     */
    public String getExpiry_time() {
        return expiry_time;
    }

    /**
     * Set the Expiry Time
     */
    public void setExpiry_time(String expiry_time) {
        this.expiry_time = expiry_time;
    }

    /**
     * Get the Revision
     */
    public String getRevision() {
        return revision;
    }

    /**
     * Set the Revision
     */
    public void setRevision(String revision) {
        this.revision = revision;
    }

    /**
     * Get the result code.
     *
     * @return the rcode
     */
    public String getRcode() {
        return rcode;
    }

    /**
     * Set the result code.
     *
     * @param rcode the rcode to set
     */
    public void setRcode(String rcode) {
        this.rcode = rcode;
    }

    /**
     * Get the error message.
     *
     * @return the rmsg
     */
    public String getRmsg() {
        return rmsg;
    }

    /**
     * Set the error message.
     *
     * @param rmsg the rmsg to set
     */
    public void setRmsg(String rmsg) {
        this.rmsg = rmsg;
    }

    /**
     * Generated URL.
     *
     * @return the public_url
     */
    public String getPublic_url() {
        return public_url;
    }

    /**
     * Generated URL.
     *
     * @param publicUrl the public_url to set
     */
    public void setPublic_url(String publicUrl) {
        this.public_url = publicUrl;
    }
}
