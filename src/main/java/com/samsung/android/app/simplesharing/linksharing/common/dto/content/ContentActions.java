/*
 * Helpers the viewer calls for an item's files. isMediaType picks the kinds that open in a viewer
 * app, reshare hands a media id to DownloadStarter, and share turns content ids of the share store
 * into a send intent with read access, offered through the chooser.
 */
package com.samsung.android.app.simplesharing.linksharing.common.dto.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.FileUriExposedException;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.working.download.DownloadStarter;

import java.io.File;
import java.util.ArrayList;

/** What the viewer does with an item's files: which open at once, sharing them, sharing an item again. */
public class ContentActions {

    private static final String TAG = "ContentActions";

    /** Pictures, videos and sounds: a received one opens in its viewer app once downloaded. */
    public static boolean isMediaType(ContentType type) {
        // GIF and voice recordings count as media; S_PLANNER, APK and ETC do not.
        return type == ContentType.IMAGE || type == ContentType.GIF || type == ContentType.VIDEO
                || type == ContentType.AUDIO || type == ContentType.VOICE_RECORDER;
    }

    /** Uploads an expired item's files again for a new link (the share service's reshare). */
    public static void reshare(Activity activity, long mediaId) {
        // The trigger code and the media id go as extras on an intent without an action, which
        // DownloadStarter.start receives along with the activity.
        DownloadStarter.start(activity, new Intent().putExtra("extra_trigger", 2017)
                .putExtra("extra_media_id", mediaId));
    }

    /** Shares the downloaded files (content ids of the share store) with another app. */
    public static void share(Activity activity, ArrayList<Long> contentIds) {
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (long id : contentIds) {
            // One query per id; a missing row or an empty local_file skips that id.
            try (Cursor cursor = activity.getContentResolver().query(MediaContract.MediaFileUris.CONTENT_URI,
                    new String[]{"local_file", "content_type"}, "_id = ?", new String[]{String.valueOf(id)}, null)) {
                if (cursor == null || !cursor.moveToFirst() || TextUtils.isEmpty(cursor.getString(0))) {
                    continue;
                }
                Uri uri = Uri.parse(cursor.getString(0));
                if (uri.getScheme() == null) {
                    uri = Uri.fromFile(new File(cursor.getString(0)));
                }
                uris.add(uri);
                String mime = cursor.getString(1);
                type = type == null || type.equals(mime) ? mime : "*/*";
            }
        }
        if (uris.isEmpty()) {
            Logger.error("nothing to share", TAG);
            return;
        }
        // One uri goes as a single stream with ACTION_SEND, and several go as a list with
        // ACTION_SEND_MULTIPLE.
        Intent send = uris.size() == 1 ? new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0))
                : new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        send.setType(type == null ? "*/*" : type);
        // The ClipData carries every uri, so FLAG_GRANT_READ_URI_PERMISSION gives the receiving
        // app access to each one, not only the first.
        ClipData clip = ClipData.newRawUri(null, uris.get(0));
        for (int i = 1; i < uris.size(); i++) {
            clip.addItem(new ClipData.Item(uris.get(i)));
        }
        send.setClipData(clip);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.menu_share)));
        } catch (ActivityNotFoundException e) {
            Logger.error("no app to share with: " + e, TAG);
        } catch (FileUriExposedException e) {
            Logger.error("cannot share a file path: " + e, TAG);
        }
    }
}
