/*
 * Represents one node of a directory listing on top of SsfResult. children holds nested nodes of
 * the same type, so a listing forms a tree. toString prints every field and follows the tree
 * through Arrays.toString on children.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class ListDirectoryResponse extends SsfResult {
    public String oid;
    public String path;
    public String revision;
    public Long timestamp;
    public Long user_expiry_time;
    public Long expired_time;
    public String type;
    public String next;
    public String tag;
    public Boolean deleted;
    public Long size;
    public boolean lock;
    public ListDirectoryResponse[] children;

    @Override
    public String toString() {
        return "ListDirectoryResponse{" +
                "oid='" + oid + '\'' +
                ", path='" + path + '\'' +
                ", revision='" + revision + '\'' +
                ", timestamp=" + timestamp +
                ", user_expiry_time=" + user_expiry_time +
                ", expired_time=" + expired_time +
                ", type='" + type + '\'' +
                ", next='" + next + '\'' +
                ", tag='" + tag + '\'' +
                ", deleted=" + deleted +
                ", size=" + size +
                ", lock=" + lock +
                ", children=" + java.util.Arrays.toString(children) +
                '}';
    }
}
