/*
 * Logs the result of a share cancel and then, whatever the result, removes the notification of the
 * item the service holds in pendingMediaId; the share id passed in is only logged.
 */
package com.samsung.android.app.simplesharing.service;

import com.samsung.android.app.simplesharing.util.DebugLog;

/** A share's cancel: the current item's notification goes. */
class CancelCallback implements com.samsung.android.sdk.enhancedfeatures.rshare.a.a.h {

    private final ActionTriggerService service;

    CancelCallback(ActionTriggerService service) {
        this.service = service;
    }

    @Override
    public void a(long shareId, int result) {
        DebugLog.log("Cancel of " + shareId + ": " + result, ActionTriggerService.TAG);
        service.cancelNotification(service.pendingMediaId);
    }
}
