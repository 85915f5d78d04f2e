package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.c;

/**
 * Upload start response.
 */
public class UploadStartResponse extends c {

    /**
     * Time of server-side
     */
    public Long timestamp;

    /**
     * Transfer key value of file upload
     */
    public String tx_key;

    /**
     * Transfer type
     */
    public String type;

    /**
     * Upload file transactions
     */
    public UploadFileTransaction[] transaction;

	@Override
    public String toString()
    {
        return "UploadStartResponse{" + "timestamp=" + timestamp + ", tx_key=" + tx_key
                + ", type=" + type + ", transaction=" + java.util.Arrays.toString(transaction) + '}';
    }
}
