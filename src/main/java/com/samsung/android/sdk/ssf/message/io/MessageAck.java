/*
 * Records that message msgId went to receiverChatid at sentTime. The fields are public, so they
 * can be read or changed directly as well as through the getters.
 */
package com.samsung.android.sdk.ssf.message.io;

public class MessageAck {
    public long   msgId;

    /**
     * The receiver chat id is a String here, while MessageInfo and User hold chat ids as long.
     */
    public String receiverChatid;

    public long   sentTime;

    public MessageAck(long msgId, String receiverChatid, long sentTime) {
        this.msgId = msgId;
        this.receiverChatid = receiverChatid;
        this.sentTime = sentTime;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getReceiverChatid() {
        return receiverChatid;
    }

    public long getSentTime() {
        return sentTime;
    }
}
