/*
 * Stores a share reported by the server as a received item with one row per file, then announces
 * it. store first looks for a received item with the same token and returns its id, so a share
 * reported twice is stored once. Otherwise it inserts the item through the inbox URI, inserts its
 * files in one batch, and deletes the item again if the batch fails. Subclasses call store with a
 * share code and can act differently on its result.
 */
package com.samsung.android.app.simplesharing.service;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.samsung.android.app.simplesharing.common.MediaUris;
import com.samsung.android.app.simplesharing.util.DebugLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.data.share.ShareInfo;

import java.util.ArrayList;
import java.util.List;

/** A share the server told of: kept in the store as a received item with its files, then announced. */
class ShareInfoCallback implements com.samsung.android.sdk.enhancedfeatures.rshare.a.a.b {

    final ActionTriggerService service;

    ShareInfoCallback(ActionTriggerService service) {
        this.service = service;
    }

    @Override
    public void a(ShareInfo share, List<com.samsung.android.sdk.enhancedfeatures.rshare.a.c.a.a> contents) {
        // An existing item also returns its id, so the broadcast is repeated for a share already
        // stored; only -1 skips it.
        if (store(share, contents, null) >= 0) {
            service.sendIncomingShareBroadcast(share.getExpireDate());
        }
    }

    @Override
    public void a(int error) {
        DebugLog.log("Share info failed: " + error, ActionTriggerService.TAG);
    }

    /** The received item of the share (the one kept already, else a new one with its files); -1 on error. */
    final long store(ShareInfo share, List<com.samsung.android.sdk.enhancedfeatures.rshare.a.c.a.a> contents,
                     String code) {
        // media_box = 1 limits the match to received items, and try-with-resources closes the
        // cursor even on the early return.
        try (Cursor cursor = service.getContentResolver().query(MediaUris.CONTENT_URI, new String[] {"_id"},
                "token = ? AND media_box = 1", new String[] {share.getToken()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        long size = 0;
        for (com.samsung.android.sdk.enhancedfeatures.rshare.a.c.a.a content : contents) {
            size += content.f();
        }
        ContentValues values = new ContentValues();
        values.put("token", share.getToken());
        values.put("share_code", code);
        values.put("share_code_url", share.getShareCodeUrl());
        values.put("expire_date", share.getExpireDate());
        // Both expiry columns take the share's expire date.
        values.put("share_code_expire_date", share.getExpireDate());
        values.put("share_type", share.getShareType());
        values.put("status", 200);
        values.put("badge_status", 1);
        values.put("recipient_ids", share.getSenderNumber());
        // The total and current content counts both start at the number of contents, and size is
        // the sum of f() over all contents.
        values.put("total_content_cnt", contents.size());
        values.put("content_cnt", contents.size());
        values.put("size", size);
        values.put("media_data_str", share.getMediaDataStr());
        // A null URI means the insert failed, so -1 is returned with nothing stored.
        Uri media = service.getContentResolver().insert(Uri.withAppendedPath(MediaUris.CONTENT_URI, "inbox"), values);
        if (media == null) {
            return -1;
        }
        long mediaId = ContentUris.parseId(media);
        // The files go under the item's content path, for example .../7/content for item 7, and
        // each gets its list position i.
        Uri files = Uri.withAppendedPath(ContentUris.withAppendedId(MediaUris.CONTENT_URI, mediaId), "content");
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (int i = 0; i < contents.size(); i++) {
            operations.add(service.buildInsertOperation(contents.get(i), files, i));
        }
        try {
            // The batch runs against the media URI's authority. If it throws, the item row
            // inserted above is deleted and -1 returned.
            service.getContentResolver().applyBatch(MediaUris.CONTENT_URI.getAuthority(), operations);
        } catch (RemoteException | OperationApplicationException e) {
            DebugLog.log(service.getTokenName(2) + " failed: " + e, ActionTriggerService.TAG);
            service.getContentResolver().delete(ContentUris.withAppendedId(MediaUris.CONTENT_URI, mediaId), null, null);
            return -1;
        }
        return mediaId;
    }
}
