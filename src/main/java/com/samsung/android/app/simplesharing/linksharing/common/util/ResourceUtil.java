package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.widget.EditText;
import android.widget.Toast;

import com.samsung.android.app.simplesharing.R;

/** Texts built from resources and values. */
public class ResourceUtil {

    /**
     * Keeps the edit's text within maxLength characters and maxLines lines; the user is told when
     * more was typed.
     */
    public static TextWatcher createMaxLengthWatcher(final Context context, final int maxLength, final int maxLines,
                                                     final EditText edit, final String message) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String[] lines = s.toString().split("\n", -1);
                if (s.length() > maxLength || lines.length > maxLines) {
                    String text = s.toString();
                    if (lines.length > maxLines) {
                        text = TextUtils.join("\n", java.util.Arrays.copyOf(lines, maxLines));
                    }
                    s.replace(0, s.length(), text.length() > maxLength ? text.substring(0, maxLength) : text);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
    }

    /** A file size as its number and its unit, e.g. {"1.2", "MB"}. */
    public static String[] formatFileSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes).split("[\\s\\u00A0]+", 2);
    }

    /** A size as its number and its unit, as formatFileSize gives it. */
    public static String[] formatSize(Context context, long bytes) {
        return formatFileSize(context, bytes);
    }

    /** A size as one text, e.g. "1.2 MB"; a negative limit means no limit on the digits. */
    public static String formatFileSize(Context context, long bytes, int limit) {
        return Formatter.formatFileSize(context, bytes);
    }

    /** The text that names a share's kind while it is sent: to contacts (0), or a link (3). */
    public static int getShareTypeMessage(int shareType) {
        return shareType == 0 ? R.string.view_share_type_contacts : R.string.view_share_type_link;
    }

    /** The text of a string resource in this build (one wording for every region). */
    public static int getString(int resId) {
        return resId;
    }

    /** The text of a running transfer: preparing the link (phase 1), uploading or downloading. */
    public static int getProgressStatusRes(Context context, boolean upload, int shareType, int phase) {
        if (phase == 1) {
            return R.string.view_preparing_link;
        }
        return upload ? R.string.uploading : R.string.downloading;
    }

    /** When the item's link expires (or expired), as a date and time. */
    public static String formatExpiry(Context context, long expiry, boolean expired) {
        String when = DateUtils.formatDateTime(context, expiry,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        return context.getString(expired ? R.string.view_expired : R.string.view_expires, when);
    }

    /** The item's files and size: "3 files, 1.2 MB"; a partly uploaded item "2 of 3 files, ...". */
    public static String formatFileInfo(Context context, int total, int uploaded, long size) {
        String bytes = Formatter.formatFileSize(context, size);
        if (uploaded > 0 && uploaded != total) {
            return context.getString(R.string.view_files_uploaded_info, total, uploaded, bytes);
        }
        return context.getString(R.string.view_files_info, total, bytes);
    }
}
