/*
 * Describes a typing state: the sender's id, a state string, the kind of content and an int
 * refreshTime, all in public fields. TypingStatusContentType maps to and from
 * SSMGPB.IsTypingContentType, dropping the CONTENT_ prefix, so CONTENT_IMAGE becomes IMAGE.
 */
package com.samsung.android.sdk.ssf.message.io;

public class MessageRoomTypingStatus {

    public enum TypingStatusContentType {
        TEXT(SSMGPB.IsTypingContentType.CONTENT_TEXT),
        IMAGE(SSMGPB.IsTypingContentType.CONTENT_IMAGE),
        VIDEO(SSMGPB.IsTypingContentType.CONTENT_VIDEO),
        AUDIO(SSMGPB.IsTypingContentType.CONTENT_AUDIO);

        /**
         * Unlike the other enum wrappers in this package, this field is not final, though only the
         * constructor assigns it.
         */
        private SSMGPB.IsTypingContentType value;
        TypingStatusContentType(SSMGPB.IsTypingContentType value) {
            this.value = value;
        }
        /**
         * Returns null for any IsTypingContentType without a case. A null argument makes the
         * switch throw NullPointerException.
         */
        public static TypingStatusContentType valueOf(SSMGPB.IsTypingContentType value) {
            switch(value) {
                case CONTENT_TEXT:
                    return TypingStatusContentType.TEXT;
                case CONTENT_IMAGE:
                    return TypingStatusContentType.IMAGE;
                case CONTENT_VIDEO:
                    return TypingStatusContentType.VIDEO;
                case CONTENT_AUDIO:
                    return TypingStatusContentType.AUDIO;
            }
            return null;
        }
        public final SSMGPB.IsTypingContentType getValue() {
            return this.value;
        }
    }

    public long                      senderId;
    /**
     * Free string. STATE_IDLE and STATE_ACTIVE are the values defined here, but the constructor
     * does not check against them.
     */
    public String                    state;
    public TypingStatusContentType   contentType;
    /**
     * Int with no unit stated or checked here.
     */
    public int                       refreshTime;

    public static final String STATE_IDLE = "idle";
    public static final String STATE_ACTIVE = "active";

    public MessageRoomTypingStatus(long senderId,
                                   String state,
                                   TypingStatusContentType contentType,
                                   int refreshTime) {
        this.senderId = senderId;
        this.state = state;
        this.contentType = contentType;
        this.refreshTime = refreshTime;
    }
}
