/*
 * Pair of a numeric chat id and an msisdn string, both set once. MessageRoomResult uses it for its
 * invalid and duplicated user lists.
 */
package com.samsung.android.sdk.ssf.message.io;

public class User {
    private long chatid;
    private String msisdn;

    public User(long chatid, String msisdn) {
        this.chatid = chatid;
        this.msisdn = msisdn;
    }

    public long getChatId() {
        return this.chatid;

    }

    public String getMsisdn() {
        return this.msisdn;
    }

}
