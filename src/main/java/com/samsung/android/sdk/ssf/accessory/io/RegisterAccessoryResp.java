/*
 * Response holding a resource id, a cp service id string and a list of name/value status pairs,
 * each readable through a getter only.
 */
package com.samsung.android.sdk.ssf.accessory.io;

import com.samsung.android.sdk.ssf.BaseResponse;

import java.util.List;

public class RegisterAccessoryResp extends BaseResponse
{

	protected String rsrc_id;
	protected String cp_svc_id;
	protected List<ResourceStatusInfo> rsrc_st;

	public String getResourceId()
	{
		return rsrc_id;
	}

	public String getCpServiceId()
	{
		return cp_svc_id;
	}

	public List<ResourceStatusInfo> getResourceStatus()
	{
		return rsrc_st;
	}
}
