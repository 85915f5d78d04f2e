package com.samsung.android.app.simplesharing.sharepanel;

import com.samsung.android.app.simplesharing.history.ShareHistoryItem;

/** Told what the share store holds for the item being uploaded. */
public interface SharePanelListener {
    /** The item's state with its progress and link (progress query). */
    void onMediaStatusChanged(ShareHistoryItem item);

    /** The item's status and error (status query). */
    void onStatusDataChanged(long mediaId, int status, int errorCode);
}
