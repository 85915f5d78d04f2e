/*
 * Identifies a push receiver by country code and phone number, with an optional primary_appid.
 * Both public constructors reject a null ccc or phone number before storing anything. The nested
 * ReceiverInfoResp reuses this check and adds the server's per-receiver result fields. The setters
 * perform no null check, so a ccc or phone number that starts non-null can later be set to null.
 */
package com.samsung.android.sdk.ssf.account.io;

public class ReceiverInfo {

	protected String ccc;
	protected String phone_number;
	protected String primary_appid;

	/**
	 * contains the response from server for push
	 * 
	 */
	public static class ReceiverInfoResp extends ReceiverInfo {
		/**
		 * rcode, rmsg and st are public and are never set by this class.
		 */
		public long rcode;
		public String rmsg;
		public int st;

		/**
		 * Passes through the two-argument parent constructor, so a null ccc or phone number throws
		 * here too.
		 */
		protected ReceiverInfoResp(String ccc, String phoneNumber) {
			super(ccc, phoneNumber);
		}
	}

	/**
	 * primary_appid stays null with this constructor.
	 */
	public ReceiverInfo(String ccc, String phoneNumber) {
		super();
		if (null == ccc || null == phoneNumber) {
			throw new IllegalArgumentException(" values passed cannot be null.. phoneNumber= " + phoneNumber + " ccc= "
					+ ccc);
		}
		this.ccc = ccc;
		this.phone_number = phoneNumber;

	}

	public ReceiverInfo(String ccc, String phoneNumber, String primary_appid) {
		super();
		// Only ccc and phoneNumber are checked; primary_appid may be null, and it has no getter.
		if (null == ccc || null == phoneNumber) {
			throw new IllegalArgumentException(" values passed cannot be null.. phoneNumber= " + phoneNumber + " ccc= "
					+ ccc);
		}
		this.ccc = ccc;
		this.phone_number = phoneNumber;
		this.primary_appid = primary_appid;

	}

	/**
	 * Get the country code
	 * 
	 * @return
	 */
	public String getCcc() {
		return ccc;
	}

	public void setCcc(String ccc) {
		this.ccc = ccc;
	}

	/**
	 * get the phone-number
	 * 
	 * @return
	 */
	public String getPhoneNumber() {
		return phone_number;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phone_number = phoneNumber;
	}
}
