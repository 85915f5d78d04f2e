/*
 * Re-creates expiry handling for shared media whenever this receiver fires. onReceive reads the
 * distinct expire_date values of remoteshare media rows past the ExpiryPrefs cutoff. If any value
 * already lies in the past it starts RemoveItemsService; otherwise it asks IncomingShareReceiver
 * to rebuild its notification. In both cases it then sets one exact alarm per future expiry time,
 * each starting RemoveItemsService.
 */
package com.samsung.android.app.simplesharing.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.samsung.android.app.simplesharing.common.ExpiryPrefs;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.provider.RecentContactsContract;
import com.samsung.android.app.simplesharing.service.RemoveItemsService;
import com.samsung.android.app.simplesharing.util.FeatureFlags;

import java.util.ArrayList;
import java.util.Iterator;

public class BootReceiver extends BroadcastReceiver {
    private static final String tag = BootReceiver.class.getSimpleName();

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Logger.debug(" ######## onReceive BootReceiver ######## ", tag);
        // Read once so the expired check and the alarm scheduling agree on now; with now 1000 and
        // expiries [900, 1500], 900 starts the service and only 1500 gets an alarm.
        long currentSystemTime = System.currentTimeMillis();
        ArrayList<Long> expiryList = getExpiryDateList(context);
        if (hasAlreadyExpiredItems(expiryList, currentSystemTime)) {
            startRemoveService(context);
        } else {
            updateGroupNotification(context);
        }
        setNextExpiryAlarms(context, expiryList, currentSystemTime);
    }

    /**
     * Sends IncomingShareReceiver the incoming-share action with media id 0 and alert 1. There id
     * 0 skips the receive statistics, and alert 1 sets needAlert true unless PrefManager reports
     * notifications off.
     */
    public void updateGroupNotification(Context context) {
        Logger.debug("updateGroupNotification: ", tag);
        Intent notiUpdateIntent = new Intent(context, IncomingShareReceiver.class);
        notiUpdateIntent.setAction("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_SHARE_MEDIA");
        notiUpdateIntent.putExtra("extra_media_id", 0L);
        notiUpdateIntent.putExtra("extra_alert", 1);
        context.sendBroadcast(notiUpdateIntent);
    }

    /**
     * Collects each distinct expiry time, in cursor order, for remoteshare rows whose expire_date
     * exceeds the ExpiryPrefs expire time. The cutoff is concatenated into the selection text. On
     * a null cursor or SQLite error it logs and returns what was gathered so far, possibly an
     * empty list.
     */
    private ArrayList<Long> getExpiryDateList(Context context) {
        String cond = "app = 'remoteshare' AND expire_date > " + ExpiryPrefs.getInstance().getExpireTime();
        String[] colNames = {"expire_date"};
        ArrayList<Long> expiredList = new ArrayList<>();
        // A null cursor surfaces as a NullPointerException and is logged below.
        try (Cursor cursor = context.getContentResolver().query(RecentContactsContract.MediaBox.uri, colNames, cond, null, null)) {
            while (cursor.moveToNext()) {
                long expiryTime = cursor.getLong(cursor.getColumnIndex("expire_date"));
                // Equal times are kept once, so a time shared by several rows gives one list entry
                // and one alarm.
                if (!expiredList.contains(Long.valueOf(expiryTime))) {
                    expiredList.add(Long.valueOf(expiryTime));
                }
            }
        } catch (NullPointerException e) {
            Logger.error("getExpiryDateList. Cursor is null : " + Log.getStackTraceString(e), tag);
        } catch (SQLiteException e2) {
            Logger.error("getExpiryDateList. SQLiteException : " + Log.getStackTraceString(e2), tag);
        }
        return expiredList;
    }

    /**
     * Returns true at the first entry strictly earlier than currentTime; an empty list gives
     * false. An entry equal to currentTime counts neither as expired here nor as future in
     * setNextExpiryAlarms.
     */
    private boolean hasAlreadyExpiredItems(ArrayList<Long> expiryList, long currentTime) {
        boolean hasAlreadyExpired = false;
        Iterator<Long> it = expiryList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (currentTime > it.next().longValue()) {
                hasAlreadyExpired = true;
                break;
            }
        }
        Logger.debug("hasAlreadyExpiredItems : " + hasAlreadyExpired, tag);
        return hasAlreadyExpired;
    }

    private void setNextExpiryAlarms(Context context, ArrayList<Long> expiryList, long currentTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        Intent removeServiceIntent = new Intent(context, RemoveItemsService.class);
        Iterator<Long> it = expiryList.iterator();
        while (it.hasNext()) {
            long nextExpiryTime = it.next().longValue();
            if (currentTime < nextExpiryTime) {
                // The request code is the expiry time cast to int. Times whose low 32 bits differ
                // therefore get separate PendingIntents for the same service intent instead of
                // replacing one another.
                PendingIntent service = PendingIntent.getService(context, (int) nextExpiryTime, removeServiceIntent, 0);
                // When the flag allows, the idle-permitted variant is used so the alarm can still
                // fire while the device is idle.
                if (FeatureFlags.isExactIdleSupported()) {
                    alarmManager.setExactAndAllowWhileIdle(1, nextExpiryTime, service);
                } else {
                    alarmManager.setExact(1, nextExpiryTime, service);
                }
                Logger.info("setNextExpiryItems. next alarm is set at " + nextExpiryTime, tag);
            }
        }
    }

    private void startRemoveService(Context context) {
        Intent remIntent = new Intent(context, RemoveItemsService.class);
        // Uses the same media id 0 and alert 1 extras that updateGroupNotification sends.
        remIntent.putExtra("extra_media_id", 0L);
        remIntent.putExtra("extra_alert", 1);
        context.startService(remIntent);
    }
}
