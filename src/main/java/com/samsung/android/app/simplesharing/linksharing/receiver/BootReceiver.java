/*
 * Rebuilds time-based state when the broadcast arrives. It reads the distinct expiry dates of
 * remote-share items, then either starts removal at once when some date has passed or just
 * refreshes the group notification. It then re-arms one alarm per future date and finally asks the
 * message service to continue sending. One timestamp taken at the start feeds both the expired
 * check and the alarm loop, so every date is judged against the same moment.
 */
package com.samsung.android.app.simplesharing.linksharing.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract.MediaFileUris;
import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.working.notification.receiver.NotificationUpdater;
import com.samsung.android.app.simplesharing.linksharing.working.service.RemoveItemsService;

import java.util.ArrayList;

/**
 * Boot receiver
 * 1. scheduleRemoveItems : run RemoveItemsService if there is any expired item,
 *    otherwise updateGroupNotification
 * 2. setNextExpiryAlarms : set alarms on RemoveItemsService for future expiry dates
 * 3. sendNextMessageRequest : enqueue the message service to send remaining messages
 */
public class BootReceiver extends BroadcastReceiver {
    private static final String logTag = BootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(" ######## onReceive BootReceiver ######## ", logTag);

        // Captured once. A date exactly equal to this value is neither treated as expired (strict
        // greater-than) nor given an alarm (strict less-than).
        long expiryThreshold = System.currentTimeMillis();
        ArrayList<Long> expiryList = getExpiryDateList(context);
        if (hasAlreadyExpiredItems(expiryList, expiryThreshold)) {
            scheduleRemoveItems(context);
        } else {
            updateGroupNotification(context);
        }
        setNextExpiryAlarms(context, expiryList, expiryThreshold);

        sendNextMessageRequest(context);
    }

    public void updateGroupNotification(Context context) {
        Logger.debug("updateGroupNotification: ", logTag);
        NotificationUpdater notifi = new NotificationUpdater(context);
        notifi.update(0L, true);
    }

    private ArrayList<Long> getExpiryDateList(Context context) {
        ArrayList<Long> expiryList = new ArrayList<Long>();
        // Only rows whose expire_date exceeds the stored threshold are read.
        String selection = "app = 'remoteshare' AND expire_date > " + PrefManager.getExpiryThreshold();
        String[] projection = {"expire_date"};
        // A null cursor surfaces as NullPointerException and is logged below
        try (Cursor cursor = context.getContentResolver().query(MediaFileUris.CONTENT_URI, projection,
                selection, null, null)) {
            while (cursor.moveToNext()) {
                long expiryDate = cursor.getLong(
                        cursor.getColumnIndex("expire_date"));
                // Duplicates are dropped so several items sharing one expiry time produce a single
                // alarm. For example, dates 100, 200, 100 yield [100, 200].
                if (!expiryList.contains(expiryDate)) {
                    expiryList.add(expiryDate);
                }
            }
        } catch (NullPointerException e) {
            Logger.error("getExpiryDateList. Cursor is null : " + Log.getStackTraceString(e), logTag);
        } catch (SQLiteException e) {
            Logger.error("getExpiryDateList. SQLiteException : " + Log.getStackTraceString(e), logTag);
        }
        // On a null cursor or a database error the list comes back empty or partial. The caller
        // then treats that as nothing expired and sets no alarms for the missing dates.
        return expiryList;
    }

    private boolean hasAlreadyExpiredItems(ArrayList<Long> expiryList, long now) {
        boolean hasAlreadyExpired = false;
        // Stops at the first past date. With now = 150 and [100, 200], it returns true after
        // checking 100.
        for (long expiredTime : expiryList) {
            if (now > expiredTime) {
                hasAlreadyExpired = true;
                break;
            }
        }
        Logger.debug("hasAlreadyExpiredItems : " + hasAlreadyExpired, logTag);
        return hasAlreadyExpired;
    }

    private void setNextExpiryAlarms(Context context, ArrayList<Long> expiryList, long now) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, RemoveItemsService.class);

        for (long nextExpiryDate : expiryList) {
            if (now < nextExpiryDate) {
                // The request code is the expiry time cast to int, so alarms for different times
                // normally get separate PendingIntents instead of replacing one another. This
                // intent carries no extras.
                PendingIntent pendingIntent = PendingIntent.getService(context, (int) nextExpiryDate, intent, 0);
                // From Marshmallow on, setExactAndAllowWhileIdle lets the alarm fire in Doze. RTC
                // uses wall-clock milliseconds, matching the epoch times compared against
                // System.currentTimeMillis.
                if (DeviceUtil.isAtLeastMarshmallow()) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, nextExpiryDate, pendingIntent);
                } else {
                    alarmManager.setExact(AlarmManager.RTC, nextExpiryDate, pendingIntent);
                }
                Logger.info("setNextExpiryItems. next alarm is set at " + nextExpiryDate, logTag);
            }
        }
    }

    /**
     * Starts RemoveItemsService for already expired items, through a short-delay alarm
     * where the platform check requires it and directly otherwise.
     */
    private void scheduleRemoveItems(Context context) {
        Intent intent = new Intent(context, RemoveItemsService.class);
        // Media id 0 and alert 1 are the extras RemoveItemsService receives for this boot-time
        // sweep of expired items.
        intent.putExtra("extra_media_id", 0L);
        intent.putExtra("extra_alert", 1);
        if (DeviceUtil.isAtLeastLollipop()) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Fires about three seconds (3000 ms) after the current elapsed time since boot.
            // FLAG_UPDATE_CURRENT with request code 0 reuses any pending intent of that code and
            // refreshes its extras.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 3000L, pendingIntent);
        } else {
            context.startService(intent);
        }
    }

    public void sendNextMessageRequest(Context context) {
        Logger.info("sendNextMessageRequest", logTag);
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.app.simplesharing.messagesend.action.SEND_NEXT_MESSAGE_REQUEST");
        // The target service is named by a class-name string. JobIntentService expects the same
        // job id for every enqueue to one service class.
        JobIntentService.enqueueWork(context,
                new ComponentName(context, "com.samsung.android.app.simplesharing.message.MessageService"),
                701003, intent);
    }

}
