package com.samsung.android.app.simplesharing.linksharing.common.dto.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/** The files that a share request names, and the kinds of files that can't be shared. */
public class ContentIntentHelper {

    private static final String TAG = "ContentIntentHelper";

    /** The uris listed (one a line) in the file that the content picker wrote. */
    public static ArrayList<String> readUriList(Context context, Uri listFile) {
        ArrayList<String> uris = new ArrayList<>();
        try (InputStream in = context.getContentResolver().openInputStream(listFile)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    uris.add(line.trim());
                }
            }
        } catch (IOException | RuntimeException e) {
            Logger.error("uri list " + listFile + ": " + e, TAG);
        }
        return uris;
    }

    /** The one file a request names as its data. */
    public static Uri getContentUri(Intent intent) {
        return intent.getData();
    }

    /** Drops extras that can't be read (a parcel of another app's classes). */
    public static void validateExtras(Bundle extras) {
        if (extras == null) {
            return;
        }
        try {
            extras.containsKey(Intent.EXTRA_STREAM);
        } catch (RuntimeException e) {
            Logger.error("unreadable extras: " + e, TAG);
            extras.clear();
        }
    }

    /** The files of a calendar's share: its events as files in the stream. */
    public static ArrayList<Uri> getCalendarUris(Bundle extras) {
        ArrayList<Uri> uris = new ArrayList<>();
        Object stream = extras.get(Intent.EXTRA_STREAM);
        if (stream instanceof Uri) {
            uris.add((Uri) stream);
        } else if (stream instanceof ArrayList) {
            for (Object item : (ArrayList<?>) stream) {
                if (item instanceof Uri) {
                    uris.add((Uri) item);
                }
            }
        } else if (stream instanceof Parcelable[]) {
            for (Parcelable item : (Parcelable[]) stream) {
                if (item instanceof Uri) {
                    uris.add((Uri) item);
                }
            }
        }
        return uris;
    }

    /** DRM files can't be shared, nor apps (APK) unless the server allows them. */
    public static boolean isUnsupportedFile(String path) {
        String lower = path.toLowerCase(Locale.US);
        if (lower.endsWith(".apk")) {
            return !PrefManager.isApkFileSupported(null);
        }
        return lower.endsWith(".dcf") || lower.endsWith(".sm4") || lower.endsWith(".drm");
    }
}
