/*
 * Plain data for one SMS share: the link URL, the recipients, the expiry time in epoch
 * milliseconds and a content count. SmsUtil turns these into a message body and a recipient list.
 */
package com.samsung.android.app.simplesharing.linksharing.working.sms;

import java.util.ArrayList;

public class SmsData extends PushData {
    public static final String DATA_TYPE = "SMS";
    public String url;
    public ArrayList<String> to_list;
    public long expired_time;
    public int content_count;

    public SmsData(String url, ArrayList<String> to_list, long expired_time, int content_count) {
        this.url = url;
        this.to_list = to_list;
        this.expired_time = expired_time;
        this.content_count = content_count;
    }
}
