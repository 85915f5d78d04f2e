/*
 * Serves a SQLite store of shared media rows, their content rows, addresses, recent share contacts
 * and app usage stats through a content provider. A static UriMatcher turns each path into an int
 * code, and query, insert, update and delete switch on that code to pick a table and an extra
 * WHERE clause, which joinSelection ANDs onto the caller's selection. Media inserts and outbox
 * updates turn semicolon-separated recipient addresses into address row ids through getAddressIds,
 * which creates address rows as needed. applyBatch runs operations in one transaction while a
 * thread-local flag makes the single-row methods hold back their change notifications until after
 * commit. onCreate sets dbHelper, which every other method uses.
 */
package com.samsung.android.app.simplesharing.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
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

import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.database.RecentContactsContract;
import com.samsung.android.app.simplesharing.database.ShareDatabaseHelper;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Simplesharing Content Provider
 */
public class ShareProvider extends ContentProvider {

    private static final String TAG = "ShareProvider";

    /**
     * Every path below is registered under this authority, so a URI with any other authority gets
     * UriMatcher.NO_MATCH and falls to the default branch of each switch.
     */
    private static final String AUTHORITY = "com.samsung.android.app.simplesharing";

    /**
     * Static and shared by all instances; the static block fills it once, and match returns
     * NO_MATCH (-1) for any URI that was not added.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /*media box*/
    private static final int MEDIA_ALL = 1;
    private static final int MEDIA_INBOX = 2;
    private static final int MEDIA_OUTBOX = 3;
    private static final int MEDIA_OUTBOX_ID = 7;
    /**
     * Matched by media/inbox/#/with_msisdn and handled only by query, which joins media with
     * address.
     */
    private static final int MEDIA_INBOX_WITH_MSISDN_LOOKUP_LOOKUP = 10;
    private static final int MEDIA_INBOX_ID = 6;
    private static final int MEDIA_ID = 0;
    private static final int MEDIA_ARG = 8;

    /*content*/
    private static final int CONTENT_ALL = 1000;
    private static final int CONTENT_ID = 1001;
    private static final int CONTENT_ON_MEDIA_ID = 1002;
    private static final int CONTENT_INBOX_ON_MEDIA_ID = 1009;
    private static final int CONTENT_OUTBOX_ON_MEDIA_ID = 1010;
    private static final int CONTENT_INBOX_ON_MEDIA_ID_ID = 1011;
    private static final int CONTENT_OUTBOX_ON_MEDIA_ID_ID = 1012;

    /*bulk_insert*/
    private static final int CONTENT_BULK_INSERT = 1020;

    /*view*/
    private static final int VIEW_CONTENTS_ALL = 10000;
    private static final int VIEW_CONTENTS_ID = 10001;

    /*address*/
    private static final int ADDRESS_ALL = 3000;
    private static final int ADDRESS_ID = 3001;

    /*recent_share_contacts*/
    private static final int RECENT_SHARE_CONTACTS = 30000;
    /**
     * Matched by recent_share_contacts/group/#; only query handles it, with a raw SQL statement.
     */
    private static final int RECENT_SHARE_CONTACTS_GROUPING = 30001;


    /*app_usage_stats*/
    private static final int APP_USAGE_STATS = 50000;
    /**
     * Handled by insert and update; delete and query send this code to their default branch.
     */
    private static final int APP_USAGE_STATS_ID = 50001;


    /**
     * Set in onCreate; every query, write and address lookup gets its database from here.
     */
    private ShareDatabaseHelper dbHelper;

    // set while applyBatch runs, so single operations skip their own notifications
    private ThreadLocal<Boolean> batchMode = new ThreadLocal<Boolean>();

