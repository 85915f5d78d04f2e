package com.samsung.android.sdk.ssf.account.io;

import java.util.ArrayList;

/**
 * Holds the Response parameters for the get-user API request.
 * 
 */
public class GetUserResponse {

	private String msisdn;
	private int device_idx;
	private ArrayList<PlInfo> pl;
	private ChildDuid[] child;
	private PackageInfo pkg ;

	public GetUserResponse() {

	}

	/**
	 * Get the MSISDN(phone number) of the device
	 * 
	 * @return
	 */
	public String getMsisdn() {
		return msisdn;
	}

	/**
	 * Get the device unique index value.
	 * 
	 * @return
	 */
	public int getDevice_idx() {
		return device_idx;
	}

	/**
	 * Will contain the list of package infos.
	 * 
	 * @return
	 */
	public ArrayList<PlInfo> getPl() {
		return pl;
	}

	/**
	 * Will get list of child devices associated with this device.
	 * 
	 * @return
	 */
	public ChildDuid[] getChild() {
		return child;
	}

	/**
	 * Will get info on application running on this device i.e my package.
	 * @return
	 */
	public PackageInfo getPkg() {
		return pkg;
	}

}
