/*
 * Keeps the heads-up notification for received shared media up to date. onReceive takes three
 * media actions, drops broadcasts whose app list lacks remoteshare, and lets AuthChecker decide
 * whether handleIncomingShare runs. That method refreshes media status, may set an expiry alarm,
 * decides needAlert and, for non-outgoing actions, starts an asynchronous query. MediaQueryHandler
 * checks permissions, counts distinct senders with a second query and passes the totals to
 * HeadUpNotifier. whereClause and needAlert are static and read in the callback, so the callback
 * uses whatever values were written last.
 */
package com.samsung.android.app.simplesharing.receiver;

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

import com.samsung.android.app.simplesharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.common.RSetting;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.contact.ProfileData;
import com.samsung.android.app.simplesharing.provider.RecentContactsContract;
import com.samsung.android.app.simplesharing.notification.HeadUpNotifier;
import com.samsung.android.app.simplesharing.util.ContactHelper;
import com.samsung.android.app.simplesharing.util.DataUsageStats;
import com.samsung.android.app.simplesharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.util.MediaStatusHelper;
import com.samsung.android.app.simplesharing.util.PrefManager;
import com.samsung.android.app.simplesharing.permission.PermissionNotifier;
import com.samsung.android.app.simplesharing.auth.AuthChecker;
import com.samsung.android.app.simplesharing.service.RemoveItemsService;

import java.util.ArrayList;

