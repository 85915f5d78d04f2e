/*
 * Exposes a SQLite store of shared media, their content items, recipient addresses, recent share
 * contacts and app usage stats as a content provider addressed by URIs. A static UriMatcher turns
 * each incoming URI into an integer code. Query, insert, update, delete and bulkInsert switch on
 * that code to pick a table or view and a WHERE clause built from path segments, which
 * appendSelection merges with the caller's selection. applyBatch runs all operations in one
 * transaction and sets a per-thread flag so the individual calls skip their own notifications and,
 * for insert, their own transaction; it then notifies each operation's URI after commit. Inserting
 * or updating media recipients maps semicolon-separated addresses to address row ids, creating
 * address rows as needed.
 */
package com.samsung.android.app.simplesharing.linksharing.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.app.simplesharing.linksharing.database.DbHelper;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ShareProvider extends ContentProvider {
    /**
     * Filled once in the static block at the end and only read afterwards by every entry point.
     */
    private static final UriMatcher URI_MATCHER;
    /**
     * Set in onCreate; every operation gets its readable or writable database from it and assumes
     * onCreate has already run.
     */
    private DbHelper dbHelper;
    /**
     * True only while applyBatch on the same thread is running its operations. Because the flag is
     * thread-local, a batch on one thread does not suppress notifications for calls made on
     * another thread.
     */
    private ThreadLocal<Boolean> applyingBatch = new ThreadLocal();

    public ShareProvider() {
    }

    /**
     * Each operation calls back into insert, update or delete on this provider, and those calls
     * see the batch flag and skip notifying. If any operation throws
     * OperationApplicationException, endTransaction runs without setTransactionSuccessful, so
     * every earlier operation in the batch is rolled back and no notification is sent.
     */
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        int ops = operations.size();
        // Collects each operation's URI so observers are told only after the whole batch has
        // committed.
        Uri[] affectedUris = new Uri[ops];

        ContentProviderResult[] batchResults;
        try {
            this.applyingBatch.set(true);
            ContentProviderResult[] results = new ContentProviderResult[ops];

            for (int i = 0; i < ops; ++i) {
                ContentProviderOperation operation = operations.get(i);
                affectedUris[i] = operation.getUri();
                // Passing the results array and the index lets an operation use back references to
                // ids produced by earlier operations in the same batch.
                results[i] = operation.apply(this, results, i);
            }

            db.setTransactionSuccessful();
            batchResults = results;
        } catch (OperationApplicationException e) {
            Logger.error("aborting transaction", "ShareProvider");
            throw e;
        } finally {
            // Cleared in finally so a failed batch does not leave this thread suppressing
            // notifications for later calls.
            this.applyingBatch.set(false);
            db.endTransaction();
        }

        // Runs only after a successful commit; a URI used by several operations is notified once
        // per operation.
        this.notifyChanges(affectedUris);
        return batchResults;
    }

    /**
     * Picks a table and a fixed WHERE clause from the URI code, ANDs it with the caller's
     * selection, and returns the number of deleted rows. Collection URIs such as media, content or
     * address carry no fixed filter, so with no caller selection they delete every row of the
     * table.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriId = URI_MATCHER.match(uri);
        String table = null;
        String queryWhere = null;

        switch (uriId) {
            case 0:
            case 6:
            case 7:
            case 8:
                table = "media";
                // The trailing numeric segment is the row id; for media/7 this gives _id=7.
                queryWhere = "_id=" + uri.getLastPathSegment();
                break;
            case 1:
                table = "media";
                break;
            case 2:
                table = "media";
                queryWhere = "media_box=1";
                break;
            case 3:
                table = "media";
                queryWhere = "media_box=2";
                break;
            case 1000:
                table = "content";
                break;
            case 1001:
            case 1011:
            case 1012:
                table = "content";
                queryWhere = "_id=" + uri.getLastPathSegment();
                break;
            case 1002:
                table = "content";
                // For media/5/content, segment 1 is 5, so only content rows belonging to that
                // media item are deleted.
                queryWhere = "media_id=" + uri.getPathSegments().get(1);
                break;
            case 1009:
            case 1010:
                table = "content";
                // For media/inbox/5/content the segments are media, inbox and 5, so index 2 holds
                // the media id.
                queryWhere = "media_id=" + uri.getPathSegments().get(2);
                break;
            case 3000:
                table = "address";
                break;
            case 30000:
                table = "recent_share_contacts";
                break;
            case 50000:
                table = "app_usage_stats";
                break;
            default:
                // Unmatched URIs and codes with no delete handling, such as address/#,
                // view_contents or recent_share_contacts/group/#, end here with an
                // SQLiteException.
                String errMsg = "Unknown uri [" + uri + "]";
                Logger.error(errMsg, "ShareProvider");
                throw new SQLiteException(errMsg);
        }

        queryWhere = this.appendSelection(selection, queryWhere);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int ret = db.delete(table, queryWhere, selectionArgs);
        // Inside applyBatch the notification is left to the batch, which sends it after commit.
        if (!this.isApplyingBatch()) {
            this.notifyChange(uri);
            Logger.info("notifyChange, delete : " + uri, "ShareProvider");
        }

        return ret;
    }

    /**
     * Returns a single-item type for media/# and content/#, a directory type for the media list,
     * inbox, outbox and the content list, and a wildcard for every other code, including unmatched
     * URIs.
     */
    public String getType(Uri uri) {
        String type;
        int uriId = URI_MATCHER.match(uri);
        switch (uriId) {
            case 0:
                type = "vnd.sec.rshare/media";
                break;
            case 1:
            case 2:
            case 3:
                type = "vnd.sec.rshare-dir/media";
                break;
            case 1000:
                type = "vnd.sec.rshare-dir/content";
                break;
            case 1001:
                type = "vnd.sec.rshare/content";
                break;
            default:
                type = "*/*";
                break;
        }
        return type;
    }

    /**
     * Chooses the table, the box number stored on media rows, the base URI for the returned row
     * URI and the URI to notify. Outside a batch the row is written in its own transaction and
     * observers are notified only when a row was produced; inside a batch it joins the batch's
     * transaction and notifies nothing.
     */
    public Uri insert(Uri uri, ContentValues values) {
        int uriId = URI_MATCHER.match(uri);
        // 0 for the plain media list, 1 for inbox and 2 for outbox; insertRow stores it in
        // media_box.
        int mailBox = 0;
        Uri notifyUri = Uri.EMPTY;
        Uri returnUri = Uri.EMPTY;
        String table = null;
        switch (uriId) {
            case 1:
                table = "media";
                // Rows inserted through the media, inbox or outbox URIs are all returned under
                // MediaContract.MediaFilesContract.CONTENT_URI with the new id appended.
                notifyUri = returnUri = MediaContract.MediaFilesContract.CONTENT_URI;
                break;
            case 2:
                mailBox = 1;
                table = "media";
                returnUri = MediaContract.MediaFilesContract.CONTENT_URI;
                notifyUri = uri;
                break;
            case 3:
                mailBox = 2;
                table = "media";
                returnUri = MediaContract.MediaFilesContract.CONTENT_URI;
                notifyUri = uri;
                break;
            case 1002:
            case 1009:
            case 1010:
                table = "content";
                returnUri = uri;
                notifyUri = uri;
                break;
            case 30000:
                table = "recent_share_contacts";
                // returnUri stays Uri.EMPTY for this code, so the returned URI is built from an
                // empty base plus the new id.
                notifyUri = Uri.EMPTY;
                break;
            case 50000:
            case 50001:
                table = "app_usage_stats";
                returnUri = uri;
                notifyUri = uri;
                break;
            default:
                String errMsg = "Unknown uri [" + uri + "]";
                Logger.error(errMsg, "ShareProvider");
                throw new SQLiteException(errMsg);
        }

        // Content rows take media_id from the URI path, replacing any media_id the caller put in
        // values; for media/outbox/9/content the stored media_id is 9.
        if (uriId == 1002) {
            values.put("media_id", (String) uri.getPathSegments().get(1));
        } else if (uriId == 1009 || uriId == 1010) {
            values.put("media_id", (String) uri.getPathSegments().get(2));
        }

        Uri insertUri;
        if (!this.isApplyingBatch()) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();

            try {
                insertUri = this.insertRow(db, uriId, mailBox, table, returnUri, uri, values);
                db.setTransactionSuccessful();
                // insertRow returns null when SQLite reports a failed insert, and then no
                // notification is sent.
                if (insertUri != null) {
                    this.notifyChange(notifyUri);
                }
            } finally {
                db.endTransaction();
            }
        } else {
            // In a batch, applyBatch already holds the transaction, so none is opened here.
            insertUri = this.insertRow(this.dbHelper.getWritableDatabase(), uriId, mailBox, table, returnUri, uri, values);
        }

        return insertUri;
    }

    /**
     * Writes one row and returns returnUri with the new row id appended. For media rows it also
     * sets media_box and the current time in date, and rewrites recipient_ids from addresses to
     * address row ids.
     */
    private Uri insertRow(SQLiteDatabase db, int uriId, int mailBox, String table, Uri returnUri, Uri uri, ContentValues values) {
        if (table.equals("media")) {
            values.put("media_box", mailBox);
            values.put("date", System.currentTimeMillis());
            String txtRecipientIds = values.getAsString("recipient_ids");
            if (!TextUtils.isEmpty(txtRecipientIds)) {
                Logger.verbose("Media recipient is " + txtRecipientIds + " uri = " + uri, "ShareProvider");
                // The raw address text is kept in to_list before recipient_ids is overwritten with
                // ids.
                values.put("to_list", txtRecipientIds);
                Set<Long> addressIds = this.getAddressIds(txtRecipientIds, ";");
                // One id is written plain; otherwise the ids are sorted and joined with
                // semicolons, so addresses resolving to ids 12, 3 and 12 become 3;12.
                if (addressIds.size() == 1) {
                    txtRecipientIds = Long.toString((Long)addressIds.iterator().next());
                } else {
                    txtRecipientIds = this.joinIds(this.toLongArray(addressIds), ";");
                }

                values.put("recipient_ids", txtRecipientIds);
            }
        }

        long id = db.insert(table, null, values);
        // db.insert returns -1 on failure, which maps to null here.
        return id < 0L ? null : ContentUris.withAppendedId(returnUri, id);
    }

    /**
     * Applies the same recipient rewrite as insertRow to values for an update: copies the
     * addresses to to_list and replaces recipient_ids with sorted, de-duplicated address row ids
     * joined by semicolons. Does nothing when recipient_ids is absent or empty.
     */
    private void normalizeRecipients(ContentValues values, Uri uri) {
        String txtRecipientIds = values.getAsString("recipient_ids");
        if (!TextUtils.isEmpty(txtRecipientIds)) {
            Logger.verbose("Media recipient is " + txtRecipientIds + " uri = " + uri, "ShareProvider");
            values.put("to_list", txtRecipientIds);
            Set<Long> addressIds = this.getAddressIds(txtRecipientIds, ";");
            if (addressIds.size() == 1) {
                txtRecipientIds = Long.toString((Long)addressIds.iterator().next());
            } else {
                txtRecipientIds = this.joinIds(this.toLongArray(addressIds), ";");
            }

            values.put("recipient_ids", txtRecipientIds);
        }

    }

    /**
     * Sends one change notification per URI in array order, repeats included; a null or empty
     * array sends none.
     */
    private void notifyChanges(Uri[] uris) {
        if(uris == null || uris.length == 0) {
            return;
        }
        for(Uri uri : uris) {
            this.notifyChange(uri);
        }
    }

    /**
     * Notifies observers of the URI through the context's ContentResolver, passing no observer to
     * skip.
     */
    private void notifyChange(Uri uri) {
        this.getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Copies the set into a primitive array and sorts it ascending, so the joined id string does
     * not depend on HashSet iteration order; an empty set gives an empty array.
     */
    private long[] toLongArray(Set<Long> ids) {
        int size = ids.size();
        long[] array = new long[size];
        int i = 0;
        Iterator iterator = ids.iterator();

        while (iterator.hasNext()) {
            Long id = (Long) iterator.next();
            array[i++] = id;
        }

        if (size > 1) {
            Arrays.sort(array);
        }

        return array;
    }

    /**
     * Joins ids with the separator and no trailing separator: 3 and 12 with ";" give 3;12, a
     * single id gives just that id, and an empty array gives an empty string.
     */
    private String joinIds(long[] ids, String separator) {
        StringBuilder buf = new StringBuilder();
        boolean start = true;
        long[] idArray = ids;
        int count = ids.length;

        for (int index = 0; index < count; ++index) {
            long id = idArray[index];
            if (start) {
                start = false;
            } else {
                buf.append(separator);
            }

            buf.append(id);
        }

        return buf.toString();
    }

    // Resolves each address to its row id in the address table, inserting addresses not stored yet.
    private Set<Long> getAddressIds(String addresses, String separator) {
        // String.split takes a regular expression and drops trailing empty strings, so "a;b;"
        // yields two addresses.
        String[] addressList = addresses.split(separator);
        // A set, so addresses that resolve to the same row contribute one id.
        Set<Long> ids = new HashSet();
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // All lookups and inserts share one transaction; if anything throws, endTransaction runs
        // without success and the address rows inserted by this call are rolled back.
        db.beginTransaction();

        try {
            int addressCount = addressList.length;

            for (int index = 0; index < addressCount; ++index) {
                String address = addressList[index];
                String[] projection = new String[]{"_id"};
                // Matches either the exact stored text or a value PHONE_NUMBERS_EQUAL treats as
                // the same phone number, so differently formatted forms of one number share a row.
                String where = "address=? OR PHONE_NUMBERS_EQUAL(address, ? )";
                String[] args = new String[]{address, address};
                Cursor cursor = db.query("address", projection, where, args, (String) null, (String) null, (String) null);

                try {
                    // When several rows qualify, only the first one's id is used.
                    if (cursor.moveToFirst()) {
                        int idCol = cursor.getColumnIndex("_id");
                        ids.add(cursor.getLong(idCol));
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("address", address);
                        // The second argument is the null-column hack column; the id returned by
                        // insert is added to the set in the same way as a found id.
                        ids.add(db.insert("address", "address", values));
                    }
                } finally {
                    if(cursor != null) {
                        cursor.close();
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.error("getAddressIds SQLiteException : " + Log.getStackTraceString(e), "ShareProvider");
            throw e;
        } catch (NullPointerException e) {
            Logger.error("getAddressIds NullPointerException : " + Log.getStackTraceString(e), "ShareProvider");
            throw e;
        } finally {
            db.endTransaction();
        }

        return ids;
    }

    /**
     * Obtains the shared DbHelper instance; returning true reports the provider as loaded.
     */
    public boolean onCreate() {
        this.dbHelper = DbHelper.getInstance(this.getContext());
        return true;
    }

    /**
     * Builds a strict query whose table and fixed WHERE come from the URI code, then runs it with
     * the caller's projection, selection and sort order. An SQLiteException from the query is
     * logged and null is returned, while an unknown URI still throws.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int uriId = URI_MATCHER.match(uri);
        Cursor c = null;
        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        // Strict mode makes the builder reject a caller selection that would change the meaning of
        // the appended WHERE, for example by closing its parentheses.
        sqb.setStrict(true);

        switch (uriId) {
            case 0:
            case 6:
            case 7:
            case 8:
                sqb.setTables("media");
                sqb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case 1:
                // A box of 0 adds no filter, so the media URI lists rows from every box.
                setMediaBox(sqb, 0);
                break;
            case 2:
                setMediaBox(sqb, 1);
                break;
            case 3:
                setMediaBox(sqb, 2);
                break;
            case 10:
                // Joins each inbox media row to the address row whose id equals recipient_ids;
                // this matches when recipient_ids holds one plain id, as insertRow writes for a
                // single address, and the LEFT JOIN keeps media rows with no match.
                sqb.setTables("media LEFT JOIN address ON recipient_ids=address._id");
                // For media/inbox/4/with_msisdn this yields (media_box=1) AND (media._id = 4); the
                // id is qualified because both joined tables have an _id column.
                sqb.appendWhere(this.appendSelection("media_box=1", "media._id = " + (String) uri.getPathSegments().get(2)));
                break;
            case 1000:
                sqb.setTables("content");
                break;
            case 1001:
                sqb.setTables("content");
                sqb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case 1002:
                sqb.setTables("content");
                sqb.appendWhere("media_id=" + (String) uri.getPathSegments().get(1));
                break;
            case 1009:
                sqb.setTables("view_contents");
                // Combines the media id from segment 2 with box 1, giving (media_id=5) AND
                // (media_box=1) for media/inbox/5/content.
                sqb.appendWhere(this.appendSelection("media_id=" + (String) uri.getPathSegments().get(2), "media_box=" + 1));
                break;
            case 1010:
                sqb.setTables("view_contents");
                sqb.appendWhere(this.appendSelection("media_id=" + (String) uri.getPathSegments().get(2), "media_box=" + 2));
                break;
            case 1011:
                sqb.setTables("view_contents");
                sqb.appendWhere("media_id=" + (String) uri.getPathSegments().get(2));
                // appendWhere concatenates raw text, so the leading AND pieces form one clause,
                // media_id=5 AND media_box=1 AND _id=8 for media/inbox/5/content/8.
                sqb.appendWhere(" AND media_box=" + 1);
                sqb.appendWhere(" AND _id=" + uri.getLastPathSegment());
                break;
            case 1012:
                sqb.setTables("view_contents");
                sqb.appendWhere("media_id=" + (String) uri.getPathSegments().get(2));
                sqb.appendWhere(" AND media_box=" + 2);
                sqb.appendWhere(" AND _id=" + uri.getLastPathSegment());
                break;
            case 3000:
                sqb.setTables("address");
                break;
            case 3001:
                sqb.setTables("address");
                sqb.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case 10000:
                sqb.setTables("view_contents");
                break;
            case 10001:
                sqb.setTables("view_contents");
                sqb.appendWhere("media_id=" + (String) uri.getPathSegments().get(1));
                break;
            case 30000:
                sqb.setTables("recent_share_contacts");
                break;
            case 30001:
                // # is a placeholder replaced below; the subquery keeps the media ids that have
                // exactly the number of rows given in the URI.
                String rawQuery = "SELECT media_id,lookup_uris,phone_numbers,frequnce FROM recent_share_contacts WHERE media_id IN ( SELECT media_id FROM recent_share_contacts GROUP BY media_id HAVING #)";
                // For recent_share_contacts/group/3 this becomes HAVING COUNT(*) = 3, returning
                // every row of media ids that appear exactly three times. This path ignores the
                // caller's projection, selection and sort order.
                String queryWhere = rawQuery.replaceAll("#", "COUNT(*) = " + uri.getLastPathSegment());
                SQLiteDatabase db = this.dbHelper.getReadableDatabase();
                return db.rawQuery(queryWhere, null);
            case 50000:
                sqb.setTables("app_usage_stats");
                break;
            default:
                String errMsg = "Unknown uri [" + uri + "]";
                Logger.error(errMsg, "ShareProvider");
                throw new SQLiteException(errMsg);
        }

        // A failure to open or query is logged and leaves c null, which is then returned to the
        // caller.
        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            c = sqb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (SQLiteException e) {
            Logger.error("fail to open share db", e, "ShareProvider");
        }

        // Logs the URI, table and selection to help trace a null result.
        if (c == null) {
            Logger.error(String.format("uri = %s table=%s selection%s", uri, sqb.getTables(), selection), "ShareProvider");
        }

        return c;
    }

    /**
     * Targets the media table and, for a nonzero box, restricts rows to that media_box; 0 means
     * all boxes.
     */
    private void setMediaBox(SQLiteQueryBuilder sqb, int mailBox) {
        sqb.setTables("media");
        if (mailBox != 0) {
            sqb.appendWhere("media_box=" + mailBox);
        }

    }

    /**
     * Resolves the table and a WHERE clause from the URI, may rewrite recipient columns for media
     * rows, then updates and notifies the URI when at least one row changed outside a batch.
     * Unknown URIs are logged and return 0, whereas query, insert and delete throw.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        int uriId = URI_MATCHER.match(uri);
        String table = null;
        String mediaId = null;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        String newRecipients;
        switch (uriId) {
            case 0:
            case 6:
            case 7:
            case 8:
                table = "media";
                mediaId = uri.getLastPathSegment();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                table = "media";
                break;
            case 1000:
            case 1001:
            case 1002:
            case 1003:
            case 1009:
            case 1010:
            case 1011:
            case 1012:
                table = "content";
                break;
            case 30000:
                table = "recent_share_contacts";
                break;
            case 50000:
            case 50001:
                table = "app_usage_stats";
                break;
            default:
                Logger.error("Invalid uri for update", "ShareProvider");
                return count;
        }

        String queryWhere = null;
        String newRecipientsIds;
        String recipientIds;
        String[] tmpRecipients;
        if (table.equals("media")) {
            if (mediaId != null) {
                queryWhere = "_id=" + mediaId;
                // For a single media row, recipient_ids is converted from addresses to ids unless
                // the caller supplied to_list; outbox item URIs with code 7 take the append path
                // below instead.
                if (values.getAsString("to_list") == null && uriId != 7) {
                    this.normalizeRecipients(values, uri);
                }

                // For media/outbox/#, recipients are appended: the new addresses are resolved to
                // ids and added after the ids already stored on that row.
                if (uriId == 7) {
                    newRecipients = values.getAsString("recipient_ids");
                    if (newRecipients != null) {
                        recipientIds = this.getRecipientIds(mediaId);
                        tmpRecipients = newRecipients.split(";");
                        int recipientCount = tmpRecipients.length;

                        int index;
                        String recipient;
                        // Any empty piece, as in "a;;b", aborts the update with SQLiteException
                        // before any address row is looked up or created.
                        for (index = 0; index < recipientCount; ++index) {
                            recipient = tmpRecipients[index];
                            if (TextUtils.isEmpty(recipient)) {
                                String errMsg = "Recipient number is invalid [" + recipient + "]";
                                Logger.error(errMsg, "ShareProvider");
                                throw new SQLiteException(errMsg);
                            }
                        }

                        // to_list receives only the new addresses, while recipient_ids below keeps
                        // the old ids as well.
                        values.put("to_list", newRecipients);
                        long[] ids = this.toLongArray(this.getAddressIds(newRecipients, ";"));
                        // With stored ids 3;12 and new addresses resolving to 7 and 2, the result
                        // is 3;12;2;7: the old ids keep their order and only the new ones are
                        // sorted.
                        newRecipientsIds = TextUtils.isEmpty(recipientIds) ? this.joinIds(ids, ";") : recipientIds + ";" + this.joinIds(ids, ";");
                        Logger.debug("New recipients id : " + newRecipientsIds, "ShareProvider");
                        values.put("recipient_ids", newRecipientsIds);
                        Logger.info("Try to add recipient", "ShareProvider");
                        Logger.debug("current = " + recipientIds + " new = " + newRecipients, "ShareProvider");
                    }
                }
            } else if (uriId == 2 || uriId == 3) {
                // Inbox and outbox collection updates are limited to their box; the plain media
                // URI has no fixed filter and relies on the caller's selection.
                queryWhere = uriId == 2 ? "media_box=1" : "media_box=2";
            }
        } else if (table.equals("content")) {
            recipientIds = null;
            // Here recipientIds holds a row id or media id taken from the path.
            switch (uriId) {
                case 1000:
                default:
                    break;
                case 1001:
                case 1003:
                case 1011:
                case 1012:
                    recipientIds = uri.getLastPathSegment();
                    // Item URIs filter on the content row id in the last segment, so
                    // media/#/content/# updates by content id alone.
                    queryWhere = "_id=" + recipientIds;
                    break;
                case 1002:
                    recipientIds = (String)uri.getPathSegments().get(1);
                    queryWhere = "media_id=" + recipientIds;
                    break;
                case 1009:
                case 1010:
                    recipientIds = (String)uri.getPathSegments().get(2);
                    queryWhere = "media_id=" + recipientIds;
            }
        }

        // Media and content updates use the WHERE built above; for the two other tables a fixed
        // clause is built only for app_usage_stats/#.
        if (!table.equals("recent_share_contacts") && !table.equals("app_usage_stats")) {
            queryWhere = this.appendSelection(selection, queryWhere);
            count = db.update(table, values, queryWhere, selectionArgs);
            if (!this.isApplyingBatch() && count > 0) {
                Logger.info("update notifyChange " + " mediaId : " + mediaId + " match: " + uriId + " count : " + count, "ShareProvider");
                this.notifyChange(uri);
            }

            return count;
        } else {
            // For app_usage_stats/4 the clause is _id=4; for the collection URIs queryWhere is
            // still null, so only the caller's selection applies.
            queryWhere = this.appendSelection(selection, uriId == 50001 ? "_id=" + uri.getLastPathSegment() : queryWhere);
            count = db.update(table, values, queryWhere, selectionArgs);
            if (!this.isApplyingBatch() && count > 0) {
                Logger.info("update notifyChange " + " mediaId : " + mediaId + " match: " + uriId + " count : " + count, "ShareProvider");
                this.notifyChange(uri);
            }

            return count;
        }
    }

    /**
     * Reads recipient_ids of one media row by id; returns null when the row is missing, the column
     * is null, or the query throws SQLException, which is logged.
     */
    private String getRecipientIds(String mediaId) {
        String recipientIds = null;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        String[] projection = new String[]{"recipient_ids"};
        String where = "_id=" + mediaId;
        Cursor cursor = null;
        try {
            cursor = db.query("media", projection, where, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idCol = cursor.getColumnIndex("recipient_ids");
                    recipientIds = cursor.getString(idCol);
                    Logger.info("Existing recipientIds = " + recipientIds, "ShareProvider");
                }
            }
        } catch(SQLException e) {
            Logger.error(Log.getStackTraceString(e), "ShareProvider");
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return recipientIds;
    }

    /**
     * Accepts only content/bulk_insert: every row is inserted into content in one transaction and
     * the number of values passed in is returned, or 0 after an SQLException rolls the transaction
     * back. No change notification is sent.
     */
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int ret = values.length;
        String table = null;
        int uriId = URI_MATCHER.match(uri);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        switch (uriId) {
            case 1020:
                table = "content";

                try {
                    db.beginTransaction();
                    ContentValues[] rows = values;
                    int rowCount = values.length;

                    for (int index = 0; index < rowCount; ++index) {
                        ContentValues cv = rows[index];
                        // The URI serves as the return base and the returned row URI is not used;
                        // box 2 has no effect because the table is not media.
                        this.insertRow(db, uriId, 2, table, uri, uri, cv);
                    }

                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    Logger.error(Log.getStackTraceString(e), "ShareProvider");
                    ret = 0;
                } finally {
                    db.endTransaction();
                }

                return ret;
            default:
                String errMsg = "Unknown uri [" + uri + "]";
                Logger.error(errMsg, "ShareProvider");
                throw new SQLiteException(errMsg);
        }
    }

    // True while applyBatch runs on this thread; change notifications are then sent once at the end.
    private boolean isApplyingBatch() {
        // get returns null on a thread where applyBatch never set the flag, which counts as false.
        return this.applyingBatch.get() != null && (Boolean)this.applyingBatch.get();
    }

    /**
     * ANDs the caller selection with the fixed condition, each in parentheses: a=1 and b=2 give
     * (a=1) AND (b=2). With an empty selection the fixed condition is returned alone, possibly
     * null; with an empty fixed condition the selection is returned unchanged.
     */
    private String appendSelection(String selection, String conjuction) {
        if (!TextUtils.isEmpty(selection) && !TextUtils.isEmpty(conjuction)) {
            selection = "(" + selection + ") AND (" + conjuction + ")";
        } else if (TextUtils.isEmpty(selection)) {
            selection = conjuction;
        }

        return selection;
    }

    static {
        // match returns -1 for any URI that fits no pattern, which sends it to each method's
        // default branch.
        URI_MATCHER = new UriMatcher(-1);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "media", 1);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "media/inbox", 2);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "media/outbox", 3);
        // # matches only numeric segments, so media/inbox and media/outbox resolve to codes 2 and
        // 3 rather than to media/#.
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "media/inbox/#", 6);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "media/outbox/#", 7);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "media/#", 0);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "content", 1000);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "content/#", 1001);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "media/#/content", 1002);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "media/#/content/#", 1003);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "media/inbox/#/content", 1009);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "media/outbox/#/content", 1010);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "media/inbox/#/content/#", 1011);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "media/outbox/#/content/#", 1012);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "view_contents", 10000);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "view_contents/#", 10001);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "address", 3000);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "address/#", 3001);
        // An inbox item joined with its recipient's address row, handled by query code 10.
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "media/inbox/#/with_msisdn", 10);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "content/bulk_insert", 1020);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "recent_share_contacts", 30000);
        // The trailing number is the exact per-media row count used by query code 30001.
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "recent_share_contacts/group/#", 30001);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "app_usage_stats", 50000);
        URI_MATCHER.addURI("com.samsung.android.app.simplesharing", "app_usage_stats/#", 50001);
    }
}
