/*
 * Holds the public fields of one notice entry.
 */
package com.samsung.android.sdk.ssf.account.io;

public class NoticeInfo {
	public String id;
	public String level;
	public String startdate;
	public String linkurl;
	public String title;
}
