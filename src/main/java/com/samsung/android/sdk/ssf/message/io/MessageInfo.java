/*
 * Describes one message: its id, a Type, text, a MessageMedia, the sender's chat id and a send
 * time in milliseconds. Type wraps SSMGPB.MsgType so values convert both ways: getValue gives the
 * protocol enum, and the static valueOf(MsgType) gives back the matching Type. All fields are set
 * once in the constructor and only read afterwards.
 */
package com.samsung.android.sdk.ssf.message.io;

public class MessageInfo {

    public enum Type {
        TEXT(SSMGPB.MsgType.TEXT),
        MEDIA(SSMGPB.MsgType.MEDIA),
        CUSTOM(SSMGPB.MsgType.CUSTOM);

        private final SSMGPB.MsgType value;
        Type(SSMGPB.MsgType value) {
            this.value = value;

        }
        /**
         * Overloads the enum's built-in valueOf(String). A MsgType with no case here returns null,
         * and a null argument makes the switch throw NullPointerException.
         */
        public static Type valueOf(SSMGPB.MsgType value) {
            switch(value) {
                case TEXT:
                    return Type.TEXT;
                case MEDIA:
                    return Type.MEDIA;
                case CUSTOM:
                    return Type.CUSTOM;
            }

            return null;
        }
        public final SSMGPB.MsgType getValue() {
            return this.value;
        }
    }

    private long              msgId;

    private Type              msgType;

    private String            msgText;

    /**
     * Nothing here checks that media is present only when msgType is MEDIA, or that text is absent
     * then.
     */
    private MessageMedia      msgMedia;

    private long              senderChatId;

    private long              sentTimeInMillis;

    public MessageInfo(long msgId, Type msgType, String msgText,
            MessageMedia msgMedia, long senderChatId, long sentTimeInMillis) {
        this.msgId = msgId;
        this.msgType = msgType;
        this.msgText = msgText;
        this.msgMedia = msgMedia;
        this.senderChatId = senderChatId;
        this.sentTimeInMillis = sentTimeInMillis;
    }

    public long getMsgId() {
        return msgId;
    }

    public Type getMsgType() {
        return msgType;
    }

    public String getMsgText() {
        return msgText;
    }

    public MessageMedia getMsgMedia() {
        return msgMedia;
    }

    public long getSenderChatId() {
        return senderChatId;
    }

    public long getSentTimeInMillis() {
        return sentTimeInMillis;
    }
}
