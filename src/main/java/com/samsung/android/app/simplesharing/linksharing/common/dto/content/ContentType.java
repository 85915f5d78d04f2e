/*
 * Sorts a file into one of the enum's kinds by its mime type first and its extension second, maps
 * each kind to an icon, and finds a file's media store uri by matching its path in the collection
 * for its kind.
 */
package com.samsung.android.app.simplesharing.linksharing.common.dto.content;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.R;

import java.util.Locale;

/** What a file is, from its mime type and extension, as the screens show and open it. */
public enum ContentType {
    IMAGE, GIF, VIDEO, AUDIO, VOICE_RECORDER, S_PLANNER, APK, ETC;

    public static ContentType fromMimeType(String mimeType, String extension) {
        String mime = mimeType == null ? "" : mimeType.toLowerCase(Locale.US);
        String ext = extension == null ? "" : extension.toLowerCase(Locale.US);
        // The exact "image/gif" test must come before the "image/" prefix test, or GIFs would come
        // out as IMAGE.
        if (mime.equals("image/gif")) {
            return GIF;
        } else if (mime.startsWith("image/")) {
            return IMAGE;
        } else if (mime.startsWith("video/")) {
            return VIDEO;
        } else if (mime.startsWith("audio/")) {
            // Both values are lowercased, so ("audio/amr", "AMR") gives VOICE_RECORDER; any other
            // audio extension gives AUDIO.
            return ext.equals("amr") || ext.equals("3ga") ? VOICE_RECORDER : AUDIO;
        } else if (mime.equals("text/x-vcalendar") || ext.equals("vcs")) {
            // S_PLANNER and APK match on either mime or extension, so ("application/octet-stream",
            // "apk") gives APK; since mime is tested first, ("video/mp4", "apk") gives VIDEO.
            return S_PLANNER;
        } else if (mime.equals("application/vnd.android.package-archive") || ext.equals("apk")) {
            return APK;
        }
        // A null mime with an unknown extension ends here.
        return ETC;
    }

    /** The media store's uri of the file at path (internal or external volume), or null. */
    public static Uri getMediaUri(Context context, String path, ContentType type, boolean internal) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String volume = internal ? "internal" : "external";
        Uri base;
        if (type == VIDEO) {
            base = MediaStore.Video.Media.getContentUri(volume);
        } else if (type == AUDIO || type == VOICE_RECORDER) {
            base = MediaStore.Audio.Media.getContentUri(volume);
        } else {
            // Every kind but video and audio, including APK and ETC, is looked up in the images
            // collection, so those find a uri only if the images table has a row for that path.
            base = MediaStore.Images.Media.getContentUri(volume);
        }
        // The DATA column must equal the exact path; the first matching row is used.
        try (Cursor cursor = context.getContentResolver().query(base, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The uri is the collection's uri with the row id appended, e.g.
                // ".../external/images/media/42".
                return ContentUris.withAppendedId(base, cursor.getLong(0));
            }
        }
        return null;
    }

    /** The icon a file of this kind shows when it has no picture. */
    public int getIconResId() {
        switch (this) {
            case IMAGE:
            case GIF:
                return R.drawable.picker_icon_image;
            case VIDEO:
                return R.drawable.picker_icon_video;
            case AUDIO:
            case VOICE_RECORDER:
                return R.drawable.picker_icon_audio;
            // S_PLANNER, APK and ETC share the generic file icon.
            default:
                return R.drawable.picker_icon_file;
        }
    }
}
