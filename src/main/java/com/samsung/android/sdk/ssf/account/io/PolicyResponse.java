package com.samsung.android.sdk.ssf.account.io;

import java.util.Arrays;

/**
 * Object mapped from the server Policy JSON response
 * 
 * 
 */
public class PolicyResponse {

	/**
	 * Represents the supported services in the SDK
	 * 
	 * 
	 */
	public static class SupportedService {
		private int sid;

		private int feature;

		private String cd;

		public SupportedService() {

		}

		public SupportedService(int sid, String cd) {
			super();
			this.sid = sid;
			this.cd = cd;
		}

		public int getServiceId() {

			return sid;
		}

		public void setServiceId(int sid) {
			this.sid = sid;
		}

		/**
		 * Get the raw configuration document. This contains service specific
		 * information
		 * 
		 * @return
		 */
		public String getConfigurationDocument() {
			return cd;
		}

		public void setConfigurationDocument(String generalConfig) {
			this.cd = generalConfig;
		}

		public int getFeature() {
			return feature;
		}

		public void setFeature(int feature) {
			this.feature = feature;
		}

		@Override
		public String toString() {
			return "SupportedService [sid=" + sid + ", feature=" + feature + ", cd=" + cd + "]";
		}
	}

	/**
	 * packages info of other packages which are part of this SDK.
	 * 
	 * 
	 */
	public static class PkgInfo {
		public PkgInfo() {

		}

		public PkgInfo(String packageName, String pv, String vc) {
			super();
			this.pn = packageName;
			this.pv = pv;
			this.vc = vc;
		}

		private String pn;
		private String pv;
		private String vc;

		public String getPackageName() {
			return pn;
		}

		public void setPackageName(String packageName) {
			this.pn = packageName;
		}

		public String getPackageVesionName() {
			return pv;
		}

		public void setPackageVesionName(String packageVesionName) {
			this.pv = packageVesionName;
		}

		public String getVersionCode() {
			return vc;
		}

		public void setVersionCode(String versionCode) {
			this.vc = versionCode;
		}

		@Override
		public String toString() {
			return "PkgInfo [pn=" + pn + ", pv=" + pv + ", vc=" + vc + "]";
		}
	}

	public PolicyResponse() {
		super();
	}

	public PolicyResponse(SupportedService[] ss, String mv, PkgInfo[] pl, long itv) {
		super();
		this.ss = ss;
		this.mv = mv;
		this.pl = pl;
		this.itv = itv;
	}

	private SupportedService[] ss;
	private String mv;
	private PkgInfo[] pl;
	private long itv;

	/**
	 * Get supported services by this SDK.
	 * 
	 * @return
	 */
	public SupportedService[] getSupportedServices() {
		return ss;
	}

	public void setSupportedServices(SupportedService[] ss) {
		this.ss = ss;
	}

	/**
	 * The main version reported by the server.
	 * 
	 * @return
	 */
	public String getMainVersion() {
		return mv;
	}

	public void setMainVersion(String mainVersion) {
		this.mv = mainVersion;
	}

	/**
	 * Get the supported packgings by SDK.
	 * 
	 * @return
	 */
	public PkgInfo[] getPackageInfo() {
		return pl;
	}

	public void setPackageInfo(PkgInfo[] pl) {
		this.pl = pl;
	}

	/**
	 * Return the interval value of the policy.
	 * 
	 * @return
	 */
	public long getItv() {
		return itv;
	}

	public void setItv(long itv) {
		this.itv = itv;
	}

	@Override
	public String toString() {
		return "PolicyResponse [ss=" + Arrays.toString(ss) + ", mv=" + mv + ", pl=" + Arrays.toString(pl) + "]";
	}

}
