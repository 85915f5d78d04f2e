/*
 * Extends c with an array of content type strings, which is null until assigned.
 */
package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.c;

public class ContentTypes extends c {
    public String[] contents;
}
