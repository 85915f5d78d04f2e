/*
 * Pairs a numeric category id with its list of ItemTitle entries, each a lang and value pair.
 */
package com.samsung.android.sdk.ssf.shop.io;

import java.util.ArrayList;

public class Category {
    public ArrayList<ItemTitle> title;
    public int categoryid;
}
