/*
 * Holds one accessory record as returned in response lists. The protected fields have getters
 * only, while the count, state and expiry fields are public and have no accessors.
 */
package com.samsung.android.sdk.ssf.accessory.io;

import java.util.List;

public class AccessoryInfo
{
	protected String rsrc_id;
	protected int svc_id;
	protected String ser_no;
	protected CpCustomInfo cp_custm_info;
	protected List<ResourceStatusInfo> rsrc_st;
	public int registrationCount;
	public int MaxRegistrationCount;
	public int registeredState;
	public int expired;
	public long expiryTimeStamp;
	public String getSerialNo()
	{
		return ser_no;
	}

	public CpCustomInfo getCpCustomInfo()
	{
		return cp_custm_info;
	}
	public String getResourceId()
	{
		return rsrc_id;
	}

	public int getServiceId()
	{
		return svc_id;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<ResourceStatusInfo> getResourceStatus()
	{
		return rsrc_st;
	}
}
