package com.samsung.android.app.simplesharing.service;

/** Answer of the user's share list: each share kept as a received item and announced. */
class ShareListCallback extends ShareInfoCallback {

    ShareListCallback(ActionTriggerService service) {
        super(service);
    }
}
