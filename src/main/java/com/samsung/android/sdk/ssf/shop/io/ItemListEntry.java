/*
 * Extends c with a list of ItemList entries and a separately stored count.
 */
package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.c;

import java.util.ArrayList;

public class ItemListEntry extends c {
    public ArrayList<ItemList> items;
    public int count;

    /**
     * The list starts empty, so entries can be added directly.
     */
    public ItemListEntry() {
        items = new ArrayList<>();
    }
}
