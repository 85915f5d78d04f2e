/*
 * Answers search-suggestion queries for share codes. query normalizes the first selection argument
 * and, if it is a valid code, fetches its share information through ServiceScheduler. That
 * information is written into the app's media tables: the row whose token matches is updated, or a
 * new row is inserted, and content rows for remote URIs not yet stored are added in one batch. The
 * resulting media id is used to read the stored item back as a HistoryItem, which becomes at most
 * one suggestion row in a MatrixCursor. insert, update and delete do nothing, and all work relies
 * on the context captured in onCreate.
 */
package com.samsung.android.app.simplesharing.linksharing.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.FileType;
import com.samsung.android.app.simplesharing.linksharing.common.image.loader.ThumbnailLoader;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.common.util.ResourceUtil;
import com.samsung.android.app.simplesharing.linksharing.ui.history.HistoryItem;
import com.samsung.android.app.simplesharing.linksharing.ui.history.HistoryItemReader;
import com.samsung.android.app.simplesharing.linksharing.working.scheduler.ServiceScheduler;
import com.samsung.android.sdk.enhancedfeatures.rshare.data.share.content.ShareContent;
import com.samsung.android.sdk.enhancedfeatures.rshare.data.share.ShareInfo;

import java.util.ArrayList;
import java.util.List;

public class FinderProvider extends ContentProvider {

    /**
     * Column names of the returned cursor. addSuggestionRow supplies its values in exactly this
     * order, so adding, removing or reordering a name here must be matched there.
     */
    private static final String[] SUGGEST_COLUMNS = new String[]{
        "suggest_text_1",
        "suggest_text_2",
        "suggest_text_3",
        "suggest_text_4",
        "suggest_extra_flags",
        "suggest_icon_1",
        "suggest_icon_2",
        "suggest_intent_extra_data"
    };

    /**
     * Captured in onCreate and used by every helper for the content resolver, resources and
     * strings. It is null until onCreate has run.
     */
    private Context context;

    public FinderProvider() {
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The provider is query-only: insert returns null, and delete and update always report zero
     * affected rows, so callers cannot change data through it.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Only selectionArgs[0] is read; uri, projection, selection and sortOrder are ignored. Every
     * exit returns a cursor with all SUGGEST_COLUMNS. It holds zero rows when the arguments are
     * missing, the code is invalid or no stored match exists, and one row otherwise.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        MatrixCursor suggestions = new MatrixCursor(SUGGEST_COLUMNS);
        if (selectionArgs == null || selectionArgs.length == 0) {
            return suggestions;
        }
        String code = selectionArgs[0];
        code = normalizeShareCode(code);
        // normalizeShareCode only trims the ends, so spaces inside the code are stripped here. For
        // example, "ab 12\n&\ncd" becomes "AB 12CD" after normalizing and then "AB12CD".
        code = code.replace(" ", "");
        Logger.debug("sfinder selectionArgs[0] : " + selectionArgs[0] + "query : " + code + " length : " + code.length(), "FinderProvider");

        // The format check runs before any lookup, so malformed input never triggers a fetch or a
        // database write.
        if (!ResourceUtil.isValidShareCode(code)) {
            Logger.debug(" invalid code ", "FinderProvider");
            return suggestions;
        }

        ShareInfo shareInfo = parseShareInfo(code);

        // updateMediaDatabase returns -1 when the share has no token, and appendMediaRow treats
        // that as no match.
        long mediaId = updateMediaDatabase(shareInfo, code);
        return appendMediaRow(suggestions, mediaId);
    }

    /**
     * Reads the stored item for mediaId back from the media file view and turns only its first row
     * into a suggestion. With -1, no row or an SQLiteException, the cursor is returned unchanged.
     * The try-with-resources closes the query cursor, so the HistoryItem must be fully read and
     * added before the block ends.
     */
    public Cursor appendMediaRow(MatrixCursor suggestions, long mediaId) {
        if (mediaId == -1) {
            Logger.debug("NO MATCH MEDIA ID", "FinderProvider");
        } else {
            try (final Cursor cursor = context.getContentResolver().query(MediaContract.MediaFileUris.CONTENT_URI, null, "media_id = ?", new String[]{String.valueOf(mediaId)}, null)) {
                if (cursor != null && cursor.moveToNext()) {
                    Logger.debug("cursor count : " + cursor.getCount(), "FinderProvider");
                    HistoryItemReader reader = new HistoryItemReader(context);
                    HistoryItem historyItem = reader.readItem(cursor, 0);
                    addSuggestionRow(suggestions, historyItem);
                }
            } catch (SQLiteException e) {
                Logger.error(e, "FinderProvider");
            }
        }
        return suggestions;
    }

