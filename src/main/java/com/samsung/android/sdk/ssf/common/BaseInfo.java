package com.samsung.android.sdk.ssf.common;

/**
 * Base of the request and response bodies that gson maps.
 */
public class BaseInfo {
}
