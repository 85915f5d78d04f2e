/*
 * Holds the fields of an upload cancel-or-end response: timestamp, transfer key, type, size and
 * transactions, all public and set directly.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.c;

/**
 * Upload cancel Or End response.
 */
public class UploadCancelOrEndResponse extends c
{
    public Long timestamp;

    public String tx_key;

    public String type;

    public int size;

    public UploadFileTransaction[] transaction;

	@Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("UploadCancelOrEndResponse{");
        sb.append("timestamp=").append(timestamp);
        sb.append(", tx_key=").append(tx_key);
        sb.append(", type=").append(type);
        sb.append(", size=").append(size);
        // Arrays.toString prints each transaction through its own toString, and prints "null" when
        // the array itself is null.
        sb.append(", transaction=").append(java.util.Arrays.toString(transaction));
        sb.append('}');
        return sb.toString();
    }
}
