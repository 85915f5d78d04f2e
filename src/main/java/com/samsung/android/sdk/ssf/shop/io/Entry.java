package com.samsung.android.sdk.ssf.shop.io;

/**
 * Base of the shop items that gson fills.
 */
public class Entry {
}
