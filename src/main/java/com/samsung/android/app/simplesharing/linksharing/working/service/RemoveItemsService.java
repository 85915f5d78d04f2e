/*
 * Removes expired and unshared remoteshare media rows and evicts their thumbnails from ImageCache.
 * Request type 0, also the default, first marks newly expired media-box rows with status 500,
 * except in media-box mode. It then queries rows whose expire_date falls in a time window and
 * evicts their thumbnails. Only in media-box mode does it also cancel downloads, delete those rows
 * and refresh notifications. Request type 1 moves certain failed rows to status 600, deletes all
 * status 600 rows and evicts media-box thumbnails. mediaBoxMode, currentIntent and the static
 * whereClause are set per intent and read by the helpers.
 */
package com.samsung.android.app.simplesharing.linksharing.working.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.app.simplesharing.linksharing.common.image.cache.ImageCache;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract.MediaFileUris;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract.MediaFilesContract;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaDataUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.working.download.DownloadStarter;
import com.samsung.android.app.simplesharing.linksharing.working.notification.receiver.NotificationUpdater;

import java.util.ArrayList;

/**
 * RemoveItems service
 **/
public class RemoveItemsService extends IntentService {

    /**
     * Read by index: 0 is the full thumbnail, 1 the small thumbnail, 2 the media id.
     */
    private static final String[] projection = {
        "thumbnail_uri",
        "thumbnail_small_uri",
        "media_id"
    };

    private boolean mediaBoxMode;
    private Intent currentIntent;
    /**
     * Set by removeExpiredItems and reused by deleteCachedItems, so the delete matches the same
     * rows the query found.
     */
    private static String whereClause;

