/*
 * Holds the remaining blocking hours and a per-receiver result array for a push send.
 */
package com.samsung.android.sdk.ssf.account.io;

public class PushMessageResponse {
	protected int left_blocking_hour;
	/**
	 * Each entry is a ReceiverInfoResp, which adds rcode, rmsg and st to the receiver's ccc and
	 * phone number.
	 */
	protected ReceiverInfo.ReceiverInfoResp[] receiver_info;
	
	public int getLeftBlockingHour(){
		return left_blocking_hour;
	}

	public ReceiverInfo.ReceiverInfoResp[] getReciverInformation() {
		return receiver_info;
	}
}
