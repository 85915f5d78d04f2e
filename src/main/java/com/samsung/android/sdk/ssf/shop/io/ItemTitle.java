/*
 * Extends Entry with one language tag and its text value.
 */
package com.samsung.android.sdk.ssf.shop.io;

public class ItemTitle extends Entry {
    public String lang;
    public String value;
}
