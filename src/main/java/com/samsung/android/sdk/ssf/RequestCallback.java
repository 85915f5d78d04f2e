package com.samsung.android.sdk.ssf;

/**
 * Receives the outcome of a share request.
 */
public interface RequestCallback {
}
