/*
 * Turns a tapped history row into an explicit intent for ThumbnailActivity in this app's package.
 * The row's position picks the HistoryItem from the adapter's live list, and its media box picks
 * the action. Its media id, file count and share type go along as extras.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.history;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;

/**
 * Opens the item of a tapped history row in the viewer: action ACTION_VIEW_CONTENT_SENT for a
 * sent item, ACTION_VIEW for a received one, with its media id, file count and share type.
 */
public class HistoryItemListener implements View.OnClickListener {

    private final Context context;
    private final RecyclerView list;
    private final LinearLayoutManager layoutManager;
    private final HistoryAdapter adapter;

    public HistoryItemListener(Context context, RecyclerView list, LinearLayoutManager layoutManager,
                               HistoryAdapter adapter) {
        this.context = context;
        this.list = list;
        this.layoutManager = layoutManager;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View row) {
        int position = layoutManager.getPosition(row);
        // Taps while the list is scrolling or settling are dropped, as are positions outside the
        // adapter, such as a row just removed.
        if (list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        HistoryItem item = adapter.getItems().get(position);
        // Media box 1 opens with the standard ACTION_VIEW, and every other box uses the sent
        // action. The count extra is the number of file rows read, not total_content_cnt.
        Intent intent = new Intent(item.getMediaBox() == 1 ? Intent.ACTION_VIEW
                : "com.samsung.android.coreapps.rshare.intent.ACTION_VIEW_CONTENT_SENT")
                .setClassName(context.getPackageName(),
                        "com.samsung.android.app.simplesharing.linksharing.ui.thumbnail.ThumbnailActivity")
                .putExtra("extra_media_id", item.getMediaId())
                .putExtra("extra_media_content_count", item.getFileCount())
                .putExtra("extra_share_type", item.getShareType());
        // If no activity matches, the tap is only logged and nothing opens.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("no viewer: " + e, "HistoryItemListener");
        }
    }
}
