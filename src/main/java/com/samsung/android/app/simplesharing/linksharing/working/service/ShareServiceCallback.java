package com.samsung.android.app.simplesharing.linksharing.working.service;

import com.samsung.android.app.simplesharing.linksharing.working.model.ShareItem;

import java.util.List;

/**
 * A share service as its query dispatcher sees it: besides the work's events, the end of a
 * request (the service stops once none is left), the network type it last saw, and requests that
 * queue files.
 */
public interface ShareServiceCallback extends ServiceWorkHandler.ShareCallbackTarget {

    void onResult(int startId, int serviceTrigger);

    void onResultList(int startId, int serviceTrigger, List<Integer> mediaIdList);

    void notifyReceiver(int networkType);

    void onRequestQueued(ShareItem item);
}