    static {
        // A # segment only matches digits, so media/inbox and media/outbox never fall into
        // MEDIA_ID, and content/bulk_insert never into CONTENT_ID.
        uriMatcher.addURI(AUTHORITY, "media", MEDIA_ALL);
        uriMatcher.addURI(AUTHORITY, "media/inbox", MEDIA_INBOX);
        uriMatcher.addURI(AUTHORITY, "media/outbox", MEDIA_OUTBOX);
        uriMatcher.addURI(AUTHORITY, "media/inbox/#", MEDIA_INBOX_ID);
        uriMatcher.addURI(AUTHORITY, "media/outbox/#", MEDIA_OUTBOX_ID);
        uriMatcher.addURI(AUTHORITY, "media/#", MEDIA_ID);

        uriMatcher.addURI(AUTHORITY, "content", CONTENT_ALL);
        uriMatcher.addURI(AUTHORITY, "content/#", CONTENT_ID);

        uriMatcher.addURI(AUTHORITY, "media/#/content", CONTENT_ON_MEDIA_ID);
        // This code (1003, media/#/content/#) has no constant of its own; update handles it by
        // filtering on the last segment as a content _id, while query, insert and delete send it
        // to their default branch.
        uriMatcher.addURI(AUTHORITY, "media/#/content/#", CONTENT_ON_MEDIA_ID+1);

        uriMatcher.addURI(AUTHORITY, "media/inbox/#/content", CONTENT_INBOX_ON_MEDIA_ID);
        uriMatcher.addURI(AUTHORITY, "media/outbox/#/content", CONTENT_OUTBOX_ON_MEDIA_ID);

        uriMatcher.addURI(AUTHORITY, "media/inbox/#/content/#", CONTENT_INBOX_ON_MEDIA_ID_ID);
        uriMatcher.addURI(AUTHORITY, "media/outbox/#/content/#", CONTENT_OUTBOX_ON_MEDIA_ID_ID);

        uriMatcher.addURI(AUTHORITY, "view_contents", VIEW_CONTENTS_ALL);
        uriMatcher.addURI(AUTHORITY, "view_contents/#", VIEW_CONTENTS_ID);

        uriMatcher.addURI(AUTHORITY, "address", ADDRESS_ALL);
        uriMatcher.addURI(AUTHORITY, "address/#", ADDRESS_ID);

        // The # here is the media row id at path segment 2, which query uses as media._id.
        uriMatcher.addURI(AUTHORITY, "media/inbox/#/with_msisdn",
                MEDIA_INBOX_WITH_MSISDN_LOOKUP_LOOKUP);

        /*This added for bulk insert */
        uriMatcher.addURI(AUTHORITY, "content/bulk_insert", CONTENT_BULK_INSERT);

        /* to manage frequnt sharing list contacts */
        uriMatcher.addURI(AUTHORITY, "recent_share_contacts", RECENT_SHARE_CONTACTS);
        // The # is a group size that query writes into a HAVING COUNT(*) clause.
        uriMatcher.addURI(AUTHORITY, "recent_share_contacts/group/#", RECENT_SHARE_CONTACTS_GROUPING);

        /* to manage simplesharing app usage */
        uriMatcher.addURI(AUTHORITY, "app_usage_stats", APP_USAGE_STATS);
        uriMatcher.addURI(AUTHORITY, "app_usage_stats/#", APP_USAGE_STATS_ID);
    }

