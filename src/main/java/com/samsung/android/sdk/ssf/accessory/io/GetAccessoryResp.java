/*
 * Response carrying a list of accessory records; the getter returns the stored list, not a copy.
 */
package com.samsung.android.sdk.ssf.accessory.io;

import com.samsung.android.sdk.ssf.BaseResponse;

import java.util.List;

public class GetAccessoryResp extends BaseResponse
{
	protected List<AccessoryInfo> rsrc;

	public List<AccessoryInfo> getAccessoryInfo()
	{
		return rsrc;
	}
}
