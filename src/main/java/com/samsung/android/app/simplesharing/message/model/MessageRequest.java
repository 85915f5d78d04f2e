package com.samsung.android.app.simplesharing.message.model;

/**
 * One message that the PC asked the phone to send: its caller, its recipient ("to": one number
 * for an SMS, a JSON list of numbers for an MMS), subject, body, the caller's request id, the
 * bearer (0 = SMS, 1 = MMS) and the time in seconds when it was queued or sent.
 */
public class MessageRequest {
    private final String callerPackageName;
    private final String to;
    private final String subject;
    private final String msgBody;
    private final long bgRequestId;
    private final int bearerType;
    private final long requestTime;

    public MessageRequest(String callerPackageName, String to, String subject, String msgBody,
            long bgRequestId, int bearerType, long requestTime) {
        this.callerPackageName = callerPackageName;
        this.to = to;
        this.subject = subject;
        this.msgBody = msgBody;
        this.bgRequestId = bgRequestId;
        this.bearerType = bearerType;
        this.requestTime = requestTime;
    }

    public String getCallerPackageName() {
        return callerPackageName;
    }

    public String getTo() {
        return to;
    }

    public String getSubject() {
        return subject;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public long getBgRequestId() {
        return bgRequestId;
    }

    public int getBearerType() {
        return bearerType;
    }

    public long getRequestTime() {
        return requestTime;
    }
}
