/*
 * Adds the deleted object's oid, path, revision, timestamp, type and size to SsfResult. This class
 * only reads the fields and never assigns them, so they stay null until set elsewhere.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class DeleteFileResponse extends SsfResult {
    protected String oid;
    protected String path;
    protected String revision;
    protected Long timestamp;
    protected String type;
    protected Long size;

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

    public String getType() {
        return type;
    }

    public Long getSize() {
        return size;
    }
}
