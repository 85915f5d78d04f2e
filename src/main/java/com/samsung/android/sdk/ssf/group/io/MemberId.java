/*
 * Single member id, used in member lists and deletion results.
 */
package com.samsung.android.sdk.ssf.group.io;

public class MemberId {
    public String id;
}