public class IncomingShareReceiver extends BroadcastReceiver {
    /**
     * Gives one row per distinct recipient_ids value, used to count senders and to name the first
     * three.
     */
    private static final String[] PROJECTION_DISTINCT_SUMMARY = {"DISTINCT( recipient_ids)"};
    private static final String[] PROJECTION_MEDIA = {"recipient_ids", "expire_date", "content_cnt", "thumbnail_small_uri", "size"};
    /**
     * The 1001 callback reads these columns by position 0 to 5, so reordering the array changes
     * which value lands in each local there.
     */
    private static final String[] PROJECTION_RECIPIENT = {"_id", "recipient_ids", "content_cnt", "date", "expire_date", "size"};
    public static final String tag = IncomingShareReceiver.class.getSimpleName();
    /**
     * Written in handleIncomingShare and reused in onQueryComplete so the sender-count query
     * matches the same rows as the first query.
     */
    private static String whereClause;
    /**
     * Static so the value chosen in handleIncomingShare is still available when the asynchronous
     * query completes.
     */
    private static boolean needAlert = true;
    private String action;
    private Context context;
    private Intent intent;

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context2, Intent intent2) {
        // Stored in fields because the AuthChecker callback later reads them through
        // IncomingShareReceiver.this.
        this.context = context2;
        this.intent = intent2;
        this.action = this.intent.getAction();
        if (this.action != null && (this.action.equals("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_NEW_MEDIA") || this.action.equals("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_SHARE_MEDIA") || this.action.equals("com.samsung.android.coreapps.rshare.intent.ACTION_OUTGOING_NEW_MEDIA"))) {
            // A missing extra or a null list lets the broadcast through; only a non-null list
            // without remoteshare stops it.
            if (this.intent.hasExtra("extra_app_list")) {
                ArrayList<String> appList = this.intent.getStringArrayListExtra("extra_app_list");
                if (appList != null && !appList.contains("remoteshare")) {
                    Logger.debug("This media is not for me , app=" + appList, tag);
                    return;
                }
            }
            try {
                // handleIncomingShare runs only on a true result, and a SecurityException raised
                // by the check is logged and swallowed.
                AuthChecker.check(this.context, new AuthChecker.AuthCallback() {
                    @Override // com.samsung.android.app.simplesharing.auth.AuthChecker.AuthCallback
                    public void onResult(boolean checkResult) {
                        if (checkResult) {
                            IncomingShareReceiver.this.handleIncomingShare();
                        } else {
                            Logger.debug("LinkSharing Service off status", IncomingShareReceiver.tag);
                        }
                    }
                });
            } catch (SecurityException e) {
                Logger.error("SecurityException : No permissions", tag);
            }
        }
    }

    private void handleIncomingShare() {
        // A missing id defaults to -1; a negative id is only logged and processing continues,
        // still using it for the alarm request code.
        long mediaId = this.intent.getLongExtra("extra_media_id", -1);
        if (mediaId < 0) {
            Logger.error("Failed to get incoming share. Invalid media id = " + mediaId, tag);
        }
        MediaStatusHelper.updateStatus(this.context);
        long expireTime = this.intent.getLongExtra("expire_time", 0);
        // For example, no expire_time gives 0, so there is no alarm and needAlert is false. With
        // expire_time 5000 and now 4000, an alarm is set for 5000 and needAlert is true.
        if (expireTime == 0 || expireTime <= System.currentTimeMillis()) {
            needAlert = false;
        } else {
            needAlert = true;
            AlarmManager alarmManager = (AlarmManager) this.context.getSystemService("alarm");
            Intent removeServiceIntent = new Intent(this.context, RemoveItemsService.class);
            // The media id cast to int is the request code, so different ids keep separate alarms
            // for the same service intent.
            PendingIntent service = PendingIntent.getService(this.context, (int) mediaId, removeServiceIntent, 0);
            if (FeatureFlags.isExactIdleSupported()) {
                alarmManager.setExactAndAllowWhileIdle(1, expireTime, service);
            } else {
                alarmManager.setExact(1, expireTime, service);
            }
            Logger.debug("Alarm set for " + mediaId + " @ " + expireTime, tag);
        }
        // Alert 1, as BootReceiver sends, turns alerting back on even when no future expiry time
        // was given.
        if (this.intent.hasExtra("extra_alert") && this.intent.getIntExtra("extra_alert", 0) == 1) {
            needAlert = true;
        }
        // Selects remoteshare rows with share_type 0, non-zero badge_status, empty media_data_str2
        // and none of the listed statuses, whose expire_date is after the bound argument.
        whereClause = (("app = 'remoteshare' AND status != -100 AND status != 600 AND status != 401 AND share_type = 0 AND badge_status != 0 AND (media_data_str2 IS NULL OR media_data_str2 = '') ") + "AND expire_date > ?") + "";
        // Checked last, so disabled notifications override both the expiry result and the alert
        // extra.
        if (!PrefManager.isNotiOn()) {
            needAlert = false;
            Logger.info("ACTION_INCOMING_SHARE_MEDIA PrefManager.getNotiOn() is false, needAlert = " + needAlert, tag);
        }
        // Outgoing media still refreshes status and the alarm but starts no notification query.
        // Token 1001 selects the summary branch, and the context goes in as the cookie for the
        // permission check.
        if (!"com.samsung.android.coreapps.rshare.intent.ACTION_OUTGOING_NEW_MEDIA".equals(this.action)) {
            new MediaQueryHandler(this.context).startQuery(1001, this.context, RecentContactsContract.MediaStoreTable.MediaTableInfo.uri, PROJECTION_RECIPIENT, whereClause, new String[]{String.valueOf(System.currentTimeMillis())}, "token DESC");
        }
        Logger.debug(this.action + ". mediaID = " + mediaId, tag);
        // Statistics are sent only for the share action with a positive id, so the id-0 refresh
        // broadcasts are not counted.
        if (this.action.equals("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_SHARE_MEDIA") && mediaId > 0) {
            DataUsageStats.sendReceiveNotification();
            Logger.debug("ACTION_INCOMING_SHARE_MEDIA RShareLogging.sendReceiveNotification() mediaID = " + mediaId, tag);
        }
    }

    /**
     * Runs the content query through AsyncQueryHandler and handles the rows in onQueryComplete,
     * where the token picks which result shape to read.
     */
    private static class MediaQueryHandler extends AsyncQueryHandler {
        public MediaQueryHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            String sender;
            // Before the token branches run, an empty cursor clears the notification and ends
            // here. A non-empty cursor ends here if a permission notification was posted. A null
            // cursor falls through.
            if (cursor == null) {
                Logger.debug("cursor is null", IncomingShareReceiver.tag);
            } else if (cursor.getCount() == 0) {
                Logger.debug("cursor count = " + cursor.getCount(), IncomingShareReceiver.tag);
                Logger.error("Cursor is Empty", IncomingShareReceiver.tag);
                HeadUpNotifier.getInstance().clearNotification(SimpleShareApplication.getContext());
                cursor.close();
                return;
            } else {
                Logger.debug("cursor count = " + cursor.getCount(), IncomingShareReceiver.tag);
                if (checkPermissions((Context) cookie)) {
                    cursor.close();
                    return;
                }
            }
            if (token == 1000) {
                if (cursor == null) {
                    Logger.error("cursor is null", IncomingShareReceiver.tag);
                } else if (!cursor.moveToFirst()) {
                    Logger.error("Cursor is Empty", IncomingShareReceiver.tag);
                    cursor.close();
                } else {
                    long groupIdCursor = cursor.getLong(1);
                    ProfileData sender2 = ContactHelper.getProfile(cursor.getString(0), new ProfileData.Builder().build(SimpleShareApplication.getContext(), (String) null));
                    String senderName = sender2.getName();
                    int totalItemcount = cursor.getInt(2);
                    Logger.debug("Media total size = " + cursor.getLong(4), IncomingShareReceiver.tag);
                    cursor.moveToPosition(-1);
                    ArrayList<String> arrayList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        String iconUri = cursor.getString(3);
                        if (iconUri != null) {
                            arrayList.add(iconUri);
                        }
                    }
                    cursor.close();
                    Context context = SimpleShareApplication.getContext();
                    Long groupId = (Long) cookie;
                    getLaunchValue(context, IncomingShareReceiver.getLcdTurnOnState(context));
                }
            } else if (token == 1001) {
                // Clears the heads-up notification when nothing matches and closes any non-null
                // cursor before returning.
                if (cursor == null || cursor.getCount() == 0) {
                    Logger.error("Cursor was null or its count was zero", IncomingShareReceiver.tag);
                    HeadUpNotifier.getInstance().clearNotification(SimpleShareApplication.getContext());
                    if (cursor != null) {
                        cursor.close();
                        return;
                    }
                    return;
                }
                int totalMediaCount = cursor.getCount();
                long totalItemSize = 0;
                long todItemId = 0;
                String iconUri2 = "";
                int itemCount = 0;
                long mediaType = 0;
                long todGroupId2 = 0;
                ProfileData profileData = new ProfileData.Builder().build(SimpleShareApplication.getContext(), (String) null);
                // Only the first row, the one with the highest token under the query's sort order,
                // supplies the group id, icon, item count and the other single values.
                if (cursor.moveToFirst()) {
                    long todGroupId3 = cursor.getLong(0);
                    // The icon is the sender profile's photo URI and stays an empty string when
                    // the profile has none.
                    Uri iconUri3 = ContactHelper.getProfile(cursor.getString(1), profileData).getPhotoUri();
                    if (iconUri3 != null) {
                        iconUri2 = iconUri3.toString();
                    }
                    itemCount = cursor.getInt(2);
                    mediaType = cursor.getLong(3);
                    totalItemSize = cursor.getLong(4);
                    todItemId = cursor.getLong(5);
                    todGroupId2 = todGroupId3;
                }
                cursor.close();
                Context context2 = SimpleShareApplication.getContext();
                // Runs synchronously with the same selection and a freshly taken time argument.
                Cursor c = context2.getContentResolver().query(RecentContactsContract.MediaStoreTable.MediaTableInfo.uri, IncomingShareReceiver.PROJECTION_DISTINCT_SUMMARY, IncomingShareReceiver.whereClause, new String[]{String.valueOf(System.currentTimeMillis())}, null);
                int numSenders = 0;
                if (c != null) {
                    numSenders = c.getCount();
                    String senderList = "";
                    // Stops after three names; with five senders A to E it produces "A, B, C"
                    // while numSenders stays 5.
                    for (int i = 0; i < numSenders && i != 3; i++) {
                        c.moveToPosition(i);
                        ProfileData pData = ContactHelper.getProfile(c.getString(0), profileData);
                        if (i == 0) {
                            senderList = senderList + pData.getName();
                        } else {
                            senderList = senderList + ", " + pData.getName();
                        }
                    }
                    Logger.debug("sender = " + senderList, IncomingShareReceiver.tag);
                    sender = senderList;
                    c.close();
                } else {
                    sender = "";
                }
                String str = sender;
                String iconUri4 = iconUri2;
                Logger.debug("values:: " + str + " Total#: " + totalMediaCount + " P# " + numSenders, IncomingShareReceiver.tag);
                if (totalMediaCount != 0) {
                    PowerManager.WakeLock wakeLock = ((PowerManager) context2.getSystemService("power")).newWakeLock(805306394, "mediagroup");
                    // The 5000 ms timeout releases the wake lock on its own, so no explicit
                    // release follows.
                    wakeLock.acquire(5000);
                }
                HeadUpNotifier instance = HeadUpNotifier.getInstance();
                Context context3 = context2;
                // needAlert is read here, at callback time, not at the time the query was started.
                instance.showNotification(context3, todGroupId2, str, totalMediaCount, numSenders, todItemId, iconUri4, totalItemSize, itemCount, mediaType, IncomingShareReceiver.needAlert);
            }
        }

        /** Returns true when a notification about missing permissions was posted. */
        private boolean checkPermissions(Context context) {
            // Index 0 maps to the storage label and index 1 to the contacts label; the number of
            // missing permissions is passed on, for example 2 when both are denied.
            String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS"};
            ArrayList<String> permissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (ActivityCompat.checkSelfPermission(context, permissions[i]) == 0) {
                    Logger.debug("sendNormalChatRequest. PERMISSION_GRANTED ", IncomingShareReceiver.tag);
                } else {
                    Logger.debug("sendNormalChatRequest. PERMISSION_DENIED ", IncomingShareReceiver.tag);
                    if (i == 0) {
                        permissionList.add("PERMISSION_STORAGE");
                    }
                    if (i == 1) {
                        permissionList.add("PERMISSION_CONTACTS");
                    }
                }
            }
            if (permissionList.size() != 0) {
                PermissionNotifier.getInstance().showPermissionNotification(context, (NotificationManager) context.getSystemService("notification"), "com.samsung.android.app.simplesharing", permissionList.size());
                return true;
            }
            return false;
        }
    }

    /**
     * Returns 1 when the screen is on or interactive and 0 otherwise; FeatureFlags chooses between
     * isInteractive and isScreenOn.
     */
    private static int getLcdTurnOnState(Context context) {
        boolean turnOffState;
        PowerManager powerManager = (PowerManager) context.getSystemService("power");
        if (FeatureFlags.isInteractiveApi()) {
            turnOffState = !powerManager.isInteractive();
        } else {
            turnOffState = !powerManager.isScreenOn();
        }
        Logger.debug("getLcdTurnOnState : turnOffState " + turnOffState, tag);
        return turnOffState ? 0 : 1;
    }

    /**
     * Maps the screen-on setting (values 0 to 3) or the screen-off setting (values 0, 2 or 3) to a
     * launch value; any other value gives 0. For example, screen off with setting 1 gives 0.
     */
    private static int getLaunchValue(Context context, int lcdTurnOnState) {
        int launchVal;
        if (lcdTurnOnState == 1) {
            int openWhenScreenOnValue = RSetting.Values.getInt(context.getContentResolver(), "setting_file_noti_screen_on", 0);
            Logger.debug("when_the_screen_on = " + openWhenScreenOnValue, tag);
            if (openWhenScreenOnValue == 0) {
                launchVal = 0;
            } else if (openWhenScreenOnValue == 1) {
                launchVal = 1;
            } else if (openWhenScreenOnValue == 2) {
                launchVal = 2;
            } else if (openWhenScreenOnValue == 3) {
                launchVal = 3;
            } else {
                launchVal = 0;
            }
        } else {
            int openWhenScreenOffValue = RSetting.Values.getInt(context.getContentResolver(), "setting_file_noti_screen_off", 0);
            Logger.debug("when_the_screen_off = " + openWhenScreenOffValue, tag);
            if (openWhenScreenOffValue == 0) {
                launchVal = 0;
            } else if (openWhenScreenOffValue == 2) {
                launchVal = 2;
            } else if (openWhenScreenOffValue == 3) {
                launchVal = 3;
            } else {
                launchVal = 0;
            }
        }
        Logger.debug("launchVal = " + launchVal, tag);
        return launchVal;
    }
}
