/*
 * Carries a list of numeric chat ids. The field is null until setChatidList is called, and the
 * list is stored by reference.
 */
package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;

public class GetMsisdnRequest {
    ArrayList<Long> chatidList;

    public ArrayList<Long> getChatidList() {
        return chatidList;
    }

    public void setChatidList(ArrayList<Long> chatidList) {
        this.chatidList = chatidList;
    }

}
