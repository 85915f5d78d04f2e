/*
 * Public-field record of duid, msisdn, a create_time long, mn and device_idx.
 */
package com.samsung.android.sdk.ssf.account.io;

public class UserInfoV2 {
    public String duid;
    public String msisdn;
    public long create_time;
    public String mn;
    public int device_idx;
}
