/*
 * Describes one updated content item as public fields: its update type, name, content type,
 * updater number, size, thumbnail strings and original.
 */
package com.samsung.android.sdk.ssf.share.io;

public class UpdatedContent {
    public long update_type;
    public String name;
    public String content_type;
    public String updater_msisdn;
    public long size;
    public String thumbnail;
    public String big_thumbnaill;
    public String original;
    public int extra_attribute;
}
