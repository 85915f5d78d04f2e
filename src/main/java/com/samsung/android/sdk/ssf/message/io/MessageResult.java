package com.samsung.android.sdk.ssf.message.io;

/**
 * Result of a message request: a MessageResultCode and the server's message.
 */
public class MessageResult {

    protected final int resultCode;
    protected final String resultMessage;

    public MessageResult(int resultCode, String resultMessage) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }
}
