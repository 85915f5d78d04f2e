/*
 * Holds the identifiers duid, msisdn, device_id and imsi, plus push_muid and csc. Getters cover
 * only the four identifiers, while toString prints all six values.
 */
package com.samsung.android.sdk.ssf.account.io;

public class UserInfo {

	private String duid;
	private String msisdn;
	private String device_id;
	private String imsi;
	/**
	 * push_muid and csc have setters only, so code outside the package and subclasses sees them
	 * only through toString.
	 */
	protected int push_muid; 
	protected String csc;
	
	/**
	 * The no-argument constructor leaves every string null and push_muid at 0.
	 */
	public UserInfo(){}
	
	public UserInfo(String duid,String msisdn,String device_id,String imsi){
		this.duid = duid;
		this.msisdn = msisdn;
		this.device_id = device_id;
		this.imsi = imsi;	
		// Setting push_muid to 0 repeats the int default; csc stays null until setCsc runs.
		push_muid = 0;
	}
	/**
	 * @return duid value
	 */
	public String getDeviceUniqueId() {
		return duid;
	}
	
	public void setDeviceuniqueId(String duid) {
		this.duid = duid;
	}
	
	/**
	 * @return msisdn value
	 */
	public String getMsisdn() {
		return msisdn;
	}
	
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	
	/**
	 *@return device_id value
	 */
	public String getDeviceId() {
		return device_id;
	}

	public void setDeviceId(String device_id) {
		this.device_id = device_id;
	}

	/**
	 * @return imsi value
	 */
	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	

	
	@Override
	public String toString() {
		return "UserInfo [duid=" + duid + ", msisdn=" + msisdn + ", device_id="
				+ device_id + ", imsi=" + imsi + ", push_muid=" + push_muid + ", csc" +csc +"]" ;
	}

	public void setPush_muid(int push_muid) {
		this.push_muid = push_muid;
	}
	
	public void setCsc(String csc){
		this.csc = csc;
	}
}
