/*
 * Pairs a service id with a condition value in a BaseEntity, with getters, setters and a toString
 * for logs.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.BaseEntity;

public class ServiceCondition extends BaseEntity {
    private int s;
    private int c;

    /**
     * The no-argument constructor leaves s and c at 0 until the setters run.
     */
    public ServiceCondition(){}
    
	public ServiceCondition(int service,int condition) {
		this.s = service;
		this.c = condition;
	}

	/**
	 * getServiceId reads s and getcondition reads c; the two-argument constructor fills them in
	 * that order.
	 */
	public int getServiceId() {
		return s;
	}

	public void setServiceId(int serviceId) {
		this.s = serviceId;
	}

	public int getcondition() {
		return c;
	}

	public void setcondition(int condition) {
		this.c = condition;
	}

	@Override
	public String toString() {
		return "ServiceCondition [s=" + s + ", c=" + c + "]";
	}

}
