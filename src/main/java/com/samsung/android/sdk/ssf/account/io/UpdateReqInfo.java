/*
 * Builds an update request from push entries. An optional sids array, a Succession and a
 * PackageInfo are added after construction through the put and set methods.
 */
package com.samsung.android.sdk.ssf.account.io;

public class UpdateReqInfo {

	private PushInfo[] push_info;
	private int[] sids;
	/**
	 * pkg has a setter but no getter; being protected, it is read directly by subclasses or
	 * package code.
	 */
	protected PackageInfo pkg;
	private Succession succession;

	public UpdateReqInfo(PushInfo[] push_info) {
		// Null and empty arrays both become null, so getPushInfo never returns a zero-length
		// array.
		if(push_info == null || push_info.length == 0){
			this.push_info = null;
		}else{
			this.push_info = push_info;
		}
	}

	public PushInfo[] getPushInfo() {
		return push_info;
	}

	public int[] getSidsArray() {
		return sids;
	}
	
	public Succession getSuccession() {
		return succession;
	}

	public void putSidsArray(int[] sidsarray) {
		this.sids = sidsarray;
	}
	
	public void putSuccession(Succession succession) {
		this.succession = succession;
	}
	
	public void setPkg(PackageInfo pkg) {
		this.pkg = pkg;
	}
}
