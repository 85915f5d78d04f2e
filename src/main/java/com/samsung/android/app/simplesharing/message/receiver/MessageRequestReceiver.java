/*
 * Takes incoming send-request broadcasts and hands each to MessageService as background work under
 * the new-message action, leaving the sender's extras in place for the service to parse.
 */
package com.samsung.android.app.simplesharing.message.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

public class MessageRequestReceiver extends BroadcastReceiver {

    public MessageRequestReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            Logger.error("null intent", "MessageSendRequestReceiver");
            return;
        }

        Logger.debug("Received PC message request :" + intent, "MessageSendRequestReceiver");

        enqueueNewMessage(context, intent);

    }

    /**
     * Overwrites the action on the received intent itself; job ID 701003 matches the one
     * MessageResponseReceiver uses, since JobIntentService needs a single ID per service.
     */
    public void enqueueNewMessage(Context context, Intent intent) {
        Logger.debug("sendNewMessage", "MessageSendRequestReceiver");

        intent.setAction("com.samsung.android.app.simplesharing.messagesend.action.SEND_NEW_MESSAGE");
        JobIntentService.enqueueWork(context, new ComponentName(context, "com.samsung.android.app.simplesharing.message.MessageService"), 701003, intent);
    }
}
