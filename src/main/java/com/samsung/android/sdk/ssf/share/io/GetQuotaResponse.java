/*
 * Usage and quota totals; toString gives e.g. GetQuotaResponse [total_usage=5, total_quota=10].
 */
package com.samsung.android.sdk.ssf.share.io;

public class GetQuotaResponse {
    public long total_usage;
    public long total_quota;

    @Override
    public String toString() {
        return "GetQuotaResponse [total_usage=" + total_usage + ", total_quota=" + total_quota
                + "]";
    }
}
