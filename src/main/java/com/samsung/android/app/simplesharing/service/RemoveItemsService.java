/*
 * Clears out shared media whose expiry time has passed since the last run. It acts only on intents
 * whose type_request is 0 or absent. onHandleIntent first reads the media-box setting into
 * useMediaBox, which buildSelection, buildSelectionArgs and the row loop all depend on, so it must
 * be set before anything else. Without the media box, updateMediaStatus first gives expired
 * media-box rows a new status. removeExpiredItems then queries the thumbnail table for the expiry
 * window and deletes cached thumbnails, and with the media box it also removes the matching media
 * and rows. The window starts at the stored last process time, which removeExpiredItems moves to
 * now, and each run ends with a broadcast to IncomingShareReceiver.
 */
package com.samsung.android.app.simplesharing.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.app.simplesharing.common.ExpiryPrefs;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.file.ThumbnailCache;
import com.samsung.android.app.simplesharing.provider.RecentContactsContract;
import com.samsung.android.app.simplesharing.util.MediaStatusHelper;
import com.samsung.android.app.simplesharing.util.PrefManager;
import com.samsung.android.app.simplesharing.receiver.IncomingShareReceiver;

import java.util.ArrayList;

public class RemoveItemsService
        extends IntentService
{
    /**
     * Holds the WHERE clause built by removeExpiredItems; deleteExpiredItems reuses it so the
     * delete matches the same rows the query found. Being static, it is shared by every instance.
     */
    private static String selection;
    /**
     * Column order fixes the cursor indexes read in removeExpiredItems: 0 is the large thumbnail,
     * 1 the small thumbnail, 2 the media id.
     */
    private static final String[] projection = {
            "thumbnail_uri", "thumbnail_small_uri", "media_id"
    };
    /**
     * Kept so sendIncomingShareBroadcast can copy extra_media_id and extra_alert from the request;
     * it is non-null whenever that method runs.
     */
    private Intent requestIntent;
    /**
     * Set once per request from PrefManager before any query is built; it changes the selection,
     * the time window and whether rows are deleted.
     */
    private boolean useMediaBox;

    public RemoveItemsService()
    {
        super(null);
    }

    protected void onHandleIntent(final Intent intent)
    {
        requestIntent = intent;
        // A missing type_request counts as 0, so such intents are processed too; any other value
        // is ignored.
        if ((requestIntent != null) && (requestIntent.getIntExtra("type_request", 0) == 0))
        {
            useMediaBox = PrefManager.isMediaBoxEnabled();
            // updateMediaStatus has to run before removeExpiredItems, because removeExpiredItems
            // overwrites the stored last process time that both of them read.
            if (!useMediaBox) {
                updateMediaStatus();
            }
            removeExpiredItems();
        }
    }

    private void removeExpiredItems() {
        final long lastProcessTime = ExpiryPrefs.getInstance().getLastProcessTime();
        final long currentTime = System.currentTimeMillis();
        // buildSelection reads useMediaBox, so this relies on onHandleIntent having set it for the
        // current request.
        selection = buildSelection();
        final String[] selectionArgs = buildSelectionArgs(lastProcessTime, currentTime);
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(RecentContactsContract.MediaThumbnailTable.CONTENT_URI, projection, selection, selectionArgs, null);
            // The new time is saved as soon as the query returns, so the next run's window starts
            // here even if a later step throws.
            ExpiryPrefs.getInstance().setLastProcessTime(currentTime);
            Logger.info("Running remove items and setTime: " + currentTime, "RemoveItemsService");

            final ArrayList<Integer> removingMediaIds = new ArrayList<>();
            // A null cursor throws here and is handled by the NullPointerException catch below.
            while (cursor.moveToNext()) {
                final String thumbnailUri = cursor.getString(0);
                final String thumbnailSmallUri = cursor.getString(1);
                if (!TextUtils.isEmpty(thumbnailUri)) {
                    // Both thumbnail sizes are removed from the cache independently; a null or
                    // empty URI is skipped.
                    ThumbnailCache.delete(thumbnailUri);
                }
                if (!TextUtils.isEmpty(thumbnailSmallUri)) {
                    ThumbnailCache.delete(thumbnailSmallUri);
                }
                // Media ids are only collected with the media box, so without it no rows are
                // deleted and only thumbnails go. The contains check drops repeats, e.g. ids 4, 4,
                // 9 give [4, 9].
                if (useMediaBox) {
                    int mediaId = cursor.getInt(2);
                    if (!removingMediaIds.contains(mediaId)) {
                        removingMediaIds.add(mediaId);
                    }
                }
            }
            if (!removingMediaIds.isEmpty()) {
                deleteExpiredItems(selectionArgs, removingMediaIds);
            }
            // Sent after every query that returns a cursor, whether or not anything was removed.
            sendIncomingShareBroadcast();
        } catch (NullPointerException e) {
            Logger.error("removeItems. Cursor is null : " + Log.getStackTraceString(e), "RemoveItemsService");
        } catch (SQLiteException e) {
            Logger.error("removeItems. SQLiteException : " + Log.getStackTraceString(e), "RemoveItemsService");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void updateMediaStatus() {
        long lastProcessTime = ExpiryPrefs.getInstance().getLastProcessTime();
        long currentTime = System.currentTimeMillis();
        // The window is written straight into the string from the two longs, e.g. lastProcessTime
        // 1000 and now 5000 match 1000 < expire_date < 5000, with both ends exclusive.
        String selection = "app = 'remoteshare' AND media_box = 1 AND expire_date > " + lastProcessTime + " AND expire_date < " + currentTime;
        Logger.info("Running remove items updateMedia: lastProcessTime: " + lastProcessTime, "RemoveItemsService");
        Logger.info("Running remove items updateMedia: currentTime: " + currentTime, "RemoveItemsService");
        Logger.info("Running remove items updateMedia: where " + selection, "RemoveItemsService");
        ContentValues cv = new ContentValues();
        // The status is set here, and MediaStatusHelper.prepareValues receives the same
        // ContentValues before the update runs.
        cv.put("status", 500);
        MediaStatusHelper.prepareValues(this.getApplicationContext(), cv);
        // No rows are removed on this path; matching media-box rows are only updated, and result
        // is the number of rows changed.
        int result = getContentResolver().update(RecentContactsContract.MediaStoreTable.CONTENT_URI, cv, selection, null);
        Logger.info("Running remove items updateMedia: result " + result, "RemoveItemsService");
    }

    private void sendIncomingShareBroadcast()
    {
        Intent broadcastIntent = new Intent(this, IncomingShareReceiver.class);
        broadcastIntent.setAction("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_SHARE_MEDIA");
        // Missing extras fall back to media id 1 and alert 0.
        broadcastIntent.putExtra("extra_media_id", requestIntent.getLongExtra("extra_media_id", 1L));
        ArrayList<String> apps = new ArrayList<>();
        apps.add("remoteshare");
        broadcastIntent.putStringArrayListExtra("extra_app_list", apps);
        broadcastIntent.putExtra("extra_alert", requestIntent.getIntExtra("extra_alert", 0));
        sendBroadcast(broadcastIntent);
    }

    private void deleteExpiredItems(String[] selectionArgs, ArrayList<Integer> removingMediaIds)
    {
        // Media are removed through ShareServiceHelper before the rows, using the ids gathered in
        // the cursor loop.
        ShareServiceHelper.removeMedia(getApplicationContext(), removingMediaIds);
        // Uses the static selection and the same args as the query, so it deletes the same set of
        // rows.
        int count = getContentResolver().delete(RecentContactsContract.MediaStoreTable.CONTENT_URI, selection, selectionArgs);
        Logger.info(count + " expired items were deleted", "RemoveItemsService");
    }

    private String buildSelection()
    {
        // Both bounds are exclusive and are filled by buildSelectionArgs in order: lower first,
        // then upper.
        String baseSelection = "app = 'remoteshare' AND expire_date > ? AND expire_date < ?";
        String result = baseSelection;
        if (useMediaBox)
        {
            result = baseSelection;
            // Only media box mode "0" narrows the match to rows with media_box = 1; any other
            // mode, or no media box, keeps the base clause.
            if ("0".equals(PrefManager.getMediaBoxMode())) {
                result = baseSelection + " AND " + "media_box" + " = " + 1;
            }
        }
        return result;
    }

    private String[] buildSelectionArgs(long time, long timeMillis)
    {
        String[] args = new String[2];
        // With the media box every item expired so far is matched, not only those since the last run
        if (useMediaBox) {
            time = 0L;
        }
        // E.g. time 1000 and now 5000 give ["1000", "5000"]; with the media box this becomes ["0",
        // "5000"].
        args[0] = String.valueOf(time);
        args[1] = String.valueOf(timeMillis);
        return args;
    }
}
