/*
 * Exposes one SQLite database as a content provider. A static UriMatcher maps paths under one
 * authority to integer codes. query, insert, update, delete, getType and bulkInsert each switch on
 * that code to pick a table or view, build a WHERE fragment from path segments, and AND it with
 * the caller's selection through appendSelection. All calls share the writable handle that
 * onCreate opens, and onCreate also creates two views. applyBatch wraps its operations in one
 * transaction and sets a per-thread flag, so the single-row methods skip their own transactions
 * and notifications until the batch commits.
 */
package com.samsung.android.app.simplesharing.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract.MediaFilesContract;
import com.samsung.android.app.simplesharing.linksharing.database.DbHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RShareProvider extends ContentProvider {
	private static final String	TAG						= RShareProvider.class.getSimpleName();

	private static final String			AUTHORITY					= "com.samsung.android.coreapps.simpleshare";
	/**
	 * Shared by every instance and filled once in the static block below; a URI that fits no
	 * pattern yields UriMatcher.NO_MATCH (-1), which lands in each switch's default branch.
	 */
	private static final UriMatcher		uriMatcher					= new UriMatcher(UriMatcher.NO_MATCH);

	private static final int 			MEDIA_ITEM					= 0;
	private static final int 			MEDIA						= 1;
	private static final int 			MEDIA_INBOX					= 2;
	private static final int 			MEDIA_OUTBOX				= 3;
	private static final int 			MEDIA_INBOX_ITEM			= 6;
	private static final int 			MEDIA_OUTBOX_ITEM			= 7;
	private static final int 			CONTENT						= 1000;
	private static final int 			CONTENT_ITEM				= 1001;
	private static final int 			MEDIA_CONTENTS				= 1002;
	private static final int 			MEDIA_CONTENTS_ITEM			= 1003;
	private static final int			INBOX_CONTENT				= 1009;
	private static final int 			OUTBOX_CONTENT				= 1010;
	private static final int 			INBOX_CONTENT_ITEM			= 1011;
	private static final int 			OUTBOX_CONTENT_ITEM			= 1012;	
	private static final int			VIEW_CONTENT_LIST			= 10000;
	private static final int			VIEW_CONTENT_LIST_ITEM		= 10001;
	private static final int 			ADDRESS						= 3000;
	private static final int 			ADDRESS_ITEM				= 3001;	

	private static final int 			MEDIA_SEND_RESULT 			= 9;
	private static final int 			MEDIA_CHUNK		 			= 1004;

	private static final int			BULK_INSERT_MEDIA			= 20000;
	private static final int			BULK_INSERT_CONTENT			= 20001;

	private static final int			CHUNK						= 2002;
	private static final int			RECENT_SHARE_CONTACT		= 30000;
	private static final int			RECENT_SHARE_CONTACT_ITEM	= 30001;
	private static final int			MEDIA_STATUS				= 50000;
	private static final int			SHARE						= 50001;
	private static final int			SHARE_ITEM					= 50002;

	private DbHelper					dbHelper;
	private SQLiteDatabase				database;
	/**
	 * True only on the thread running applyBatch's loop; it stays null on threads that never ran a
	 * batch, and isBatchMode reads null as false.
	 */
	private ThreadLocal<Boolean>		batchMode = new ThreadLocal<Boolean>();
	private Context						context;
	
	private static final int			GROUP_TABLE				= 4000;
	private static final int			GROUP_TABLE_ITEM		= 40001;

	/**
	 * RShare db uri matcher 
	 */
	static {
		// media
		uriMatcher.addURI(AUTHORITY, "media", MEDIA);
		uriMatcher.addURI(AUTHORITY, "media/inbox", MEDIA_INBOX);
		uriMatcher.addURI(AUTHORITY, "media/outbox", MEDIA_OUTBOX);
		uriMatcher.addURI(AUTHORITY, "media/inbox/#", MEDIA_INBOX_ITEM);
		uriMatcher.addURI(AUTHORITY, "media/outbox/#", MEDIA_OUTBOX_ITEM);
		// "#" matches only digit segments, so "media/inbox" and "media/outbox" never fall into
		// MEDIA_ITEM, and "media/5" never reaches the box routes.
		uriMatcher.addURI(AUTHORITY, "media/#", MEDIA_ITEM);

		// content
		uriMatcher.addURI(AUTHORITY, "content", CONTENT);
		uriMatcher.addURI(AUTHORITY, "content/#", CONTENT_ITEM); // delete, get item
		uriMatcher.addURI(AUTHORITY, "media/#/content", MEDIA_CONTENTS); // get contents by mediaId
		uriMatcher.addURI(AUTHORITY, "media/#/content/#", MEDIA_CONTENTS_ITEM);
		uriMatcher.addURI(AUTHORITY, "media/inbox/#/content", INBOX_CONTENT);
		uriMatcher.addURI(AUTHORITY, "media/outbox/#/content", OUTBOX_CONTENT);
		uriMatcher.addURI(AUTHORITY, "media/inbox/#/content/#", INBOX_CONTENT_ITEM);
		uriMatcher.addURI(AUTHORITY, "media/outbox/#/content/#", OUTBOX_CONTENT_ITEM);

		// view contents
		uriMatcher.addURI(AUTHORITY, "view_contents", VIEW_CONTENT_LIST);
		uriMatcher.addURI(AUTHORITY, "view_contents/#", VIEW_CONTENT_LIST_ITEM);		

		// address
		uriMatcher.addURI(AUTHORITY, "address", ADDRESS); // get addresses
		uriMatcher.addURI(AUTHORITY, "address/#", ADDRESS_ITEM); // add address

		uriMatcher.addURI(AUTHORITY, "media/#/send_result", MEDIA_SEND_RESULT);
		uriMatcher.addURI(AUTHORITY, "media/#/chunk", MEDIA_CHUNK);
		uriMatcher.addURI(AUTHORITY, "content/#/chunk", CHUNK);

		// These literal segments cannot collide with the numeric "#" patterns; only bulkInsert
		// accepts the two test_insert codes.
		uriMatcher.addURI(AUTHORITY, "media/test_insert", BULK_INSERT_MEDIA);
		uriMatcher.addURI(AUTHORITY, "content/test_insert", BULK_INSERT_CONTENT);
		uriMatcher.addURI(AUTHORITY, "recent_share_contacts", RECENT_SHARE_CONTACT);
		// The trailing number is used as a group size: query keeps media ids that have exactly
		// that many contact rows.
		uriMatcher.addURI(AUTHORITY, "recent_share_contacts/group/#", RECENT_SHARE_CONTACT_ITEM);
		uriMatcher.addURI(AUTHORITY, "media_status", MEDIA_STATUS);
		uriMatcher.addURI(AUTHORITY, "share", SHARE);
		uriMatcher.addURI(AUTHORITY, "share/#", SHARE_ITEM);
	}

	/**
	 * Joins two WHERE fragments with AND, wrapping each in parentheses so an OR inside one cannot
	 * bind across the join. If either side is empty, the other is returned unchanged. Examples:
	 * ("a=1", "b=2") gives "(a=1) AND (b=2)"; ("a=1", null) gives "a=1"; (null, "b=2") gives
	 * "b=2".
	 */
	public static String appendSelection(String selection, String other) {
		if (!TextUtils.isEmpty(selection)) {
			if (TextUtils.isEmpty(other)) {
				other = selection;
			} else {
				other = "(" + selection + ") AND (" + other + ")";
			}
		}
		return other;
	}

	@Override
	public boolean onCreate() {		
		// The helper comes from a shared instance, and the writable database opened here is kept
		// for the provider's whole lifetime; no method opens or closes it again.
		dbHelper = DbHelper.getInstance(getContext());
		database = dbHelper.getWritableDatabase();
		// Cached so that notifyUri can reach the ContentResolver.
		context = getContext();
		// The old views on the core store: each file with its item's state and transfer (status 1: not
		// downloaded yet; the store keeps no SDK share id, and counts a received item's downloaded bytes),
		// and each item as a share with its contents token
		database.execSQL("CREATE VIEW IF NOT EXISTS media_status AS SELECT content._id AS _id, media._id AS media_id,"
				+ " filename, file_size, content_type, local_file, remote_uri, thumbnail_uri, thumbnail_small_uri,"
				+ " media_box, to_list, content_cnt, total_content_cnt, media.size AS size, expire_date, share_code,"
				+ " share_code_url, share_code_expire_date, share_type, token, error, media.status AS media_status,"
				+ " CASE WHEN content._id IS NOT NULL AND local_file IS NULL THEN 1 ELSE 0 END AS status,"
				+ " 0 AS share_id, media.size AS selected_size, CASE media_box WHEN 1 THEN (SELECT TOTAL(done.file_size)"
				+ " FROM content AS done WHERE done.media_id = media._id AND done.local_file IS NOT NULL) ELSE 0 END"
				+ " AS media_progress_real FROM media LEFT JOIN content ON content.media_id = media._id");
		// Both statements use IF NOT EXISTS, so later starts leave an existing view untouched,
		// even if its definition here has changed.
		database.execSQL("CREATE VIEW IF NOT EXISTS share AS SELECT media.*, token AS contents_token FROM media");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Each route sets the source table or view and appends its path ids through appendWhere.
		// SQLiteQueryBuilder then ANDs the caller's selection onto that WHERE clause.
		int matchedUri = uriMatcher.match(uri);
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
		switch (matchedUri) {
		case RShareProvider.MEDIA_ITEM:
		case RShareProvider.MEDIA_INBOX_ITEM:
		case RShareProvider.MEDIA_OUTBOX_ITEM:
		case 8: // not registered with the matcher
			queryBuilder.setTables("media");
			// Only the id from the last segment is filtered on: "media/inbox/5" reads row 5
			// without checking its media_box.
			queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case RShareProvider.MEDIA:
			// A box of 0 adds no filter, so plain "media" returns every media row.
			setMediaBoxFilter(queryBuilder, 0);
			break;
		case RShareProvider.MEDIA_INBOX:
			setMediaBoxFilter(queryBuilder, 1);			
			break;
		case RShareProvider.MEDIA_OUTBOX:
			setMediaBoxFilter(queryBuilder, 2);
			break;
		case RShareProvider.MEDIA_SEND_RESULT:
			// The LEFT JOIN keeps a media row that has no send_result rows; that row's send_result
			// columns come back null.
			queryBuilder.setTables("media LEFT JOIN send_result ON media._id = send_result.media_id");

			// For "media/12/send_result" the segments are media, 12, send_result, so get(1) is
			// "12".
			queryBuilder.appendWhere("media_id=" + uri.getPathSegments().get(1));
			break;

		case RShareProvider.CONTENT:			
			queryBuilder.setTables("content");
			break;			
		case RShareProvider.CONTENT_ITEM:			
			queryBuilder.setTables("content");
			queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case RShareProvider.MEDIA_CONTENTS:
			queryBuilder.setTables("content");
			queryBuilder.appendWhere("media_id=" + uri.getPathSegments().get(1));
			break;			

		case RShareProvider.VIEW_CONTENT_LIST:
			queryBuilder.setTables("view_contents");
			break;

		case RShareProvider.VIEW_CONTENT_LIST_ITEM:
			queryBuilder.setTables("view_contents");
			// Here the number in "view_contents/7" filters on media_id, not on _id.
			queryBuilder.appendWhere("media_id=" + uri.getPathSegments().get(1));
			break;

		case RShareProvider.ADDRESS:
			queryBuilder.setTables("address");
			break;

		case RShareProvider.ADDRESS_ITEM:
			queryBuilder.setTables("address");
			queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;

		case RShareProvider.INBOX_CONTENT:
			queryBuilder.setTables("view_contents");
			// For "media/inbox/4/content" the segments are media, inbox, 4, content, so get(2) is
			// "4" and the clause becomes "(media_id=4) AND (media_box=1)".
			queryBuilder.appendWhere(appendSelection("media_id=" + uri.getPathSegments().get(2), "media_box=1"));
			break;

		case RShareProvider.OUTBOX_CONTENT:
			queryBuilder.setTables("view_contents");
			queryBuilder.appendWhere(appendSelection("media_id=" + uri.getPathSegments().get(2), "media_box=2"));
			break;

		case RShareProvider.INBOX_CONTENT_ITEM:
			queryBuilder.setTables("view_contents");
			// The nested joins yield "((media_id=4) AND (media_box=1)) AND (_id=9)" for
			// "media/inbox/4/content/9".
			queryBuilder.appendWhere(appendSelection(appendSelection("media_id=" + uri.getPathSegments().get(2), "media_box=1"), "_id=" + uri.getLastPathSegment()));
			break;

		case RShareProvider.OUTBOX_CONTENT_ITEM:
			queryBuilder.setTables("view_contents");
			queryBuilder.appendWhere(appendSelection(appendSelection("media_id=" + uri.getPathSegments().get(2), "media_box=2"), "_id=" + uri.getLastPathSegment()));
			break;

		case RShareProvider.RECENT_SHARE_CONTACT:
			queryBuilder.setTables("recent_share_contacts");
			break;	
		case RShareProvider.MEDIA_STATUS:
			queryBuilder.setTables("media_status");
			break;
		case RShareProvider.SHARE:
			queryBuilder.setTables("share");
			break;
		case RShareProvider.SHARE_ITEM:
			queryBuilder.setTables("share");
			queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case RShareProvider.RECENT_SHARE_CONTACT_ITEM:
			String groupId = uri.getLastPathSegment();
			// The inner query keeps the media ids that occur in exactly N contact rows, where N is
			// the last path segment. For "recent_share_contacts/group/3", the "#" becomes
			// "COUNT(*) = 3". The caller's projection, selection and sort order are ignored here,
			// and the cursor is returned early without the null check below.
			String mainQuery = "SELECT media_id,lookup_uris,phone_numbers,frequnce FROM recent_share_contacts"
			+ " WHERE media_id IN ( SELECT media_id FROM recent_share_contacts GROUP BY media_id HAVING #)";
			String query = mainQuery.replaceAll("#", "COUNT(*) = "+groupId);				
			return database.rawQuery(query, null);			

		case RShareProvider.GROUP_TABLE:
			queryBuilder.setTables("group_table");
			break;	
		case RShareProvider.GROUP_TABLE_ITEM:
			queryBuilder.setTables("group_table");
			queryBuilder.appendWhere("group_id=" + uri.getLastPathSegment());
			break;	
		default:
			String errMsg = "Unknown uri [" + uri + "]";
			Log.e(errMsg, RShareProvider.TAG);
			// Any code without a case here, NO_MATCH included, raises SQLiteException rather than
			// returning a null cursor.
			throw new SQLiteException(errMsg);
		}

		// groupBy and having are always null; no route uses grouping through the builder.
		Cursor c = queryBuilder.query(
				database, 
				projection, 
				selection, 
				selectionArgs, 
				null, 
				null,
				sortOrder);

		// A null cursor is only logged and is still returned to the caller.
		if (null == c) {
			Log.e(String.format("uri = %s table=%s selection%s", uri, queryBuilder.getTables(), selection), RShareProvider.TAG);
		}

		return c;
	}

	/**
	 * Box 0 means no restriction; any other value is added as an exact media_box match.
	 */
	private void setMediaBoxFilter(SQLiteQueryBuilder queryBuilder, int mediaBox) {
		queryBuilder.setTables("media");
		if (mediaBox != 0) {
			queryBuilder.appendWhere("media_box=" + mediaBox);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// A mediaBox of -1 means no box term; mediaId is set only by the single-row media routes.
		int mediaBox = -1;
		String table = null;
		String mediaId = null;		
		int matchedUri = uriMatcher.match(uri);
		// Unlike query, insert and delete, an unmatched URI here is logged and returns 0 instead
		// of throwing.
		switch (matchedUri) {
		case RShareProvider.MEDIA_ITEM:
		// "share/5" writes straight to media row 5, because the share view is defined over the
		// media table.
		case RShareProvider.SHARE_ITEM:
			mediaId = uri.getLastPathSegment();
			table = "media";		
			break;
		case MEDIA:
			table = "media";
			break;

		case MEDIA_INBOX:
			mediaBox = 1;
			table = "media";
			break;

		case MEDIA_OUTBOX:
			mediaBox = 2;
			table = "media";
			break;

		case MEDIA_INBOX_ITEM:
			mediaBox = 1;
			mediaId = uri.getLastPathSegment();		
			table = "media";		
			break;

		case MEDIA_OUTBOX_ITEM:
			mediaBox = 2;
			mediaId = uri.getLastPathSegment();			
			table = "media";			
			break;

		// Every content route writes to the content table; the row or media filter for each is
		// chosen in the content branch below.
		case RShareProvider.CONTENT:		
		case RShareProvider.CONTENT_ITEM:
		case RShareProvider.MEDIA_CONTENTS:
		case RShareProvider.MEDIA_CONTENTS_ITEM:

		case RShareProvider.INBOX_CONTENT:
		case RShareProvider.OUTBOX_CONTENT:

		case RShareProvider.INBOX_CONTENT_ITEM:
		case RShareProvider.OUTBOX_CONTENT_ITEM:
			table = "content";
			break;

		case RShareProvider.RECENT_SHARE_CONTACT:
			table = "recent_share_contacts";
			break;

		case RShareProvider.GROUP_TABLE:
		case RShareProvider.GROUP_TABLE_ITEM:
			table = "group_table";
			break;

		default:
			Logger.warn("Invalid uri for update", RShareProvider.TAG);
			return 0;
		}

		String strSelection = null;
		if (-1 != mediaBox) {
			strSelection = "media_box = " + mediaBox;
		}

		// Box and id terms are combined, so "media/outbox/5" yields "(media_box = 2) AND (_id=5)".
		if (table.equals("media")) {
			if (null != mediaId) {
				strSelection = RShareProvider.appendSelection(strSelection, "_id=" + mediaId);
				// Only outbox item URIs get this step. A "to_list" value is read as ";"-separated
				// phone numbers, resolved to address row ids, and appended to the ids already
				// stored, rather than replacing them.
				if (MEDIA_OUTBOX_ITEM == matchedUri) {
					String newRecipients = values.getAsString("to_list");
					if (null != newRecipients) {
						String currentRecipients = queryRecipientIds(mediaId);

						// String.split drops trailing empty strings, so "555;" passes this check.
						// "555;;556" or a leading ";" produces an empty entry and throws.
						String[] phones = newRecipients.split(";");						
						for (String phone : phones) {
							if (TextUtils.isEmpty(phone)) {
								String errMsg = "Recipient number is invalid [" + phone + "]";
								Logger.error(errMsg, RShareProvider.TAG);
								throw new SQLiteException(errMsg);
							}
						}

						// Numbers with no address row drop out, and duplicates collapse in the
						// set. Example: stored "3;7", new "555;556" resolving to 9 and 4, gives
						// "3;7;4;9".
						Set<Long> newAddrIds = lookupAddressIds(newRecipients, ";");
						long[] result = toLongArray(newAddrIds);
						String addrString = joinIds(result, ";");
						String updatedRecipients = TextUtils.isEmpty(currentRecipients) ? addrString : currentRecipients + ";" + addrString;

						Logger.debug("New recipients id : " + updatedRecipients, RShareProvider.TAG);

						// The caller's ContentValues is changed in place, so the stored id list,
						// not the phone list, reaches the update.
						values.put("to_list", updatedRecipients);

						Logger.debug("current = " + currentRecipients + " new = " + newRecipients, RShareProvider.TAG);
					}
				}
			}
		} else if (table.equals("content")) {
			// Item routes filter on the last segment as _id; for the inbox and outbox item routes,
			// the media id in the path is not added. CONTENT adds nothing, so only the caller's
			// selection applies. mediaBox stays -1 for content routes, so no box term is ever
			// added here.
			String arg = null;
			switch (matchedUri) {
			case RShareProvider.CONTENT_ITEM:
			case RShareProvider.MEDIA_CONTENTS_ITEM:
			case RShareProvider.INBOX_CONTENT_ITEM:
			case RShareProvider.OUTBOX_CONTENT_ITEM:
				arg = uri.getLastPathSegment();
				strSelection = RShareProvider.appendSelection(strSelection, "_id=" + arg);
				break;

			case RShareProvider.MEDIA_CONTENTS:
				mediaId = uri.getPathSegments().get(1);
				strSelection = RShareProvider.appendSelection(strSelection, "media_id=" + mediaId);
				break;

			case RShareProvider.INBOX_CONTENT:
			case RShareProvider.OUTBOX_CONTENT:

				mediaId = uri.getPathSegments().get(2);
				strSelection = RShareProvider.appendSelection(strSelection, "media_id=" + mediaId);
				break;
			}
		} else if (table.equals("quota")) {
			selection = null;
			selectionArgs = null;
		} else if (!table.equals("recent_share_contacts")) {
			return 0;
		}

		// The caller's fragment comes first: "(caller) AND (route)". The route part has no "?"
		// placeholders, so selectionArgs bind only to the caller's part.
		strSelection = RShareProvider.appendSelection(selection, strSelection);
		int count = database.update(table, values, strSelection, selectionArgs);

		// Inside applyBatch, notification waits until the whole batch has committed.
		if (!isBatchMode()) {
			notifyUri(uri);
		}

		return count;
	}

	/**
	 * Returns the stored to_list of one media row, or null when the cursor is null or no row
	 * matches.
	 */
	private String queryRecipientIds(String mediaId) {
		String[] projection = new String[] {"to_list"};
		String selection = "_id=" + mediaId;
		Cursor cursor = database.query("media", projection, selection, null, null, null, null);
		if (null == cursor) {

		} else if (!cursor.moveToFirst()) {
			cursor.close();
		} else {
			String recipients = cursor.getString(0);
			cursor.close();
			Log.i("Existing recipientIds = " + recipients, TAG);
			return recipients;
		}

		return null;
	}

	/**
	 * Each delimited entry is matched against address either exactly or through Android's
	 * PHONE_NUMBERS_EQUAL SQL function, and the first matching row's id is kept. Entries with no
	 * match add nothing. A null cursor stops the loop, keeping the ids found so far. When called
	 * inside bulkInsert or applyBatch, this transaction nests inside the outer one.
	 */
	private Set<Long> lookupAddressIds(String phones, String delimiter) {	

		Set<Long> addrIds = new HashSet<Long>();
		database.beginTransaction();

		try {
			String[] addresses = phones.split(delimiter);
			
			int len = addresses.length;			

			for (int i = 0; i < len; i++) {
				String address = addresses[i];

				String[] projection = new String[] { "_id" };
				String[] selectionArgs = new String[] { address, address };
				String sortOrder = null;

				// Both placeholders are bound to the same entry, so either form of match counts.
				Cursor cursor = database.query("address", projection, "address=? OR PHONE_NUMBERS_EQUAL(address, ? )", selectionArgs, null, null, sortOrder);
				if (null == cursor) {
					Log.e("Cursor is null", TAG);
					break;
				} else if (!cursor.moveToFirst()) {
					cursor.close();
				} else {
					addrIds.add(cursor.getLong(0));
					cursor.close();
				}
			}

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		return addrIds;
	}

	/**
	 * Example: [4, 9] with ";" gives "4;9"; an empty array gives "".
	 */
	private String joinIds(long[] ids, String delimiter) {

		String result = null;
		int size = ids.length;		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; i++) {
			if (0 != i) {
				sb.append(delimiter);
			}
			sb.append(ids[i]);
		}

		result = sb.toString();

		return result;
	}

	/**
	 * Copies the set into an array and sorts it ascending, so the output order does not depend on
	 * HashSet iteration: {9, 4} becomes [4, 9].
	 */
	private long[] toLongArray(Set<Long> set) {
		int size = set.size();
		Iterator<Long> iterator = set.iterator();
		long[] result = new long[size];

		int i = 0;
		while (iterator.hasNext()) {
			result[i] = iterator.next();
			i++;
		}

		if (size > 1) {
			Arrays.sort(result);
		}

		return result;
	}

	/**
	 * applyBatch passes one URI per operation, so a URI repeated in a batch is notified once for
	 * each occurrence.
	 */
	private void notifyChanges(Uri[] uris) {
		if (uris == null || uris.length == 0) {
			return;
		}

		for (Uri uri : uris) {
			notifyUri(uri);
		}
	}

	/**
	 * A null observer excludes no one, so every observer registered on the URI or its descendants
	 * is told of the change.
	 */
	private void notifyUri(Uri uri) {
		context.getContentResolver().notifyChange(uri, null);
	}

	/**
	 * All operations run in one transaction, with the batch flag set so insert, update and delete
	 * skip their own transactions and notifications. Each operation's back-references resolve
	 * against the results array filled by earlier ones. Any exception, including an insert that
	 * returns null, skips setTransactionSuccessful, so endTransaction rolls back the whole batch
	 * and nothing is notified.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {

		database.beginTransaction();
		boolean succeeded = false;
		
		int size = operations.size();
		Uri[] changedUris = new Uri[size];			

		try {			
			batchMode.set(true);
			
			ContentProviderResult[] results = new ContentProviderResult[size];
			for (int i = 0; i < size; i++) {
				ContentProviderOperation operation = operations.get(i);
				changedUris[i] = operation.getUri();
				// Any type other than the three handled leaves results[i] null, while its URI is
				// still notified after a successful commit.
				switch(getOperationType(operation)) {
				case 1: { // insert
					ContentValues values = operation.resolveValueBackReferences(results, i);					
					Uri url = insert(changedUris[i], values);
					
					if (url == null) {
						throw new OperationApplicationException("insert failed");
					}
					results[i] = new ContentProviderResult(url);
					break;
				}
				case 2: { // update
					ContentValues values = operation.resolveValueBackReferences(results, i);		
					String selection = getSelection(operation);
					String[] selectionArgs = operation.resolveSelectionArgsBackReferences(results, i);
					int updated = update(changedUris[i], values, selection, selectionArgs);
					results[i] = new ContentProviderResult(updated);
					break;
				}
				case 3: { // delete
					String selection = getSelection(operation);
					String[] selectionArgs = operation.resolveSelectionArgsBackReferences(results, i);
					int deleted = delete(changedUris[i], selection, selectionArgs);
					results[i] = new ContentProviderResult(deleted);
					break;
				}
				default:
					break;
				}
			}
			database.setTransactionSuccessful();
			succeeded = true;
			return results;		
		} catch (OperationApplicationException e) {
			Log.e("aborting transaction", TAG);
			throw e;
		} finally {
			// The flag is cleared and the transaction ended whether or not the loop finished;
			// notifications go out only once the commit has succeeded.
			batchMode.set(false);
			database.endTransaction();
			if (succeeded) {
				notifyChanges(changedUris);
			}
		}
	}

	/**
	 * Reads the operation's private selection field through reflection. If the field cannot be
	 * read, it throws IllegalStateException, which applyBatch's catch does not handle. The batch
	 * is still rolled back through its finally block.
	 */
	private String getSelection(ContentProviderOperation cpo) {
		try {
			Field instantField = ContentProviderOperation.class.getDeclaredField("mSelection");
			instantField.setAccessible(true);
			return (String) instantField.get(cpo);
		}  catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		throw new IllegalStateException("Unable to read operation selection");
	}

	/**
	 * Reads the private type field through reflection. If it cannot be read, this throws
	 * OperationApplicationException and aborts the batch.
	 */
	private int getOperationType(ContentProviderOperation cpo) throws OperationApplicationException {
		try {
			Field instantField = ContentProviderOperation.class.getDeclaredField("mType");
			instantField.setAccessible(true);
			return (Integer) instantField.get(cpo);
		}  catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		throw new OperationApplicationException("Unable to read operation type");
	}
	
	private boolean isBatchMode() {
		return batchMode.get() != null && batchMode.get();
	}

	/**
	 * Accepts only the two test_insert routes and uses one transaction per call. It returns
	 * values.length on success, and 0 if any row throws, in which case every row of the call is
	 * rolled back. The batch flag is not consulted, and no change notification is sent.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int count = values.length;		
		int matchedUri = uriMatcher.match(uri);
		switch (matchedUri) {
		case BULK_INSERT_MEDIA: {
			try {
				database.beginTransaction();
				
				for (ContentValues mediaValue : values) {
					String toList = mediaValue.getAsString("to_list");
					if (null != toList) {
						Log.v("Media recipient is " + toList + " uri = " + uri, TAG);

						// The same empty-entry rule as in update applies, but here the exception
						// is caught below, so the whole call returns 0.
						String[] phones = toList.split(";");						
						for (String phone : phones) {
							if (TextUtils.isEmpty(phone)) {
								String errMsg = "Recipient number is invalid [" + phone + "]";
								Log.e(errMsg, RShareProvider.TAG);
								throw new SQLiteException(errMsg);
							}
						}

						Set<Long> addrIds = lookupAddressIds(toList, ";");
						String addrString = ""; 
						
						// A single id gives the same string that joinIds would, for example {7}
						// gives "7"; zero resolved ids reach joinIds with an empty array and store
						// "".
						if (addrIds.size() == 1) {
							for (long addrId : addrIds) {
								addrString = Long.toString(addrId);
							}
						} 
						else {
							long[] addressIds = toLongArray(addrIds);
							addrString = joinIds(addressIds, ";");
						}
						
						mediaValue.put("to_list", addrString);
					}
						
						// insertOrThrow throws on failure rather than returning -1, so a failed
						// row reaches the catch below and rolls back the whole call.
						long mediaId = database.insertOrThrow("media", null, mediaValue);				
						if (mediaId < 0) {
							Log.e("bulk insert error", TAG);
							continue;							
						}
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				count = 0;
				e.printStackTrace(); 
			} finally {
				database.endTransaction();
			}
		} break;
		case BULK_INSERT_CONTENT:
			try {		
				database.beginTransaction();						

				for (ContentValues value : values) {
					// Content rows are inserted as given, without the local_file checks or the
					// media_id fill that insert applies.
					database.insertOrThrow("content", null, value);				
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				count = 0;
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
			break;
		default:
			String errMsg = "Unknown uri [" + uri + "]";
			Log.e(errMsg, RShareProvider.TAG);
			throw new SQLiteException(errMsg);
		}
		
		return count;
	}	

	/**
	 * Each route picks a table and a filter, and the caller's selection is ANDed onto it. MEDIA,
	 * CONTENT, GROUP_TABLE and recent_share_contacts add no filter, so a null selection deletes
	 * every row of that table.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int matchedUri = uriMatcher.match(uri);
		String table = null;
		String strSelection = null;
		switch (matchedUri) {
		case RShareProvider.MEDIA_ITEM:
		case RShareProvider.MEDIA_INBOX_ITEM:
		case RShareProvider.MEDIA_OUTBOX_ITEM:
		case 8: // not registered with the matcher
			table = "media";
			strSelection = "_id=" + uri.getLastPathSegment();
			break;
		case RShareProvider.MEDIA:
			table = "media";
			break;
		case RShareProvider.MEDIA_INBOX:
			table = "media";			
			strSelection = "media_box=1";
			break;
		case RShareProvider.MEDIA_OUTBOX:
			table = "media";
			strSelection = "media_box=2";
			break;
		case RShareProvider.MEDIA_SEND_RESULT:
			table = "send_result";
			strSelection = "media_id=" + uri.getPathSegments().get(1);
			break;

		case RShareProvider.CONTENT:	
			table = "content";
			break;

		case RShareProvider.CONTENT_ITEM:
			table = "content";
			strSelection = "_id=" + uri.getLastPathSegment();
			break;
		case RShareProvider.MEDIA_CONTENTS:
			table = "content";
			strSelection = "media_id=" + uri.getPathSegments().get(1);
			break;
		case RShareProvider.INBOX_CONTENT:
		case RShareProvider.OUTBOX_CONTENT:
			table = "content";
			// Inbox and outbox content are deleted by media id alone; no box term is checked.
			strSelection = "media_id=" + uri.getPathSegments().get(2);
			break;
		case RShareProvider.INBOX_CONTENT_ITEM:
		case RShareProvider.OUTBOX_CONTENT_ITEM:
			table = "content";
			strSelection = "_id=" + uri.getLastPathSegment();
			break;

		case RShareProvider.MEDIA_CHUNK:
			// Removes chunk rows for every content row of the media id in segment 1. A media row
			// with no content yields a null content._id, which IN matches nothing. This route
			// returns 0 whatever it removed and sends no notification.
			String sql = "delete from chunk where content_id in (select content._id from media left join content on media._id=content.media_id where media._id=?)";
			String[] bindArgs = new String[] { uri.getPathSegments().get(1) };			
			database.execSQL(sql, bindArgs);
			return 0;

		case RShareProvider.GROUP_TABLE:
			table = "group_table";
			break;
		case RShareProvider.RECENT_SHARE_CONTACT:
			table = "recent_share_contacts";
			break;
		case RShareProvider.GROUP_TABLE_ITEM:
			table = "group_table";
			strSelection = "group_id=" + uri.getLastPathSegment();
			break;
		default:
			String errMsg = "Unknown uri [" + uri + "]";
			Log.e(errMsg, RShareProvider.TAG);
			throw new SQLiteException(errMsg);
		}

		strSelection = RShareProvider.appendSelection(selection, strSelection);
		int count = database.delete(table, strSelection, selectionArgs);
		// Inside applyBatch, notification waits until the batch commits.
		if (!isBatchMode()) {
			Log.i("notifyChange, delete : " + uri, TAG);
			notifyUri(uri);
		}

		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = "*/*";
		int matchResult = uriMatcher.match(uri);

		switch (matchResult) {
		case RShareProvider.MEDIA_ITEM:
			type = "vnd.sec.rshare/media";
			break;
		case RShareProvider.MEDIA:
		case RShareProvider.MEDIA_INBOX:
		case RShareProvider.MEDIA_OUTBOX:
			type = "vnd.sec.rshare-dir/media";
			break;
		case RShareProvider.CONTENT:
			type = "vnd.sec.rshare-dir/content";
			break;
		case RShareProvider.CONTENT_ITEM:
			type = "vnd.sec.rshare/content";
			break;
		}

		return type;
	}

	/**
	 * The route decides the table, the URI to notify, the parent that the new row id is appended
	 * to, and, for media, the box that insertRow stamps. It returns the parent URI plus the row
	 * id, or null if the insert fails.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int matchedUri = uriMatcher.match(uri);
		String table = null;
		Uri notifyUri = null;
		Uri resultUri = null;
		Uri parentUri = Uri.EMPTY;
		int mediaBox = 0;
	
		Log.d(RShareProvider.TAG, "insert : " + "Uri" + uri.toString() + "matcher : " + matchedUri);
		
		switch (matchedUri) {
		case RShareProvider.MEDIA_INBOX:
			table = "media";
			notifyUri = uri;
			// The result is built on MediaFilesContract.CONTENT_URI, not on the request URI: new
			// row 42 gives CONTENT_URI/42.
			parentUri = MediaFilesContract.CONTENT_URI;
			mediaBox = 1;
			break;

		case RShareProvider.MEDIA_OUTBOX:
			table = "media";
			notifyUri = uri;
			parentUri = MediaFilesContract.CONTENT_URI;
			mediaBox = 2;
			break;		

		case RShareProvider.MEDIA:
			table = "media";
			notifyUri = MediaFilesContract.CONTENT_URI;
			parentUri = MediaFilesContract.CONTENT_URI;
			mediaBox = 0;
			break;

		case RShareProvider.MEDIA_CONTENTS:
		case RShareProvider.INBOX_CONTENT:
		case RShareProvider.OUTBOX_CONTENT:
			table = "content";
			notifyUri = uri;
			// The request URI is the parent here, so a row inserted through "media/4/content" as
			// id 17 comes back as "media/4/content/17".
			parentUri = uri;
			break;
		case RShareProvider.ADDRESS:
		case RShareProvider.ADDRESS_ITEM:
			table = "address";
			notifyUri = uri;
			parentUri = uri;
			break;

		case RShareProvider.MEDIA_SEND_RESULT:
			table = "send_result";
			notifyUri = uri;
			parentUri = uri;
			break;

		case RShareProvider.GROUP_TABLE:
		case RShareProvider.GROUP_TABLE_ITEM:
			table = "group_table";
			notifyUri = uri;
			parentUri = uri;
			break;

		case RShareProvider.RECENT_SHARE_CONTACT:
			table = "recent_share_contacts";
			// parentUri stays Uri.EMPTY, so the returned URI is EMPTY with the row id appended,
			// and notification goes to Uri.EMPTY.
			notifyUri = Uri.EMPTY;
			break;

		default:
			String errMsg = "Unknown uri [" + uri + "]";
			Log.e(errMsg, RShareProvider.TAG);
			throw new SQLiteException(errMsg);
		}		
		
		// Content rows are checked before writing. A local_file, if present, must be non-empty. A
		// file-scheme local_file must also name an existing non-empty file. A file_size, if
		// present, must be positive. Non-file schemes skip the disk check but still get the size
		// check.
		if (table.equals("content")) {
			String localFile = values.getAsString("local_file");
			if (null != localFile) {
				if (TextUtils.isEmpty(localFile)) {
					String errMsg = "File uri is empty [" + uri + "]";
					Log.e(errMsg, RShareProvider.TAG);
					throw new SQLiteException(errMsg);
				}

				// URI.create throws IllegalArgumentException on a malformed string, and that
				// exception reaches the caller.
				URI fileUri = URI.create(localFile);				
				if (TextUtils.equals(fileUri.getScheme(), ContentResolver.SCHEME_FILE)) {					
					// If the file built from the URI is absent, a second attempt reads the
					// scheme-specific part as a plain path; only when that is also absent is the
					// insert rejected.
					File file = new File(fileUri);
					if (!file.exists()) {
						if (TextUtils.equals(fileUri.getScheme(), ContentResolver.SCHEME_FILE)) {
							String path = fileUri.getSchemeSpecificPart();
							file = new File(path);
						}

						if (!file.exists()) {
							String errMsg = "File is not exists [" + uri + "]";
							Log.e(errMsg, RShareProvider.TAG);
							throw new SQLiteException(errMsg);
						}
					}					

					// An existing file of length 0 is still rejected.
					long real = file.length();
					if (real <= 0) {
						String errMsg = "File's real length is invalid. real length = [" + real + "] uri = " + localFile;
						Logger.error(errMsg, RShareProvider.TAG);
						throw new SQLiteException(errMsg);
					}
				}

				// getAsInteger returns null when the key is absent or not convertible, so only a
				// present numeric size is checked.
				Integer size = values.getAsInteger("file_size");
				if (null != size && 0 >= size) {
					String errMsg = "File length is invalid. size = " + size + " file = " + localFile + " content = " + uri;
					Logger.error(errMsg, RShareProvider.TAG);
					throw new SQLiteException(errMsg);
				}
			}
		}
		
		// The media id from the path overrides any media_id the caller supplied: "media/4/content"
		// and "media/outbox/4/content" both store "4".
		if (RShareProvider.MEDIA_CONTENTS == matchedUri) {
			values.put("media_id", uri.getPathSegments().get(1));
		}
		else if (RShareProvider.INBOX_CONTENT == matchedUri || RShareProvider.OUTBOX_CONTENT == matchedUri) {
			values.put("media_id", uri.getPathSegments().get(2));
		}


		// Outside a batch, each insert runs in its own transaction and notifies only when a row
		// was created. Inside a batch, applyBatch's transaction covers it and notification is
		// deferred.
		if (!isBatchMode()) {
			database.beginTransaction();
			try {
				resultUri = insertRow(database, matchedUri, mediaBox, table, parentUri, uri, values);
				database.setTransactionSuccessful();
				
				if (null != resultUri) {
					notifyUri(notifyUri);
				}
			} finally {
				database.endTransaction();
			}			
		} else {
			resultUri = insertRow(database, matchedUri, mediaBox, table, parentUri, uri, values);			
		}
		
		return resultUri;
	}
	
	/**
	 * For media rows, media_box and date (current time in milliseconds) overwrite any values the
	 * caller gave; the plain MEDIA route stores box 0. SQLiteDatabase.insert returns -1 on
	 * failure, which leaves the result null.
	 */
	private Uri insertRow(SQLiteDatabase database, int matchedUri, int mediaBox, String table, Uri parentUri, Uri uri, ContentValues values) {
		Uri resultUri = null;
		
		if (table.equals("media")) {
			values.put("media_box", Integer.valueOf(mediaBox));
			values.put("date", Long.valueOf(System.currentTimeMillis()));				
		}

		long rowId = database.insert(table, null, values);
		if (rowId >= 0) {			
			resultUri = ContentUris.withAppendedId(parentUri, rowId);							
			if (RShareProvider.MEDIA_CONTENTS == matchedUri
					|| RShareProvider.INBOX_CONTENT == matchedUri || RShareProvider.OUTBOX_CONTENT == matchedUri) {

				String srcMediaId = RShareProvider.MEDIA_CONTENTS == matchedUri ? uri.getPathSegments().get(1)
						: uri.getPathSegments().get(2);
				String chunkForced = uri.getQueryParameter("chunk_forced");
				values.put("media_id", srcMediaId);
				Integer chunkCount = values.getAsInteger("file_size");
			}
		}

		return resultUri;
	}
}
