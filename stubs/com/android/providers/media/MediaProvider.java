/*
 * Stand-in for the device's media store (the platform's MediaProvider, authority "media"), which
 * Robolectric does not have. It serves the media store's columns for the real files in one folder
 * (given with serve(folder)): content://media/external/{images,video,audio}/media[/id] and
 * content://media/external/file[/id], with the caller's projection, selection and order. Rows are
 * read from the folder anew when its files change; ids follow the file names' order. A row's file
 * opens read-only (openFile), as the media store opens its _data file.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds an in-memory SQLite files table from the served folder's regular files and rebuilds it
 * when any name, size or modification time changes. Queries filter it by the media type in the
 * URI's second segment and by a numeric last segment as the id.
 */
public class MediaProvider extends ContentProvider {

    private static File folder;
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        String[] pairs = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "webp", "image/webp", "bmp", "image/bmp", "mp4", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska",
                "webm", "video/webm", "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav",
                "ogg", "audio/ogg", "flac", "audio/flac", "amr", "audio/amr", "pdf", "application/pdf",
                "doc", "application/msword", "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "xls", "application/vnd.ms-excel", "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "ppt", "application/vnd.ms-powerpoint", "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "txt", "text/plain", "apk", "application/vnd.android.package-archive"};
        for (int i = 0; i < pairs.length; i += 2) {
            TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    private SQLiteDatabase db;
    private String scanned;

    /** The folder whose files the media store holds. */
    public static void serve(File dir) {
        folder = dir;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String where = segments.size() > 1 && segments.get(1).equals("images") ? "media_type = 1"
                : segments.size() > 1 && segments.get(1).equals("audio") ? "media_type = 2"
                : segments.size() > 1 && segments.get(1).equals("video") ? "media_type = 3" : "1";
        List<String> args = new ArrayList<>(selectionArgs == null ? new ArrayList<String>() : Arrays.asList(selectionArgs));
        if (selection != null) {
            where += " AND (" + selection + ")";
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where += " AND _id = ?";
            args.add(last);
        }
        return database().query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    private SQLiteDatabase database() {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        StringBuilder state = new StringBuilder();
        for (File f : files) {
            state.append(f.getName()).append(f.length()).append(f.lastModified());
        }
        if (db != null && state.toString().equals(scanned)) {
            return db;
        }
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT,"
                + " _size INTEGER, date_modified INTEGER, date_added INTEGER, media_type INTEGER, duration INTEGER,"
                + " width INTEGER, height INTEGER, artist TEXT)");
        int id = 0;
        for (File f : files) {
            if (!f.isFile()) {
                continue;
            }
            String name = f.getName();
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
            String mime = TYPES.containsKey(ext) ? TYPES.get(ext) : URLConnection.guessContentTypeFromName(name);
            ContentValues row = new ContentValues();
            row.put("_id", ++id);
            row.put("_data", f.getAbsolutePath());
            row.put("_display_name", name);
            row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            row.put("mime_type", mime);
            row.put("_size", f.length());
            row.put("date_modified", f.lastModified() / 1000);
            row.put("date_added", f.lastModified() / 1000);
            row.put("media_type", mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2
                    : mime.startsWith("video/") ? 3 : 0);
            row.put("duration", 0);
            db.insert("files", null, row);
        }
        scanned = state.toString();
        return db;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        try (Cursor row = query(uri, new String[]{"_data"}, null, null, null)) {
            if (row != null && row.moveToFirst()) {
                path = row.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException("no media row " + uri);
        }
        // The mode is ignored and the file always opens read-only, while the platform media store
        // also opens a file for writing when the caller may write it.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the platform media store gives the MIME type of the URI or row.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds no row and returns null, while the platform media store inserts one and returns its
        // URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
