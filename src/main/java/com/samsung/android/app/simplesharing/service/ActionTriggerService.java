/*
 * Background service that turns numeric request codes from start intents into asynchronous
 * content-provider queries, handler messages, remote share-manager calls and notifications.
 * onStartCommand reads extra_req and media_id, rejects negative IDs, and usually starts a
 * queryHandler operation tagged with a token and the intent's extras bundle as cookie; some codes
 * post to messageHandler or call shareManager instead. Follow-up steps such as resumeDownload,
 * resumeUpload, checkDownloadAll and updateStatus issue further queries and updates through the
 * same queryHandler, which onCreate must create before any request is handled. pendingMessages and
 * contentTokens keep state across requests for the life of the service.
 */
package com.samsung.android.app.simplesharing.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.samsung.android.app.common.settings.DataTypeSettings;
import com.samsung.android.app.common.settings.WifiOnlySettings;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.share.DownloadProgress;
import com.samsung.android.app.simplesharing.share.ShareManager;
import com.samsung.android.app.simplesharing.share.UploadProgress;
import com.samsung.android.app.simplesharing.common.ContentItemUris;
import com.samsung.android.app.simplesharing.common.MediaContentUris;
import com.samsung.android.app.simplesharing.common.MediaStatusUris;
import com.samsung.android.app.simplesharing.common.MediaUris;
import com.samsung.android.app.simplesharing.common.ShareUris;
import com.samsung.android.app.simplesharing.linksharing.receiver.IncomingShareReceiver;
import com.samsung.android.app.simplesharing.util.DebugLog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * The Class is responsible for all the Async Request handling.
 */
public class ActionTriggerService extends Service {

    /** Logging indicates the classname. */
    final static String TAG = ActionTriggerService.class.getSimpleName();

    /**
     * Obtained once per service instance; every progress, share and cancel notification in this
     * class goes through it.
     */
    final ShareManager shareManager = ShareManager.getInstance();

    /** Query Handler instance */
    QueryHandler queryHandler;

    /** Notification Manager instance */
    NotificationManager notificationManager;

    /** Pending messages, each may carry a media ID in its data */
    ArrayList<Message> pendingMessages = new ArrayList<Message>();

    long pendingMediaId = 0;

    /** Handler for Message Queue */
    Handler mediaHandler = new MediaHandler(this);

    /** All Content tokens */
    ArrayList<String> contentTokens;

    /** Get the list of content ID's */
    private String joinIds(ArrayList<Integer> currentFileList) {
        // Builds a comma-separated list for an SQL IN clause, e.g. [3, 8, 15] becomes "3,8,15"; an
        // empty list gives an empty string, which queryContents avoids by checking the size first.
        StringBuilder res = new StringBuilder();
        final int fileSize = currentFileList.size();
        for (int i = 0; i < fileSize; i++) {
            final Integer integer = currentFileList.get(i);
            res.append(integer);
            // Skipping the separator after the last element keeps the list free of a trailing
            // comma.
            if (i != fileSize - 1) {
                res.append(',');
            }
        }
        return res.toString();
    }

