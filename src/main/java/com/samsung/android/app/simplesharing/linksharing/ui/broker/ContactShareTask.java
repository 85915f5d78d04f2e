/*
 * Runs a share in the background and hands the result to the main thread. With no id given
 * (start), doInBackground writes an upload row and one row per file into the share store, then
 * returns the new id, or -1. With an id given, it only records that item's recipients as recent
 * contacts. onPostExecute gives the id to the callback, sends a start request for it unless the
 * share is pending, and shares with any recipients. The setters take effect only if called before
 * onPostExecute, except setProfiles, which shares at once when an id is already known.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.broker;

import android.content.ClipData;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ContactGroupProvider;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentData;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.working.download.DownloadStarter;

import java.util.ArrayList;
import java.util.List;

/**
 * The share of a panel's files: puts the item and its files into the share store (sent box) and
 * has the share service upload them and make the link; the recipients, once picked, go to the
 * service and to the recent share contacts. Given an item's id (execute), it records the
 * recipients of a resend.
 */
public class ContactShareTask extends AsyncTask<Long, Void, Long> {

    /** Told the new item's id, and when the share could not start. */
    public interface Callback {
        void onShareIdCreated(long id);

        void onFinished();
    }

    private static final String TAG = "ContactShareTask";
    private final Context context;
    private final List<ContentData> contents;
    private final Callback callback;
    private final int taskType;
    private ArrayList<ProfileData> profiles;
    private boolean pendingShare;
    private Handler loginHandler;
    private ClipData clipData;
    private String comment;
    /**
     * Stays -1 until onPostExecute gets a valid id; setProfiles checks it to learn whether the
     * item exists yet.
     */
    private long shareId = -1;
    /**
     * -1 means not set, and the request then carries no Wi-Fi extra.
     */
    private int wifiOnly = -1;

    public ContactShareTask(Context context, List<ContentData> contents, ArrayList<ProfileData> profiles,
                            Callback callback, int taskType) {
        // The application context is kept, so a task that outlives its screen does not hold on to
        // that screen.
        this.context = context.getApplicationContext();
        this.contents = contents;
        this.profiles = profiles;
        this.callback = callback;
        this.taskType = taskType;
    }

    /** The share waits (for Wi-Fi) instead of starting now. */
    public void setPendingShare(boolean pendingShare) {
        this.pendingShare = pendingShare;
    }

    /** Told the link request's result (a failure asks the user to sign in again). */
    public void setLoginHandler(Handler loginHandler) {
        this.loginHandler = loginHandler;
    }

    /** The shared files' read grants, handed on to the share service. */
    public void setClipData(ClipData clipData) {
        this.clipData = clipData;
    }

