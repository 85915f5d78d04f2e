/*
 * Request pairing a list of service id and serial number entries with one device id.
 */
package com.samsung.android.sdk.ssf.accessory.io;

import java.util.List;

public class ValidResourceRequest
{
	protected List<AccessoryInfoDetails> rsrc;
	protected String uniq_dvc_id;


	public List<AccessoryInfoDetails> getAccessoryDetails()
	{
		return rsrc;
	}

	public void setAccessoryDetails(List<AccessoryInfoDetails> rsrc)
	{
		this.rsrc = rsrc;
	}

	public String getDeviceID()
	{
		return uniq_dvc_id;
	}

	/**
	 * This setter is named setUniqueID while the getter is getDeviceID; both use uniq_dvc_id.
	 */
	public void setUniqueID(String uniq_dvc_id)
	{
		this.uniq_dvc_id = uniq_dvc_id;
	}
}
