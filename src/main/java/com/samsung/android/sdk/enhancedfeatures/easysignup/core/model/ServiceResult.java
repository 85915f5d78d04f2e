package com.samsung.android.sdk.enhancedfeatures.easysignup.core.model;

/**
 * A service request that the server accepted.
 */
public class ServiceResult {
}
