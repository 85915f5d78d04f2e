/*
 * Handles the result broadcast for a sent SMS or MMS. It checks the request id, may report the
 * outcome with a message URI to a fixed external receiver, then queues an acknowledgement so
 * MessageService clears the in-progress request and sends the next one. The URI comes from a
 * newest-first query of the telephony provider, filtered by this app as creator and by sent or
 * failed state, which is chosen from the broadcast's result code.
 */
package com.samsung.android.app.simplesharing.message.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v4.app.JobIntentService;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.message.db.MessageRequestDatabase;

public class MessageResponseReceiver extends BroadcastReceiver {

    /**
     * Columns for MMS lookups when the compact flag is off; it adds the "reserved" and "hidden"
     * columns that PROJECTION_COMPACT leaves out, though only _ID is read.
     */
    public static final String [] PROJECTION_FULL = new String [] {
            Telephony.Mms._ID,
            Telephony.Mms.READ,
            Telephony.Mms.MESSAGE_BOX,
            Telephony.Mms.DATE,
            "reserved",
            "hidden",
            Telephony.Mms.SUBJECT,
            Telephony.Mms.SUBJECT_CHARSET,
            Telephony.Mms.THREAD_ID
    };

    public static final String [] PROJECTION_COMPACT = new String [] {
            Telephony.Mms._ID,
            Telephony.Mms.READ,
            Telephony.Mms.MESSAGE_BOX,
            Telephony.Mms.DATE,
            Telephony.Mms.SUBJECT,
            Telephony.Mms.SUBJECT_CHARSET,
            Telephony.Mms.THREAD_ID
    };

    public MessageResponseReceiver() {
    }

    /**
     * Reuses the received intent so its extras travel with the acknowledgement; the action becomes
     * HANDLE_ACK and job ID 701003 is shared with MessageRequestReceiver.
     */
    public void enqueueAck(Context context, Intent intent) {
        Logger.debug("handleAck", "MessageResponseReceiver");

        intent.setAction("com.samsung.android.app.simplesharing.messagesend.action.HANDLE_ACK");
        JobIntentService.enqueueWork(context, new ComponentName(context, "com.samsung.android.app.simplesharing.message.MessageService"), 701003, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.error("Intent null", "MessageResponseReceiver");
            return;
        }
        Logger.debug("onReceive(). Intent = [" + intent + "]", "MessageResponseReceiver");

        // A missing id reads as -1, which stops processing before an acknowledgement is queued, so
        // the in-progress request stays until a later send attempt times it out.
        Long requestId = intent.getLongExtra("extra_bgrequest_id", -1L);
        Logger.debug("onReceive(). requestId =" + requestId + " result code = " + getResultCode(), "MessageResponseReceiver");

        if (requestId == -1L) {
            Logger.error("invalid request Id", "MessageResponseReceiver");
            return;
        }

        String callerPackgeName = intent.getStringExtra("extra_caller_package_name");
        // Only responses whose caller package equals this fixed package are reported outward;
        // every other valid response is just acknowledged.
        if ("com.samsung.android.mobileservice".equals(callerPackgeName)) {
            Logger.debug("Pc Msg message response", "MessageResponseReceiver");
            broadcastResponseIndication(context, intent.getIntExtra("extra_selected_bearer_type", -1), requestId);
        }

        enqueueAck(context, intent);

    }

    /**
     * Sends the provider URI, which is null when no row matched or the bearer is unknown, along
     * with this broadcast's own result code and the bearer type, as an explicit broadcast to a
     * fixed component.
     */
    private void broadcastResponseIndication(Context context, int bearerType, Long bgRequestId) {
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.communicationservice.ACTION_RESPONSE_INDICATION");

        Uri messageUri = resolveMessageUri(context, bearerType);
        intent.putExtra("extra_message_uri", messageUri);
        intent.putExtra("extra_bgrequest_id", bgRequestId);
        intent.putExtra("extra_result_code", getResultCode());
        intent.putExtra("extra_notification_type", 1);
        intent.putExtra("extra_bearer_type", bearerType);
        intent.setComponent(new ComponentName("com.samsung.android.mobileservice", "com.samsung.android.mobileservice.social.message.receiver.BackgroundSendingReceiver"));

        context.sendBroadcast(intent);
    }

