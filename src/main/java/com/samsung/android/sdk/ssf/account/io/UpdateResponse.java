/*
 * Holds the ServiceInfo array of an update: setServices stores it and getServicesInfo returns it.
 */
package com.samsung.android.sdk.ssf.account.io;

public class UpdateResponse {

	private ServiceInfo[] services;

	public ServiceInfo[] getServicesInfo() {
		return services;
	}

	public void setServices(ServiceInfo[] service) {
		this.services = service;
	}
}
