/*
 * Adds file metadata to SsfResult: oid, path, revision, timestamp, expiry, type, size and a
 * deleted marker. The boxed Long fields are null when absent. The deleted marker is kept as text
 * and turned into a boolean by getDeleted, and toString prints every field.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class FileInfomationResponse extends SsfResult {
    protected String oid;
    protected String path;
    protected String revision;
    protected Long timestamp;
    protected Long expired_time;
    protected String type;
    protected Long size;
    protected String deleted;

    public String getOid() {
        return oid;
    }

    public String getPath() {
        return path;
    }

    public String getRevision() {
        return revision;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Long getExpired_Time() {
        return expired_time;
    }

    public String getType() {
        return type;
    }

    public Long getSize() {
        return size;
    }

    /**
     * Null gives false, and "false" in any letter case gives false. Any other text, including
     * "true", "yes" or an empty string, gives true.
     */
    public boolean getDeleted() {
        return this.deleted != null && !this.deleted.equalsIgnoreCase("false");
    }

    @Override
    public String toString() {
        return "FileInfomationResponse{" +
                "oid='" + oid + '\'' +
                ", path='" + path + '\'' +
                ", revision='" + revision + '\'' +
                ", timestamp=" + timestamp +
                ", expired_time=" + expired_time +
                ", type='" + type + '\'' +
                ", size=" + size +
                ", deleted='" + deleted + '\'' +
                '}';
    }

}
