/*
 * Plain holder for a content request: resource id, version, setup and language strings plus an
 * integer service id, each with an unchecked getter and setter.
 */
package com.samsung.android.sdk.ssf.accessory.io;

public class GetContentReq
{
	protected String rsc_id;
	protected String req_ver;
	protected String setup;
	protected String lang;
	protected int svc_id;
	
	public String getResourceId()
	{
		return rsc_id;
	}

	public void setResourceId(String rsc_id)
	{
		this.rsc_id = rsc_id;
	}

	/**
	 * Reads the field named req_ver, which the setter below also writes.
	 */
	public String getContentVersion()
	{
		return req_ver;
	}

	public void setContentVersion(String req_ver)
	{
		this.req_ver = req_ver;
	}

	public String getSetup()
	{
		return setup;
	}
	
	public void setSetup(String setup)
	{
		this.setup = setup;
	}

	public String getLang()
	{
		return lang;
	}
	
	public void setLang(String lang)
	{
		this.lang = lang;
	}
	
	public int getServiceId()
	{
		return svc_id;
	}
	
	public void setServiceId(int svc_id)
	{
		this.svc_id = svc_id;
	}
}
