package com.samsung.android.app.simplesharing.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.app.simplesharing.linksharing.working.service.ShareService;
import com.samsung.android.app.simplesharing.util.DebugLog;

/** The service's messages: an upload to resume goes to the share service, which uploads. */
class MessageHandler extends Handler {

    private final ActionTriggerService service;

    MessageHandler(ActionTriggerService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 39: // a share by code (share type 3): resumed with a new code
            case 40: // an upload
                long mediaId = msg.getData().getLong("media_id", -1);
                service.startService(new Intent(service, ShareService.class)
                        .putExtras(msg.getData())
                        .putExtra("extra_trigger", msg.what == 39 ? 2022 : 2008)
                        .putExtra("extra_media_id", mediaId));
                break;
            default:
                DebugLog.log("No handling of message " + msg.what, ActionTriggerService.TAG);
                break;
        }
    }
}