    /**
     * @param selection selection base
     * @param addion selection to add
     * @return joined selection string
     */
    public static String joinSelection(String selection, String addion) {
        // Both present gives "(a=1) AND (b=2)"; an empty selection returns addion as it is (null
        // or empty too); a selection with an empty addion is returned unchanged. The parentheses
        // keep an OR inside either part from binding across the AND.
        if (!TextUtils.isEmpty(selection) && !TextUtils.isEmpty(addion)) {
            selection = "(" + selection + ") AND (" + addion + ")";
        } else if (TextUtils.isEmpty(selection)) {
            selection = addion;
        }
        return selection;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Every operation runs inside this one transaction; the provider methods that apply calls
        // get their database from the same helper, so their writes commit or roll back together.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        int opsSize = operations.size();
        ContentProviderResult[] results = null;
        // Operation URIs are kept so notifications can be sent only after the transaction commits.
        Uri[] opUris = new Uri[opsSize];

        try {
            // Thread-local, so insert, update and delete skip their own notifications only for
            // calls made on this thread during the batch.
            batchMode.set(true);

            results = new ContentProviderResult[opsSize];
            for (int i = 0; i < opsSize; i++) {
                ContentProviderOperation operation = operations.get(i);
                opUris[i] = operation.getUri();
                // Passing the results array lets an operation use back-references to rows produced
                // by earlier operations.
                results[i] = operation.apply(this, results, i);
            }
            // Reached only when every operation applied without throwing; otherwise endTransaction
            // in finally rolls all of them back.
            db.setTransactionSuccessful();
        } catch (OperationApplicationException e) {
            Logger.error("aborting transaction", TAG);
            // Rethrown after logging; other runtime exceptions, such as the SQLiteException for an
            // unknown URI, skip this log but roll back the same way.
            throw e;
        } finally {
            // Set to false rather than removed; isBatchMode treats false and null alike.
            batchMode.set(false);
            db.endTransaction();
        }
        // One notification per operation URI, repeated for duplicates, and only after a commit
        // because an exception leaves the method before this line.
        notifyChanges(opUris);
        return results;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = null;

        int matchCode = uriMatcher.match(uri);
        String addSelection = null;
        switch (matchCode) {
            case CONTENT_ALL:
                table = "content";
                break;
            case CONTENT_ID:
                table= "content";
                // For content/42 the last segment gives "_id=42".
                addSelection = "_id" + "=" + uri.getLastPathSegment();
                break;
            case MEDIA_ALL:
                table = "media";
                break;
            case MEDIA_INBOX:
                table = "media";
                addSelection = "media_box=1";
                break;
            case MEDIA_OUTBOX:
                table = "media";
                addSelection = "media_box=2";
                break;
            case MEDIA_INBOX_ID:
            case MEDIA_OUTBOX_ID:
            case MEDIA_ARG:
            case MEDIA_ID:
                table = "media";
                // The last segment is the media row id whichever form matched, e.g. media/outbox/7
                // gives "_id=7".
                addSelection = "_id" + "=" + uri.getLastPathSegment();
                break;
            case CONTENT_OUTBOX_ON_MEDIA_ID_ID:
            case CONTENT_INBOX_ON_MEDIA_ID_ID:
                table = "content";
                addSelection = "_id" + "=" + uri.getLastPathSegment();
                break;
            case CONTENT_ON_MEDIA_ID:
                table = "content";
                // In media/5/content the segments are [media, 5, content], so index 1 is the media
                // id, giving "media_id=5".
                addSelection = "media_id" + "="
                        + uri.getPathSegments().get(1);
                break;
            case CONTENT_OUTBOX_ON_MEDIA_ID:
            case CONTENT_INBOX_ON_MEDIA_ID:
                table = "content";
                // In media/inbox/5/content the media id sits at index 2, giving "media_id=5" for
                // every content row of that media.
                addSelection = "media_id" + "="
                        + uri.getPathSegments().get(2);
                break;
            // Only the whole-table path is handled here; app_usage_stats/# hits the default branch
            // and throws.
            case APP_USAGE_STATS:
                table = "app_usage_stats";
                break;
            case ADDRESS_ALL:
                table = "address";
                break;
            case RECENT_SHARE_CONTACTS:
                table = "recent_share_contacts";
                break;
            default:
                String error = "Unknown uri [" + uri + "]";
                Logger.error(error, TAG);
                // Unknown URIs throw here, while update returns 0 for them.
                throw new SQLiteException(error);
        }

        selection = joinSelection(selection, addSelection);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // With both the caller selection and addSelection empty, SQLiteDatabase.delete removes
        // every row of the table, e.g. for a plain content or media URI.
        int count = db.delete(table, selection, selectionArgs);

        // Notifies on the request URI even when no row was deleted; in batch mode applyBatch sends
        // it after commit.
        if (!isBatchMode()) {
            notifyChange(uri);
            Logger.debug("notifyChange, delete : " +uri, TAG);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Any code not listed below, including unknown URIs, gets this wildcard type instead of an
        // error.
        String type = "*/*";

        int matchCode = uriMatcher.match(uri);

        switch (matchCode) {
            case CONTENT_ID:
                type = "vnd.sec.rshare/content";
                break;
            case CONTENT_ALL:
                type = "vnd.sec.rshare-dir/content";
                break;
            case MEDIA_ALL:
            case MEDIA_INBOX:
            case MEDIA_OUTBOX:
                type = "vnd.sec.rshare-dir/media";
                break;
            case MEDIA_ID:
                type = "vnd.sec.rshare/media";
                break;
            default:
                break;
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int matchCode = uriMatcher.match(uri);

        String table = null;
        // Written into media_box by insertRow: 1 for inbox, 2 for outbox, 0 for the plain media
        // path.
        int box = 0;
        // The returned URI is baseUri with the new row id appended; notificationUri is what
        // observers are told about.
        Uri baseUri = Uri.EMPTY;
        Uri notificationUri = Uri.EMPTY;

        switch (matchCode) {
            case MEDIA_ALL:
                table = "media";
                // Media rows are returned under the contract's media URI, e.g. id 12 gives that
                // CONTENT_URI plus /12, whichever media path was used.
                baseUri = RecentContactsContract.MediaStoreTable.CONTENT_URI;
                notificationUri = baseUri;
                break;
            case MEDIA_INBOX:
                table = "media";
                box = 1;
                baseUri = RecentContactsContract.MediaStoreTable.CONTENT_URI;
                // Inbox and outbox inserts notify on the box URI the caller used, not on the
                // contract URI.
                notificationUri = uri;
                break;
            case MEDIA_OUTBOX:
                table = "media";
                box = 2;
                baseUri = RecentContactsContract.MediaStoreTable.CONTENT_URI;
                notificationUri = uri;
                break;
            case CONTENT_ON_MEDIA_ID:
            case CONTENT_OUTBOX_ON_MEDIA_ID:
            case CONTENT_INBOX_ON_MEDIA_ID:
                table = "content";
                // Content rows are returned under the request URI, e.g. media/5/content with id 12
                // gives media/5/content/12.
                baseUri = uri;
                notificationUri = uri;
                break;
            case APP_USAGE_STATS:
            case APP_USAGE_STATS_ID:
                table = "app_usage_stats";
                baseUri = notificationUri = uri;
                break;
            case RECENT_SHARE_CONTACTS:
                table = "recent_share_contacts";
                // baseUri stays Uri.EMPTY for this table, so the row id is appended to an empty
                // URI and the notification also targets Uri.EMPTY.
                notificationUri = Uri.EMPTY;
                break;
            default:
                String error = "Unknown uri [" + uri + "]";
                Logger.error(error, TAG);
                throw new SQLiteException(error);
        }

        // Checked before media_id is written and before any transaction starts, so a rejected file
        // leaves the database untouched.
        if ("content".equals(table) && !TextUtils.isEmpty(values.getAsString("local_file"))) {
            validateLocalFile(uri, values);
        }

        // media_id always comes from the path and replaces any media_id the caller put in values.
        switch (matchCode) {
            case CONTENT_ON_MEDIA_ID:
                values.put("media_id",
                        uri.getPathSegments().get(1));
                break;
            case CONTENT_INBOX_ON_MEDIA_ID:
            case CONTENT_OUTBOX_ON_MEDIA_ID:
                values.put("media_id",
                        uri.getPathSegments().get(2));
                break;
            default:
                break;
        }

        Uri ret;
        // Outside a batch the insert, including address rows created by getAddressIds, runs in its
        // own transaction; in a batch applyBatch's transaction already covers it.
        if (!isBatchMode()) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.beginTransaction();
            try {
                ret = insertRow(db, matchCode, box, table, baseUri, uri, values);
                db.setTransactionSuccessful();
                // A null return means db.insert failed, and then no notification is sent.
                if (ret != null) {
                    notifyChange(notificationUri);
                }
            } finally {

                db.endTransaction();
            }
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // In batch mode no notification is sent here; applyBatch notifies on the operation URI
            // after commit.
            ret = insertRow(db, matchCode, box, table, baseUri, uri, values);
        }

        return ret;
    }

    /**
     * Throws SQLiteException, which aborts the insert, when local_file is a file: URI whose file
     * is missing or empty, or when file_size is missing or zero.
     */
    private void validateLocalFile(Uri uri , ContentValues values) {
        String strFile = values.getAsString("local_file");
        // URI.create throws IllegalArgumentException for a malformed string, and that propagates
        // to the caller.
        URI fileUri = URI.create(strFile);

        // Only file: URIs whose file is not found through new File(URI) are examined further;
        // content: URIs and files that exist skip this block.
        if (!TextUtils.equals(fileUri.getScheme(), ContentResolver.SCHEME_CONTENT)
                && TextUtils.equals(fileUri.getScheme(), ContentResolver.SCHEME_FILE) && !new File(fileUri).exists()) {
            // Second try uses the decoded scheme-specific part as a plain path, and the row is
            // rejected only if that path is also missing or has zero length.
            File file = new File(fileUri.getSchemeSpecificPart());
            if (!file.exists() || file.length() == 0) {
                String error = "File is not exists, fileUri = [" + fileUri + "][" + file.length() + "]";
                Logger.error(error, TAG);
                throw new SQLiteException(error);
            }
        }

        // Required for every content row with a local_file, content: URIs included; getAsInteger
        // gives null when the key is absent or cannot be converted.
        Integer size = values.getAsInteger("file_size");
        if (size == null || size == 0) {
            String error = "File length is invalid. size = " + size + " file = " + strFile + " content = " + uri;
            Logger.error(error, TAG);
            throw new SQLiteException(error);
        }
    }


    /**
     * Shared by insert and bulkInsert; it adds media-specific columns, inserts the row and builds
     * the returned URI, but sends no notification.
     */
    private Uri insertRow(SQLiteDatabase db, int matchCode, int box, String table, Uri baseUri,
                          Uri origUri,
                          ContentValues values) {
        if (table.equals("media")) {
            values.put("media_box", box);
            // box and date overwrite whatever the caller sent; date is milliseconds since the
            // epoch.
            values.put("date", System.currentTimeMillis());

            // On input recipient_ids holds addresses separated by ';'; the raw text is kept in
            // to_list and recipient_ids is replaced by address row ids.
            String recipient = values.getAsString("recipient_ids");
            if (!TextUtils.isEmpty(recipient)) {
                Logger.verbose("Media recipient is " + recipient + " uri = " + origUri, TAG);
                values.put("to_list", recipient);

                // Every address is looked up or inserted in the address table, and addresses that
                // resolve to the same row yield one id.
                Set<Long> ids = getAddressIds(recipient, ";");
                // One id is stored as a plain number; several are sorted and joined, e.g.
                // addresses resolving to ids 9 and 4 give "4;9".
                if (ids.size() == 1) {
                    values.put("recipient_ids", Long.toString(ids.iterator().next()));
                } else {
                    values.put("recipient_ids", joinIds(toSortedArray(ids), ";"));
                }
            }
        }

        // db.insert returns -1 instead of throwing when the row cannot be inserted, which becomes
        // a null result here.
        long id = db.insert(table, null, values);
        if (id < 0) {
            return null;
        } else {
            // E.g. baseUri media/5/content and new id 12 give media/5/content/12.
            return ContentUris.withAppendedId(baseUri, id);
        }
    }

    private void notifyChanges(Uri[] opUris) {
        // Nothing is sent for an empty batch.
        if (opUris == null || opUris.length == 0)
            return;

        for (Uri uri : opUris) {
            notifyChange(uri);
        }
    }

    private void notifyChange(Uri uri) {
        // A null observer means no observer is excluded from the change notification.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Unboxes the set into a primitive array and sorts it ascending, e.g. {9, 4, 7} becomes [4, 7,
     * 9].
     */
    private long[] toSortedArray(Set<Long> set) {
        final int size = set.size();

        final long[] ids = new long[size];
        int index = 0;
        for (Long id : set) {
            ids[index++] = id;
        }

        // Arrays with zero or one element are already in order.
        if (ids.length > 1) {
            Arrays.sort(ids);
        }
        return ids;
    }

    /**
     * Separator goes only between values, e.g. [4, 7, 9] with ";" gives "4;7;9"; an empty array
     * gives "".
     */
    private String joinIds(long values[], final String separator) {
        final StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (long value : values) {
            if (first) {
                first = false;
            } else {
                sb.append(separator);
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * split takes a regular expression; ";" has no special meaning there, so it splits on every
     * semicolon and drops trailing empty strings.
     */
    private Set<Long> getAddressIds(final String strAddresses, final String separator) {
        final String[] addresses = strAddresses.split(separator);

        final Set<Long> result = new HashSet<Long>();

        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Lookups and new address rows commit together; inside applyBatch or insert this
        // transaction nests in the outer one.
        db.beginTransaction();

        try {
            try {
                for (String address : addresses) {
                    try (Cursor cursor = db.query("address", new String[] { "_id" },
                            "address=? OR PHONE_NUMBERS_EQUAL(address, ? )", new String[] { address, address }, null, null, null)) {
                        // Only the first matching row's id is used.
                        if (cursor.moveToFirst()) {
                            result.add(cursor.getLong(cursor.getColumnIndex("_id")));
                            // Skips the insert below, so an address already present never gets a
                            // second row.
                            continue;
                        }
                    }
                    final ContentValues values = new ContentValues();
                    values.put("address", address);

                    // Reached only when no row matched; the new row's id is added to the set.
                    result.add(db.insert("address", "address", values));
                }
            } catch (NullPointerException e) {
                Logger.error("getAddressIds NullPointerException : " + Log.getStackTraceString(e), TAG);
                // Rethrown after logging; setTransactionSuccessful is skipped, so address rows
                // inserted earlier in this call roll back.
                throw e;
            } catch (SQLiteException e) {
                Logger.error("getAddressIds SQLiteException : " + Log.getStackTraceString(e), TAG);
                throw e;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        // Every other method reads dbHelper, so nothing else can run until this has set it;
        // returning true reports the provider as loaded.
        dbHelper = ShareDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int matchCode = uriMatcher.match(uri);

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        Cursor cursor = null;

        // Each case sets the table and an appendWhere clause, which SQLiteQueryBuilder combines
        // with the caller's selection by AND.
        switch (matchCode) {
            case MEDIA_INBOX:
                applyMediaBox(builder, 1);
                break;
            case MEDIA_OUTBOX:
                applyMediaBox(builder, 2);
                break;
            case MEDIA_ALL:
                // Box 0 adds no filter, so the plain media path returns rows of every box.
                applyMediaBox(builder, 0);
                break;
            case MEDIA_INBOX_ID:
            case MEDIA_OUTBOX_ID:
            case MEDIA_ARG:
            case MEDIA_ID:
                builder.setTables("media");
                builder.appendWhere("_id" + "="
                        + uri.getLastPathSegment());
                break;
            case MEDIA_INBOX_WITH_MSISDN_LOOKUP_LOOKUP:
                // Each media row is joined with the address row whose _id equals its
                // recipient_ids; media rows with no such address still come back.
                builder.setTables("media LEFT JOIN address" +
                        " ON recipient_ids" + "=address._id");
                builder.appendWhere(joinSelection("media_box=1", "media._id = "
                        + uri.getPathSegments().get(2)));
                break;
            case CONTENT_ALL:
                builder.setTables("content");
                break;
            case CONTENT_ID:
                builder.setTables("content");
                builder.appendWhere("_id" + "="
                        + uri.getLastPathSegment());
                break;
            case CONTENT_ON_MEDIA_ID:
                builder.setTables("content");
                builder.appendWhere("media_id" + "="
                        + uri.getPathSegments().get(1));
                break;
            case CONTENT_INBOX_ON_MEDIA_ID:
                // Box-specific content lists read the view_contents view, which carries the
                // media_box column the plain content table is not filtered on.
                builder.setTables("view_contents");
                String condition = "media_id" + "="
                        + uri.getPathSegments().get(2);

                condition = joinSelection(condition, "media_box"
                        + "=1");

                builder.appendWhere(condition);
                break;
            case CONTENT_OUTBOX_ON_MEDIA_ID:
                builder.setTables("view_contents");
                condition = "media_id" + "="
                        + uri.getPathSegments().get(2);

                condition = joinSelection(condition, "media_box"
                        + "=2");

                builder.appendWhere(condition);
                break;
            case CONTENT_INBOX_ON_MEDIA_ID_ID:
                builder.setTables("view_contents");
                // For media/inbox/5/content/12 the clause is "((media_id=5) AND (media_box=1)) AND
                // (_id=12)".
                builder.appendWhere(joinSelection(joinSelection("media_id" + "="
                        + uri.getPathSegments().get(2), "media_box" + "=1"), "_id" + "="
                        + uri.getLastPathSegment()));
                break;
            case CONTENT_OUTBOX_ON_MEDIA_ID_ID:
                builder.setTables("view_contents");
                builder.appendWhere(joinSelection(joinSelection("media_id" + "="
                        + uri.getPathSegments().get(2), "media_box" + "=2"), "_id" + "="
                        + uri.getLastPathSegment()));
                break;
            case VIEW_CONTENTS_ID:
                builder.setTables("view_contents");
                // view_contents/7 filters on media_id=7, not on the view's _id.
                builder.appendWhere("media_id" + "="
                        + uri.getPathSegments().get(1));
                break;
            case VIEW_CONTENTS_ALL:
                builder.setTables("view_contents");
                break;
            case ADDRESS_ALL:
                builder.setTables("address");
                break;
            case ADDRESS_ID:
                builder.setTables("address");
                builder.appendWhere("_id" + "=" + uri.getLastPathSegment());
                break;
            case RECENT_SHARE_CONTACTS:
                builder.setTables("recent_share_contacts");
                break;
            case RECENT_SHARE_CONTACTS_GROUPING:
                String query = "SELECT media_id,lookup_uris,phone_numbers,frequnce FROM recent_share_contacts " +
                        "WHERE media_id IN ( SELECT media_id FROM recent_share_contacts GROUP BY " +
                        "media_id HAVING #)";
                // The # placeholder becomes the group size, e.g. recent_share_contacts/group/3
                // gives HAVING COUNT(*) = 3, returning every row of each media_id that has exactly
                // three contact rows.
                query = query.replaceAll("#", "COUNT(*) = " + uri.getLastPathSegment());
                // Returns straight away, so projection, selection, selectionArgs and sortOrder are
                // ignored for this path.
                return dbHelper.getReadableDatabase().rawQuery(query, null);
            case APP_USAGE_STATS:
                builder.setTables("app_usage_stats");
                break;
            default:
                String error = "Unknown uri [" + uri + "]";
                Logger.error(error, TAG);
                throw new SQLiteException(error);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // No grouping or having clause is used; sortOrder passes through unchanged.
        cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // A null cursor is only logged and then returned as it is.
        if (cursor == null) {
            Logger.error(String.format(
                            "uri = %s table=%s selection%s",
                            uri,
                            builder.getTables(),
                            selection
                    ),
                    TAG
            );
        }
        return cursor;
    }

    private void applyMediaBox(SQLiteQueryBuilder builder, int box) {
        builder.setTables("media");
        // Box 0 means all boxes, so no media_box filter is added.
        if (box != 0) {
            builder.appendWhere("media_box" + "=" + box);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        String table = null;
        String addSelections = null;

        int matchCode = uriMatcher.match(uri);

        // Opened before the URI is matched, so an unknown URI still opens the database before
        // returning 0.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String mediaId = null;
        switch (matchCode) {
            case MEDIA_ID:
            case MEDIA_OUTBOX_ID:
            case MEDIA_INBOX_ID:
            case MEDIA_ARG:
                // mediaId is set only for single-row media URIs, and it later becomes the _id
                // filter.
                mediaId = uri.getLastPathSegment();
                table = "media";
                break;
            case MEDIA_ALL:
            case MEDIA_INBOX:
            case MEDIA_OUTBOX:
            case 4:
                table = "media";
                break;
            case CONTENT_ALL:
            case CONTENT_ID:
            case CONTENT_ON_MEDIA_ID:
            // 1003, the media/#/content/# path, updates the content row named by the last segment.
            case CONTENT_ON_MEDIA_ID+1:
            case CONTENT_INBOX_ON_MEDIA_ID:
            case CONTENT_OUTBOX_ON_MEDIA_ID:
            case CONTENT_OUTBOX_ON_MEDIA_ID_ID:
            case CONTENT_INBOX_ON_MEDIA_ID_ID:
                table = "content";
                break;
            case RECENT_SHARE_CONTACTS:
                table = "recent_share_contacts";
                break;
            case APP_USAGE_STATS:
            case APP_USAGE_STATS_ID:
                table = "app_usage_stats";
                if (matchCode == APP_USAGE_STATS_ID) {
                    addSelections = "_id" + "=" + uri.getLastPathSegment();
                }
                break;
            default:
                Logger.error("Invalid uri for update", TAG);
                // Unlike delete and insert, an unknown URI here is logged and reported as 0 rows
                // changed.
                return 0;
        }

        int count = 0;
        if (table.equals("media")) {
            if (mediaId != null) {
                addSelections = "_id" + "=" + mediaId;

                // Only media/outbox/# merges new recipients into the stored list; other single-row
                // media updates write recipient_ids exactly as given.
                if(matchCode == MEDIA_OUTBOX_ID) {
                    String recipient = values.getAsString("recipient_ids");
                    if (recipient != null) {

                        // Read before values change; null when the row does not exist or the query
                        // fails.
                        String strpreviousRecipientIds = getRecipientIds(mediaId);

                        // Every segment must be non-empty, so "a;;b" throws, while "a;b;" passes
                        // because split drops the trailing empty string.
                        String[] toList = recipient.split(";");
                        for (String to : toList) {
                            if(TextUtils.isEmpty(to)) {
                                String error = "Recipient number is invalid [" + to + "]";
                                Logger.error(error, TAG);
                                throw new SQLiteException(error);
                            }
                        }

                        // to_list gets only the new addresses, whereas recipient_ids below keeps
                        // the old ids too.
                        values.put("to_list", recipient);

                        Set<Long> ids = getAddressIds(recipient, ";");
                        // Old ids stay in front as stored and the new ids follow in sorted order,
                        // e.g. previous "4;9" and new ids {11, 2} give "4;9;2;11".
                        String newRecipientIds = (TextUtils.isEmpty(strpreviousRecipientIds) ? "" : strpreviousRecipientIds + ";")
                                + joinIds(toSortedArray(ids), ";");
                        Logger.info("New recipients id : " + newRecipientIds, TAG);
                        values.put("recipient_ids", newRecipientIds);

                        Logger.debug("Try to add recipient", TAG);
                        Logger.info("current = " + strpreviousRecipientIds + " new = " + recipient, TAG);
                    }
                }
            } else if (matchCode == MEDIA_INBOX || matchCode == MEDIA_OUTBOX) {
                // The plain media path gets no box filter, so it updates rows in every box that
                // match the caller's selection.
                addSelections = matchCode == MEDIA_INBOX ? "media_box=1" : "media_box=2";
            }
        }  else if (table.equals("content")) {
            // Reset so content updates use only the filters chosen below; CONTENT_ALL keeps none.
            addSelections = null;
            switch (matchCode) {
                case CONTENT_ID:
                case CONTENT_INBOX_ON_MEDIA_ID_ID:
                case CONTENT_OUTBOX_ON_MEDIA_ID_ID:
                // The media segment is not checked; only the content _id in the last segment
                // filters the rows.
                case CONTENT_ON_MEDIA_ID+1:
                    addSelections = "_id" + "=" + uri.getLastPathSegment();
                    break;
                case CONTENT_ON_MEDIA_ID:
                        // media/5/content gives "media_id=5", so every content row of that media
                        // is updated.
                        addSelections = "media_id" + "=" + uri.getPathSegments().get(1);
                    break;
                case CONTENT_INBOX_ON_MEDIA_ID:
                case CONTENT_OUTBOX_ON_MEDIA_ID:
                    addSelections = "media_id" + "=" + uri.getPathSegments().get(2);
                    break;
                default:
                    break;
            }
        } else if (!table.equals("recent_share_contacts") && !table.equals("app_usage_stats")) {
            return 0;
        }

        // recent_share_contacts and app_usage_stats without an id pass the caller's selection
        // through unchanged.
        selection = joinSelection(selection, addSelections);

        // With no selection at all, SQLiteDatabase.update changes every row of the table.
        count = db.update(table, values, selection, selectionArgs);

        // Unlike delete, a notification is sent only when at least one row changed.
        if (!isBatchMode() && count > 0) {
            Logger.debug("update notifyChange " +" mediaId : "+mediaId +" match: "+matchCode +" count : "+count, TAG);
            notifyChange(uri);
        }

        return count;
    }

    /**
     * Returns the stored recipient_ids text for one media row, or null when the row is absent or
     * the query throws an SQLException, which is logged and not rethrown.
     */
    private String getRecipientIds(String mediaId) {
        String strpreviousRecipientIds = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // try-with-resources closes the cursor on every path, including the exception path.
        try (Cursor mediaCursor = db.query("media", new String[]{"recipient_ids"},
                    "_id" + "=" + mediaId, null, null, null, null)) {
            if(mediaCursor != null && mediaCursor.moveToFirst()) {
                strpreviousRecipientIds = mediaCursor.getString(mediaCursor
                        .getColumnIndex("recipient_ids"));
                Logger.debug("Existing recipientIds = " + strpreviousRecipientIds, TAG);
            }
        } catch (SQLException exception) {
            Logger.error(Log.getStackTraceString(exception), TAG);
        }
        return strpreviousRecipientIds;
    }

    /**
     * Only content/bulk_insert is accepted; the rows are written to the content table in one
     * transaction, and the method returns the number of values passed in, or 0 after an
     * SQLException.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuess) {
        int ins_count = valuess.length;
        int matchCode = uriMatcher.match(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (matchCode) {
            case CONTENT_BULK_INSERT:
                try {
                    db.beginTransaction();
                    for (ContentValues values : valuess) {
                        // With table "content", insertRow adds no media columns and ignores the
                        // box argument; local_file validation, media_id filling and notifications
                        // are not applied on this path.
                        insertRow(db, matchCode, 2, "content", uri, uri, values);
                    }
                    db.setTransactionSuccessful();
                } catch (SQLException exception) {
                    Logger.error(Log.getStackTraceString(exception), TAG);
                    // The exception ends the loop before setTransactionSuccessful, so
                    // endTransaction rolls back every row written in this call.
                    ins_count = 0;
                } finally {
                    db.endTransaction();
                }
                break;

            default:
                String error = "Unknown uri [" + uri + "]";
                Logger.error(error, TAG);
                throw new SQLiteException(error);
        }

        return ins_count;
    }

    private boolean isBatchMode() {
        // get returns null on a thread that never ran applyBatch, and that counts as not in batch
        // mode.
        return batchMode.get() != null && batchMode.get();
    }
}
