/*
 * Holds a copy of the history items and binds each one to a media_history_item row. Row clicks go
 * to the HistoryItemListener, which is set after construction. removeItemAt drops a row, deletes
 * the item's content rows and media row in the share store, and tells the FinishListener. setItems
 * swaps in a newly read list and reports at most one new item through AddItemListener. release
 * drops all three listeners.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.history;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;

import java.util.ArrayList;

/**
 * The history rows: for each item its title (the people, else its first file), how many files,
 * when, and its state. A swiped row is removed from the list and from the share store.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    public interface FinishListener {
        void onFinish();
    }

    public interface AddItemListener {
        void onItemAdded(HistoryItem item);
    }

    /**
     * Keeps a row's four text views so binding does not search the layout each time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView count;
        final TextView date;
        final TextView state;

        ViewHolder(View row) {
            super(row);
            title = row.findViewById(R.id.history_item_title);
            count = row.findViewById(R.id.history_item_count);
            date = row.findViewById(R.id.history_item_date);
            state = row.findViewById(R.id.history_item_state);
        }
    }

    private final Context context;
    private ArrayList<HistoryItem> items;
    private FinishListener finishListener;
    private AddItemListener addItemListener;
    private HistoryItemListener itemListener;
    private int displayFlag;

    public HistoryAdapter(Context context, ArrayList<HistoryItem> items, FinishListener finishListener,
                          LinearLayoutManager layoutManager, RecyclerView list) {
        this.context = context;
        // The list is copied, so later changes to the caller's list do not reach the rows.
        this.items = new ArrayList<>(items);
        this.finishListener = finishListener;
    }

    public void setItemListener(HistoryItemListener listener) {
        itemListener = listener;
    }

    public void setAddItemListener(AddItemListener listener) {
        addItemListener = listener;
    }

    /** The display mode (DisplayUtils); the rows are bound again for it. */
    public void setDisplayFlag(int flag) {
        // An equal flag causes no rebind.
        if (displayFlag != flag) {
            displayFlag = flag;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy: HistoryItemListener reads it by row position, so it has
     * to match the rows shown.
     */
    public ArrayList<HistoryItem> getItems() {
        return items;
    }

    /** Shows the new list; the newest item that was not shown before is reported as added. */
    public void setItems(ArrayList<HistoryItem> newItems) {
        HistoryItem added = null;
        for (HistoryItem item : newItems) {
            // Items are matched by media id, and the first item of newItems missing from the old
            // list is taken. With old ids {5,4} and new ids {7,6,5,4}, only 7 is reported.
            if (HistoryItemReader.find(items, item.getMediaId()) == null) {
                added = item;
                break;
            }
        }
        items = new ArrayList<>(newItems);
        notifyDataSetChanged();
        // The item is reported only after the new list is in place.
        if (added != null && addItemListener != null) {
            addItemListener.onItemAdded(added);
        }
    }

    public void removeItem(HistoryItem removed) {
        // The lookup is by media id, since removed may be a different object from another load.
        HistoryItem item = HistoryItemReader.find(items, removed.getMediaId());
        if (item != null) {
            // indexOf then finds this list's own object, giving the row position for
            // notifyItemRemoved.
            int position = items.indexOf(item);
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /** Removes the row's item from the list, then its files and itself from the share store. */
    public void removeItemAt(int position, View itemView) {
        // Stale positions, such as -1 or one past the end after an earlier removal, are ignored.
        if (position < 0 || position >= items.size()) {
            return;
        }
        HistoryItem item = items.remove(position);
        notifyItemRemoved(position);
        // The item's row in the share store is the media files content URI with the media id
        // appended.
        Uri media = ContentUris.withAppendedId(MediaContract.MediaFilesContract.CONTENT_URI, item.getMediaId());
        // The content rows under the "content" path are deleted first, then the media row itself.
        context.getContentResolver().delete(Uri.withAppendedPath(media, "content"), null, null);
        int deleted = context.getContentResolver().delete(media, null, null);
        // deleted is the count the resolver reports for the media row, 0 if it was already gone.
        Logger.info("removed item " + item.getMediaId() + " (" + deleted + ")", "HistoryAdapter");
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    /** Binds the rows again (their dates are shown relative to now). */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * After this, clicks and new items reach no listener; the rows stay as they are.
     */
    public void release() {
        finishListener = null;
        addItemListener = null;
        itemListener = null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.media_history_item, parent, false);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the rows were made still
                // gets clicks.
                if (itemListener != null) {
                    itemListener.onClick(v);
                }
            }
        });
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HistoryItem item = items.get(position);
        holder.title.setText(titleOf(item));
        // The count both picks the plural form and fills it in, so 1 file and 3 files use
        // different strings.
        holder.count.setText(context.getResources().getQuantityString(R.plurals.history_file_count,
                item.getFileCount(), item.getFileCount()));
        // The date is relative to now in minute steps, so the text ages until the rows are bound
        // again through refresh.
        holder.date.setText(DateUtils.getRelativeTimeSpanString(item.getDate(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        holder.state.setText(stateOf(item));
    }

    private String titleOf(HistoryItem item) {
        if (!item.getNames().isEmpty()) {
            // Several people are joined with ", ", so names ["A","B"] become "A, B".
            return TextUtils.join(", ", item.getNames());
        }
        // The first file name is used only when it is present and non-null; an item with no people
        // and no usable file name gets the link title.
        if (!item.getFileNames().isEmpty() && item.getFileNames().get(0) != null) {
            return item.getFileNames().get(0);
        }
        return context.getString(R.string.history_item_link);
    }

    private String stateOf(HistoryItem item) {
        switch (item.getStatus()) {
            // Statuses 200 and 201 share one text, chosen by media box: box 1 shows received and
            // any other box shows sent. Any status not listed shows in progress.
            case 200:
            case 201:
                return context.getString(item.getMediaBox() == 1 ? R.string.history_state_received : R.string.history_state_sent);
            case 402:
                return context.getString(R.string.history_state_failed);
            case 500:
                return context.getString(R.string.history_state_expired);
            case 600:
                return context.getString(R.string.history_state_unshared);
            default:
                return context.getString(R.string.history_state_in_progress);
        }
    }
}
