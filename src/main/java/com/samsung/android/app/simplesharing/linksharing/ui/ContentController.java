package com.samsung.android.app.simplesharing.linksharing.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ContactGroupProvider;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentType;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.common.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.ui.dialog.DownloadConfirmDialogActivity;
import com.samsung.android.app.simplesharing.linksharing.working.download.DownloadStarter;

import java.util.ArrayList;

/**
 * The item that the viewer screens (thumbnails, detail) show: one row of the share store ("media"
 * extra_media_id of the launching intent) with its files, its people (the recipients of a sent
 * item, the sender of a received one), its link and expiry. It watches the row while the screen is
 * started and tells the listener of changes; it asks for downloads, through the confirmation on
 * mobile data for large downloads.
 */
public class ContentController {

    private static final String TAG = "ContentController";
    private static final String ACTION_VIEW_CONTENT_SENT = "com.samsung.android.coreapps.rshare.intent.ACTION_VIEW_CONTENT_SENT";
    /** A download of this many bytes or more over mobile data is confirmed first. */
    private static final long CONFIRM_DOWNLOAD_SIZE = 52428800L;

    /** Sent items (outbox) and received items (inbox). */
    public enum BoxType {
        IN_BOX, OUT_BOX
    }

    /** Told what changed; each screen overrides what it shows. Calls come on the main thread. */
    public interface ContentListener {
        /** The files were checked for their downloaded copies. */
        void onDownloadChecked();

        void onContentsLoaded();

        /** The item's row changed (a transfer's progress, its status). */
        void onProgressChanged();

        default void onProfileLoaded() {
        }

        default void onProfileFinished() {
        }

        /** The item is gone: the screen closes. */
        default void onFinishRequested() {
        }

        default void onDownloadStart() {
        }

        default void onDownloadFinish() {
        }

        default void onDownloadError() {
        }
    }

    /** Items load with the screen (no empty first screen). */
    public static boolean isSimpleMode = false;
    /** The item may be changed (selection, download); no screen shows one read-only. */
    public static boolean isReadOnly = false;
    /** The detail screen loads its files from the link itself (none does: they come from the store). */
    public static boolean remoteShare = false;
    /** A download asked for from a screen is running. */
    public static boolean downloadInProgress = false;

    public Intent receivedIntent;
    public String action;
    public long mediaId = -1;
    public BoxType boxType = BoxType.IN_BOX;
    public int shareType;
    public int status;
    public String contentToken;
    public String url;
    public long expiryTime;
    public boolean expired;
    public String caption;
    public String shareTitle;
    /** The number of the item's files. */
    public int totalSize;
    /** The number of its files on the server (a partly uploaded item has fewer). */
    public int uploadedCount;
    /** The item's size in bytes. */
    public long fileCount;
    public String senderName;
    public int contactSource;
    public ArrayList<ContentItem> contentItems = new ArrayList<>();
    /** The files whose pictures the header shows in turn (pictures and videos, else the first file). */
    public ArrayList<ContentItem> displayItems = new ArrayList<>();
    public ArrayList<ProfileData> profiles;

