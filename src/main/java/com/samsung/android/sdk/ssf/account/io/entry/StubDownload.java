/*
 * Entry of plain String fields describing one app download result: ids, name, download URIs,
 * signature, version and content size.
 */
package com.samsung.android.sdk.ssf.account.io.entry;

public class StubDownload extends Entry{
	public String resultCode;
	public String resultMsg;
	public String appId; 
	public String productId; 
	public String productName; 
	public String downloadURI;
	public String gSignatureDownloadURL; 
	public String signature; 
	public String versionCode; 
	public String versionName; 
	public String contentSize;

}
