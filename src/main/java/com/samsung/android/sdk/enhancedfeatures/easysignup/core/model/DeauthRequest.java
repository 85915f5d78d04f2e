package com.samsung.android.sdk.enhancedfeatures.easysignup.core.model;

/**
 * The account service signed this device out.
 */
public class DeauthRequest {
}
