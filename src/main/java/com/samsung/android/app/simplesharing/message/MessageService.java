/*
 * Runs queued background work that sends messages one request at a time, with
 * MessageRequestDatabase as the queue shared with the receivers. New-message work checks the
 * extras, builds a MessageRequest and stores it. Storing, an acknowledgement and the send-next
 * action all end in sendNextMessageRequest. That method either waits on the request in progress,
 * fails it after a timeout, or passes the next pending request to MessageSender.
 */
package com.samsung.android.app.simplesharing.message;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;

import com.google.gson.Gson;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.message.model.MessageRequest;
import com.samsung.android.app.simplesharing.message.db.MessageRequestDatabase;
import com.samsung.android.app.simplesharing.message.sender.MessageSender;

import java.util.ArrayList;

public class MessageService extends JobIntentService {

    /**
     * Dispatches on the intent action; an action matching none of the three constants is logged
     * and otherwise ignored, and only the new-message branch reads the extras.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Bundle data = intent.getExtras();
        String action = intent.getAction();

        Logger.debug("onHandleWork action : " + action, "MessageService");

        if ("com.samsung.android.app.simplesharing.messagesend.action.SEND_NEW_MESSAGE".equals(action)) {
            queueNewMessage(data);
        } else if ("com.samsung.android.app.simplesharing.messagesend.action.SEND_NEXT_MESSAGE_REQUEST".equals(action)) {
            sendNextMessageRequest();
        } else if ("com.samsung.android.app.simplesharing.messagesend.action.HANDLE_ACK".equals(action)) {
            handleAck();
        }
    }

    /**
     * Refuses the request before anything is stored when recipients are missing or empty, when SMS
     * has more than one recipient, or when the token is negative; the token defaults to 1 when
     * absent and is only checked, never kept.
     */
    private void queueNewMessage(Bundle data) {
        ArrayList<String> recipients = data.getStringArrayList("extra_recipients");

        if (recipients == null || recipients.size() == 0) {
            Logger.error("No recipient details!", "MessageService");
            return;
        }

        // bearer type 0 = SMS, 1 = MMS
        int bearerType = data.getInt("extra_selected_bearer_type", -1);
        // Two recipients with bearer 0 are refused here, while two recipients with bearer 1 pass
        // and are later joined into one JSON array.
        if (recipients.size() > 1 && bearerType == 0) {
            Logger.error("Multiple recipients SMS not supported!", "MessageService");
            return;
        }

        final int token = data.getInt("extra_token", 1);
        if (token < 0) {
            Logger.error("Invalid token, token=" + token, "MessageService");
            return;
        }

        final String callerPackageName = data.getString("extra_caller_package_name");
        final String subject = data.getString("extra_subject");
        final String msgBody = data.getString("extra_text_message");
        final long bgRequestId = data.getLong("extra_bgrequest_id", -1L);
        Logger.debug("send message bearer type : " + bearerType, "MessageService");

        // SMS keeps the single number as given, MMS serializes the whole list with Gson, for
        // example ["a","b"], and any other bearer type leaves the field null.
        String to = null;
        if (bearerType == 0) {
            to = recipients.get(0);
        } else if (bearerType == 1) {
            Gson gson = new Gson();
            to = gson.toJson(recipients);
        }

        // Stored in seconds so that it matches the seconds-based timeout arithmetic in
        // sendNextMessageRequest.
        final long requestTime = System.currentTimeMillis() / 1000;
        final MessageRequest newMessageRequest = new MessageRequest(callerPackageName, to, subject, msgBody, bgRequestId, bearerType, requestTime);

        queueMessageRequest(newMessageRequest);
    }

    /**
     * Only a successful insert triggers a send attempt; if the insert fails, the request is logged
     * and dropped.
     */
    private void queueMessageRequest(MessageRequest newRequest) {
        Logger.debug("processNewMessageRequest", "MessageService");

        boolean status = MessageRequestDatabase.getInstance(this).addRequest(newRequest);
        if (!status) {
            Logger.error("failed to queue message request in DB", "MessageService");
            return;
        }

        sendNextMessageRequest();
    }

    /**
     * Never starts a new send while a stored in-progress request is still within its window; a
     * stale one is cleared and reported as failed before the next pending request is sent.
     */
    private void sendNextMessageRequest() {
        Logger.debug("sendNextMessageRequest", "MessageService");
        MessageRequest messageRequest = MessageRequestDatabase.getInstance(this).getInProgressRequest();
        if (messageRequest != null) {
            // For a request time of 1000, the request counts as in progress through second 1300
            // and is treated as timed out from 1301.
            long currentTime = System.currentTimeMillis() / 1000;
            // a request in progress is given 300 seconds before it is treated as timed out
            if ((messageRequest.getRequestTime() + 300L) >= currentTime) {
                Logger.debug("Request in progress. Not attempting send. Request id = " + messageRequest.getBgRequestId(), "MessageService");
                return;
            }

            // Send timeout
            Logger.debug("Previous request timed out. Sending fail response", "MessageService");
            // The stale request is removed and reported with result code 1, then control falls
            // through so the next pending request can start in this same call.
            MessageRequestDatabase.getInstance(this).removeInProgressRequest();
            broadcastResponseIndication(1, messageRequest.getBearerType(), messageRequest.getBgRequestId());

        }

        MessageRequest pendingRequest = MessageRequestDatabase.getInstance(this).getNextPendingRequest();
        // send message
        if (pendingRequest != null) {

            // Pending requests with a bearer type other than 0 or 1 are fetched but not sent.
            if (pendingRequest.getBearerType() == 0) {
                MessageSender.sendSms(this, pendingRequest);
            } else if (pendingRequest.getBearerType() == 1) {
                MessageSender.sendMms(this, pendingRequest);
            }
        }

    }

    /**
     * Clearing the in-progress slot on acknowledgement lets the next pending request start at once
     * instead of waiting for the 300-second timeout.
     */
    private void handleAck() {
        MessageRequestDatabase.getInstance(this).removeInProgressRequest();
        sendNextMessageRequest();
    }

    /**
     * Explicit broadcast to one fixed component with notification type 1; unlike the receiver's
     * version it carries no message URI.
     */
    private void broadcastResponseIndication(int resultCode, int bearerType, Long bgRequestId) {
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.communicationservice.ACTION_RESPONSE_INDICATION");
        intent.putExtra("extra_bgrequest_id", bgRequestId);
        intent.putExtra("extra_result_code", resultCode);
        intent.putExtra("extra_notification_type", 1);
        intent.putExtra("extra_bearer_type", bearerType);
        intent.setComponent(new ComponentName("com.samsung.android.mobileservice", "com.samsung.android.mobileservice.social.message.receiver.BackgroundSendingReceiver"));
        this.sendBroadcast(intent);
    }
}
