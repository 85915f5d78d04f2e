package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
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

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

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

    /** The text for this device: on a China device its variant named <name>_chn (WLAN for Wi-Fi), if any. */
    public static int resolveStringId(int id) {
        if (appContext != null && "CN".equals(CountryUtil.getCountryIso(appContext))) {
            Resources res = appContext.getResources();
            int variant = res.getIdentifier(res.getResourceEntryName(id) + "_chn", "string", appContext.getPackageName());
            if (variant != 0) {
                return variant;
            }
        }
        return id;
    }

    /** A size as its number and its unit, as formatFileSize gives it. */
    public static String[] formatSize(Context context, long bytes) {
        return formatFileSize(context, bytes);
    }

    /** A size as one text, e.g. "1.2 MB"; a negative limit means no limit on the digits. */
    public static String formatFileSize(Context context, long bytes, int limit) {
        return Formatter.formatFileSize(context, bytes);
    }

    /** A share code: six to eight capital letters or digits. */
    public static boolean isValidShareCode(String code) {
        return code != null && code.matches("[A-Z0-9]{6,8}");
    }

    /** An item's files and their size, e.g. "3 files, 1.2 MB" (the count the item has in all). */
    public static String getTotalSizeText(Context context, int fileCount, long size, int totalContentCount) {
        int count = Math.max(fileCount, totalContentCount);
        return context.getResources().getQuantityString(R.plurals.history_file_count, count, count)
                + ", " + Formatter.formatFileSize(context, size);
    }

    /** Until when an item can be had, or that it has expired (status 500 or its date past). */
    public static String getExpireDateText(Context context, long expireDate, int status) {
        if (status == 500 || expireDate <= System.currentTimeMillis()) {
            return context.getString(R.string.history_state_expired);
        }
        return context.getString(R.string.available_until, DateUtils.formatDateTime(context, expireDate,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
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
        return context.getResources().getQuantityString(R.plurals.view_files_info, total, total, bytes);
    }
}
