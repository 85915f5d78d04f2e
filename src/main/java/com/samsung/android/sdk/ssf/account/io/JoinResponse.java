package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.BaseResponse;

import java.util.Arrays;

/**
 * Holds the reponse for the Account join request.
 * 
 * 
 */
public class JoinResponse extends BaseResponse {

	private String duid;
	private String refresh_token;
	private String access_token;
	private ServiceInfo[] services;
	private ServerInfo[] urls;
	private PackageInfo pkg;

	public JoinResponse() {

	}

	/**
	 * Get the server generated unique-id of this device.
	 * 
	 * @return
	 */
	public String getDeviceUniqueId() {
		return duid;
	}

	public void setDeviceUniqueId(String duid) {
		this.duid = duid;
	}

	/**
	 * Will get the refresh token returned from the SERVER.
	 * 
	 * @return
	 */
	public String getRefreshToken() {
		return refresh_token;
	}

	public void setRefreshToken(String refreshToken) {
		this.refresh_token = refreshToken;
	}

	/**
	 * Will get the Server URLs supported by this device.
	 * 
	 * @return
	 */
	public ServerInfo[] getServerUrls() {
		return urls;
	}

	public void setServerUrls(ServerInfo[] serverInfo) {
		this.urls = serverInfo;
	}

	/**
	 * Will get the access token fetched from SERVER.
	 * 
	 * @return
	 */
	public String getAccessToken() {
		return access_token;
	}

	public void setAccessToken(String accessToken) {
		this.access_token = accessToken;
	}

	/**
	 * Will get services in-formation of this device as returned by the
	 * SERVER.
	 * 
	 * @return
	 */
	public ServiceInfo[] getServicesInfo() {
		return services;
	}

	public void setServices(ServiceInfo[] services) {
		this.services = services;
	}

	/**
	 * Will get the package info for the APP.
	 * 
	 * @return
	 */
	public PackageInfo getPkg() {
		return pkg;
	}

	public void setPkg(PackageInfo pkg) {
		this.pkg = pkg;
	}

	@Override
	public String toString() {
		return "JoinResponse [duid=" + duid + ", refresh_token=" + refresh_token + ", urls=" + Arrays.toString(urls)
				+ ", access_token=" + access_token + ", services=" + Arrays.toString(services) + "], " + pkg;
	}

}
