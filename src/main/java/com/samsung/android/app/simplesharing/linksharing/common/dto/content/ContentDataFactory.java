package com.samsung.android.app.simplesharing.linksharing.common.dto.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The shared files' data (name, path, type, size) from their uris: a file's own, or what the
 * content provider tells; null for a uri that can't be read.
 */
public class ContentDataFactory {

    public static List<ContentData> create(Context context, List<Uri> uris) {
        List<ContentData> contents = new ArrayList<>();
        // A null or unreadable uri still adds an entry (null), so index i of the result matches
        // index i of the input.
        for (Uri uri : uris) {
            contents.add(create(context, uri));
        }
        return contents;
    }

    private static ContentData create(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            // A missing file or a directory gives null; for a file, the mime type comes from its
            // name's extension.
            if (!file.isFile()) {
                return null;
            }
            return new ContentData(file.getPath(), file.getName(), FileType.getMimeTypeFromPath(file.getName()),
                    file.length(), uri.toString());
        }
        ContentResolver resolver = context.getContentResolver();
        // A null projection asks for every column, so both the OpenableColumns and "_data" can be
        // found when the provider has them.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String name = string(cursor, OpenableColumns.DISPLAY_NAME);
            String path = string(cursor, "_data");
            int sizeColumn = cursor.getColumnIndex(OpenableColumns.SIZE);
            // A missing or null size column gives a size of 0.
            long size = sizeColumn < 0 || cursor.isNull(sizeColumn) ? 0 : cursor.getLong(sizeColumn);
            if (TextUtils.isEmpty(name)) {
                // Name fallback: the last part of the _data path, e.g. "/sdcard/DCIM/a.jpg" gives
                // "a.jpg", and else the uri's last path segment.
                name = TextUtils.isEmpty(path) ? uri.getLastPathSegment() : new File(path).getName();
            }
            String mimeType = resolver.getType(uri);
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = FileType.getMimeTypeFromPath(name);
            }
            // Without a _data path, the display name stands in as the path.
            ContentData content = new ContentData(TextUtils.isEmpty(path) ? name : path, name, mimeType, size,
                    uri.toString());
            content.setFileProviderUri(UriChecker.isFileProviderUri(uri));
            return content;
        } catch (RuntimeException e) {
            Logger.error("can't read " + uri + ": " + e, "ContentDataFactory");
            return null;
        }
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex returns -1 for an absent column, which gives null here.
        return index < 0 ? null : cursor.getString(index);
    }
}
