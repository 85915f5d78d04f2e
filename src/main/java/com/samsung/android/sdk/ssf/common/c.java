package com.samsung.android.sdk.ssf.common;

/**
 * Timeout of an upload request.
 */
public class c {
}
