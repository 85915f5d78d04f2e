package com.samsung.android.sdk.ssf.common;

/**
 * Timeout of a file request.
 */
public class NetworkTimeout {
}
