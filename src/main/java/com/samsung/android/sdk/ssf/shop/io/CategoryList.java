/*
 * Extends c with a list of categories and a count; the count is stored on its own, not taken from
 * the list size.
 */
package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.c;

import java.util.ArrayList;

public class CategoryList extends c {
    public ArrayList<Category> categories;
    public int count;
}
