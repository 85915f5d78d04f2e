/*
 * onCreateView builds and loads a ContentPickerDataManager for the subclass's category, lays it
 * into rows sized from the screen width, and wires it to the list view, adapter and fast scroller.
 * File and header taps arrive at onClick and drag selections at onContentsSelected. Each of these
 * updates the SelectionManager and then refreshes the adapter, which reads the selection directly.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentData;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.common.CustomFastScrollView;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.common.MultiSelectListView;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.data.manager.ContentPickerDataManager;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.model.selection.SelectionManager;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.adapter.ContentListAdapter;

import java.util.List;
import java.util.Set;

/**
 * One tab of the content picker: the files of its category from the media store, in a
 * MultiSelectListView. A tap on a file chooses or unchooses it, a tap on a header's box chooses
 * or unchooses its whole section; the choice is kept by the picker's SelectionManager.
 */
public abstract class BaseContentFragment extends Fragment implements View.OnClickListener,
        MultiSelectListView.MultiSelectCallback {

    /**
     * Set by the owner through setSelectionManager, or looked up in onCreateView when it is still
     * null.
     */
    protected SelectionManager selectionManager;
    private ContentPickerDataManager dataManager;
    private MultiSelectListView listView;
    private ContentListAdapter adapter;

    /** One of ContentPickerDataManager's categories. */
    protected abstract int getCategory();

    public void setSelectionManager(SelectionManager selectionManager) {
        this.selectionManager = selectionManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.content_picker_page, container, false);
        if (selectionManager == null) {
            // a page restored with its screen: the screen's new selection
            selectionManager = SelectionManager.of(getActivity());
        }
        // A new data manager is made and loaded each time the view is created.
        dataManager = new ContentPickerDataManager(getContext(), getCategory());
        dataManager.load();

        int width = DisplayUtils.getScreenSize(getContext()).x;
        // Grid tabs take their column count from resources; list tabs use one column.
        int columns = dataManager.isGrid() ? getResources().getInteger(R.integer.content_picker_grid_columns) : 1;
        int margins = getResources().getDimensionPixelOffset(R.dimen.content_picker_left)
                + getResources().getDimensionPixelOffset(R.dimen.content_picker_right);
        // Integer arithmetic, e.g. a 1080 px screen, 4 columns and margins of 16 + 16 give 270 -
        // 32 = 238 px per item.
        int itemWidth = width / columns - margins;
        // Rows must exist before the adapter is set, since the adapter's count and views read
        // them.
        dataManager.buildRows(columns, itemWidth);

        listView = (MultiSelectListView) root.findViewById(R.id.thumbnailList);
        listView.setEmptyView(root.findViewById(R.id.empty_text));
        adapter = new ContentListAdapter(getContext(), dataManager, selectionManager, this);
        listView.setDataManager(dataManager);
        listView.setupListeners();
        listView.setViewClickListener(this);
        listView.setMultiSelectCallbackListener(this);
        listView.setAdapter(adapter);
        ((CustomFastScrollView) root.findViewById(R.id.fast_scroll)).attachListView(
                dataManager.isGrid() ? itemWidth : getResources().getDimensionPixelSize(R.dimen.content_picker_list_item_height));
        return root;
    }

    @Override
    public void onClick(View v) {
        // File frames carry their content index as tag, set when the adapter binds them.
        if (v.getId() == R.id.frame && v.getTag() instanceof Integer) {
            selectionManager.toggle(dataManager.getContents().get((Integer) v.getTag()));
        } else {
            // The click may come from the header checkbox itself or from a view containing it; its
            // tag is the section number.
            View box = v.getId() == R.id.headerViewCheckBox ? v : v.findViewById(R.id.headerViewCheckBox);
            if (box != null && box.getTag() instanceof Integer) {
                List<ContentData> section = dataManager.getSectionContents((Integer) box.getTag());
                // If every file of the section is already chosen, all are unchosen; otherwise all
                // are chosen. An empty section leaves all true and passes an empty list.
                boolean all = true;
                for (ContentData data : section) {
                    all &= selectionManager.isSelected(data);
                }
                selectionManager.select(section, !all);
            }
        }
        // Refreshing every row updates both the file boxes and the header boxes that depend on
        // them.
        adapter.notifyDataSetChanged();
    }

    /** Shows the picker's current choice (after it changed elsewhere). */
    public void updateSelection(Set<String> selection) {
        // The adapter exists only after onCreateView; since it reads the SelectionManager itself,
        // a refresh is enough.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean handleKeyEvent(KeyEvent event, View focused) {
        // Returns false until the view has been created.
        return listView != null && listView.handleKeyNavigation(event, focused);
    }

    /**
     * Frees the adapter's cached thumbnails.
     */
    public void release() {
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onSelectionStarted() {
        // Paging is switched off through the SelectionManager for as long as a drag selection
        // lasts.
        selectionManager.setPagingEnabled(false);
    }

    @Override
    public void onSelectionEnded() {
        selectionManager.setPagingEnabled(true);
    }

    @Override
    public void onContentsSelected(List<ContentData> selectedItems) {
        // Same toggle rule as a header: if every dragged file is already chosen, they are all
        // unchosen; otherwise all are chosen.
        boolean all = true;
        for (ContentData data : selectedItems) {
            all &= selectionManager.isSelected(data);
        }
        selectionManager.select(selectedItems, !all);
        adapter.notifyDataSetChanged();
    }
}
