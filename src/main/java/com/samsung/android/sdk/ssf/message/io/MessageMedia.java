package com.samsung.android.sdk.ssf.message.io;

/**
 * Media part of a message.
 */
public class MessageMedia {

    /**
     * A file that a media message carries.
     */
    public static class FileContent {
    }
}
