/*
 * Entry holding an error's rcode, rmsg and left_blocking_hour; the fields are protected, so
 * outside code reads them through the getters.
 */
package com.samsung.android.sdk.ssf.account.io.entry;

public class ErrorResp extends Entry{
	protected long rcode;
	protected String rmsg;
	protected int left_blocking_hour;
	
	public long getRcode(){
		return rcode;
	}
	
	public String getRmsg(){
		return rmsg;
	}
	
	public int getLeftBlockingHour() {
		return left_blocking_hour;
	}
	
	@Override
	public String toString() {
		// Prints only rcode and rmsg, for example Error [rcode=5, rmsg=x]; left_blocking_hour does
		// not appear in the text.
		StringBuilder builder = new StringBuilder();
		builder.append("Error [rcode=");
		builder.append(rcode);
		builder.append(", rmsg=");
		builder.append(rmsg);
		builder.append("]");
		
		return builder.toString();
	}
	
}
