/*
 * Holds the app id, version, language and country for a notice query. All four are set once in the
 * constructor and exposed only through getters.
 */
package com.samsung.android.sdk.ssf.account.io;

public class NoticeReqInfo {

	/**
	 * No null or format check is made; each value is stored exactly as passed.
	 */
	public NoticeReqInfo(String appid, String pv, String lang, String country) {
		this.appid = appid;
		this.pv = pv;
		this.lang = lang;
		this.country = country;
	}

	private String appid;
	private String pv;
	private String lang;
	private String country;

	public String getAppid() {
		return appid;
	}

	public String getPv() {
		return pv;
	}

	public String getLang() {
		return lang;
	}

	public String getCountry() {
		return country;
	}

}
