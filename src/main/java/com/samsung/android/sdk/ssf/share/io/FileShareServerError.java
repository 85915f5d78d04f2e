package com.samsung.android.sdk.ssf.share.io;

public class FileShareServerError
{
	// Reason code
	public long rcode;
	// Reason message
	public String rmsg;
}
