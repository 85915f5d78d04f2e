/*
 * Holds a status code and description, a device type, service conditions, child device conditions
 * and two package records. Only st, svc and child have setters. st_desc, device_type_value,
 * esu_pkg and pkg can only be read.
 */
package com.samsung.android.sdk.ssf.account.io;

import java.util.Arrays;

public class IsValidResponse {

	private int st;
	private String st_desc;
	private String device_type_value;

	private ServiceCondition[] svc;

	private ChildCondition[] child;

	private PackageInfo esu_pkg;

	private PackageInfo pkg;

	public int getSt() {
		return st;
	}

	public void setSt(int st) {
		this.st = st;
	}

	public ServiceCondition[] getSvc() {
		return svc;
	}

	public void setSvc(ServiceCondition[] svc) {
		this.svc = svc;
	}

	public ChildCondition[] getChild() {
		return child;
	}

	public void setChild(ChildCondition[] child) {
		this.child = child;
	}

	public PackageInfo getEsuPkg() {
		return esu_pkg;
	}

	public PackageInfo getPkg() {
		return pkg;
	}

	
	public String getStatusDescription() {
		return st_desc;
	}

	
	public String getDeviceTypeValue() {
		return device_type_value;
	}

	@Override
	public String toString() {
		// Both PackageInfo fields, esu_pkg and pkg, are left out of this text.
		return "IsValidResponse [status=" + st + ", status description=" + st_desc + ", device type="
				+ device_type_value + ", serviceCondition=" + Arrays.toString(svc) + ", child= "
				+ Arrays.toString(child) + "]";
	}
}
