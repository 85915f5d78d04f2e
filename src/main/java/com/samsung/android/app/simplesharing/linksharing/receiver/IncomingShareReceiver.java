/*
 * Turns incoming-media broadcasts into an incoming-share notification. onReceive filters by action
 * and by the optional app list, checks permissions and asks ServiceChecker whether the service is
 * on. Its callback runs handleIncomingMedia, which schedules an exact deletion alarm for the
 * media's expiry, decides whether the notification should alert and, for actions other than the
 * outgoing one, starts an asynchronous query for unexpired items.
 * ShareQueryHandler.onQueryComplete checks storage and contacts permissions, reads the first row
 * in descending token order, counts distinct senders with a second query, briefly wakes the screen
 * and hands the values to ShareNotifier. needAlert and mediaSelection are static, so the nested
 * handler reads whatever handleIncomingMedia last stored, while the instance fields carry the
 * current context, intent and action from onReceive into handleIncomingMedia.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;

import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.common.RSetting;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.notification.ShareNotifier;
import com.samsung.android.app.simplesharing.linksharing.util.ContactLoader;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaDataUtil;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.linksharing.permission.PermissionNotifier;
import com.samsung.android.app.simplesharing.linksharing.working.core.ServiceStateCallback;
import com.samsung.android.app.simplesharing.linksharing.working.sdk.ServiceChecker;
import com.samsung.android.app.simplesharing.linksharing.working.service.RemoveItemsService;

import java.util.ArrayList;

public class IncomingShareReceiver extends BroadcastReceiver {
    public static final String TAG = IncomingShareReceiver.class.getSimpleName();
    /**
     * Column positions 0 to 4 here line up with the indexes read in the token 1000 branch of
     * onQueryComplete.
     */
    private static final String[] incomingMediaColumns = {"recipient_ids", "expire_date", "content_cnt", "thumbnail_small_uri", "size"};
    /**
     * Column positions 0 to 5 here line up with the indexes read in the token 1001 branch: id,
     * sender, content count, date, expiry, size.
     */
    private static final String[] queryColumns = {"_id", "recipient_ids", "content_cnt", "date", "expire_date", "size"};
    private static final String[] distinctRecipientColumns = {"DISTINCT( recipient_ids)"};
    /**
     * Starts true and is reset on each handled broadcast: true when a future expiry gets an alarm
     * or extra_alert is 1, false when the expiry is missing or past or the notification preference
     * is off. The preference is checked last, so it wins; e.g. expire_time 0 with extra_alert 1
     * gives false, then true, then false again if the preference is off.
     */
    private static boolean needAlert = true;
    /**
     * Assigned in handleIncomingMedia before the query and reused by onQueryComplete for the
     * distinct-sender query, so both queries filter the same rows, each binding its single "?" to
     * the current time when it runs.
     */
    private static String mediaSelection;
    private String action;
    private Intent intent;
    private Context context;

    public IncomingShareReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        action = this.intent.getAction();
        // Only these three actions go further; a null action or any other action is ignored
        // without logging.
        if (action != null && (action.equals("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_NEW_MEDIA") || action.equals("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_SHARE_MEDIA") || action.equals("com.samsung.android.coreapps.rshare.intent.ACTION_OUTGOING_NEW_MEDIA"))) {
            // When the broadcast lists target apps, it is handled only if the list contains
            // "remoteshare"; a missing extra or a null list lets it through.
            if (this.intent.hasExtra("extra_app_list")) {
                ArrayList app = this.intent.getStringArrayListExtra("extra_app_list");
                if (app != null && !app.contains("remoteshare")) {
                    AppLog.info("This media is not for me , app=" + app, TAG);
                    return;
                }
            }

            // Without the permissions PermissionChecker requires, the broadcast is dropped
            // silently.
            if (PermissionChecker.hasPermissions(this.context)) {
                try {
                    // Media handling runs only from this callback and only when the service
                    // reports valid; it reads the context, intent and action fields stored just
                    // above.
                    ServiceChecker.checkEasyShare(this.context, new ServiceStateCallback() {
                        @Override
                        public void onStateChanged(boolean isValid) {
                            if (isValid) {
                                IncomingShareReceiver.this.handleIncomingMedia();
                            } else {
                                AppLog.info("LinkSharing Service off status", IncomingShareReceiver.TAG);
                            }

                        }
                    });
                } catch (RuntimeException e) {
                    // Any RuntimeException from the service check is caught and logged as a
                    // missing-permission error so the receiver does not crash.
                    AppLog.error("SecurityException : No permissions", TAG);
                }
            }

        }
    }

    private void handleIncomingMedia() {
        // A missing extra yields -1; the negative check below only logs and handling goes on with
        // that id.
        long mediaID = this.intent.getLongExtra("extra_media_id", -1L);
        if (mediaID < 0L) {
            AppLog.error("Failed to get incoming share. Invalid media id = " + mediaID, TAG);
        }

        MediaDataUtil.init(this.context);
        long expireTime = this.intent.getLongExtra("expire_time", 0L);
        // Only a nonzero expiry still in the future gets a deletion alarm; e.g. expire_time 0, or
        // a time already past, sets needAlert false instead.
        if (expireTime != 0L && expireTime > System.currentTimeMillis()) {
            setAlarmForMediaDeletion(mediaID, expireTime);
        } else {
            needAlert = false;
        }

        if (this.intent.hasExtra("extra_alert")) {
            // A value of 1 forces alerting even for a missing or past expiry; any other value
            // leaves needAlert as set above.
            int alertType = this.intent.getIntExtra("extra_alert", 0);
            if (alertType == 1) {
                needAlert = true;
            }
        }

        // Matches this app's shared items whose status is not -100, 600 or 401, with share_type 0,
        // a nonzero badge_status, a null or empty media_data_str2 and an expiry after the bound
        // time.
        mediaSelection = "app = 'remoteshare' AND status != -100 AND status != 600 AND status != 401 AND share_type = 0 AND badge_status != 0 AND (media_data_str2 IS NULL OR media_data_str2 = '') AND expire_date > ?";
        // The preference defaults to on; when it is off the query and notification still happen,
        // only with needAlert false.
        if (!PrefManager.getBoolean("pref_key_notifications_settings", true)) {
            needAlert = false;
            AppLog.debug("ACTION_INCOMING_SHARE_MEDIA PrefManager.getNotiOn() is false, needAlert = " + needAlert, TAG);
        }

        // The outgoing action skips the query, so for it only the alarm and the alert flag are
        // updated.
        if (!"com.samsung.android.coreapps.rshare.intent.ACTION_OUTGOING_NEW_MEDIA".equals(this.action)) {
            ShareQueryHandler queryHandler = new ShareQueryHandler(this.context);
            // Token 1001 routes the result to the summary branch of onQueryComplete, the context
            // travels as the cookie, and "token DESC" puts the row with the highest token first.
            queryHandler.startQuery(1001, this.context, MediaContract.MediaFilesContract.CONTENT_URI, queryColumns, mediaSelection, new String[]{String.valueOf(System.currentTimeMillis())}, "token DESC");
        }

        AppLog.info(this.action + ". mediaID = " + mediaID, TAG);
    }

    /**
     * Schedules RemoveItemsService to start at expireTime using RTC, the non-wakeup wall-clock
     * alarm type, and marks the broadcast as needing an alert. The request code is the media id
     * cast to int and the intent has no extras, so ids that agree in their low 32 bits share one
     * PendingIntent and the later alarm replaces the earlier one.
     */
    private void setAlarmForMediaDeletion(long mediaID, long expireTime) {
        needAlert = true;
        AlarmManager alarm = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(this.context, RemoveItemsService.class);
        PendingIntent pi = PendingIntent.getService(this.context, (int) mediaID, alarmIntent, 0);
        // From Android 6.0 the idle-allowing variant is used so the alarm can still fire while the
        // device is in Doze.
        if (FeatureFlags.isAtLeastMarshmallow()) {
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC, expireTime, pi);
        } else {
            alarm.setExact(AlarmManager.RTC, expireTime, pi);
        }
        AppLog.info("Alarm set for " + mediaID + " @ " + expireTime, TAG);
    }

    /**
     * Maps the global file-notification setting for the current screen state to a launch value.
     * With the screen on, settings 1, 2 and 3 pass through; with it off only 2 and 3 do, so a
     * stored 1 becomes 0. A missing setting defaults to 0, and any other value also yields 0.
     */
    private static int getLaunchValue(Context context, int turnOnState) {
        int launchVal = 0;
        if (turnOnState == 1) {
            int screenOnValue = RSetting.GlobalSettings.getInt(context.getContentResolver(), "setting_file_noti_screen_on", 0);
            AppLog.info("when_the_screen_on = " + screenOnValue, TAG);
            if (screenOnValue != 0) {
                if (screenOnValue == 1) {
                    launchVal = 1;
                } else if (screenOnValue == 2) {
                    launchVal = 2;
                } else if (screenOnValue == 3) {
                    launchVal = 3;
                }
            }
        } else {
            int screenOffValue = RSetting.GlobalSettings.getInt(context.getContentResolver(), "setting_file_noti_screen_off", 0);
            AppLog.info("when_the_screen_off = " + screenOffValue, TAG);
            if (screenOffValue != 0) {
                if (screenOffValue == 2) {
                    launchVal = 2;
                } else if (screenOffValue == 3) {
                    launchVal = 3;
                }
            }
        }

        AppLog.info("launchVal = " + launchVal, TAG);
        return launchVal;
    }

    /**
     * Returns 1 when PowerManager reports the device interactive and 0 otherwise, the encoding
     * getLaunchValue expects for its second argument.
     */
    private static int getScreenTurnOnState(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService("power");
        boolean turnOffState = !powerManager.isInteractive();
        AppLog.info("getLcdTurnOnState : turnOffState " + turnOffState, TAG);
        return turnOffState ? 0 : 1;
    }

    /**
     * Runs the media query off the main thread and builds the notification in onQueryComplete;
     * being static, it takes data only from its arguments and the outer class's static fields.
     */
    private static class ShareQueryHandler extends AsyncQueryHandler {
        public ShareQueryHandler(Context context) {
            super(context.getContentResolver());
        }

        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null cursor is only logged here; it skips the permission check below and reaches
            // the token branches, which test for null themselves.
            if (cursor == null) {
                AppLog.info("cursor is null", IncomingShareReceiver.TAG);
            } else if (cursor.getCount() == 0) {
                AppLog.info("cursor count = " + cursor.getCount(), IncomingShareReceiver.TAG);
                AppLog.error("Cursor is Empty", IncomingShareReceiver.TAG);
                ShareNotifier.getInstance().cancelIncomingNotification(SimpleShareApplication.getAppContext());
                cursor.close();
                return;
            }

            if (cursor != null) {
                AppLog.info("cursor count = " + cursor.getCount(), IncomingShareReceiver.TAG);
                Context context = (Context) cookie;
                // Index 0 is storage and index 1 contacts; the loop relies on this order to pick
                // the label for each missing permission.
                String[] permissionsRequired = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS"};
                ArrayList mediaPermissions = new ArrayList();

                for (int i = 0; i < permissionsRequired.length; ++i) {
                    int permissionResult = ActivityCompat.checkSelfPermission(context, permissionsRequired[i]);
                    // 0 is PackageManager.PERMISSION_GRANTED.
                    if (permissionResult == 0) {
                        AppLog.info("sendNormalChatRequest. PERMISSION_GRANTED ", IncomingShareReceiver.TAG);
                    } else {
                        AppLog.info("sendNormalChatRequest. PERMISSION_DENIED ", IncomingShareReceiver.TAG);
                        if (i == 0) {
                            mediaPermissions.add("PERMISSION_STORAGE");
                        }

                        if (i == 1) {
                            mediaPermissions.add("PERMISSION_CONTACTS");
                        }
                    }
                }

                // If either permission is missing, a permission notification is shown instead of
                // the incoming-share one, passing the count of missing permissions, 1 or 2.
                if (mediaPermissions.size() != 0) {
                    cursor.close();
                    PermissionNotifier.getInstance().showPermissionNotification(context, (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE), "com.samsung.android.app.simplesharing", mediaPermissions.size());
                    return;
                }
            }

            String sendersString;
            if (token == 1000) {
                if (cursor == null) {
                    AppLog.error("cursor is null", IncomingShareReceiver.TAG);
                } else if (!cursor.moveToFirst()) {
                    AppLog.error("Cursor is Empty", IncomingShareReceiver.TAG);
                    cursor.close();
                } else {
                    long expireTime = cursor.getLong(1);
                    ProfileData profileData = ContactLoader.loadProfile(cursor.getString(0), (new ProfileData.Builder()).buildProfile(SimpleShareApplication.getAppContext(), (String)null));
                    String senderName = profileData.getDisplayName();
                    int contentCount = cursor.getInt(2);
                    long totalSize = cursor.getLong(4);
                    AppLog.info("Media total size = " + totalSize, IncomingShareReceiver.TAG);
                    // Rewinds before the first row so the loop below reads column 3 from every
                    // row, the first included; null paths are skipped.
                    cursor.moveToPosition(-1);
                    ArrayList filePaths = new ArrayList();

                    while (cursor.moveToNext()) {
                        String filePath = cursor.getString(3);
                        if (filePath != null) {
                            filePaths.add(filePath);
                        }
                    }

                    cursor.close();
                    Context context = SimpleShareApplication.getAppContext();
                    Long mediaId = (Long) cookie;
                    int launchVal = getLaunchValue(context, getScreenTurnOnState(context));
                }
            } else if (token == 1001) {
                // fileCount counts every matching row, while the id, sender, counts, date, expiry
                // and size all come from the first row only.
                if (cursor != null && cursor.getCount() != 0) {
                    int fileCount = cursor.getCount();
                    String thumbnailPath = "";
                    long totalSize = 0L;
                    long expireTime = 0L;
                    int contentCount = 0;
                    long date = 0L;
                    long notificationID = 0L;
                    // Built once and passed as the default profile to every
                    // ContactLoader.loadProfile call below.
                    ProfileData senderData = new ProfileData.Builder().buildProfile(SimpleShareApplication.getAppContext(), (String)null);
                    if (cursor.moveToFirst()) {
                        notificationID = cursor.getLong(0);
                        ProfileData firstSender = ContactLoader.loadProfile(cursor.getString(1), senderData);
                        Uri uri = firstSender.getThumbnailUri();
                        // A sender without a thumbnail gives an empty path rather than null.
                        thumbnailPath = uri != null ? uri.toString() : "";
                        contentCount = cursor.getInt(2);
                        date = cursor.getLong(3);
                        expireTime = cursor.getLong(4);
                        totalSize = cursor.getLong(5);
                    }

                    // The needed values are already copied into locals, so the cursor is closed
                    // before the second query.
                    cursor.close();
                    Context context = SimpleShareApplication.getAppContext();
                    // Runs synchronously in this callback with the same selection and a fresh
                    // current time, so senders is the number of different recipient_ids values
                    // among unexpired items.
                    Cursor distinctSenderCursor = context.getContentResolver().query(MediaContract.MediaFilesContract.CONTENT_URI, IncomingShareReceiver.distinctRecipientColumns, IncomingShareReceiver.mediaSelection, new String[]{String.valueOf(System.currentTimeMillis())}, (String)null);
                    int senders = 0;
                    if (distinctSenderCursor != null) {
                        senders = distinctSenderCursor.getCount();
                        // E.g. senders A, B, C and D give "A, B, C" while senders stays 4; with no
                        // rows the string stays empty.
                        sendersString = "";

                        // At most three sender names are listed
                        for (int i = 0; i < senders && i != 3; ++i) {
                            distinctSenderCursor.moveToPosition(i);
                            ProfileData sender = ContactLoader.loadProfile(distinctSenderCursor.getString(0), senderData);
                            if (i == 0) {
                                sendersString = sendersString + sender.getDisplayName();
                            } else {
                                sendersString = sendersString + ", " + sender.getDisplayName();
                            }
                        }

                        AppLog.info("sender = " + sendersString, IncomingShareReceiver.TAG);
                        distinctSenderCursor.close();
                    } else {
                        sendersString = "";
                    }

                    AppLog.info("values:: " + sendersString + " Total#: " + fileCount + " P# " + senders, IncomingShareReceiver.TAG);
                    // fileCount is nonzero inside this branch, so the screen is woken each time;
                    // the timed acquire releases the lock by itself after 5000 ms.
                    if (fileCount != 0) {
                        // ACQUIRE_CAUSES_WAKEUP | ON_AFTER_RELEASE | FULL_WAKE_LOCK (0x3000001A)
                        PowerManager.WakeLock screenWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(805306394, "mediagroup");
                        screenWakeLock.acquire(5000L);
                    }

                    // needAlert is read after the asynchronous query, from the static value
                    // handleIncomingMedia last stored.
                    ShareNotifier.getInstance().showIncomingNotification(context, notificationID, sendersString, fileCount, senders, totalSize, thumbnailPath, expireTime, contentCount, date, IncomingShareReceiver.needAlert);
                } else {
                    // Reached for a null cursor, since an empty one already returned above; the
                    // incoming notification is cancelled.
                    AppLog.error("Cursor was null or its count was zero", IncomingShareReceiver.TAG);
                    ShareNotifier.getInstance().cancelIncomingNotification(SimpleShareApplication.getAppContext());
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

        }
    }
}