    /**
     * Builds one row whose values line up with SUGGEST_COLUMNS: display texts from the
     * HistoryItem, the raw expire date in TEXT_4, a fixed "Receiver" flag, the photo icon and an
     * empty second icon.
     */
    private void addSuggestionRow(MatrixCursor cursor, HistoryItem historyItem) {
        String senderName = getSenderName(historyItem);
        String subTitle = ResourceUtil.getTotalSizeText(context, historyItem.getFileCount(), historyItem.getSize(), historyItem.getTotalContentCount());
        String expire = ResourceUtil.getExpireDateText(context, historyItem.getExpireDate(), historyItem.getStatus());
        Uri photoUri = getPhotoUri(historyItem);
        int fileCount = historyItem.getFileCount();
        long mediaId = historyItem.getMediaId();

        String logInfo = "".concat("senderName : ").concat(senderName).concat(" total size : ").concat(subTitle).concat(" expireDate : ").concat(expire).concat(" photoUri : ").concat(photoUri.toString())
                .concat(" file Count : ").concat(String.valueOf(fileCount)).concat(" media id : ").concat(String.valueOf(mediaId));

        Logger.debug(logInfo, "FinderProvider");

        // Packs the media id and file count as "id;count", so media id 42 with 3 files gives
        // "42;3". Whoever reads the intent extra must split on the semicolon in that order.
        String extras = "".concat(String.valueOf(mediaId)).concat(";").concat(String.valueOf(fileCount));
        cursor.addRow(new Object[]{
            /* TEXT_1 */ senderName,
            /* TEXT_2 */  subTitle,
            /* TEXT_3 */ expire,
            /* TEXT_4 */ historyItem.getExpireDate(),
            /* EXTRA_FLAGS */ "Receiver",
            /* ICON_1 */ photoUri,
            /* ICON_2 */ "",
            /* INTENT_EXTRA_DATA */ extras
        });
    }

    /**
     * Uses the item's first photo URI. When the list is empty or its first entry is null, it falls
     * back to the bundled default icon, so this method never hands the icon column a null.
     */
    private Uri getPhotoUri(HistoryItem historyItem) {
        Uri photoUri;

        if (historyItem.getPhotoUriList().isEmpty()) {
            Logger.debug("photoUriList is empty", "FinderProvider");
            photoUri = getDefaultPhotoUri();
        } else {
            photoUri = historyItem.getPhotoUriList().get(0);
            if (photoUri == null) {
                photoUri = getDefaultPhotoUri();
            }
        }
        return photoUri;
    }

