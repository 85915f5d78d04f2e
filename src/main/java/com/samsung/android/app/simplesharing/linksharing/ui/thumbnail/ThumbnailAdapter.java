package com.samsung.android.app.simplesharing.linksharing.ui.thumbnail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.ui.widget.view.ContentView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The files of an item as the cells of the viewer's grid: each cell its picture (ContentView), a
 * check box while a selection mode is on, and the downloaded mark of a received file. Keeps which
 * files are selected (by content id) and tells the listener when a file got downloaded.
 */
public class ThumbnailAdapter extends BaseAdapter {

    /** Told about a cell whose file changed, so the screen redraws that cell alone. */
    public interface ContentItemListener {
        void onItemDownloaded(int position);

        void onItemUpdated(int position, ContentItem contentItem);
    }

    private static final String ACTION_VIEW_CONTENT_SENT = "com.samsung.android.coreapps.rshare.intent.ACTION_VIEW_CONTENT_SENT";

    private final Context context;
    private ArrayList<ContentItem> items;
    private String filter;
    private ContentItemListener listener;
    private int uploadedCount;
    private int mode;
    private int columnWidth;
    /** The received files seen downloaded at the last check. */
    private final Set<Integer> downloadedIds = new HashSet<>();

    public ThumbnailAdapter(Context context) {
        this(context, new ArrayList<ContentItem>());
    }

    public ThumbnailAdapter(Context context, ArrayList<ContentItem> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<ContentItem>() : items;
        for (ContentItem item : this.items) {
            if (item.isDownloaded()) {
                downloadedIds.add(item.getContentId());
            }
        }
    }

    /** The screen's action: sent items show no downloaded marks. */
    public void setFilter(String action) {
        filter = action;
    }

    public void setAdapterListener(ContentItemListener listener) {
        this.listener = listener;
    }

    /** Files after the first uploadedCount are not on the server (a partly uploaded item): shown dimmed. */
    public void setUploadedCount(int uploadedCount) {
        this.uploadedCount = uploadedCount;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** New files of the item; the selection of the files still there is kept. */
    public void setItems(ArrayList<ContentItem> newItems) {
        ArrayList<Integer> selected = getSelectedIds();
        items = newItems == null ? new ArrayList<ContentItem>() : newItems;
        for (ContentItem item : items) {
            if (item.isDownloaded()) {
                downloadedIds.add(item.getContentId());
            }
        }
        restoreSelection(selected);
    }

    public int getContentCount() {
        return items.size();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getContentId();
    }

    public void toggleSelected(int position) {
        items.get(position).toggleSelected();
    }

    public void setAllSelected(boolean selected) {
        for (ContentItem item : items) {
            item.setSelected(selected);
        }
    }

    public boolean isAllSelected() {
        return !items.isEmpty() && getSelectedCount() == items.size();
    }

    public int getSelectedCount() {
        int count = 0;
        for (ContentItem item : items) {
            if (item.isSelected()) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (ContentItem item : items) {
            if (item.isSelected()) {
                ids.add(item.getContentId());
            }
        }
        return ids;
    }

    public ArrayList<Integer> getAllIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (ContentItem item : items) {
            ids.add(item.getContentId());
        }
        return ids;
    }

    public void restoreSelection(ArrayList<Integer> ids) {
        for (ContentItem item : items) {
            item.setSelected(ids != null && ids.contains(item.getContentId()));
        }
    }

    /** The bytes of all files, or of the selected ones. */
    public long getTotalSize(boolean all) {
        long size = 0;
        for (ContentItem item : items) {
            if (all || item.isSelected()) {
                size += item.getFileSize();
            }
        }
        return size;
    }

    /**
     * Checks each file for its downloaded copy; a received file downloaded since the last check
     * gets its mark and its picture.
     */
    public void refreshDownloadedState() {
        for (int i = 0; i < items.size(); i++) {
            ContentItem item = items.get(i);
            if (!isReceived()) {
                continue;
            }
            item.setDownloaded(item.isDownloadedFileExists());
            if (item.isDownloaded() && downloadedIds.add(item.getContentId()) && listener != null) {
                listener.onItemDownloaded(i);
                listener.onItemUpdated(i, item);
            } else if (!item.isDownloaded()) {
                downloadedIds.remove(item.getContentId());
            }
        }
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    /** Gives a cell the current column width. */
    public void refreshView(View view) {
        if (columnWidth > 0) {
            view.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
        }
    }

    private boolean isReceived() {
        return !ACTION_VIEW_CONTENT_SENT.equalsIgnoreCase(filter);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(context).inflate(R.layout.thumbnail_grid_item, parent, false);
        }
        refreshView(cell);
        ContentItem item = items.get(position);
        ContentView contentView = (ContentView) cell.findViewById(R.id.content_view);
        contentView.setContentViewMode(item.isSelected() ? ContentView.ViewMode.SELECTED : ContentView.ViewMode.NORMAL);
        contentView.setContent(item);
        boolean notUploaded = uploadedCount > 0 && uploadedCount < items.size() && position >= uploadedCount;
        contentView.setForegroundDim(notUploaded ? ContentView.DimLevel.DIMMED_WHITE : ContentView.DimLevel.NO_DIM, null);
        contentView.setContentDescription(item.getFileName());
        CheckBox checkBox = (CheckBox) cell.findViewById(R.id.image_checkbox);
        checkBox.setVisibility(mode != 0 ? View.VISIBLE : View.GONE);
        checkBox.setChecked(item.isSelected());
        ImageView downloaded = (ImageView) cell.findViewById(R.id.downloaded_icon);
        downloaded.setVisibility(isReceived() && item.isDownloaded() ? View.VISIBLE : View.GONE);
        return cell;
    }
}
