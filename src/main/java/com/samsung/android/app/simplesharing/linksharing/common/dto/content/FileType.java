package com.samsung.android.app.simplesharing.linksharing.common.dto.content;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/** The kind of a shared file as the share store keeps it (its int value in file_type). */
public enum FileType {
    ETC(0), IMAGE(1), VIDEO(2), AUDIO(3), DOCUMENT(4);

    private final int value;

    FileType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static FileType fromValue(int value) {
        for (FileType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return ETC;
    }

    public static String getMimeType(String path) {
        return getMimeTypeFromPath(path);
    }

    /** The mime type that the file name's extension stands for; "" when there is none. */
    public static String getMimeTypeFromPath(String path) {
        if (path == null || path.lastIndexOf('.') < 0) {
            return "";
        }
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType == null ? "" : mimeType;
    }
}
