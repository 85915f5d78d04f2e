/*
 * Holds an app count and a service list; toString prints only app_count, not services.
 */
package com.samsung.android.sdk.ssf.account.io;

public class DeleteServiceResponse {
	public int app_count;
	public ServiceInfo[] services;
	
	@Override
	public String toString() {
		return "DeleteServiceResponse [app_count=" + app_count + "]";
	}
}
