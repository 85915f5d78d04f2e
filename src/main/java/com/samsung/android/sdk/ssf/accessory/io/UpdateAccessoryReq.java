/*
 * Extends the resource id request with a custom info object, pairing one resource with its custom
 * text.
 */
package com.samsung.android.sdk.ssf.accessory.io;

public class UpdateAccessoryReq extends ResourceIdReq
{
	protected CpCustomInfo cp_custm_info;

	public CpCustomInfo getCpCustomInfo()
	{
		return cp_custm_info;
	}

	public void setCpCustomInfo(CpCustomInfo cp_custm_info)
	{
		this.cp_custm_info = cp_custm_info;
	}
}
