/*
 * Request body for registering an accessory, holding its service id, serial number, device id and
 * custom info behind plain unchecked accessors.
 */
package com.samsung.android.sdk.ssf.accessory.io;

public class RegisterAccessoryReq
{
	protected int svc_id;
	protected String ser_no;
	protected String uniq_dvc_id;
	protected CpCustomInfo cp_custm_info;

	public int getServiceId()
	{
		return svc_id;
	}

	public void setServiceId(int svc_id)
	{
		this.svc_id = svc_id;
	}

	public String getSerialNo()
	{
		return ser_no;
	}

	public void setSerialNo(String ser_no)
	{
		this.ser_no = ser_no;
	}

	public String getDeviceID()
	{
		return uniq_dvc_id;
	}

	public void setDeviceID(String uniq_dvc_id)
	{
		this.uniq_dvc_id = uniq_dvc_id;
	}

	public CpCustomInfo getCpCustomInfo()
	{
		return cp_custm_info;
	}

	/**
	 * Stores the reference passed in, so later edits to that CpCustomInfo also show up in this
	 * request.
	 */
	public void setCpCustomInfo(CpCustomInfo cp_custm_info)
	{
		this.cp_custm_info = cp_custm_info;
	}
}
