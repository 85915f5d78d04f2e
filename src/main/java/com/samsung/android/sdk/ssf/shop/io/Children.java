/*
 * Links a child item id to its talkback entries, each a lang and value pair.
 */
package com.samsung.android.sdk.ssf.shop.io;

import java.util.ArrayList;

public class Children {
    public long itemid;
    public ArrayList<Talkback> talkback;
}
