/*
 * Response holding a resource token and a long expiration time, each readable through a getter
 * only.
 */
package com.samsung.android.sdk.ssf.accessory.io;

import com.samsung.android.sdk.ssf.BaseResponse;

public class GetResourceTokenResp extends BaseResponse
{
	protected String rsrc_tkn;
	protected long expr_time;

	public String getResourceToken()
	{
		return rsrc_tkn;
	}

	public long getExpirationTime()
	{
		return expr_time;
	}
}