    /** The upload waits for Wi-Fi when 1 (the share service reads extra_media_data1). */
    public void setWifiOnly(int wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** The picked recipients: shared with once the item is there. */
    public void setProfiles(ArrayList<ProfileData> profiles) {
        this.profiles = profiles;
        if (shareId != -1) {
            shareWithRecipients(shareId);
        }
    }

    /** Creates the item and starts its upload. */
    public void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Long doInBackground(Long... ids) {
        // When given an id, no item is created: the recipients are recorded and the same id goes
        // on to onPostExecute.
        if (ids.length > 0 && ids[0] != null) {
            recordRecentContacts(ids[0]);
            return ids[0];
        }
        return createItem();
    }

    @Override
    protected void onPostExecute(Long id) {
        // Without a callback nothing follows: no start request and no recipient share.
        if (callback == null) {
            return;
        }
        // A -1 from createItem (no files, or the insert returned no row) ends here with
        // onFinished.
        if (id < 0) {
            callback.onFinished();
            return;
        }
        // Stored first, so later setProfiles calls share with this item directly.
        shareId = id;
        callback.onShareIdCreated(id);
        // A pending share still gets its item and its recipients; only the start request is left
        // out.
        if (!pendingShare) {
            Intent request = new Intent().putExtra("extra_trigger", 2016).putExtra("extra_media_id", id)
                    .putExtra("extra_share_type", taskType);
            // Each extra is added only when set: the Wi-Fi choice, a messenger over the login
            // handler for the link result, and the clip data with a read grant so the receiving
            // side can open the shared files.
            if (wifiOnly != -1) {
                request.putExtra("extra_media_data1", wifiOnly);
            }
            if (loginHandler != null) {
                request.putExtra("extra_messenger", new Messenger(loginHandler));
            }
            if (clipData != null) {
                request.setClipData(clipData);
                request.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            DownloadStarter.start(context, request);
        }
        if (profiles != null && !profiles.isEmpty()) {
            shareWithRecipients(id);
        }
    }

    private long createItem() {
        if (contents == null || contents.isEmpty()) {
            return -1;
        }
        // The item's size is the sum of its files' sizes; for example, files of 2000 and 500 bytes
        // give 2500.
        long size = 0;
        for (ContentData content : contents) {
            size += content.getFileSize();
        }
        ContentValues item = new ContentValues();
        item.put("status", 100);
        item.put("share_type", taskType);
        item.put("total_content_cnt", contents.size());
        item.put("content_cnt", contents.size());
        item.put("size", size);
        if (!TextUtils.isEmpty(comment)) {
            item.put("media_data_str", comment);
        }
        // The upload row must exist first, because its id names the item whose content path holds
        // the file rows below.
        Uri media = context.getContentResolver().insert(MediaContract.Shares.Uploads.CONTENT_URI, item);
        if (media == null) {
            Logger.error("item not stored", TAG);
            return -1;
        }
        long id = ContentUris.parseId(media);
        // For example, id 12 gives the Shares content URI with /12/content appended.
        Uri files = Uri.withAppendedPath(ContentUris.withAppendedId(MediaContract.Shares.CONTENT_URI, id), "content");
        for (ContentData content : contents) {
            ContentValues file = new ContentValues();
            file.put("filename", content.getFileName());
            file.put("file_size", content.getFileSize());
            file.put("content_type", content.getMimeType());
            file.put("file_type", content.getFileType().getValue());
            file.put("local_file", content.getContentUrl());
            context.getContentResolver().insert(files, file);
        }
        Logger.info("item " + id + " with " + contents.size() + " files", TAG);
        return id;
    }

    private void shareWithRecipients(final long id) {
        // Raw ids of "-1" are left out of the list sent to the service.
        ArrayList<String> ids = new ArrayList<>();
        for (String rawId : ContactGroupProvider.toRawDataIds(profiles)) {
            if (!"-1".equals(rawId)) {
                ids.add(rawId);
            }
        }
        DownloadStarter.startShare(context, id, contents == null ? 0 : contents.size(), ids, false);
        // The recent-contact write runs on the pool, so its database work stays off the calling
        // thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> recordRecentContacts(id));
    }

    /** The recipients as a group of the recent share contacts: a group shared with again counts once more. */
    private void recordRecentContacts(long mediaId) {
        if (profiles == null || profiles.isEmpty()) {
            return;
        }
        // Only recipients with a number count. Their lookup keys are kept in the same order, with
        // "" for a missing key, so both joined strings line up item by item.
        ArrayList<String> numbers = new ArrayList<>();
        ArrayList<String> lookups = new ArrayList<>();
        for (ProfileData profile : profiles) {
            if (!TextUtils.isEmpty(profile.getNumber())) {
                numbers.add(profile.getNumber());
                lookups.add(TextUtils.isEmpty(profile.getLookupKey()) ? "" : profile.getLookupKey());
            }
        }
        if (numbers.isEmpty()) {
            return;
        }
        Uri recent = Uri.parse("content://" + MediaContract.AUTHORITY + "/recent_share_contacts");
        // The joined numbers identify the group: the same recipients in the same order match an
        // earlier row. For example, numbers 123 and 456 give "123;456".
        String joined = TextUtils.join(";", numbers);
        // Stays 0 when no row matches, which leads to an insert below.
        int frequency = 0;
        try (Cursor cursor = context.getContentResolver().query(recent, new String[]{"frequnce"},
                "phone_numbers = ?", new String[]{joined}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                frequency = cursor.getInt(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("media_id", mediaId);
        values.put("phone_numbers", joined);
        values.put("lookup_uris", TextUtils.join(";", lookups));
        values.put("group_count", numbers.size());
        values.put("frequnce", frequency + 1);
        // A found group is updated with its count raised by one (2 becomes 3) and the new media
        // id; a new group is inserted with a count of 1.
        if (frequency > 0) {
            context.getContentResolver().update(recent, values, "phone_numbers = ?", new String[]{joined});
        } else {
            context.getContentResolver().insert(recent, values);
        }
    }
}
