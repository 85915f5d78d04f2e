/*
 * Groups the protocol's enumerations as nested types of one holder class.
 */
package com.samsung.android.sdk.ssf.message.io;

/**
 * Enumerations of the message service's wire protocol.
 */
public final class SSMGPB {

    /**
     * The private constructor keeps the class from ever being instantiated.
     */
    private SSMGPB() {
    }

    public enum MsgType {
        TEXT, MEDIA, CUSTOM
    }

    public enum ChatType {
        SINGLE, GROUP, MONO_GROUP
    }

    public enum NotiType {
        ENTER, LEAVE, ENABLED, DISABLED, DEREGISTERED, OWNER_CHANGED, OWNER_CHANGED_BY_SYSTEM,
        EXPELLED, CHATROOM_MEMBER
    }

    public enum IsTypingContentType {
        CONTENT_TEXT, CONTENT_IMAGE, CONTENT_VIDEO, CONTENT_AUDIO
    }
}
