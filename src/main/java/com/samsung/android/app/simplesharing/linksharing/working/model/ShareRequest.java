package com.samsung.android.app.simplesharing.linksharing.working.model;

import android.content.Context;
import android.os.Bundle;

/**
 * A request to repeat: the extras of an item's request without what tied it to the service run
 * that made it (the client's Messenger and the start id).
 */
public class ShareRequest {

    private final Bundle extras;

    public ShareRequest(Context context, ShareItem item) {
        extras = new Bundle(item.getExtras());
        extras.remove("extra_client_callback");
        extras.remove("extra_messenger");
        extras.remove("extra_start_id");
        extras.putInt("extra_trigger", item.getRequest());
    }

    public Bundle getExtras() {
        return new Bundle(extras);
    }

    public long getMediaId() {
        return extras.getLong("extra_media_id", -1);
    }
}
