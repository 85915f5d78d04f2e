package com.samsung.android.sdk.ssf.common;

/**
 * Timeout of a share request.
 */
public class Timeout {
}
