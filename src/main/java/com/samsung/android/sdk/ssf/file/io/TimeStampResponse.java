/*
 * Carries a result code and a server timestamp as boxed Longs, either of which is null when
 * absent, and prints both in toString.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class TimeStampResponse extends SsfResult {
    public Long rcode;
    public Long serverTimestamp;


    @Override
    public String toString() {
        return "TimeStampResponse{" +
                "rcode=" + rcode +
                ", serverTimestamp=" + serverTimestamp +
                '}';
    }
}
