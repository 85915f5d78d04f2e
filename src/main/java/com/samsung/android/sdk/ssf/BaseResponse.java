package com.samsung.android.sdk.ssf;

/**
 * Base of the server response bodies that gson fills (account, accessory, contact and share responses).
 */
public class BaseResponse {
}
