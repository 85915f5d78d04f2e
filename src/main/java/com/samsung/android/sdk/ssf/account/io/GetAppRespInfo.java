/*
 * Models a nested reply. The top-level duids array holds one DuidInfo per device, each DuidInfo
 * lists AppInfo entries, and each AppInfo carries a PkgInfo and a ServiceInfo array.
 */
package com.samsung.android.sdk.ssf.account.io;

/**
 * The response POJO for the get-app request
 * 
 * 
 */
public class GetAppRespInfo {

	public static class DuidInfo {
		public String duid;
		public String device_type_value;
		public int st;
		public String model_number;
		public int device_idx;
		public AppInfo[] apps;
	}

	public static class AppInfo {
		public String appid;
		public String[] resources;
		public PkgInfo pkg;
		public ServiceInfo[] services;
	}

	public static class PkgInfo {
		public String pv;
		public String vc;
		public String os;
		public String ov;
	}

	/**
	 * Inside this class the simple name ServiceInfo refers to this nested type, not to the
	 * package-level ServiceInfo.
	 */
	public static class ServiceInfo {
		public int sid;
		public int st;
	}

	public DuidInfo[] duids;
}
