/*
 * Three String fields holding the required TNC, privacy and marketing agreement acceptance values.
 */
package com.samsung.android.sdk.ssf.account.io;

public class VerifyTNCForEasySignupResponseVO {

	public String requiredTNCAccepted;
	public String requiredPrivacyAccepted;
	public String requiredMarketingAgreementAccepted;
}
