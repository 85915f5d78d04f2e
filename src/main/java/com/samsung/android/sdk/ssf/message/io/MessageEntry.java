/*
 * Plain mutable holder that pairs a sender id with a message type.
 */
package com.samsung.android.sdk.ssf.message.io;

public class MessageEntry {
    public long senderId;
    public int msgType;

    public MessageEntry() {
    }
}