    @Override
    public void onCreate() {
        DebugLog.log("onCreate..", TAG);
        // Created here because getApplicationContext needs the service's base context, which is
        // attached only after construction, so a field initializer could not do this.
        queryHandler = new QueryHandler(this, getApplicationContext().getContentResolver());
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        DebugLog.log("onDestroy..", TAG);
        // Only the list is emptied; messages already sent to mediaHandler or messageHandler stay
        // in their queues.
        pendingMessages.clear();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("onStartCommand..", TAG);
        if (intent != null) {
            // A missing extra_req gives -1, which falls into the default branch and does nothing.
            int req = intent.getIntExtra("extra_req", -1);
            final long mediaIdIncoming = intent.getLongExtra("media_id", -1);
            // The whole extras bundle travels on as query cookie or message data, so later steps
            // read media_id and the other extras from it rather than from the intent.
            Bundle bundle = intent.getExtras();
            DebugLog.log(" Media ID...." + mediaIdIncoming, TAG);

            switch (req) {
                case 0:
                    if (mediaIdIncoming >= 0) {
                        // Request 0 queries the content items of this media under token 7.
                        queryHandler.startOperation(7, bundle,
                                ContentItemUris.CONTENT_URI, null, "media_id = " + mediaIdIncoming, null, null);
                    } else {
                        DebugLog.log("Invalid Media ID....", TAG);
                    }
                    break;

                case 1:
                    if (mediaIdIncoming >= 0) {
                        // Unlike most requests, this one reads the media row itself by _id, not
                        // its content items.
                        queryHandler.startOperation(40,
                                bundle, MediaUris.CONTENT_URI, null, "_id = " + mediaIdIncoming, null, null);
                    } else {
                        DebugLog.log("Invalid Media ID....", TAG);
                    }
                    break;

                // Codes 2 and 28 share one path: the content items of this media under token 16.
                case 2:
                case 28:
                    if (mediaIdIncoming >= 0) {
                        queryHandler.startOperation(16,
                                bundle, ContentItemUris.CONTENT_URI, null,
                                "media_id = " + mediaIdIncoming, null, null);
                    } else {
                        DebugLog.log("Invalid Media ID....", TAG);
                    }
                    break;

                case 3:
                    if (mediaIdIncoming >= 0) {
                        // Request 3 reads the share row by _id under token 17.
                        queryHandler.startOperation(17,
                                bundle, ShareUris.CONTENT_URI, null,
                                "_id = " + mediaIdIncoming, null, null);

                    } else {
                        DebugLog.log("Invalid Media ID....", TAG);
                    }
                    break;

                case 4:
                    if (mediaIdIncoming >= 0) {
                        // Requests 4 and 5 both use token 34 but on different tables and columns:
                        // content items by media_id here, the share row by _id below; request 32
                        // also uses token 34, on the media table.
                        queryHandler.startOperation(34, bundle,
                                ContentItemUris.CONTENT_URI, null, "media_id = " + mediaIdIncoming, null, null);
                    } else {
                        DebugLog.log("Invalid Media ID....", TAG);
                    }
                    break;
                case 5:
                    if (mediaIdIncoming >= 0) {
                        queryHandler.startOperation(34,
                                bundle, ShareUris.CONTENT_URI, null,
                                "_id = " + mediaIdIncoming, null, null);
                    } else {
                        DebugLog.log("Invalid Media ID....", TAG);
                    }
                    break;

                case 6:
                    if (mediaIdIncoming >= 0) {
                        // Request 6 reads this media's content items under token 18; request 7
                        // reads the share row under token 19.
                        queryHandler.startOperation(18,
                                bundle, ContentItemUris.CONTENT_URI, null, "media_id = " + mediaIdIncoming, null, null);
                    } else {
                        DebugLog.log("Invalid Media ID....", TAG);
                    }
                    break;
                case 7:
                    if (mediaIdIncoming >= 0) {
                        queryHandler.startOperation(19,
                                bundle, ShareUris.CONTENT_URI, null, "_id = " + mediaIdIncoming, null, null);
                    } else {
                        DebugLog.log("Invalid Media ID....", TAG);
                    }
                    break;
                // Codes 21 and 26 share one path: the content items of this media under token 14.
                case 21:
                case 26:
                    if (mediaIdIncoming >= 0) {
                        queryHandler.startOperation(14,
                                bundle, ContentItemUris.CONTENT_URI, null,
                                "media_id = " + mediaIdIncoming, null, null);
                    } else {
                        DebugLog.log("Invalid Media ID....", TAG);
                    }
                    break;

                case 41:
                    if (mediaIdIncoming >= 0) {
                        // This is the only query here with a null cookie, so its result cannot
                        // reach the intent's extras.
                        queryHandler.startOperation(54,
                                null, ContentItemUris.CONTENT_URI, null, "media_id = " + mediaIdIncoming, null, null);
                    } else {
                        DebugLog.log("Invalid Media ID....", TAG);
                    }

                    break;
                // Request 22 cancels the notification and also drops every pending message whose
                // data carries the same media_id; messages without data or with another ID stay
                // queued.
                case 22:
                    if (mediaIdIncoming >= 0) {
                        cancelNotification(mediaIdIncoming);
                        // An explicit Iterator lets entries be removed during the walk without a
                        // ConcurrentModificationException.
                        Iterator<Message> iter = pendingMessages.iterator();
                        while (iter.hasNext()) {
                            final Message tempMessage = iter.next();
                            final Bundle data = tempMessage.getData();
                            if (data != null) {
                                // The -1 default can never match, because mediaIdIncoming is
                                // non-negative in this branch.
                                final long fetch = data.getLong("media_id", -1);
                                if (fetch == mediaIdIncoming) {
                                    iter.remove();
                                }
                            }
                        }
                    } else {
                        DebugLog.log("Invalid Media ID....", TAG);
                    }
                    break;
                // Request 12 only cancels the notification and leaves pendingMessages untouched.
                case 12:
                    if (mediaIdIncoming >= 0) {
                        cancelNotification(mediaIdIncoming);
                    } else {
                        DebugLog.log("Invalid Media ID....", TAG);
                    }
                    break;

                // Request 27 sends the share code to the remote share manager; the callback from
                // createShareCodeCallback gets the result. A missing code does nothing.
                case 27: {
                    String code = intent.getStringExtra("extra_share_code");
                    if (code != null) {
                        SimpleShareApplication.getRshareManager().a(
                                new com.samsung.android.sdk.enhancedfeatures.rshare.a.b.i().b(code)
                                        .a(1)
                                        .c("cloud")
                                        .a(),
                                createShareCodeCallback(code));
                    }
                    break;
                }
                // Request 29 asks for the share list of the current user ID and hands the result
                // to a ShareListCallback bound to this service.
                case 29: {
                    ShareListCallback callback = new ShareListCallback(this);
                    Long currentUserId = DataTypeSettings.getCurrentUserId();
                    com.samsung.android.sdk.enhancedfeatures.rshare.a.b.j shareListQuery =
                            new com.samsung.android.sdk.enhancedfeatures.rshare.a.b.k()
                            .a(currentUserId.longValue())
                            .a();
                    SimpleShareApplication.getRshareManager().a(shareListQuery, callback);
                    break;
                }
                // Request 30 adds the token to contentTokens, created on first use, and posts
                // message 43; the list persists across requests for the life of the service.
                case 30: {
                    if (contentTokens == null) {
                        contentTokens = new ArrayList<String>();
                    }
                    String cToken = intent.getStringExtra("extra_content_token");
                    if (cToken != null) {
                        contentTokens.add(cToken);
                        messageHandler.sendEmptyMessage(43);
                    }
                    break;
                }
                // Request 35 skips the query and posts message 39 with the extras straight to
                // messageHandler; resumeUpload posts the same message for share type 3.
                case 35:
                    if (mediaIdIncoming >= 0) {
                        Message tMessage = new Message();
                        tMessage.what = 39;
                        tMessage.setData(bundle);
                        messageHandler.sendMessage(tMessage);
                    } else {
                        DebugLog.log("Invalid Media ID....", TAG);
                    }
                    break;
                case 34: {
                    String shareToken = intent.getStringExtra("extra_content_token");
                    if (shareToken == null) {
                        DebugLog.log("Invalid Content token....", TAG);
                    } else {
                        // The token is passed as a selection argument instead of being
                        // concatenated into the selection string.
                        queryHandler.startOperation(36, bundle,
                                ShareUris.CONTENT_URI, null, "contents_token = ?",
                                new String[] {shareToken},
                                null);
                    }
                    break;
                }
                // Removing any queued 2006 message before posting a new one 2000 ms later means a
                // burst of requests within two seconds yields one message, carrying the last
                // bundle.
                case 33: {
                    messageHandler.removeMessages(2006);
                    Message tMessage = createMessage(2006, bundle);
                    messageHandler.sendMessageDelayed(tMessage, 2000);
                    break;
                }
                case 32: {
                    // Request 32 ignores media_id and queries every media row with status 100, the
                    // value resumeDownload and resumeUpload write when they resume.
                    queryHandler.startOperation(34, bundle,
                            MediaUris.CONTENT_URI, null, "status IN (100)", null, null);
                    break;
                }
                case 38: {
                    Bundle extras = intent.getBundleExtra("extra_data");
                    // All four keys must be present in the nested extra_data bundle; if any is
                    // missing, no notification is shown.
                    if (extras != null && extras.containsKey("media_id") &&
                            extras.containsKey("extra_file_list") &&
                            extras.containsKey("extra_share_code_url") &&
                            extras.containsKey("expire_time")) {
                        ArrayList<String> arrayList = extras.getStringArrayList("extra_file_list");
                        String code = extras.getString("extra_share_code_url");
                        long expELong = extras.getLong("expire_time");
                        shareManager.showShareNotification(this, notificationManager, extras.getLong("media_id"), arrayList, code, expELong);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // With START_NOT_STICKY the system does not recreate the service with a null intent after
        // the process is killed.
        return START_NOT_STICKY;
    }

    /**
     * Create Message for handler to process.
     *
     * @param what The message
     * @param extras contains bundle object to be added in message.
     * @return The processed message object.
     */
    private Message createMessage(int what, Bundle extras) {
        // obtainMessage takes a pooled Message that already targets messageHandler; with a null
        // bundle the data stays unset, and getData() later returns an empty Bundle.
        Message message = messageHandler.obtainMessage();
        message.what = what;
        if (extras != null) {
            message.setData(extras);
        }
        return message;
    }

    /**
     * Handles the delayed messages.
     */
    Handler messageHandler = new MessageHandler(this);

    /**
     * Writes the given status together with error -10 to the media row, using token 11 and no
     * cookie, the same token the resume methods use for their status update.
     */
    void updateStatusAndError(long mediaId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("error", -10);
        Uri uri = ContentUris.withAppendedId(MediaUris.CONTENT_URI, mediaId);
        queryHandler.startUpdateOperation(11, null, uri, values, null,
                null);
    }

    /**
     * Chooses how to find status rows: with is_download set, all rows of media_id; otherwise only
     * the _id values in extra_content_id_list, e.g. [4, 9] gives "_id IN (4,9)". Both paths use
     * token 12 and pass the bundle on as cookie.
     */
    void queryContents(Bundle data) {
        if (data != null) {
            boolean isDownloadAll = data.getBoolean("is_download");
            DebugLog.log("isDownloadAll :: " + isDownloadAll, TAG);
            // A missing media_id reads as 0.
            long mediaId = data.getLong("media_id");

            if (isDownloadAll) {
                queryHandler.startOperation(
                        12,
                        data, MediaStatusUris.CONTENT_URI, null,
                        "media_id = " + mediaId, null, null);

            } else {
                ArrayList<Integer> currentFileList = data
                        .getIntegerArrayList("extra_content_id_list");
                // A null or empty list starts no query, so "_id IN ()" never reaches the provider.
                if (currentFileList != null && currentFileList.size() > 0) {
                    final int allCount = currentFileList.size();
                    DebugLog.log("Size " + allCount, TAG);
                    String finalSelection = "_id IN (" + joinIds(currentFileList) + ")";
                    queryHandler.startOperation(12,
                            data, MediaStatusUris.CONTENT_URI, null, finalSelection, null,
                            null);
                }
            }
        }
    }

    /**
     * Creates the media callback.
     *
     * @param mediaId the media id
     * @return the media callback
     */
    final MediaCallback createMediaCallback(long mediaId) {
        return new MediaCallback(this, mediaId);
    }

    /**
     * Creates the share callback.
     *
     * @param mediaId the media id
     * @param bundle The bundle object which contains the list of share
     * @return the share callback
     */
    private ShareCallback createShareCallback(long mediaId, Bundle bundle) {
        return new ShareCallback(this, mediaId, bundle);
    }

    /**
     * Each factory returns a new callback bound to this service; download, delete and content
     * callbacks share the SDK interface type f, status and cancel callbacks share type h.
     */
    final com.samsung.android.sdk.enhancedfeatures.rshare.a.a.f createDownloadCallback() {
        return new DownloadCallback(this);
    }

    final com.samsung.android.sdk.enhancedfeatures.rshare.a.a.c createUploadCallback() {
        return new UploadCallback(this);
    }

    final com.samsung.android.sdk.enhancedfeatures.rshare.a.a.f createDeleteCallback() {
        return new DeleteCallback(this);
    }

    final com.samsung.android.sdk.enhancedfeatures.rshare.a.a.h createStatusCallback() {
        return new StatusCallback(this);
    }

    final com.samsung.android.sdk.enhancedfeatures.rshare.a.a.h createCancelCallback() {
        return new CancelCallback(this);
    }

    void sendShareCodeQuery(long mediaId, String shareCode) {
        // Reports the code with noCodesFound false, meaning contents were found for it.
        broadcastShareCode(mediaId, shareCode, false);
    }

    /**
     * Send the result of query to obtain share code.
     *
     * @param shareCode The share code.
     * @param mediaId The media id.
     * @param noCodesFound in case there are no source files associated to
     *            code.
     */
    void broadcastShareCode(long mediaId, String shareCode, boolean noCodesFound) {
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.app.simplesharing.action.ACTION_COMPLETE_SHARE_CODE_QUERY");
        // Restricting the broadcast to this package means only this app's receivers get the
        // result.
        intent.setPackage(getPackageName());
        intent.putExtra("extra_share_code", shareCode);
        intent.putExtra("media_id", mediaId);
        intent.putExtra("extra_no_contents", noCodesFound);
        sendBroadcast(intent);
    }

    private com.samsung.android.sdk.enhancedfeatures.rshare.a.a.b createShareCodeCallback(String code) {
        return new ShareCodeCallback(this, code);
    }

    final com.samsung.android.sdk.enhancedfeatures.rshare.a.a.b createShareInfoCallback() {
        return new ShareInfoCallback(this);
    }

    final com.samsung.android.sdk.enhancedfeatures.rshare.a.a.f createContentCallback() {
        return new ContentCallback(this);
    }

    /**
     * Maps operation types 0 to 4 to readable names; any other value returns an empty string.
     */
    public String getTokenName(int operationType) {
        String operation = "";

        switch (operationType) {
            case 0:
                operation = "TOKEN_GET_SHARED_INFO_LIST";
                break;
            case 1:
                operation = "TOKEN_GET_SHARED_CONTENT";
                break;
            case 2:
                operation = "TOKEN_INSERT_CONTENTS";
                break;
            case 3:
                operation = "TOKEN_INSERT_MEDIA";
                break;
            case 4:
                operation = "TOKEN_NEXT_MEDIA";
                break;
        }
        return operation;
    }

    ContentProviderOperation buildInsertOperation(
            com.samsung.android.sdk.enhancedfeatures.rshare.a.c.a.a content,
            Uri uri, int index) {
        ContentProviderOperation.Builder builder = null;

        ContentValues values = new ContentValues();
        // Six columns are copied from the content object's accessors, and the insert targets the
        // given URI with the query parameter chunk_forced=true added.
        values.put("remote_uri", content.a());
        values.put("thumbnail_uri",
                content.c());
        values.put("thumbnail_small_uri",
                content.b());
        values.put("filename", content.d());
        values.put("file_size", content.f());
        values.put("content_type", content.e());

        builder = ContentProviderOperation.newInsert(
                uri.buildUpon().appendQueryParameter(
                        "chunk_forced",
                        "true").build());
        builder.withValues(values);
        return builder.build();
    }

    /**
     * Date format for Media/Incoming share.
     *
     * @param context The context
     * @param createdTime The created time in milliseconds
     * @return the date format
     */
    private String formatDate(Context context, long createdTime) {
        // Uses the platform's date format for the device locale and settings, so only the date
        // part appears, with no time of day.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DebugLog.log("getDateFormat : " + dateFormat.format(new Date(createdTime)), TAG);
        return dateFormat.format(new Date(createdTime));
    }

    /**
     * Check if all the media contents is downloaded
     *
     * @param mediaId the media id.
     */
    public void checkDownloadAll(long mediaId) {
        Uri mediaUri = MediaContentUris.CONTENT_URI;
        // Queries this media's contents that have no local_file yet, under token 41.
        Uri uri = ContentUris.withAppendedId(mediaUri, mediaId);
        String selection = "local_file IS NULL ";
        DebugLog.log("Check DownloadAll: media ID: "
                + mediaId
                + " Selection: " + selection + " content query: " + uri, TAG);
        // The cookie here is the boxed media ID, a Long rather than a Bundle, so whatever handles
        // token 41 must read it as such.
        queryHandler.startOperation(
                41, mediaId,
                uri, null, selection, null, null);
    }

    /**
     * Update the download-all status of a share.
     *
     * @param mediaID The share id
     * @param status whether the count was exceeded
     */
    public void updateStatus(long mediaID, boolean status) {
        // true writes status 200 with token -1; false writes downloaded_all_status 202 with token
        // 32. Both update the share row with this ID.
        DebugLog.log("updateStatus : media ID: "
                + mediaID + " isExceedCount:" + status, TAG);
        ContentValues values = new ContentValues();
        int token = -1;
        if (status) {
            values.put("status", 200);
        } else {
            token = 32;
            values.put("downloaded_all_status",
                    202);
        }
        Uri mediaUri = ShareUris.CONTENT_URI;
        Uri uri = ContentUris.withAppendedId(mediaUri, mediaID);
        queryHandler.startUpdateOperation(token, null, uri, values, null, null);
    }

    void resumeDownload(Cursor cursor, Object cookie) {
        // The cookie must be a Bundle with media_id, or the cast throws ClassCastException; the
        // cursor must sit on a row with selected_size, media_progress_real and share_id.
        Bundle extras = (Bundle)cookie;
        long mediaId = extras.getLong("media_id");
        DebugLog.log(" Resume Download Media Id = " + mediaId, TAG);
        // Update the status to resume download
        ContentValues values = new ContentValues();
        // The media row is set to status 100 before the notification and the remote call, so
        // request 32 can later find it.
        values.put("status", 100);
        Uri uri = ContentUris.withAppendedId(MediaUris.CONTENT_URI, mediaId);
        queryHandler.startUpdateOperation(11, null, uri, values, null,
                null);

        long totalSize = cursor.getLong(cursor
                .getColumnIndex("selected_size"));
        long transferredSize = cursor.getLong(cursor
                .getColumnIndex("media_progress_real"));
        // Float division keeps the fraction: 250 of 1000 bytes gives 25.0, cast to 25. A zero
        // totalSize gives NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        float progress = ((float)transferredSize / totalSize) * 100;
        int percentage = (int)progress;

        DebugLog.log(" Resume download percentage = " + percentage, TAG);

        DownloadProgress downloadProgress = new DownloadProgress(percentage, getResources()
                .getString(R.string.downloading), 0, 0, totalSize, transferredSize);

        shareManager.showDownloadProgress(getApplicationContext(), notificationManager, downloadProgress, mediaId);
        long shareId = cursor.getLong(cursor.getColumnIndex("share_id"));
        // With an existing share ID, the remote share manager is called with an upload callback;
        // otherwise status rows of this media with status 1 are requeried under token 53 with the
        // same extras.
        if (shareId > 0) {
            SimpleShareApplication.getRshareManager().a(shareId, createUploadCallback(), null);
        } else {
            String selection = "media_id = " + mediaId + " AND status = 1";
            queryHandler.startOperation(53, extras,
                    MediaStatusUris.CONTENT_URI, null, selection, null, null);
        }
    }

    final void resumeUpload(Cursor cursor, Object cookie) {
        // Same steps as resumeDownload, except that progress uses the size column and the
        // follow-up depends on the share type.
        Bundle extras = (Bundle)cookie;
        long mediaId = extras.getLong("media_id");
        ContentValues values = new ContentValues();
        values.put("status", 100);
        Uri uri = ContentUris.withAppendedId(MediaUris.CONTENT_URI, mediaId);
        queryHandler.startUpdateOperation(11, null, uri, values, null,
                null);

        long totalSize = cursor.getLong(
                cursor.getColumnIndex("size"));
        long transferredSize = cursor.getLong(cursor
                .getColumnIndex("media_progress_real"));
        float progress = ((float)transferredSize / totalSize) * 100;
        int percentage = (int)progress;

        DebugLog.log(" Resume Upload percentage = " + percentage, TAG);

        UploadProgress mediaProgress = new UploadProgress(percentage, getResources()
                .getString(R.string.uploading_files), 0, 0);

        shareManager.showUploadProgress(getApplicationContext(), notificationManager, mediaProgress, mediaId);

        long shareId = cursor.getLong(cursor.getColumnIndex("share_id"));
        // With an existing share ID, the remote status is requested with a status callback;
        // otherwise share type 3 posts message 39 and every other type posts message 40, both
        // carrying the extras.
        if (shareId > 0) {
            SimpleShareApplication.getRshareManager().a(shareId,
                    createStatusCallback());
        } else {
            int shareType = cursor.getInt(cursor.getColumnIndex("share_type"));

            Message message = new Message();
            if (shareType == 3) {
                message.what = 39;
                message.setData(extras);
            } else {
                message.what = 40;
                message.setData(extras);
            }
            messageHandler.sendMessage(message);
        }
    }

    final long millisUntilNextRun() {
        Calendar cal = GregorianCalendar.getInstance();
        // Counts from midnight using hours, minutes and seconds; milliseconds are ignored.
        long nowInMillis = cal.get(Calendar.HOUR_OF_DAY) * 3600000L + cal.get(Calendar.MINUTE)
                * 60000L +
                cal.get(Calendar.SECOND) * 1000L;
        // Rest of today, plus one day, minus one hour
        return 86400000L - nowInMillis + 86400000L - 3600000L;
    }

    final void sendIncomingShareBroadcast(long time) {
        // An explicit intent to IncomingShareReceiver, with media_id 0 and the given expire time,
        // sent through the application context.
        Intent intent = new Intent(SimpleShareApplication.getAppContext(), IncomingShareReceiver.class);
        intent.setAction("com.samsung.android.coreapps.rshare.intent.ACTION_INCOMING_SHARE_MEDIA");
        intent.putExtra("media_id", 0L);
        intent.putExtra("expire_time", time);
        SimpleShareApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * Cancel status notification.
     *
     * @param mediaIdIncoming the media id
     */
    public void cancelNotification(long mediaIdIncoming) {
        // The media ID is narrowed to int for the notification, so IDs above Integer.MAX_VALUE
        // wrap around.
        shareManager.cancelShare(this, notificationManager, (int)mediaIdIncoming);
    }

    final boolean isNetworkUsable() {
        boolean isNetworkAvailable = WifiOnlySettings.isWifiConnected();
        boolean isCellularNetworkAvailable = WifiOnlySettings.isMobileConnected();
        // Same rule as DownloadAllReceiver: any connection counts unless the data type is 0, which
        // then requires Wi-Fi. Cellular only with type 0 gives false; with any other type it gives
        // true.
        return (isCellularNetworkAvailable || isNetworkAvailable)
                && (DataTypeSettings.getDataType() != 0
                || isNetworkAvailable);
    }
}