    private Uri resolveMessageUri(Context context, int bearerType) {
        Uri messageUri = null;

        // bearer type 0 = SMS, 1 = MMS
        if (bearerType == 0) {
            messageUri = querySmsUri(context);
        } else if (bearerType == 1) {
            messageUri = queryMmsUri(context);
        }

        Logger.debug("bearerType = " + bearerType + " Uri = " + messageUri, "MessageResponseReceiver");
        return messageUri;
    }

    /**
     * Picks the newest SMS created by this package, of the sent type when the result is RESULT_OK
     * and otherwise of the failed type; sorting by _ID descending with "limit 1" appended to the
     * order clause yields that one row, and null is returned when none match.
     */
    private Uri querySmsUri(Context context) {
        Uri sms = Telephony.Sms.CONTENT_URI;

        Uri messageUri = null;
        Cursor cursor = null;
        try {
            if (getResultCode() == Activity.RESULT_OK) {
                cursor = context.getContentResolver().query(sms, new String[] { Telephony.Sms._ID },
                        Telephony.Sms.TYPE + "=?" + " AND " + Telephony.Sms.CREATOR + "=? ",
                        new String[] { String.valueOf(Telephony.Sms.MESSAGE_TYPE_SENT), context.getPackageName() },
                        Telephony.Sms._ID + " DESC" + " limit 1");
            } else {
                cursor = context.getContentResolver().query(sms, new String[] { Telephony.Sms._ID },
                        Telephony.Sms.TYPE + "=?" + " AND " + Telephony.Sms.CREATOR + "=? ",
                        new String[] { String.valueOf(Telephony.Sms.MESSAGE_TYPE_FAILED), context.getPackageName() },
                        Telephony.Sms._ID + " DESC" + " limit 1");
            }

            if (cursor != null && cursor.moveToFirst()) {
                messageUri = ContentUris.withAppendedId(sms, cursor.getInt(cursor.getColumnIndex(Telephony.Sms._ID)));
                Logger.debug("message uri = " + messageUri.toString(), "MessageResponseReceiver");
            }
        } finally {
            // Closing in finally releases the cursor even when reading the row throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageUri;
    }

    /**
     * On RESULT_OK, takes the newest MMS by this package in message box 2. On failure there is no
     * box filter, so it takes the newest MMS by this package dated at or after the stored
     * in-progress request time.
     */
    private Uri queryMmsUri(Context context) {
        Uri mms = Telephony.Mms.CONTENT_URI;

        Uri messageUri = null;
        Cursor cursor = null;

        String[] projection = null;
        // The flag changes only which columns are requested; the URI is built from _ID alone.
        if (FeatureFlags.isCompactProjectionNeeded()) {
            projection = PROJECTION_COMPACT;
        } else {
            projection = PROJECTION_FULL;
        }

        try {
            if (getResultCode() == Activity.RESULT_OK) {
                cursor = context.getContentResolver().query(mms, projection,
                        Telephony.Mms.MESSAGE_BOX + "=? AND " + Telephony.Mms.CREATOR + "=? ",
                        new String[] {"2", context.getPackageName() },
                        Telephony.Mms._ID + " DESC" + " limit 1");
            } else {
                Logger.error("MMS failed to send", "MessageResponseReceiver");

                cursor = context.getContentResolver().query(mms, projection,
                        Telephony.Mms.DATE + ">=? AND " + Telephony.Mms.CREATOR + "=? ",
                        new String[] { String.valueOf(MessageRequestDatabase.getInstance(context).getInProgressRequestTime()), context.getPackageName() },
                        Telephony.Mms._ID + " DESC" + " limit 1");
            }

            if (cursor != null && cursor.moveToFirst()) {
                messageUri = ContentUris.withAppendedId(mms, cursor.getInt(cursor.getColumnIndex(Telephony.Mms._ID)));
                Logger.debug("message uri = " + messageUri.toString(), "MessageResponseReceiver");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageUri;
    }
}