    /** The item's people by number (its to_list). */
    private String recipients;
    private Activity activity;
    private Context appContext;
    private boolean valid;
    private boolean errorHandled;
    private ContentListener listener;
    private ContentObserver observer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Reads the launching intent's item (or the saved one) and loads it; profiles when asked. */
    public void init(Activity activity, Bundle savedState, boolean loadProfiles) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
        receivedIntent = activity.getIntent();
        action = receivedIntent.getAction();
        mediaId = savedState != null ? savedState.getLong("key_media_id", -1)
                : receivedIntent.getLongExtra("extra_media_id", -1);
        boxType = ACTION_VIEW_CONTENT_SENT.equalsIgnoreCase(action) ? BoxType.OUT_BOX : BoxType.IN_BOX;
        refresh();
        if (!valid) {
            return;
        }
        loadContents();
        if (loadProfiles) {
            loadProfiles();
        }
    }

    public boolean isValid() {
        return valid;
    }

    public void setListener(ContentListener listener) {
        this.listener = listener;
    }

    /** Opened from a received link's share code. */
    public boolean isRecipientView() {
        return receivedIntent != null && receivedIntent.getBooleanExtra("from_share_code", false);
    }

    /** Opened from another app's shared tag (it shows the files only). */
    public boolean isSharedView() {
        return receivedIntent != null && receivedIntent.getBooleanExtra("from_shared_tag", false);
    }

    /** Reads the item's row again; the item is no longer valid once it is gone. */
    public void refresh() {
        valid = false;
        if (mediaId < 0) {
            return;
        }
        try (Cursor cursor = appContext.getContentResolver().query(itemUri(), new String[]{"status", "share_type",
                "token", "share_code", "share_code_url", "expire_date", "media_data_str", "total_content_cnt",
                "content_cnt", "size", "to_list"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                Logger.error("no item " + mediaId, TAG);
                return;
            }
            status = cursor.getInt(0);
            shareType = cursor.getInt(1);
            contentToken = cursor.getString(2);
            shareTitle = cursor.getString(3);
            url = cursor.getString(4);
            expiryTime = cursor.getLong(5);
            caption = cursor.getString(6);
            totalSize = cursor.getInt(7);
            uploadedCount = cursor.getInt(8);
            fileCount = cursor.getLong(9);
            recipients = cursor.getString(10);
            expired = status == 500 || (expiryTime != 0 && expiryTime < System.currentTimeMillis());
            valid = true;
        }
        if (status != 300) {
            downloadInProgress = false;
        }
    }

    /** Reads the item's files again. */
    public void refreshContents() {
        loadContents();
    }

    /** Reads the item and its files again (after a change of its row). */
    public void reloadContents() {
        refresh();
        loadContents();
    }

    private void loadContents() {
        ArrayList<ContentItem> items = new ArrayList<>();
        try (Cursor cursor = appContext.getContentResolver().query(Uri.withAppendedPath(itemUri(), "content"),
                null, null, null, "_id")) {
            while (cursor != null && cursor.moveToNext()) {
                ContentItem item = new ContentItem(appContext, cursor);
                if (boxType == BoxType.IN_BOX) {
                    item.setDownloaded(item.isDownloadedFileExists());
                }
                items.add(item);
            }
        }
        if (totalSize == 0) {
            totalSize = items.size();
        }
        // the screens hold this list: it is filled anew, the selected files stay selected
        ArrayList<Integer> selected = new ArrayList<>();
        for (ContentItem item : contentItems) {
            if (item.isSelected()) {
                selected.add(item.getContentId());
            }
        }
        for (ContentItem item : items) {
            item.setSelected(selected.contains(item.getContentId()));
        }
        contentItems.clear();
        contentItems.addAll(items);
        ArrayList<ContentItem> pictures = new ArrayList<>();
        for (ContentItem item : items) {
            ContentType type = item.getContentType();
            if (type == ContentType.IMAGE || type == ContentType.GIF || type == ContentType.VIDEO) {
                pictures.add(item);
            }
        }
        if (pictures.isEmpty() && !items.isEmpty()) {
            pictures.add(items.get(0));
        }
        displayItems = pictures;
    }

    /** The people of the item: its recipients (sent) or its sender (received), by their numbers. */
    private void loadProfiles() {
        ArrayList<ProfileData> found = new ArrayList<>();
        if (!TextUtils.isEmpty(recipients)) {
            for (String number : recipients.split(";")) {
                if (!TextUtils.isEmpty(number)) {
                    found.add(ContactGroupProvider.getProfileByNumber(appContext, number));
                }
            }
        }
        profiles = found.isEmpty() ? null : found;
        if (profiles != null) {
            senderName = profiles.get(0).getDisplayName();
            if (profiles.size() > 1) {
                senderName = appContext.getString(com.samsung.android.app.simplesharing.R.string.sent_details_title,
                        senderName, profiles.size() - 1);
            }
        }
        if (listener != null) {
            listener.onProfileFinished();
        }
    }

    public void markErrorHandled() {
        errorHandled = true;
    }

    /** A receive (download) finished: the files are read again and shown. */
    public void onReceiveCompleted() {
        reloadContents();
        if (listener != null) {
            listener.onContentsLoaded();
        }
    }

    /**
     * Downloads the files (content ids) of a received item; a download of 50 MB or more over mobile
     * data is confirmed first (DownloadConfirmDialogActivity). message, when given, tells the user
     * that it started (the detail screen).
     */
    public void requestDownload(ArrayList<Integer> contentIds, long size, boolean downloadAll, String message) {
        if (NetworkUtils.isNetworkUnavailable(appContext, true)) {
            return;
        }
        if (NetworkUtils.isMobileConnected(appContext) && size >= CONFIRM_DOWNLOAD_SIZE) {
            Intent confirm = new Intent(activity, DownloadConfirmDialogActivity.class)
                    .putExtra("extra_media_id", mediaId)
                    .putIntegerArrayListExtra("extra_content_id_list", contentIds)
                    .putExtra("DownloadAll", downloadAll)
                    .putExtra("extra_from_detail_activity", message != null);
            activity.startActivity(confirm);
            return;
        }
        DownloadStarter.start(appContext, mediaId, downloadAll, contentIds, -1);
        downloadInProgress = true;
        if (message != null) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        }
        if (listener != null) {
            listener.onDownloadStart();
        }
    }

    public void saveState(Bundle outState) {
        outState.putLong("key_media_id", mediaId);
    }

    /** Watches the item's row (and its files) while the screen is started. */
    public void start() {
        if (observer != null || mediaId < 0) {
            return;
        }
        observer = new ContentObserver(mainHandler) {
            @Override
            public void onChange(boolean selfChange) {
                onItemChanged();
            }
        };
        appContext.getContentResolver().registerContentObserver(itemUri(), true, observer);
        appContext.getContentResolver().registerContentObserver(MediaContract.MediaFilesContract.CONTENT_URI,
                false, observer);
    }

    public void stop() {
        if (observer != null) {
            appContext.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /** Back on screen: which files have their downloaded copies is checked again. */
    public void resume() {
        for (ContentItem item : contentItems) {
            if (boxType == BoxType.IN_BOX) {
                item.setDownloaded(item.isDownloadedFileExists());
            }
        }
        if (listener != null) {
            listener.onDownloadChecked();
        }
    }

    public void onResumed() {
        Logger.info("item " + mediaId + " shown, status " + status, TAG);
    }

    private void onItemChanged() {
        int before = status;
        refresh();
        if (!valid) {
            if (listener != null && !errorHandled) {
                listener.onFinishRequested();
            }
            return;
        }
        if (listener == null) {
            return;
        }
        if (before == 300 && status == 200) {
            listener.onDownloadFinish();
        } else if (before == 300 && (status == 401 || status == 402)) {
            listener.onDownloadError();
        }
        listener.onProgressChanged();
    }

    private Uri itemUri() {
        return ContentUris.withAppendedId(MediaContract.MediaFilesContract.CONTENT_URI, mediaId);
    }
}
