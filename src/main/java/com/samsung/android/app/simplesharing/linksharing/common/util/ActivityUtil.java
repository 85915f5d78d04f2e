package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

import java.util.Date;
import java.util.Locale;

/** Opens the app's other screens (by class name) and outside apps. */
public class ActivityUtil {

    private static final String UI = "com.samsung.android.app.simplesharing.linksharing.ui.";

    private static Intent screen(Context context, String className) {
        return new Intent().setClassName(context.getPackageName(), UI + className);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("no activity for " + intent, "ActivityUtil");
        }
    }

    /** The sign-up screen (terms of service first); its result comes back with requestCode. */
    public static void startEsuAuthActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(screen(activity, "auth.ServiceInformationActivity"), requestCode);
    }

    public static void startSettings(Context context, boolean fromBroker) {
        openSettings(context, fromBroker);
    }

    /** Hands a text to the chosen app's share activity. */
    public static void startTextShare(Context context, String activityName, String packageName, String text) {
        start(context, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setClassName(packageName, activityName));
    }

    /**
     * Sends a share's link with the chosen app: the link and until when it works, as the SMS to
     * recipients says it.
     */
    public static void startTargetApp(Context context, String activityName, String packageName, Bundle data) {
        int count = data.getInt("extra_content_count");
        String format = context.getString(count > 1 ? R.string.message_content_without_auth_other_new
                : R.string.message_content_without_auth_one_new);
        String until = android.text.format.DateFormat.getDateFormat(context).format(new Date(data.getLong("expire_time")));
        startTextShare(context, activityName, packageName,
                String.format(Locale.getDefault(), format, data.getString("extra_share_code_url"), until));
    }

    /** Shares a sent item's link again (its count of files, link and expiry) from the resend panel. */
    public static void resendLink(Activity activity, long mediaId, String shareCode, String url, long expireTime,
                                  int contentCount) {
        start(activity, screen(activity, "broker.ResendBrokerActivity")
                .putExtra("extra_media_id", mediaId)
                .putExtra("extra_share_code", shareCode)
                .putExtra("extra_share_code_url", url)
                .putExtra("expire_time", expireTime)
                .putExtra("extra_content_count", contentCount));
    }

    /** After a share from another app, the history shows it going up. */
    public static void startShareProgress(Context context, boolean showHistory, ClipData clipData) {
        if (!showHistory) {
            return;
        }
        Intent history = screen(context, "history.MediaHistoryActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (clipData != null) {
            history.setClipData(clipData);
            history.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        start(context, history);
    }

    public static void openSettings(Context context, boolean fromBroker) {
        start(context, screen(context, "settings.SettingsActivity").putExtra("from_broker", fromBroker));
    }

    /** Starts a new share with what is left of the sharing limit (total minus used). */
    public static void openSharingInfo(Context context, long used, long total) {
        start(context, screen(context, "contentpicker.ContentPickerActivity")
                .putExtra("extra_available_quota", total - used));
    }

    /** The device's feedback app. */
    public static void openContactUs(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.samsung.android.voc");
        if (intent != null) {
            start(context, intent);
        }
    }

    /** Closes the screen with RESULT_OK (ok) or RESULT_CANCELED for the screen that opened it. */
    public static void finishWithResult(Activity activity, boolean ok) {
        activity.setResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        activity.finish();
    }

    /** The item a screen was opened for is gone: the user is told so (showMessage); the screen closes itself. */
    public static void handleErrorFinish(Context context, boolean showMessage) {
        if (showMessage) {
            ToastUtils.showToast(context, context.getString(R.string.file_not_available));
        }
    }

    /** Opens the contact's card, or the number's (to add it) when it is no contact. */
    public static void openContact(Context context, String lookupKey, String number, boolean newTask) {
        Intent intent;
        if (!TextUtils.isEmpty(lookupKey)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey));
        } else {
            intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                    Uri.fromParts("tel", number, null));
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(context, intent);
    }

    public static void openInBrowser(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
