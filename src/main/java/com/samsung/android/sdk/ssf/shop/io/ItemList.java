/*
 * Extends c with one listed item's id, URLs, expiry, version, file size and titles.
 */
package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.c;

import java.util.ArrayList;

public class ItemList extends c {
    public int count;
    public long itemid;
    public String thumburl;
    public String previewurl;
    public String panelurl;
    public long expirytime;
    public int version;
    public long filesize;
    public ArrayList<ItemTitle> title;

    /**
     * Starts with an empty title list and a zero file size, so readers can walk the titles without
     * a null check.
     */
    public ItemList() {
        title = new ArrayList<>();
        filesize = 0;
    }
}
