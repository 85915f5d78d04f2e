package com.samsung.android.app.simplesharing.service;

/** The state of the current item's share: on an error the item is marked failed and its notification goes. */
class StatusCallback implements com.samsung.android.sdk.enhancedfeatures.rshare.a.a.h {

    private final ActionTriggerService service;

    StatusCallback(ActionTriggerService service) {
        this.service = service;
    }

    @Override
    public void a(long shareId, int result) {
        if (result != 0) {
            service.updateStatusAndError(service.pendingMediaId, 401);
            service.cancelNotification(service.pendingMediaId);
        }
    }
}
