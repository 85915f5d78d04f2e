/*
 * Holds one service's sid, status and appid as a BaseEntity; ServiceStatus and UpdateResponse
 * carry arrays of it.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.BaseEntity;

public class ServiceInfo extends BaseEntity {

	private int sid;
	private int status;
	private String appid;

	/**
	 * Leaves sid and status at 0 and appid null; appid is set only through setAppid, because the
	 * two-argument constructor does not take it.
	 */
	public ServiceInfo() {
	}

	public ServiceInfo(int service, int status) {
		this.sid = service;
		this.status = status;
	}

	public String getAppid() {
		return appid;
	}

	public int getServiceId() {
		return sid;
	}

	public void setServiceId(int serviceId) {
		this.sid = serviceId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int registered) {
		this.status = registered;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	@Override
	public String toString() {
		return "ServiceInfo [appid=" + appid + ", sid=" + sid + ", status="
				+ status + "]";
	}

}
