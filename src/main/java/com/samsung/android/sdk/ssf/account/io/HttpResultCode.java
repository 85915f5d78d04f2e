package com.samsung.android.sdk.ssf.account.io;

/**
 * Holds the possible status codes for specific HTTP response
 * 
 * 
 */
public enum HttpResultCode {
	SUCCESS, NO_CONTENT, ERROR, NO_CONNECTION;
}
