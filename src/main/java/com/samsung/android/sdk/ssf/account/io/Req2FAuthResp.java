/*
 * Plain BaseEntity carrying a result code and message, the hours of blocking left and an array of
 * receiver entries.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.BaseEntity;

public class Req2FAuthResp extends BaseEntity {
	public long rcode;
	public String rmsg;
	public int left_blocking_hour;
	public ReceiverInfo.ReceiverInfoResp[] receiver_info;
}
