/*
 * Holds a list of ChatUser pairs, each tying an msisdn to a numeric chatid. The constructor's list
 * is stored and returned as is, not copied.
 */
package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;
import java.util.List;

public class GetDuidResponse {
    private List<ChatUser> chatidList;

    public GetDuidResponse(ArrayList<ChatUser> idInfoList) {
        this.chatidList = idInfoList;
    }

    public List<ChatUser> getChatidList() {
        return chatidList;
    }

    /**
     * Its fields are set once in the constructor. GetMsisdnResponse reuses it as its element type.
     */
    public static class ChatUser {
        private String msisdn;
        private long chatid;

        public ChatUser(String msisdn, long chatid) {
            this.msisdn = msisdn;
            this.chatid = chatid;
        }

        public String getMsisdn() {
            return msisdn;
        }

        public long getChatid() {
            return chatid;
        }
    }

}
