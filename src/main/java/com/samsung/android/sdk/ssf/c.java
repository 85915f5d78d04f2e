package com.samsung.android.sdk.ssf;

/**
 * Base of the server response bodies that gson fills (file, group, social and shop responses).
 */
public class c {
}
