/*
 * Builds and posts the app's transfer notifications on one low-importance channel, each under the
 * item's media id cast to an int. Callers get the single instance through getInstance and pass
 * their own NotificationManager. Every post goes through builder, which sets the icon and a tap
 * that opens the app's launch activity. It then goes through notify, which creates the channel
 * again and records the id in the shown set. The cancel methods take ids out of that set, so
 * cancelAll(manager) only reaches notifications this instance posted and has not cancelled yet.
 */
package com.samsung.android.app.simplesharing.linksharing.working.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.common.util.ShortcutUtil;
import com.samsung.android.app.simplesharing.linksharing.working.model.ShareItem;
import com.samsung.android.app.simplesharing.linksharing.working.notification.receiver.ShortcutReceiver;
import com.samsung.android.app.simplesharing.linksharing.working.notification.receiver.UpdateReceiveNotiReceiver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The notifications of shares and transfers, one per item (its media id is the notification
 * id): progress while files go up or down, the link when it is made, a failure with its reason,
 * paused items, the share code; and the foreground service's own notification. Tapping one opens
 * the history.
 */
public class ShareNotificationManager {

    static final String CHANNEL_ID = "share_transfers";
    private static ShareNotificationManager instance;
    private final Context context;
    /**
     * Holds the ids posted through notify and not cancelled since. It stores ints, so a media id
     * is kept as its low 32 bits.
     */
    private final Set<Integer> shown = new HashSet<>();

