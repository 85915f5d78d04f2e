package com.samsung.android.sdk.ssf;

/**
 * Client that a request is sent through.
 */
public class SsfClient {
}
