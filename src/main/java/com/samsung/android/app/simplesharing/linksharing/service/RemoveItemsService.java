/*
 * Cleans up shared remoteshare media in the content provider on a worker thread, choosing the work
 * by the type_request extra. Type 0 handles expiry: unless the delete policy is limited, it first
 * marks items that expired since the last run with status 500. removeExpiredItems then deletes
 * thumbnail files of expired rows, advances the last process time, deletes expired rows in limited
 * mode and broadcasts to IncomingShareReceiver. Type 1 moves failed remote shares to status 600
 * and deletes them, then deletes the thumbnail files of media_box 1 rows. mIntent, mIsLimited and
 * the static mSelection are set during a call and read by later helpers, so the helpers depend on
 * that order.
 */
package com.samsung.android.app.simplesharing.linksharing.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.provider.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.query.ShareCleaner;
import com.samsung.android.app.simplesharing.linksharing.receiver.IncomingShareReceiver;
import com.samsung.android.app.simplesharing.linksharing.settings.DeletePolicy;
import com.samsung.android.app.simplesharing.linksharing.settings.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.settings.MediaDataHelper;
import com.samsung.android.app.simplesharing.linksharing.common.ShareStateManager;

import java.util.ArrayList;

public class RemoveItemsService extends IntentService {

    private static final String TAG = "RemoveItemsService";
    /**
     * Column order matters: the code reads index 0 as the thumbnail, 1 as the small thumbnail and
     * 2 as the media id.
     */
    private static final String[] projection = new String[] { "thumbnail_uri",
            "thumbnail_small_uri", "media_id"};

    private Intent mIntent;

    private boolean mIsLimited;

    /**
     * Static, and written by removeExpiredItems just before deleteExpiredItems reuses it, so the
     * delete matches the same rows the query selected.
     */
    private static String mSelection;

