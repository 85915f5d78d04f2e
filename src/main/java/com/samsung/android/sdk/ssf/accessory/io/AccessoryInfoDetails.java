/*
 * Carries a service id and serial number pair; ValidResourceRequest holds a list of these
 * alongside one device id.
 */
package com.samsung.android.sdk.ssf.accessory.io;

public class AccessoryInfoDetails
{
	protected int svc_id;
	protected  String ser_no;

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
}
