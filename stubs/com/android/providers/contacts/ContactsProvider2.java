/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. It serves, from rows that a test or the start command gives it (addContact, addToGroup,
 * setProfile), the tables the app queries with their real column names: phone numbers
 * (data/phones), data rows (data, also group memberships), phone lookup by number, the groups with
 * their member counts (groups_summary) and the user's own profile (profile/data). Updates of data
 * rows (a default number) are kept. The host registers it (Robolectric.setupContentProvider); the
 * start command keeps its rows in a file (keepIn).
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.File;

/**
 * Keeps contacts in one static SQLite database that every instance shares, in memory until keepIn
 * opens a file. It answers five contacts URIs from views over its data and groups tables. Phone
 * rows, group memberships and profile rows all lie in the data table, told apart by mimetype and
 * in_profile.
 */
public class ContactsProvider2 extends ContentProvider {

    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String MEMBERSHIP = "vnd.android.cursor.item/group_membership";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static SQLiteDatabase db;

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", 1);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", 2);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", 3);
        MATCHER.addURI(ContactsContract.AUTHORITY, "groups_summary", 4);
        MATCHER.addURI(ContactsContract.AUTHORITY, "profile/data", 5);
    }

    private static synchronized SQLiteDatabase db() {
        if (db == null) {
            keep(SQLiteDatabase.create(null));
        }
        return db;
    }

    /** From now on the rows lie in file, with those that it kept before (the device's contacts stay). */
    public static synchronized void keepIn(File file) {
        file.getParentFile().mkdirs();
        keep(SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    private static void keep(SQLiteDatabase opened) {
        if (db != null) {
            db.close();
        }
        db = opened;
        db.execSQL("CREATE TABLE IF NOT EXISTS data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
                + " display_name TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, lookup TEXT,"
                + " photo_thumb_uri TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
                + " starred INTEGER DEFAULT 0, account_type TEXT, in_profile INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE)");
    }

    /** Forgets every row. */
    public static synchronized void clear() {
        db().execSQL("DELETE FROM data");
        db().execSQL("DELETE FROM groups");
    }

    /** A contact with its phone numbers (the first is its default); returns the contact's id. */
    public static long addContact(String name, String... numbers) {
        SQLiteDatabase data = db();
        long contactId = 1;
        try (Cursor c = data.rawQuery("SELECT IFNULL(MAX(contact_id), 0) + 1 FROM data", null)) {
            if (c.moveToFirst()) {
                contactId = c.getLong(0);
            }
        }
        for (int i = 0; i < numbers.length; i++) {
            ContentValues row = new ContentValues();
            row.put("contact_id", contactId);
            row.put("mimetype", PHONE);
            row.put("display_name", name);
            row.put("data1", numbers[i]);
            row.put("data2", 2);
            row.put("data4", numbers[i].replaceAll("[^+0-9]", ""));
            row.put("lookup", "lookup-" + contactId);
            row.put("is_primary", i == 0 ? 1 : 0);
            row.put("is_super_primary", i == 0 ? 1 : 0);
            data.insert("data", null, row);
        }
        return contactId;
    }

    /** The id of the phone data row of a number (what a contact picker returns for it). */
    public static String phoneId(String number) {
        try (Cursor c = db().rawQuery("SELECT _id FROM data WHERE mimetype = ? AND data1 = ?", new String[]{PHONE, number})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static void addToGroup(String group, long contactId) {
        SQLiteDatabase data = db();
        ContentValues title = new ContentValues();
        title.put("title", group);
        data.insertWithOnConflict("groups", null, title, SQLiteDatabase.CONFLICT_IGNORE);
        ContentValues member = new ContentValues();
        member.put("contact_id", contactId);
        member.put("mimetype", MEMBERSHIP);
        try (Cursor c = data.rawQuery("SELECT _id FROM groups WHERE title = ?", new String[]{group})) {
            c.moveToFirst();
            member.put("data1", c.getLong(0));
        }
        data.insert("data", null, member);
    }

    /** The user's own name, number and photo uri (the profile); a null one is missing. */
    public static void setProfile(String name, String number, String photoUri) {
        SQLiteDatabase data = db();
        data.delete("data", "in_profile = 1", null);
        if (name != null) {
            ContentValues nameRow = new ContentValues();
            nameRow.put("mimetype", NAME);
            nameRow.put("data1", name);
            nameRow.put("display_name", name);
            nameRow.put("in_profile", 1);
            data.insert("data", null, nameRow);
        }
        if (number != null) {
            ContentValues phone = new ContentValues();
            phone.put("mimetype", PHONE);
            phone.put("contact_id", 0);
            phone.put("display_name", name);
            phone.put("data1", number);
            phone.put("data4", number.replaceAll("[^+0-9]", ""));
            phone.put("lookup", "profile");
            phone.put("is_primary", 1);
            phone.put("in_profile", 1);
            data.insert("data", null, phone);
        }
        if (photoUri != null) {
            ContentValues photo = new ContentValues();
            photo.put("mimetype", "vnd.android.cursor.item/photo");
            photo.put("photo_thumb_uri", photoUri);
            photo.put("in_profile", 1);
            data.insert("data", null, photo);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (MATCHER.match(uri)) {
            case 1:
                builder.setTables("(SELECT * FROM data WHERE mimetype = '" + PHONE + "' AND in_profile = 0)");
                break;
            case 2:
                builder.setTables("(SELECT * FROM data WHERE in_profile = 0)");
                break;
            case 3:
                builder.setTables("(SELECT contact_id AS _id, display_name, data1 AS number, lookup, photo_thumb_uri FROM data"
                        + " WHERE mimetype = '" + PHONE + "' AND in_profile = 0 AND PHONE_NUMBERS_EQUAL(data1, "
                        + android.database.DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()) + ") GROUP BY contact_id)");
                break;
            case 4:
                builder.setTables("(SELECT _id, title, (SELECT COUNT(*) FROM data WHERE mimetype = '" + MEMBERSHIP
                        + "' AND data1 = groups._id) AS summ_count FROM groups)");
                break;
            case 5:
                builder.setTables("(SELECT * FROM data WHERE in_profile = 1)");
                break;
            default:
                // Any other URI gives null here, while the platform provider also serves contacts,
                // raw_contacts and many other tables.
                return null;
        }
        Cursor cursor = builder.query(db(), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the data URI is updated here; any other URI changes nothing and returns 0.
        if (MATCHER.match(uri) != 2) {
            return 0;
        }
        if (values.containsKey("is_super_primary")) {
            // one default number per contact
            db().execSQL("UPDATE data SET is_super_primary = 0, is_primary = 0 WHERE contact_id IN"
                    + " (SELECT contact_id FROM data WHERE " + selection + ")", selectionArgs);
        }
        int rows = db().update("data", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the platform provider gives the MIME type of each URI it serves.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and returns null, while the platform provider inserts the row and returns
        // its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and returns 0, unlike the platform provider, which deletes the matched
        // rows.
        return 0;
    }
}