    public RemoveItemsService() {
        super(null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLog.debug("RemoveItemsService : onHandleIntent", TAG);

        mIntent = intent;

        if (mIntent != null) {
            // A missing extra gives 0, so an intent without it runs the expiry path; values other
            // than 0 and 1 do nothing.
            final int requestType = mIntent.getIntExtra("type_request", 0);
            mIsLimited = DeletePolicy.isLimited();

            if (requestType == 0) {
                // updateMediaItems must run before removeExpiredItems, which moves the last
                // process time to now; in the other order its time window would shrink to almost
                // nothing.
                if (!mIsLimited) {
                    updateMediaItems();
                }
                removeExpiredItems();
            } else if (1 == requestType) {
                removeUnsharedItems();
                removeDeletedCacheItems();
            }
        }
    }

    private void removeExpiredItems() {
        final long lastTime = ShareStateManager.getInstance().getLastProcessTime();
        final long currentTime = System.currentTimeMillis();

        mSelection = prepareDefaultSelection();

        String[] selectionArgs = prepareSelectionArgument(lastTime, currentTime);

        try (Cursor cursor = getContentResolver().query(MediaContract.ContentUriTable.uri, projection, mSelection,
                selectionArgs, null)) {

            // The time is advanced as soon as the query succeeds, before any file or row is
            // removed, so the next run starts its window at this currentTime.
            ShareStateManager.getInstance().setLastProcessTime(currentTime);
            AppLog.info("Running remove items and setTime: " + currentTime, TAG);

            ArrayList<Integer> mediaIds = new ArrayList<>();

            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    String thumbnailUri = cursor.getString(0);
                    String smallThumbnailUri = cursor.getString(1);

                    // The small thumbnail is kept only when the policy is not limited and the
                    // expired-thumbnail feature is on; the full thumbnail is deleted whenever it
                    // is present.
                    if (((mIsLimited) || (!FeatureFlags
                            .isEnabled(FeatureFlags.FEATURE_SHOW_EXPIRED_ITEM_THUMBNAIL))) &&
                            (!TextUtils.isEmpty(smallThumbnailUri))) {
                        ShareCleaner.deleteFile(smallThumbnailUri);
                    }

                    if (!TextUtils.isEmpty(thumbnailUri)) {
                        ShareCleaner.deleteFile(thumbnailUri);
                    }

                    // Media ids are collected only in limited mode, so rows are deleted only in
                    // that mode; contains skips duplicate ids.
                    if (mIsLimited) {
                        int mediaId = cursor.getInt(2);

                        if (!mediaIds.contains(mediaId)) {
                            mediaIds.add(mediaId);
                        }
                    }
                }
            }

            if (!mediaIds.isEmpty()) {
                deleteExpiredItems(selectionArgs, mediaIds);
            }

            // The broadcast is sent even when no rows matched, but not when the query throws.
            sendIncomingShareBroadcast();
        } catch (NullPointerException e) {
            AppLog.error("removeItems. Cursor is null : " + Log.getStackTraceString(e), TAG);
        } catch (SQLiteException e) {
            AppLog.error("removeItems. SQLiteException : " +
                    Log.getStackTraceString(e), TAG);
        }
    }

    private void removeUnsharedItems() {
        AppLog.debug("removeUnshared", TAG);

        try {
            StringBuilder selection = new StringBuilder();
            // Selects remoteshare rows with status 401 and error -38, -40 or -37, which are moved
            // to status 600.
            selection.append("app").append(" = '")
                    .append("remoteshare")
                    .append("' AND ")
                    .append("status").append(" = ")
                    .append(401)
                    .append(" AND ")
                    .append("error").append(" IN (")
                    .append(-38).append(", ")
                    .append(-40).append(", ")
                    .append(-37)
                    .append(")");
            ContentValues values = new ContentValues();
            values.put("status", 600);
            getContentResolver().update(MediaContract.MediaUri.uri, values, selection.toString(), null);
            // The delete then removes every remoteshare row with status 600, including rows that
            // were already at 600 before the update.
            selection = new StringBuilder();
            selection.append("app").append(" = '")
                    .append("remoteshare")
                    .append("' AND ")
                    .append("status").append(" = ")
                    .append(600);
            getContentResolver().delete(MediaContract.MediaUri.uri, selection.toString(), null);
        } catch (IllegalArgumentException e) {
            AppLog.error("IllegalArgumentException : " + e, TAG);
        } catch (IllegalStateException e) {
            AppLog.error("IllegalStateException : " + e, TAG);
        } catch (SQLiteException e) {
            AppLog.error("SQLiteException : " + e, TAG);
        }
    }

    private void removeDeletedCacheItems() {
        AppLog.debug("removeDeletedItemsFromCache", TAG);

        StringBuilder selection = new StringBuilder();
        // Only the thumbnail files are deleted here; the rows themselves stay in the table.
        selection.append("app").append(" = '")
                .append("remoteshare")
                .append("' AND ")
                .append("media_box").append(" = ")
                .append(1);

        try (Cursor cursor = getContentResolver().query(MediaContract.ContentUriTable.uri, projection,
                selection.toString(), null, null)) {

            if ((cursor != null) && (cursor.getCount() > 0)) {
                ArrayList<String> urlList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String thumbnailUri = cursor.getString(0);
                    String smallThumbnailUri = cursor.getString(1);

                    if (!TextUtils.isEmpty(thumbnailUri)) {
                        urlList.add(thumbnailUri);
                    }

                    if (!TextUtils.isEmpty(smallThumbnailUri)) {
                        urlList.add(smallThumbnailUri);
                    }
                }

                if (!urlList.isEmpty()) {
                    ShareCleaner.deleteFiles(urlList);
                }
            }

        } catch (IllegalArgumentException e) {
            AppLog.error("IllegalArgumentException : " + e, TAG);
        } catch (IllegalStateException e) {
            AppLog.error("IllegalStateException : " + e, TAG);
        } catch (SQLiteException e) {
            AppLog.error("SQLiteException : " + e, TAG);
        }
    }

    private void updateMediaItems() {
        final long lastProcessingTime = ShareStateManager.getInstance().getLastProcessTime();
        final long currentTime = System.currentTimeMillis();

        // The window bounds are exclusive: with a last time of 1000 and a current time of 5000,
        // only expire dates from 1001 to 4999 match, and only for media_box 1 rows.
        final String where = "app = 'remoteshare' AND media_box = 1 AND expire_date > " + lastProcessingTime
                + " AND expire_date < " + currentTime;

        AppLog.info("Running remove items updateMedia: lastProcessTime: " + lastProcessingTime, TAG);
        AppLog.info("Running remove items updateMedia: currentTime: " + currentTime, TAG);
        AppLog.info("Running remove items updateMedia: where " + where, TAG);

        ContentValues values = new ContentValues();
        values.put("status", 500);
        // MediaDataHelper.fillValues adds its values to the same update before it runs.
        MediaDataHelper.fillValues(getApplicationContext(), values);

        int result = getContentResolver().update(MediaContract.MediaUri.uri,
                values, where, null);

        AppLog.info("Running remove items updateMedia: result " + result, TAG);
    }

    private void sendIncomingShareBroadcast() {
        final String intentAction = "com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_SHARE_MEDIA";
        final String extraAppList = "extra_app_list";

        Intent incomingIntent = new Intent(this, IncomingShareReceiver.class);
        incomingIntent.setAction(intentAction);
        // Values come from the intent being handled, with 1 as the media id and 0 as the alert
        // when absent, so mIntent must already be set by onHandleIntent.
        incomingIntent.putExtra("extra_media_id", mIntent.getLongExtra("extra_media_id", 1));

        ArrayList<String> appList = new ArrayList<>();
        appList.add("remoteshare");
        incomingIntent.putStringArrayListExtra(extraAppList, appList);
        incomingIntent.putExtra("extra_alert", mIntent.getIntExtra("extra_alert", 0));

        sendBroadcast(incomingIntent);
    }

    private void deleteExpiredItems(String[] selectionArgs, ArrayList<Integer> mediaIds) {
        // Downloads for these ids are cancelled before their rows are deleted.
        DownloadLauncher.cancelDownloads(getApplicationContext(), mediaIds);
        // Reuses mSelection and the same arguments as the query in removeExpiredItems, so it
        // deletes every row that query matched.
        int result = getContentResolver().delete(MediaContract.MediaUri.uri, mSelection, selectionArgs);
        AppLog.info(result + " expired items were deleted", TAG);
    }

    private String prepareDefaultSelection() {
        String defaultSelection = "app = 'remoteshare' AND expire_date > ? AND expire_date < ?";

        // With limited type "0", only media_box 1 rows are selected; otherwise all remoteshare
        // rows in the window are.
        if (mIsLimited && "0".equals(DeletePolicy.getLimitedType())) {
            StringBuilder selection = new StringBuilder();
            selection.append(defaultSelection)
                    .append(" AND ").append("media_box").append(" = ")
                    .append(1);
            return selection.toString();
        } else {
            return defaultSelection;
        }

    }

    private String[] prepareSelectionArgument(long lastTime, long currentTime) {
        // Limited mode uses 0 as the lower bound, so every item expired before now is included.
        // Example: a lastTime of 1000 and a currentTime of 5000 give {"1000","5000"}, or
        // {"0","5000"} when limited.
        return new String[] {( String.valueOf( mIsLimited ? 0 : lastTime )), String.valueOf( currentTime ) };
    }
}
