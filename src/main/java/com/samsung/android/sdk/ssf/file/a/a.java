package com.samsung.android.sdk.ssf.file.a;

/**
 * Told when an upload needs a refreshed token.
 */
public interface a {
}
