package com.samsung.android.app.simplesharing.linksharing.ui.history;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;

import java.util.ArrayList;

/**
 * Reads the history from the share store: one item per media row, newest first, with the files
 * of its content rows (both come from view_contents, one row per file). Each load reports the
 * items that went away, the new list, and whether the list is empty.
 */
public class HistoryItemReader {

    public interface MediaLoaderListener {
        void onFinish();

        void onNoItemVisibilityChanged(boolean isToVisible);

        void onItemsLoaded(ArrayList<HistoryItem> items);

        ArrayList<HistoryItem> getCurrentItems();

        void onItemRemoved(HistoryItem removed);
    }

    private static final String ORDER = "date DESC, media_id DESC, _id ASC";

    private final Context context;
    private MediaLoaderListener listener;
    private ContentResolver resolver;
    private ArrayList<HistoryItem> items = new ArrayList<>();

    public HistoryItemReader(Context context) {
        this(context, null);
    }

    public HistoryItemReader(Context context, MediaLoaderListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Reads the items at once, so they are there for the list that is built next. */
    public void init(ContentResolver resolver) {
        this.resolver = resolver;
        loadItems();
    }

    public ArrayList<HistoryItem> getItems() {
        return items;
    }

    /** Reads every item again (names may have changed), without reporting. */
    public ArrayList<HistoryItem> getAllItems() {
        items = readAll();
        return items;
    }

    public void loadItems() {
        ArrayList<HistoryItem> loaded = readAll();
        items = loaded;
        if (listener == null) {
            return;
        }
        for (HistoryItem old : listener.getCurrentItems()) {
            if (find(loaded, old.getMediaId()) == null) {
                listener.onItemRemoved(old);
            }
        }
        listener.onItemsLoaded(loaded);
        listener.onNoItemVisibilityChanged(loaded.isEmpty());
        listener.onFinish();
    }

    public void release() {
        listener = null;
    }

    static HistoryItem find(ArrayList<HistoryItem> list, long mediaId) {
        for (HistoryItem item : list) {
            if (item.getMediaId() == mediaId) {
                return item;
            }
        }
        return null;
    }

    private ArrayList<HistoryItem> readAll() {
        ArrayList<HistoryItem> result = new ArrayList<>();
        try (Cursor cursor = resolver.query(MediaContract.MediaFileUris.CONTENT_URI, null, null, null, ORDER)) {
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    result.add(readItem(cursor, cursor.getPosition()));
                }
            }
        }
        Logger.debug("loaded " + result.size() + " items", "HistoryItemReader");
        return result;
    }

    /**
     * Reads the item whose first row is at position, with the files of the rows that follow for
     * the same media id; the cursor is left on the next item's first row.
     */
    public HistoryItem readItem(Cursor cursor, int position) {
        cursor.moveToPosition(position);
        HistoryItem item = new HistoryItem();
        item.mediaId = cursor.getLong(cursor.getColumnIndexOrThrow("media_id"));
        item.mediaBox = cursor.getInt(cursor.getColumnIndexOrThrow("media_box"));
        item.date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        item.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        item.shareType = cursor.getInt(cursor.getColumnIndexOrThrow("share_type"));
        item.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
        item.totalContentCount = cursor.getInt(cursor.getColumnIndexOrThrow("total_content_cnt"));
        item.expireDate = cursor.getLong(cursor.getColumnIndexOrThrow("expire_date"));
        String senders = cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids"));
        if (!TextUtils.isEmpty(senders)) {
            for (String addressId : senders.split(";")) {
                String address = addressOf(addressId);
                if (!TextUtils.isEmpty(address)) {
                    item.senderNames.add(nameOf(address));
                    item.photoUris.add(photoOf(address));
                    item.groupFlags.add(item.shareType != 0);
                }
            }
        }
        String toList = cursor.getString(cursor.getColumnIndexOrThrow("to_list"));
        if (!TextUtils.isEmpty(toList)) {
            for (String address : toList.split(";")) {
                if (!TextUtils.isEmpty(address)) {
                    item.names.add(nameOf(address));
                }
            }
        }
        int fileColumn = cursor.getColumnIndexOrThrow("filename");
        int contentIdColumn = cursor.getColumnIndexOrThrow("_id");
        do {
            if (!cursor.isNull(contentIdColumn)) {
                item.fileNames.add(cursor.getString(fileColumn));
            }
        } while (cursor.moveToNext()
                && cursor.getLong(cursor.getColumnIndexOrThrow("media_id")) == item.mediaId);
        return item;
    }

    /** The phone number that the share store keeps under this address id. */
    private String addressOf(String addressId) {
        try (Cursor c = context.getContentResolver().query(Uri.parse("content://" + MediaContract.AUTHORITY + "/address"),
                new String[]{"address"}, "_id = ?", new String[]{addressId}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The contact's photo for a phone number, null when there is none. */
    private Uri photoOf(String address) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
        try (Cursor c = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI}, null, null, null)) {
            if (c != null && c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                return Uri.parse(c.getString(0));
            }
        } catch (RuntimeException e) {
            Logger.error("contact lookup failed: " + e, "HistoryItemReader");
        }
        return null;
    }

    /** The contact's name for a phone number, else the number. */
    private String nameOf(String address) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
        try (Cursor c = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            Logger.error("contact lookup failed: " + e, "HistoryItemReader");
        }
        return address;
    }
}
