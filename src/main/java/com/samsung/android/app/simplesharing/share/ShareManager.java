/*
 * Builds and posts the notifications of a transfer, keyed by the item's media id: progress while
 * it uploads or downloads, and a final notification with the share link and its expiry date. Every
 * notification goes through builder, which first has ShareNotificationManager set up the channel
 * and then attaches a tap action that opens the app's launch screen. The notification id is the
 * media id narrowed to int, so a later progress or share call for the same item replaces the
 * earlier notification, and cancelShare with that id removes it.
 */
package com.samsung.android.app.simplesharing.share;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.working.notification.ShareNotificationManager;

import java.util.ArrayList;
import java.util.Date;

/** The old transfers' notifications, one per item (its media id): progress, the link of a share. */
public class ShareManager {

    /** Broadcast asking to download all the files of a received item (extra media_id). */
    public static final String ACTION_DOWNLOAD_ALL = "com.samsung.android.app.simplesharing.action.DOWNLOAD_ALL";

    /** The channel that ShareNotificationManager creates. */
    private static final String CHANNEL_ID = "share_transfers";
    /**
     * Created once when the class loads, so getInstance returns the same object every time; it
     * keeps no state between calls.
     */
    private static final ShareManager instance = new ShareManager();

    public static ShareManager getInstance() {
        return instance;
    }

    /** The share's link is ready: its files, the link and until when it is there. */
    public void showShareNotification(Context context, NotificationManager manager, long mediaId,
                                      ArrayList<String> files, String codeUrl, long expireTime) {
        // With no files the title is the link itself, with one file that file's name, otherwise
        // all names joined, e.g. ["a.jpg", "b.png"] gives "a.jpg, b.png".
        String title = files.isEmpty() ? codeUrl : files.size() == 1 ? files.get(0)
                : TextUtils.join(", ", files);
        // The expiry time in milliseconds is shown as a date in the device's date format inside
        // the available_until string.
        String until = context.getString(R.string.available_until,
                DateFormat.getDateFormat(context).format(new Date(expireTime)));
        manager.notify((int) mediaId, builder(context, manager, title, codeUrl)
                .setSubText(until)
                .setAutoCancel(true)
                .build());
    }

    /**
     * Downloads and uploads are drawn the same way through showProgress.
     */
    public void showDownloadProgress(Context context, NotificationManager manager, DownloadProgress progress,
                                     long mediaId) {
        showProgress(context, manager, progress, mediaId);
    }

    public void showUploadProgress(Context context, NotificationManager manager, UploadProgress progress,
                                   long mediaId) {
        showProgress(context, manager, progress, mediaId);
    }

    public void cancelShare(Context context, NotificationManager manager, int mediaId) {
        manager.cancel(mediaId);
    }

    private void showProgress(Context context, NotificationManager manager, UploadProgress progress, long mediaId) {
        // At 100 percent or more the notification becomes final: not ongoing, removed when tapped,
        // and without a progress bar.
        boolean done = progress.percentage >= 100;
        // With a file count the text shows the 1-based file position, e.g. index 0 of 3 gives
        // "1/3"; with no count it shows the percentage, e.g. "40%".
        String text = progress.fileCount > 0 ? (progress.fileIndex + 1) + "/" + progress.fileCount
                : progress.percentage + "%";
        NotificationCompat.Builder builder = builder(context, manager, progress.title, text)
                .setOngoing(!done)
                .setAutoCancel(done);
        if (!done) {
            builder.setProgress(100, progress.percentage, false);
        }
        manager.notify((int) mediaId, builder.build());
    }

    private NotificationCompat.Builder builder(Context context, NotificationManager manager, String title,
                                               String text) {
        // Runs before every build, so the channel exists before any notification is posted to it.
        ShareNotificationManager.getInstance(context).init(context, manager);
        Intent history = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // When the package has no launch intent, the notification gets no tap action.
        // FLAG_UPDATE_CURRENT refreshes an existing pending intent with request code 0, and
        // FLAG_IMMUTABLE keeps it from being altered.
        PendingIntent open = history == null ? null : PendingIntent.getActivity(context, 0, history,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.noti_link_sharing)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(open);
    }
}
