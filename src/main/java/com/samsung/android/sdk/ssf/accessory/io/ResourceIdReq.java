/*
 * Base request holding a single resource id, which GetAccessoryReq and UpdateAccessoryReq extend.
 */
package com.samsung.android.sdk.ssf.accessory.io;

public class ResourceIdReq
{
	protected String rsrc_id;

	public String getResourceId()
	{
		return rsrc_id;
	}

	public void setResourceId(String rsrc_id)
	{
		this.rsrc_id = rsrc_id;
	}
}
