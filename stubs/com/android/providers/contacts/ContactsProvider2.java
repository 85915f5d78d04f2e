/*
 * Stand-in for the device's contacts provider (authority "com.android.contacts"), which Robolectric
 * does not have. It serves the user's own profile, content://com.android.contacts/profile/data:
 * one row per kind of data (name, phone number, photo) of the profile that a test or the start
 * command hands it with setProfile, with the caller's projection and a selection of mimetypes.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider2 extends ContentProvider {

    private static final List<ContentValues> profile = new ArrayList<>();

    /** The user's profile: name, phone number and photo uri; null leaves that row out. */
    public static void setProfile(String name, String number, String photoUri) {
        profile.clear();
        if (name != null) {
            add("vnd.android.cursor.item/name", "data1", name);
        }
        if (number != null) {
            add("vnd.android.cursor.item/phone_v2", "data1", number).put("data4", number);
        }
        if (photoUri != null) {
            add("vnd.android.cursor.item/photo", "photo_thumb_uri", photoUri);
        }
    }

    private static ContentValues add(String mimetype, String column, String value) {
        ContentValues row = new ContentValues();
        row.put("mimetype", mimetype);
        row.put("contact_id", "1");
        row.put("lookup", "profile");
        row.put(column, value);
        profile.add(row);
        return row;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"profile/data".equals(uri.getPath().substring(1))) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        List<String> mimetypes = selectionArgs == null ? null : Arrays.asList(selectionArgs);
        for (ContentValues row : profile) {
            if (mimetypes != null && !mimetypes.contains(row.getAsString("mimetype"))) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
