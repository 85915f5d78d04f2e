/*
 * Stand-in for the push agent (outside code) that delivers an incoming share to this device: it
 * reads the link's files from the link-sharing server, stores the received item (inbox) with one
 * row per file, not downloaded yet, in the app's share store, and announces it with the incoming
 * media broadcast, as the agent does for the app. The bytes stay on the server until the app
 * downloads them.
 */
package com.samsung.android.sdk.ssf.standin;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.share.io.ContentsTokenDetail;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsInfoResponse;

import java.io.IOException;

public class PushAgent {

    private static final String STORE = "content://com.samsung.android.app.simplesharing/media";

    /** Delivers the link linkId of the server, shared by the phone number from; returns the item's id. */
    public static long deliver(Context context, String serverUrl, String linkId, String from) throws IOException {
        GetSharedContentsInfoResponse info = new SsfClient(serverUrl).getSharedContentsInfo(linkId);
        long size = 0;
        for (ContentsTokenDetail content : info.contents) {
            size += content.size;
        }
        ContentValues item = new ContentValues();
        item.put("token", info.contents_token);
        item.put("share_code", info.share_code);
        item.put("share_code_url", info.url);
        item.put("expire_date", info.expired_time);
        item.put("share_code_expire_date", info.expired_time);
        item.put("share_type", 0);
        item.put("status", 200);
        item.put("badge_status", 1);
        item.put("recipient_ids", from);
        item.put("total_content_cnt", info.contents.size());
        item.put("content_cnt", info.contents.size());
        item.put("size", size);
        item.put("media_data_str", info.description);
        Uri media = context.getContentResolver().insert(Uri.parse(STORE + "/inbox"), item);
        long mediaId = ContentUris.parseId(media);
        Uri files = Uri.parse(STORE + "/" + mediaId + "/content");
        for (ContentsTokenDetail content : info.contents) {
            ContentValues file = new ContentValues();
            file.put("filename", content.original);
            file.put("file_size", content.size);
            file.put("content_type", content.content_type);
            file.put("remote_uri", content.url);
            context.getContentResolver().insert(files, file);
        }
        context.sendBroadcast(new Intent("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_NEW_MEDIA")
                .setPackage(context.getPackageName())
                .putExtra("extra_media_id", mediaId)
                .putExtra("expire_time", info.expired_time));
        return mediaId;
    }
}
