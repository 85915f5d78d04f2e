/*
 * Describes one file within an upload transaction. Its public fields are set directly, and
 * toString joins them into one line.
 */
package com.samsung.android.sdk.ssf.file.io;

/**
 * Stores upload file transaction.
 */
public class UploadFileTransaction {
    public String oid;

    public int revision;

    public int size;

    public long timestamp;

    public String type;

    public String public_url;

    public String auth_code;

    public String public_token;

    public int order;

    public String tag;

    public String path;

	@Override
    public String toString()
    {
        // The string leaves out path. It prints order after tag, although order is declared first,
        // so the printed order does not follow the field order.
        StringBuilder sb = new StringBuilder("UploadFileTransaction{");
        sb.append("oid=").append(oid);
        sb.append(", revision=").append(revision);
        sb.append(", size=").append(size);
        sb.append(", timestamp=").append(timestamp);
        sb.append(", type=").append(type);
        sb.append(", public_url=").append(public_url);
        sb.append(", auth_code=").append(auth_code);
        sb.append(", public_token=").append(public_token);
        sb.append(", tag=").append(tag);
        sb.append(", order=").append(order);
        sb.append('}');
        return sb.toString();
    }
}
