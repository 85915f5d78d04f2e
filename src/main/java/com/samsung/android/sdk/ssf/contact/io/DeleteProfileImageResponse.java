package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.BaseResponse;

/**
 * it defines the image attributes
 * 
 */
public class DeleteProfileImageResponse extends BaseResponse {

    protected String oid;

    protected String path;

    protected String revision;

    protected Long size;

    protected Long timestamp;

    protected String type;

    /**
     * Gets the object id.
     * 
     * @return a string representing the object id.
     */
    public String getOid() {
        return this.oid;
    }

    /**
     * Gets the path of the image.
     * 
     * @return a string representing the path of the image.
     */
    public String getPath() {
        return this.path;
    }

    /**
     * Gets the revision.
     * 
     * @return a string representing the revision.
     */
    public String getRevision() {
        return this.revision;
    }

    /**
     * Gets the size of the object.
     * 
     * @return the size of the object.
     */
    public Long getSize() {
        return this.size;
    }

    /**
     * Gets the timestamp for the image.
     * 
     * @return a long representing the timestamp for the image.
     */
    public Long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Gets the object type.
     * 
     * @return a string representing the object type.
     */
    public String getType() {
        return this.type;
    }
}
