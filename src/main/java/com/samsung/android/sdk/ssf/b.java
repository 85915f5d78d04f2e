package com.samsung.android.sdk.ssf;

/**
 * Receives the outcome of an upload request.
 */
public interface b {
}