    private Uri getDefaultPhotoUri() {
        Resources r = context.getResources();
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
            "://" + r.getResourcePackageName(R.drawable.caller_id_link_sharing) +
            "/" + r.getResourceTypeName(R.drawable.caller_id_link_sharing) + '/' +
            r.getResourceEntryName(R.drawable.caller_id_link_sharing));
    }

    /**
     * Group shares show a generic label instead of a person: plural when more than one file was
     * shared, singular otherwise. Other shares show the first sender name from the item.
     */
    private String getSenderName(HistoryItem historyItem) {
        String senderName;
        String senderNameRaw = historyItem.getSenderNameList().get(0);
        if (isGroupShare(historyItem)) {
            if (historyItem.getFileCount() > 1) {
                    senderName = context.getString(R.string.files_shared_using_link);
            } else {
                senderName = context.getString(R.string.file_shared_using_link);
            }
        } else {
            senderName = senderNameRaw;
        }
        return senderName;
    }

    /**
     * A share counts as a group when the item says so, or when its group flag list is non-null,
     * non-empty and its first flag is true. The null and empty checks come first, so get(0) is
     * only reached on a list with an element.
     */
    private boolean isGroupShare(HistoryItem historyItem) {
        return historyItem.isGroup() ||
            historyItem.getGroupFlags() != null && !historyItem.getGroupFlags().isEmpty() && historyItem.getGroupFlags().get(0);
    }

    /**
     * Stores the fetched share and returns its media row id, or -1 when makeMediaValues yields
     * nothing. A row is looked up by token among media_box 1 entries. If one is found, it is
     * updated and its stored content URIs are collected. Otherwise a new row is inserted with the
     * sender number as recipient. Content rows are then added through one batch.
     */
    private long updateMediaDatabase(ShareInfo shareInfo, String shareCode) {
        Logger.debug("updateDatabase", "FinderProvider");


        ContentValues mediaValues = makeMediaValues(shareInfo, shareCode);
        if (mediaValues == null) {
            return -1;
        }
        long mediaId = getMediaIdForToken(shareInfo.getToken());
        ContentResolver contentResolver = context.getContentResolver();

        List<String> addedRemoteUris;
        // An existing row keeps its recipient_ids; only a newly inserted row gets the sender
        // number set.
        if (mediaId != -1) {
            contentResolver.update(MediaContract.MediaFilesContract.CONTENT_URI,
                mediaValues,
                "_id" + " = ?",
                new String[]{String.valueOf(mediaId)});

            addedRemoteUris = queryRemoteUris(contentResolver, mediaId);

        } else {
            addedRemoteUris = new ArrayList<>();
            String senderNumber = shareInfo.getSenderNumber();
            // Numbers are stored with a leading plus, so "123" becomes "+123" while "+123" is left
            // as is.
            if (!senderNumber.startsWith("+")) {
                senderNumber = "+".concat(senderNumber);
            }
            mediaValues.put("recipient_ids", senderNumber);
            Uri uri = contentResolver.insert(MediaContract.MediaFilesContract.CONTENT_URI, mediaValues);
            // The new row's id is parsed from the last path segment of the URI returned by the
            // insert.
            mediaId = ContentUris.parseId(uri);
        }

        // Content rows are built only after the media row exists, because their target URI embeds
        // mediaId.
        ArrayList<ContentProviderOperation> operationList = buildBatchOperations(shareInfo, addedRemoteUris, mediaId);
        // A failing batch is only logged. The media id is still returned, so the suggestion can
        // appear even if content rows were not written.
        try {
            contentResolver.applyBatch("com.samsung.android.app.simplesharing", operationList);
        } catch (RemoteException | OperationApplicationException e) {
            Logger.error(e, "FinderProvider");
        }
        Logger.debug("media id : " + mediaId, "FinderProvider");
        return mediaId;
    }

    /**
     * Targets the content sub-path of the media row, e.g. .../<mediaId>/content, and adds one
     * insert for each share content whose remote URI is not in addedRemoteUris. Matching is done
     * only against the list passed in; items added earlier in the same loop are not counted.
     */
    private ArrayList<ContentProviderOperation> buildBatchOperations(ShareInfo shareInfo, List<String> addedRemoteUris, long mediaId) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        Uri uriContentItems = Uri.withAppendedPath(
            Uri.withAppendedPath(MediaContract.MediaFilesContract.CONTENT_URI, String.valueOf(mediaId)),
            "content");
        for (ShareContent shareContent : shareInfo.getContents()) {
            if (!addedRemoteUris.contains(shareContent.getRemoteUri())) {
                ContentProviderOperation operation = createInsertOperation(shareContent, uriContentItems);
                operationList.add(operation);
            }
        }
        return operationList;
    }

    /**
     * Copies the content's fields into a single insert. The raw file type goes through
     * FileType.fromValue and back out through getValue, so the stored value is the one FileType
     * yields for it.
     */
    private ContentProviderOperation createInsertOperation(ShareContent shareContent, Uri uriContentItems) {
        ContentValues cv = new ContentValues();
        cv.put("remote_uri", shareContent.getRemoteUri());
        cv.put("thumbnail_uri", shareContent.getThumbnailUri());
        cv.put("thumbnail_small_uri", shareContent.getThumbnailSmallUri());
        cv.put("filename", shareContent.getFileName());
        cv.put("file_size", shareContent.getFileSize());
        cv.put("content_type", shareContent.getContentType());
        FileType fileType = FileType.fromValue(shareContent.getFileType());
        cv.put("file_type", fileType.getValue());
        ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert(uriContentItems);
        operation.withValues(cv);
        return operation.build();
    }

    /**
     * Collects the remote URIs already stored under a media row so buildBatchOperations can skip
     * them. On a null cursor the list is empty. On an SQLiteException it holds whatever was read
     * before the failure.
     */
    private List<String> queryRemoteUris(ContentResolver contentResolver, long mediaId) {
        List<String> addedRemoteUris = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(MediaContract.MediaFilesContract.CONTENT_URI, String.valueOf(mediaId)), "content");
        try (Cursor c = contentResolver.query(uri, new String[]{"remote_uri"}, "media_id = ?",
            new String[]{String.valueOf(mediaId)}, null)
        ) {
            if (c != null) {
                while (c.moveToNext()) {
                    addedRemoteUris.add(c.getString(c.getColumnIndex("remote_uri")));
                }
            }
        } catch (SQLiteException e) {
            Logger.error(e, "FinderProvider");
        }
        return addedRemoteUris;
    }


    /**
     * Returns null when the share has no token, which makes updateMediaDatabase return -1 without
     * touching the database. Otherwise the values hold the share fields plus a preview string and
     * a total size.
     */
    private ContentValues makeMediaValues(ShareInfo shareInfo, String shareCode) {
        Logger.debug("makeMediaData", "FinderProvider");

        ContentValues contentValues = null;
        if (!TextUtils.isEmpty(shareInfo.getToken())) {
            contentValues = new ContentValues();
            contentValues.put("token", shareInfo.getToken());
            contentValues.put("expire_date", shareInfo.getExpireDate());
            contentValues.put("share_code", shareCode);
            contentValues.put("share_code_url", shareInfo.getShareCodeUrl());
            contentValues.put("total_content_cnt", shareInfo.getTotalContentCount());
            contentValues.put("share_type", shareInfo.getShareType());
            contentValues.put("content_cnt", shareInfo.getContents().size());
            contentValues.put("app", shareInfo.getApp());

            StringBuilder previewPaths = new StringBuilder();
            boolean isFirst = true;
            // Only the first 3 contents (7 on a tablet) give preview thumbnails, but size sums
            // every content. With 5 contents on a phone, preview is "t1;t2;t3", built from their
            // small thumbnail URIs, and size is the sum of all 5 file sizes.
            int displayableThumbnailCount = DeviceUtil.isTablet() ? 7 : 3;
            long size = 0;
            int i = 0;

            final ArrayList<String> thumbnails = new ArrayList<>();

            for (ShareContent content : shareInfo.getContents()) {
                size += content.getFileSize();
                // i is incremented for every content, so the limit counts positions in the list,
                // not thumbnails actually added.
                if (i++ < displayableThumbnailCount) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        previewPaths.append(";");
                    }
                    previewPaths.append(content.getThumbnailSmallUri());
                    thumbnails.add(content.getThumbnailSmallUri());
                }
            }

            // Preloading is posted to the main looper, so it runs on the main thread after this
            // method returns, not on the thread serving the query. thumbnails is final so the
            // Runnable can capture it.
            if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_SHOW_EXPIRED_ITEM_THUMBNAIL)) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ThumbnailLoader.preload(thumbnails);
                    }
                });
            }

            contentValues.put("preview", previewPaths.toString());
            contentValues.put("size", size);
            contentValues.put("media_data_str", shareInfo.getMediaDataStr());
        }
        return contentValues;
    }

    /**
     * Finds the _id of the first media row whose token matches and whose media_box is 1. Returns
     * -1 if there is none or the query fails. The IS operator lets a null token match as well.
     */
    private long getMediaIdForToken(String token) {
        StringBuilder selection = new StringBuilder();
        selection.append("token")
            .append(" IS ?")
            .append(" AND ")
            .append("media_box")
            .append(" = ")
            .append(1);

        long mediaId = -1L;
        try (Cursor cursor = context.getContentResolver().query(MediaContract.MediaFilesContract.CONTENT_URI, new String[]{"_id"},
            selection.toString(), new String[]{token}, null)) {
            if (cursor != null) {
                Logger.info("getMediaIdForContentsToken : cursor.getCount() = " + cursor.getCount(), "FinderProvider");
                if (cursor.moveToFirst()) {
                    mediaId = cursor.getLong(cursor.getColumnIndex("_id"));
                } else {
                    Logger.info("getMediaIdForContentsToken: mediaId = " + -1 + " is not existed", "FinderProvider");
                }
            }
        } catch (SQLiteException e) {
            Logger.error(e, "FinderProvider");
        }
        return mediaId;
    }

    private ShareInfo parseShareInfo(String code) {
        return ServiceScheduler.fetchShareInfo(code);
    }

    // Joins the lines of the query, skipping lone "&" lines, and upper-cases the result
    private String normalizeShareCode(String code) {
        // Only "\n" separates lines. An "&" that appears inside a line, rather than alone on it,
        // is kept.
        String[] strings = code.split("\n");
        StringBuilder stringBuilder = new StringBuilder();

        for (String string : strings) {
            if (!"&".equals(string)) {
                stringBuilder.append(string);
            }
        }
        // Upper-casing makes input case-insensitive for the validity check and the fetch that
        // follow in query.
        return stringBuilder.toString().trim().toUpperCase();
    }

}
