package com.samsung.android.sdk.ssf.common.model;

/**
 * Base of the result code tables of the services.
 */
public class CommonResultCode {
}
