/*
 * Holds three public strings, c1, c0 and c2, all null until assigned.
 */
package com.samsung.android.sdk.ssf.share.io;

public class PushBasicData
{
	public String c1;
	
	public String c0;
	
	public String c2;
}
