package com.samsung.android.app.simplesharing.service;

/** A file of the current item: progress in its notification; at the end the item's files are checked. */
class ContentCallback extends MediaCallback {

    ContentCallback(ActionTriggerService service) {
        super(service, service.pendingMediaId);
    }
}
