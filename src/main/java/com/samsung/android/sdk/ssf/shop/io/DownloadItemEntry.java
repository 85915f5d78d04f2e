/*
 * Extends c with a single Item, created in the constructor so that a new instance never has a null
 * item.
 */
package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.c;

public class DownloadItemEntry extends c {
    public Item item;

    public DownloadItemEntry() {
        item = new Item();
    }
}
