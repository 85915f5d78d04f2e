package com.samsung.android.sdk.ssf;

/**
 * Client that an upload request is sent through.
 */
public class a_2 {
}
