package com.samsung.android.app.simplesharing.upload;

import android.content.Context;

import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentData;
import com.samsung.android.app.simplesharing.linksharing.ui.broker.ContactShareTask;

import java.util.List;

/**
 * Shares the files as a link: the core share task stores the item in the sent box and has the
 * share service upload it (Wi-Fi only when wifiOnly is 1).
 */
public class ShareContentsTask extends ContactShareTask {

    public ShareContentsTask(Context context, List<ContentData> contents, ShareResultCallback callback, int wifiOnly) {
        super(context, contents, null, callback, 0);
        setWifiOnly(wifiOnly);
    }

    public void startSharing() {
        start();
    }
}
