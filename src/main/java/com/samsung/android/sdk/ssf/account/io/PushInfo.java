package com.samsung.android.sdk.ssf.account.io;

/**
 * Will hold the information regarding push token and type.
 * 
 * 
 */
public class PushInfo {

	public static final String PUSH_GCM_TYPE = "GCM";
	public static final String PUSH_SPP_TYPE = "SPP";

	public PushInfo() {

	}

	/**
	 * init the push token
	 * 
	 * @param pushToken
	 * @param pushType
	 */
	public PushInfo(String pushToken, String pushType) {
		super();
		if (null == pushToken || null == pushType) {
			throw new IllegalArgumentException(" values passed cannot be null.. pushType= " + pushType + " pushToken= "
					+ pushToken);
		}
		this.push_token = pushToken;
		this.push_type = pushType;
	}

	private String push_token;
	private String push_type;

	/**
	 * Get the push-token
	 * 
	 * @return
	 */
	public String getPushToken() {
		return push_token;
	}

	public void setPushToken(String pushToken) {
		this.push_token = pushToken;
	}

	/**
	 * Get the push type.
	 * 
	 * @return
	 */
	public String getPushType() {
		return push_type;
	}

	/**
	 * Setting the push type.
	 * 
	 * @param pushType
	 */
	public void setPushType(String pushType) {
		this.push_type = pushType;
	}
}
