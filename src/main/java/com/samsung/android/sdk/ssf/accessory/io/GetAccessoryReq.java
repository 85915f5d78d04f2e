/*
 * Adds a list of attribute name/value pairs, named as a status filter, to the inherited resource
 * id.
 */
package com.samsung.android.sdk.ssf.accessory.io;

import java.util.List;

public class GetAccessoryReq extends ResourceIdReq
{
	protected List<ResourceStatusInfo> st_fltr;

	public List<ResourceStatusInfo> getStatusFilter()
	{
		return st_fltr;
	}

	public void setStatusFilter(List<ResourceStatusInfo> st_fltr)
	{
		this.st_fltr = st_fltr;
	}
}
