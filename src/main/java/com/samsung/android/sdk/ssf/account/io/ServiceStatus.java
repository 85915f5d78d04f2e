/*
 * Wraps an array of ServiceInfo entries, storing and returning the same array reference it was
 * given. toString prints each entry through Arrays.toString, or prints null when no array is set.
 */
package com.samsung.android.sdk.ssf.account.io;

import java.util.Arrays;

public class ServiceStatus {

	private ServiceInfo[] services;

	public ServiceStatus() {
	}

	public ServiceStatus(ServiceInfo[] service) {
		this.services = service;
	}

	public ServiceInfo[] getServices() {
		return services;
	}

	public void setServices(ServiceInfo[] service) {
		this.services = service;
	}

	@Override
	public String toString() {
		return "ServiceStatus [services=" + Arrays.toString(services) + "]";
	}
	

	
}
