/*
 * Extends Entry with an item's ids, content, thumbnail, preview and panel URLs, expiry time and
 * version. It also holds lists of titles, children and talkback entries, and each list stays null
 * until assigned.
 */
package com.samsung.android.sdk.ssf.shop.io;

import java.util.ArrayList;

public class Item extends Entry {
    public long itemid;
    public long parentid;
    public String contenturl;
    public String thumburl;
    public String previewurl;
    public String panelurl;
    public long expirytime;
    public long version;
    public ArrayList<ItemTitle> title;
    public ArrayList<Children> children;
    public ArrayList<Talkback> talkback;
}
