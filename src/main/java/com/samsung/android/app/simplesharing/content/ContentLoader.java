package com.samsung.android.app.simplesharing.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.samsung.android.app.simplesharing.common.ProviderAuthority;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.FileType;

import java.util.ArrayList;
import java.util.Locale;

/** Reads an item's files from the old share store, and the kind of a file. */
public class ContentLoader {

    /** The files of the item mediaId, in the order they were stored. */
    public static ArrayList<ContentBase> load(Context context, long mediaId) {
        ArrayList<ContentBase> contents = new ArrayList<ContentBase>();
        Uri uri = Uri.parse("content://" + ProviderAuthority.AUTHORITY + "/content");
        Cursor cursor = context.getContentResolver().query(uri, new String[] {"_id", "filename", "file_size",
                "content_type", "local_file"}, "media_id = ?", new String[] {String.valueOf(mediaId)}, "_id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentBase content = new ContentBase(context, cursor);
                String name = content.getFileName();
                content.setContentType(getContentType(cursor.getString(3),
                        name == null ? null : name.substring(name.lastIndexOf('.') + 1)));
                contents.add(content);
            }
            cursor.close();
        }
        return contents;
    }

    /** The kind of a file from its mime type, or from its extension when the type says nothing. */
    public static FileType getContentType(String contentType, String extension) {
        String mimeType = contentType;
        if ((TextUtils.isEmpty(mimeType) || mimeType.startsWith("application/octet-stream")) && extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        }
        if (mimeType == null) {
            return FileType.ETC;
        }
        if (mimeType.startsWith("image/")) {
            return FileType.IMAGE;
        }
        if (mimeType.startsWith("video/")) {
            return FileType.VIDEO;
        }
        if (mimeType.startsWith("audio/")) {
            return FileType.AUDIO;
        }
        if (mimeType.startsWith("text/") || mimeType.contains("pdf") || mimeType.contains("msword")
                || mimeType.contains("officedocument") || mimeType.contains("vnd.ms-")) {
            return FileType.DOCUMENT;
        }
        return FileType.ETC;
    }

    /** The mime type of a shared uri: the provider's type for content:, else the extension's. */
    public static String getMimeType(Context context, String uriString) {
        Uri uri = Uri.parse(uriString);
        if ("content".equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        return FileType.getMimeTypeFromPath(uriString);
    }
}
