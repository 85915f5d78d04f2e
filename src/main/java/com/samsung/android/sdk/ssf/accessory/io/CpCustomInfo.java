/*
 * Wraps one free-text value, which register and update requests and accessory records embed.
 */
package com.samsung.android.sdk.ssf.accessory.io;

public class CpCustomInfo
{
	protected String cp_custm_txt;

	public String getCpCustomText()
	{
		return cp_custm_txt;
	}

	public void setCpCustomText(String cp_custm_txt)
	{
		this.cp_custm_txt = cp_custm_txt;
	}
}
