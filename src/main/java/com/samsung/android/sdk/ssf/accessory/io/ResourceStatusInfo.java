/*
 * One attribute name/value pair, both strings; lists of these describe resource status in
 * responses and act as the filter in GetAccessoryReq.
 */
package com.samsung.android.sdk.ssf.accessory.io;

public class ResourceStatusInfo
{
	protected String attr_nm;
	protected String attr_val;

	public String getAttributeName()
	{
		return attr_nm;
	}

	public void setAttributeName(String attr_nm)
	{
		this.attr_nm = attr_nm;
	}

	public String getAttributeValue()
	{
		return attr_val;
	}

	public void setAttributeValue(String attr_val)
	{
		this.attr_val = attr_val;
	}
}