    private ShareNotificationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ShareNotificationManager getInstance(Context context) {
        // Keeps one instance per application context. When the caller's application context is a
        // different object, a new instance replaces the old one and starts with an empty shown
        // set.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ShareNotificationManager(context);
        }
        return instance;
    }

    /** Creates the channel that the notifications go to. */
    public void init(Context context, NotificationManager manager) {
        // Channels exist only from Android O. Creating a channel whose id already exists keeps its
        // importance and only updates its name, so calling this before each post is harmless and
        // keeps the name in the current language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.noti_channel_transfers), NotificationManager.IMPORTANCE_LOW));
        }
    }

    private NotificationCompat.Builder builder(Context context, String title, String text) {
        // With no launch intent for the package, the notification gets no tap action.
        Intent history = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 is used every time, so all these notifications share one PendingIntent,
        // and FLAG_UPDATE_CURRENT only refreshes it.
        PendingIntent open = history == null ? null : PendingIntent.getActivity(context, 0, history,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.noti_link_sharing)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(open);
    }

    private void notify(NotificationManager manager, long id, Notification notification) {
        // The channel is made before posting, so on Android O and later a post never targets a
        // channel that does not exist.
        init(context, manager);
        shown.add((int) id);
        manager.notify((int) id, notification);
    }

    private void progress(Context context, NotificationManager manager, long id, TransferNotificationInfo info) {
        String title = context.getString(info.isUpload() ? R.string.noti_uploading : R.string.noti_downloading);
        // The bar runs out of 100 and is fed by getProgress. Ongoing keeps the user from swiping
        // it away mid-transfer, and onlyAlertOnce stops each progress update from sounding again.
        NotificationCompat.Builder progress = builder(context, title, info.getFileName())
                .setProgress(100, info.getProgress(), false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        if (!info.isUpload()) {
            // a download is canceled from its notification (ShortcutReceiver)
            Intent cancel = new Intent(context, ShortcutReceiver.class).putExtra("notification_id", (int) id);
            // The request code is the notification id, so each download gets its own broadcast.
            // With one shared request code, FLAG_UPDATE_CURRENT would rewrite the earlier intents'
            // extras, and every Cancel button would carry the last notification_id.
            progress.addAction(0, context.getString(android.R.string.cancel), PendingIntent.getBroadcast(context,
                    (int) id, cancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        notify(manager, id, progress.build());
    }

    /**
     * All four show*Info and show*Progress methods lead to progress; only the order of the id and
     * info arguments differs between the two pairs.
     */
    public void showUploadInfo(Context context, NotificationManager manager, long id, TransferNotificationInfo info) {
        progress(context, manager, id, info);
    }

    public void showUploadProgress(Context context, NotificationManager manager, TransferNotificationInfo info, long id) {
        progress(context, manager, id, info);
    }

    public void showDownloadInfo(Context context, NotificationManager manager, long id, TransferNotificationInfo info) {
        progress(context, manager, id, info);
    }

    public void showDownloadProgress(Context context, NotificationManager manager, TransferNotificationInfo info, long id) {
        progress(context, manager, id, info);
    }

    /** An ongoing notification with a text only (e.g. preparing the upload). */
    public void showStatusNotification(Context context, NotificationManager manager, long id, String text) {
        // Max 0 with indeterminate true shows a moving bar with no percentage.
        notify(manager, id, builder(context, context.getString(R.string.app_name), text)
                .setProgress(0, 0, true)
                .setOngoing(true)
                .build());
    }

    /** The share is done: its link (and recipients) are shown. */
    public void showEvent(Context context, NotificationManager manager, ShareItem item) {
        String url = item.getExtras().getString("extra_share_code_url");
        String to = item.getExtras().getString("extra_to_list");
        // A non-empty recipient list gives the shared title; a null or empty one gives the created
        // title. The text is the share code url, which may be null.
        String title = context.getString(TextUtils.isEmpty(to) ? R.string.noti_link_created : R.string.noti_link_shared);
        notify(manager, item.getMediaId(), builder(context, title, url).setAutoCancel(true).build());
    }

    public void showCodeNotification(Context context, NotificationManager manager, ShareItem item) {
        // The item's share code is formatted into the title, and auto-cancel removes the
        // notification on tap.
        notify(manager, item.getMediaId(), builder(context, context.getString(R.string.noti_share_code, item.getShareCode()),
                item.getExtras().getString("extra_share_code_url")).setAutoCancel(true).build());
    }

    public void showCodeInNotification(Context context, NotificationManager manager, ShareItem item) {
        showCodeNotification(context, manager, item);
    }

    public void showFailedNotification(Context context, NotificationManager manager, long id, String title,
                                       String subtitle, int error) {
        // The error code goes only to the log; the notification shows just the title and subtitle.
        Logger.info("failed notification " + id + ", error " + error, "ShareNotificationManager");
        notify(manager, id, builder(context, title, subtitle).setAutoCancel(true).build());
    }

    public void showErrorNotification(Context context, NotificationManager manager, ShareItem item, String message) {
        // The title is always the download failure string, and the item's result becomes the
        // logged error code.
        showFailedNotification(context, manager, item.getMediaId(), context.getString(R.string.noti_failed_download),
                message, item.getResult());
    }

    /** The item's state as its result tells it (paused, waiting for a network, stopped). */
    public void showItemNotification(Context context, NotificationManager manager, ShareItem item) {
        // updateNotification and showUploadStatus also end here.
        showResultNotification(context, manager, item.getMediaId(), item.getWifiOnly(), item.getPausedBy());
    }

    public void updateNotification(Context context, NotificationManager manager, ShareItem item) {
        showItemNotification(context, manager, item);
    }

    public void showUploadStatus(Context context, NotificationManager manager, ShareItem item) {
        showItemNotification(context, manager, item);
    }

    public void showResultNotification(Context context, NotificationManager manager, long mediaId, int wifiOnly,
                                       int pausedBy) {
        // A missing row counts as finished too, so nothing is posted for it.
        if (!isUnfinished(context, mediaId)) {
            return; // a finished item (sent, received, expired, unshared...) waits for nothing
        }
        // wifiOnly 1 gives the waiting-for-Wi-Fi text; any other value, e.g. 0, gives the paused
        // text. The notification is neither ongoing nor auto-cancelled, so it stays until it is
        // cancelled or another post with the same id replaces it.
        int text = wifiOnly == 1 ? R.string.noti_waiting_for_wifi : R.string.noti_paused;
        notify(manager, mediaId, builder(context, context.getString(R.string.app_name), context.getString(text)).build());
    }

    /** True when the item's transfer has not ended: waiting, uploading, downloading or paused. */
    private static boolean isUnfinished(Context context, long mediaId) {
        // Reads only the status column of the item's row. Try-with-resources closes the cursor and
        // skips a null one.
        try (Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(
                MediaContract.MediaFilesContract.CONTENT_URI, mediaId), new String[]{"status"}, null, null, null)) {
            // A null cursor or a missing row gives false.
            return cursor != null && cursor.moveToFirst() && Arrays.asList(100, 101, 300, 401).contains(cursor.getInt(0));
        }
    }

    public void showDownloadCompleted(Context context, NotificationManager manager, ShareItem item) {
        // dismissing it ends the item's "download all" mark (UpdateReceiveNotiReceiver)
        Intent dismissed = new Intent(context, UpdateReceiveNotiReceiver.class)
                .putExtra("extra_media_id", item.getMediaId());
        // The delete intent's request code is the media id, so each item's broadcast keeps its own
        // extra_media_id.
        notify(manager, item.getMediaId(), builder(context, context.getString(R.string.noti_download_completed),
                item.getFilePath()).setAutoCancel(true)
                .setDeleteIntent(PendingIntent.getBroadcast(context, (int) item.getMediaId(), dismissed,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    public void cancelNotification(Context context, NotificationManager manager, long id) {
        // cancelNotification and dismissNotification both reduce to cancelById, with the id cast
        // to int.
        cancelById(manager, (int) id);
    }

    public void dismissNotification(Context context, NotificationManager manager, long id) {
        cancelById(manager, (int) id);
    }

    public void cancelById(NotificationManager manager, int id) {
        // Dropping the id first keeps cancelAll(manager) from cancelling it again. An id that was
        // never posted is simply absent from both.
        shown.remove(id);
        manager.cancel(id);
    }

    /** Cancels the notifications this manager showed. */
    public void cancelAll(NotificationManager manager) {
        // Cancels by recorded id only, so notifications posted elsewhere, such as the
        // received-items one, remain.
        for (Integer id : new HashSet<>(shown)) {
            manager.cancel(id);
        }
        shown.clear();
    }

    public void cancelAll() {
        cancelAll((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public void resetNotifications(Context context) {
        // Only forgets the ids. Posted notifications stay on screen, and later cancelAll(manager)
        // calls no longer reach them.
        shown.clear();
    }

    public void clearOldNotifications(NotificationManager manager) {
        // NotificationManager.cancelAll removes every notification this app posted, whichever
        // class posted it, so the set is emptied to match.
        manager.cancelAll();
        shown.clear();
    }

    /** Shows again the notifications of the items still going up or paused (e.g. in a new language). */
    public void rebuildNotifications(Context context, NotificationManager manager) {
        // Reposts each upload with status 101 or 401 under its _id, so the texts are read from
        // resources again.
        try (Cursor cursor = context.getContentResolver().query(MediaContract.Shares.Uploads.CONTENT_URI,
                new String[]{"_id", "status"}, "status IN (101, 401)", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Status 101 gives the uploading text and 401 the paused text, with no progress
                // bar and no ongoing flag.
                int text = cursor.getInt(1) == 101 ? R.string.noti_uploading : R.string.noti_paused;
                notify(manager, cursor.getLong(0), builder(context, context.getString(R.string.app_name),
                        context.getString(text)).build());
            }
        }
    }

    /** Tells the user that a newer version of the app is there. */
    public void showHeadUpNotification(NotificationManager manager, Context context) {
        // The tap leads to the store page of this package.
        Intent store = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + context.getPackageName()));
        // The fixed id 5001013 serves as both the notification id and the request code. This
        // content intent replaces the launch-activity one that builder set. High priority counts
        // before Android O; from O the channel's importance decides instead.
        notify(manager, 5001013, builder(context, context.getString(R.string.app_name),
                context.getString(R.string.noti_update_available))
                .setContentIntent(PendingIntent.getActivity(context, 5001013, store,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build());
    }

    /** The foreground share service's own notification. */
    public Notification buildForegroundNotification(Context context) {
        // From Android O a foreground notification's channel must exist first, so init runs before
        // building. The notification is returned rather than posted, so no id goes into shown.
        init(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        return builder(context, context.getString(R.string.app_name), context.getString(R.string.noti_sharing_files))
                .setOngoing(true).build();
    }

    /** The share's notification while the foreground service works on it. */
    public void showNotification(NotificationManager manager, long shareId) {
        // Uses the instance's application context. The share id is the notification id, so
        // removeNotification with the same id takes it away.
        showStatusNotification(context, manager, shareId, context.getString(R.string.noti_upload_prepare));
    }

    public void removeNotification(NotificationManager manager, long shareId) {
        cancelById(manager, (int) shareId);
    }

    /** Puts the app's icon in the app tray once the user shares with it. */
    public static void addShortcut(Activity activity) {
        // The icon is added to the tray, and the shortcut preference switched on, only when the
        // app is not already launchable.
        if (!ShortcutUtil.isLaunchableApp(activity)) {
            ShortcutUtil.addToAppTray(activity);
            PrefManager.setShortcutSwitch(true);
        }
    }

    public static void cancelAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // getInstance may create the instance here; either way its shown set is emptied to match
        // the cancelled notifications.
        getInstance(context).shown.clear();
    }
}
