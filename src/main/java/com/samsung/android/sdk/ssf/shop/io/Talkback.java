/*
 * Holds one talkback text as a language tag and value pair.
 */
package com.samsung.android.sdk.ssf.shop.io;

public class Talkback {
    public String lang;
    public String value;
}