    public RemoveItemsService() {
        super(null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info("RemoveItemsService : onHandleIntent", "RemoveItemsService");
        currentIntent = intent;

        if (null != currentIntent) {
            // A missing type_request gives 0; values other than 0 and 1 do nothing.
            int requestType = currentIntent.getIntExtra("type_request", 0);
            mediaBoxMode = PrefManager.isMediaBoxMode();
            if (requestType == 0) {
                if(!mediaBoxMode){
                    // Runs before removeExpiredItems advances the last process time, so both use
                    // the same lower bound.
                    updateExpiredMedia();
                }
                removeExpiredItems();
            } else if (1 == requestType) {
                removeUnsharedItems();
                removeDeletedItemsFromCache();
            }
        }
    }

    /**
     * Remove all expired items from the media table.
     */
    private void removeExpiredItems() {
        long lastTime = PrefManager.getLastProcessTime();
        long currentTime = System.currentTimeMillis();

        whereClause = buildWhereClause();
        // Example: outside media-box mode, last time 1000 and now 5000 give args "1000" and
        // "5000". In media-box mode the lower bound is 0, so every row that expired before now
        // matches.
        String[] whereArgs = buildWhereArgs(lastTime, currentTime);

        try (Cursor cursor = getContentResolver().query(
                MediaFileUris.CONTENT_URI, projection, whereClause, whereArgs, null)) {

            // The window advances once the query succeeds and before any row is handled, so later
            // rows in the same window are not queried again.
            PrefManager.setLastProcessTime(currentTime);
            Logger.debug("Running remove items and setTime: " + currentTime, "RemoveItemsService");

            ArrayList<Integer> expiredIds = new ArrayList<>();

            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String thumbnailUri = cursor.getString(0);
                    String thumbnailSmallUri = cursor.getString(1);
                    // The small thumbnail is evicted in media-box mode or when expired thumbnails
                    // are not shown; the full thumbnail is evicted either way.
                    if ((mediaBoxMode || !FeatureFlags.isEnabled(FeatureFlags.FEATURE_SHOW_EXPIRED_ITEM_THUMBNAIL))
                            && !TextUtils.isEmpty(thumbnailSmallUri)) {
                        ImageCache.evict(thumbnailSmallUri);
                    }
                    if (!TextUtils.isEmpty(thumbnailUri)) {
                        ImageCache.evict(thumbnailUri);
                    }
                    // Ids are collected only in media-box mode, so outside it nothing is deleted
                    // and no notification update runs.
                    if (mediaBoxMode) {
                        int mediaId = cursor.getInt(2);
                        // contains keeps each media id once when several rows share it.
                        if (!expiredIds.contains(mediaId)) {
                            expiredIds.add(mediaId);
                        }
                    }
                }
            }

            if (!expiredIds.isEmpty()) {
                deleteCachedItems(whereArgs, expiredIds);
                notifyExpiredItems();
            }

        } catch (NullPointerException e1) {
            // Failures here are only logged and the run ends without a retry.
            Logger.error("removeItems. Cursor is null : " + Log.getStackTraceString(e1), "RemoveItemsService");
        } catch (SQLiteException e2) {
            Logger.error("removeItems. SQLiteException : " + Log.getStackTraceString(e2), "RemoveItemsService");
        }

    }

    /**
     * Remove all unshared items from the media table.
     */
    private void removeUnsharedItems() {
        Logger.info("removeUnshared", "RemoveItemsService");
        // First, remoteshare rows with status 401 and error -38, -40 or -37 are set to status 600.
        // Then every remoteshare row at status 600 is deleted, including rows already at 600
        // before this call.
        StringBuilder where = new StringBuilder();
        try {
            where.append("app").append(" = '").append("remoteshare").append("'")
            .append(" AND ").append("status").append(" = ")
            .append(401).append(" AND ")
            .append("error").append(" IN (")
            .append(-38).append(", ")
            .append(-40).append(", ")
            .append(-37).append(")");

            ContentValues values = new ContentValues();
            values.put("status", 600);
            getContentResolver().update(
                MediaFilesContract.CONTENT_URI, values, where.toString(), null);

            where.setLength(0);
            where.append("app").append(" = '").append("remoteshare").append("'")
                .append(" AND ").append("status").append(" = ")
                .append(600);

            getContentResolver().delete(MediaFilesContract.CONTENT_URI, where.toString(), null);
        } catch (IllegalArgumentException e1) {
            Logger.error("IllegalArgumentException : " + e1, "RemoveItemsService");
        } catch (IllegalStateException e2) {
            Logger.error("IllegalStateException : " + e2, "RemoveItemsService");
        } catch (SQLiteException e3) {
            Logger.error("SQLiteException : " + e3, "RemoveItemsService");
        }
    }

    private void removeDeletedItemsFromCache() {
        Logger.info("removeDeletedItemsFromCache", "RemoveItemsService");
        StringBuilder where = new StringBuilder();
        where.append("app").append(" = '").append("remoteshare").append("'")
            .append(" AND ").append("media_box").append(" = ")
            .append(1);
        // Queries every media-box remoteshare row only to evict its thumbnails; the rows stay in
        // the table.
        try (Cursor cursor = getContentResolver().query(
                    MediaFileUris.CONTENT_URI, projection, where.toString(), null, null)){
            // Empty thumbnail URIs are skipped, and evictAll runs once with all the others, only
            // when at least one remains.
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<String> expiredUris = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String thumbnailUri = cursor.getString(0);
                    String thumbnailSmallUri = cursor.getString(1);
                    if (!TextUtils.isEmpty(thumbnailUri)) {
                        expiredUris.add(thumbnailUri);
                    }
                    if (!TextUtils.isEmpty(thumbnailSmallUri)) {
                        expiredUris.add(thumbnailSmallUri);
                    }
                }
                if (!expiredUris.isEmpty()) {
                    ImageCache.evictAll(expiredUris);
                }
            }
        } catch (IllegalArgumentException e1) {
            Logger.error("IllegalArgumentException : " + e1, "RemoveItemsService");
        } catch (IllegalStateException e2) {
            Logger.error("IllegalStateException : " + e2, "RemoveItemsService");
        } catch (SQLiteException e3) {
            Logger.error("SQLiteException : " + e3, "RemoveItemsService");
        }
    }

    private void updateExpiredMedia(){
        long lastTime = PrefManager.getLastProcessTime();
        long currentTime = System.currentTimeMillis();

        // Unlike removeExpiredItems, the bounds go straight into the SQL text and always use the
        // last process time. Example: last 1000 and now 5000 select expire_date strictly between
        // those values.
        String where = "app = '" +
                "remoteshare" +
                "' AND media_box = 1"
                + " AND expire_date > " + lastTime
                + " AND expire_date < " + currentTime;

        Logger.debug("Running remove items updateMedia: lastProcessTime: " + lastTime, "RemoveItemsService");
        Logger.debug("Running remove items updateMedia: currentTime: " + currentTime, "RemoveItemsService");
        Logger.debug("Running remove items updateMedia: where " + where, "RemoveItemsService");

        ContentValues values = new ContentValues();
        values.put("status", 500);
        // The same values object goes to MediaDataUtil.updateMediaStatus before it is used for the
        // update below.
        MediaDataUtil.updateMediaStatus(getApplicationContext(), values);

        int rows = getContentResolver().update(MediaFilesContract.CONTENT_URI, values, where, null);
        Logger.debug("Running remove items updateMedia: result " + rows, "RemoveItemsService");
    }

    /**
     * Update notification for expired items
     * @see NotificationUpdater
     */
    private void notifyExpiredItems(){
        // Missing extras default to media id 1 and alert off.
        long ignoreMediaId = currentIntent.getLongExtra("extra_media_id", 1);
        boolean isNotiMode = (currentIntent.getIntExtra("extra_alert", 0) == 1);
        NotificationUpdater notificationUpdater = new NotificationUpdater(getApplicationContext());
        notificationUpdater.updateNotification(ignoreMediaId, isNotiMode, true);
    }

    /**
     * Remove expired media items from the media table.
     *
     * @param whereArgs calculated start and end expire dates for the expired items.
     * @param expiredIds list of media _id's for expired items. This is required
     *                   to remove the respective notification.
     */
    private void deleteCachedItems(String[] whereArgs, ArrayList<Integer> expiredIds){
        // Downloads for the collected ids are cancelled before their rows are deleted.
        DownloadStarter.cancelDownloads(getApplicationContext(), expiredIds);
        // Uses the same clause and args as the query, so it removes the same row set the query
        // returned.
        int deletedItems = getContentResolver().delete(MediaFilesContract.CONTENT_URI, whereClause, whereArgs);
        Logger.debug(deletedItems + " expired items were deleted", "RemoveItemsService");
    }

    private String buildWhereClause(){
        StringBuilder sb = new StringBuilder()
            .append("app").append(" = '").append("remoteshare").append("'")
            .append(" AND ")
            .append("expire_date").append(" > ?")
            .append(" AND ")
            .append("expire_date").append(" < ?");
        // The media_box = 1 filter is added only in media-box mode while the stored media-box
        // state is "0".
        if (mediaBoxMode && "0".equals(PrefManager.getMediaBoxState())) {
            sb.append(" AND ").append("media_box").append(" = ").append(1);
        }
        return sb.toString();
    }

    private String[] buildWhereArgs(long lastTime, long currentTime){
        // The lower bound is 0 in media-box mode and the last process time otherwise; the upper
        // bound is always the current time.
        return new String[] {
            String.valueOf(mediaBoxMode ? 0 : lastTime),
            String.valueOf(currentTime)
        };
    }
}
