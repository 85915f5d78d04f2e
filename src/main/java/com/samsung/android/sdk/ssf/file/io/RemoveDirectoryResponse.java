/*
 * Holds a removed directory's oid, path, revision, timestamp and type, all as strings.
 */
package com.samsung.android.sdk.ssf.file.io;

public class RemoveDirectoryResponse {
    public String oid;
    public String path;
    public String revision;
    public String timestamp;
    public String type;
}
