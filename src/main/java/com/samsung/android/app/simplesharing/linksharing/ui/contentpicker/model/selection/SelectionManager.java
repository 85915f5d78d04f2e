package com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.model.selection;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentData;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.DetailPickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The files chosen in the content picker, in the order they were chosen (each known by its
 * content uri), their total size against the sharing limit, and the intents that go on from the
 * picker: to the share panel with the chosen uris, or to the preview of one of them.
 */
public class SelectionManager {

    /** The picker screen, told when the selection changes and when paging must pause. */
    public interface Callback {
        void onSelectionChanged();

        void setPagingEnabled(boolean enable);
    }

    private static final String STATE_SELECTED = "selected_items";

    /** The selection of each open picker, for its pages that the system restored by themselves. */
    private static final WeakHashMap<Context, SelectionManager> managers = new WeakHashMap<>();

    private Context context;
    private Callback callback;
    private final ArrayList<ContentData> selectedItems = new ArrayList<>();
    private final Set<String> selectedKeys = new HashSet<>();
    private final long availableQuota;

    public SelectionManager(Context context, Intent intent, Bundle savedInstanceState) {
        this.context = context;
        this.callback = context instanceof Callback ? (Callback) context : null;
        this.availableQuota = intent == null ? -1 : intent.getLongExtra("extra_available_quota", -1);
        managers.put(context, this);
        if (savedInstanceState != null) {
            ArrayList<ContentData> saved = savedInstanceState.getParcelableArrayList(STATE_SELECTED);
            if (saved != null) {
                for (ContentData data : saved) {
                    add(data);
                }
            }
        }
    }

    /** The selection of the picker screen context, or null. */
    public static SelectionManager of(Context context) {
        return managers.get(context);
    }

    /** The chosen files in order; the list itself, so an adapter given it follows later changes. */
    public List<ContentData> getSelectedItems() {
        return selectedItems;
    }

    /** The content uris of the chosen files. */
    public Set<String> getSelection() {
        return Collections.unmodifiableSet(selectedKeys);
    }

    public boolean isSelected(ContentData data) {
        return selectedKeys.contains(data.getContentUrl());
    }

    public void toggle(ContentData data) {
        if (isSelected(data)) {
            removeItem(data);
        } else {
            add(data);
        }
        notifyChanged();
    }

    /** Chooses all of items, or unchooses all of them. */
    public void select(List<ContentData> items, boolean selected) {
        for (ContentData data : items) {
            if (selected && !isSelected(data)) {
                add(data);
            } else if (!selected && isSelected(data)) {
                removeItem(data);
            }
        }
        notifyChanged();
    }

    /** Unchooses the file at position of the chosen list. */
    public void remove(int position) {
        if (position >= 0 && position < selectedItems.size()) {
            removeItem(selectedItems.get(position));
            notifyChanged();
        }
    }

    public long getTotalSize() {
        long total = 0;
        for (ContentData data : selectedItems) {
            total += data.getFileSize();
        }
        return total;
    }

    /** The daily sharing limit in bytes. */
    public long getTotalQuota() {
        return PrefManager.getQuotaLimit(context) * 1024L * 1024L * 1024L;
    }

    /** What may still be shared today: the quota the picker was opened with, or the whole limit. */
    public long getSizeLimit() {
        return availableQuota >= 0 ? Math.min(availableQuota, getTotalQuota()) : getTotalQuota();
    }

    public long getUsedQuota() {
        return getTotalQuota() - getSizeLimit();
    }

    /**
     * The share panel's request for the chosen files: their uris go in a list file (one uri a
     * line, uri_list.txt in the app's files) named by the extra uri_list_file_uri.
     */
    public Intent createNextIntent() {
        StringBuilder list = new StringBuilder();
        for (ContentData data : selectedItems) {
            list.append(data.getContentUrl()).append('\n');
        }
        File file = new File(context.getFilesDir(), "uri_list.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(list.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error("uri list not written", e, "SelectionManager");
            return null;
        }
        return new Intent("com.samsung.android.app.simplesharing.action.REQUEST_LINK_SEND")
                .setClassName(context.getPackageName(),
                        "com.samsung.android.app.simplesharing.linksharing.ui.broker.BrokerActivity")
                .putExtra("launch_mode_from_picker", true)
                .putExtra("uri_list_file_uri", Uri.fromFile(file));
    }

    /** The preview of the chosen file at position. */
    public Intent createViewIntent(int position) {
        return new Intent(context, DetailPickerActivity.class)
                .putExtra("extra_picker_data", (android.os.Parcelable) selectedItems.get(position));
    }

    public void saveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(STATE_SELECTED, selectedItems);
    }

    public void release() {
        callback = null;
        managers.remove(context);
    }

    private void add(ContentData data) {
        if (selectedKeys.add(data.getContentUrl())) {
            selectedItems.add(data);
        }
    }

    private void removeItem(ContentData data) {
        String key = data.getContentUrl();
        selectedKeys.remove(key);
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            if (key.equals(selectedItems.get(i).getContentUrl())) {
                selectedItems.remove(i);
            }
        }
    }

    private void notifyChanged() {
        if (callback != null) {
            callback.onSelectionChanged();
        }
    }

    public void setPagingEnabled(boolean enable) {
        if (callback != null) {
            callback.setPagingEnabled(enable);
        }
    }
}
