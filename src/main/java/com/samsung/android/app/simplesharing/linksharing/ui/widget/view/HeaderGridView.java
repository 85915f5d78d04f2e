/*
 * Wraps any adapter given to the grid in HeaderAdapter, which puts one row of cells per header
 * before the adapter's cells. The row's first cell is the header's holder, measured to the grid's
 * inner width, and the rest are invisible spacers as high as the header. Adding or removing a
 * header, or changing the column count, makes the wrapper notify the grid so it recounts. The
 * wrapped adapter's own changes reach the grid through an observer the wrapper registers and
 * releases when replaced.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.widget.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A grid with header views above its cells, as a list has them: each header takes a whole row
 * (its first cell holds the header across the grid's width, the row's other cells are empty), so
 * a grid position less the header rows' cells (getNumColumns per header) is the adapter's position.
 */
public class HeaderGridView extends GridView {

    /**
     * One added header: the caller's view, the holder placed in the grid, the item getItem returns
     * for its first cell, and whether that cell is enabled.
     */
    private static class Header {
        View view;
        ViewGroup holder;
        Object data;
        boolean selectable;
    }

    private final ArrayList<Header> headers = new ArrayList<>();
    /**
     * The requested column count; AUTO_FIT is negative, so until a count is set getNumColumns
     * falls back on the grid's own.
     */
    private int numColumns = AUTO_FIT;
    /**
     * Null until an adapter is set; headers added before then are counted once setAdapter wraps
     * it.
     */
    private HeaderAdapter wrapper;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view, Object data, boolean selectable) {
        Header header = new Header();
        FrameLayout holder = new FullWidthLayout(getContext());
        // A view has at most one parent, so it is taken out of any it has before going into the
        // holder.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        holder.addView(view);
        header.view = view;
        header.holder = holder;
        header.data = data;
        header.selectable = selectable;
        headers.add(header);
        if (wrapper != null) {
            wrapper.notifyChanged();
        }
    }

    public boolean removeHeaderView(View view) {
        for (int i = 0; i < headers.size(); i++) {
            Header header = headers.get(i);
            // Matched by identity; a view that is no header leaves the list as it is and returns
            // false.
            if (header.view == view) {
                header.holder.removeView(view);
                headers.remove(i);
                if (wrapper != null) {
                    wrapper.notifyChanged();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Compared before storing, so setting an unchanged count on every layout triggers no
        // rebind.
        boolean changed = numColumns != this.numColumns;
        this.numColumns = numColumns;
        super.setNumColumns(numColumns);
        // the header rows' cells change with the columns (the screen sets them on every layout)
        if (changed && wrapper != null) {
            wrapper.notifyChanged();
        }
    }

    /** The columns asked for (the header rows' cells count by it before the grid is laid out). */
    @Override
    public int getNumColumns() {
        // At least 1, so the division and remainder in HeaderAdapter never use zero.
        return numColumns > 0 ? numColumns : Math.max(1, super.getNumColumns());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (wrapper != null) {
            // The old wrapper stops observing its adapter, or it would keep relaying changes to a
            // grid that dropped it.
            wrapper.release();
            wrapper = null;
        }
        if (adapter != null) {
            wrapper = new HeaderAdapter(adapter);
        }
        // The grid gets the wrapper, so getAdapter returns it; the caller's adapter is reached
        // through getWrappedAdapter.
        super.setAdapter(wrapper);
    }

    /** The header's holder spans the grid's width though it sits in the first cell. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            // Before the grid is measured the width is 0 or less, and the holder keeps the spec it
            // was given.
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** The header rows' cells, then the cells of the adapter. */
    private class HeaderAdapter extends android.widget.BaseAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        void notifyChanged() {
            notifyDataSetChanged();
        }

        private int headerCells() {
            // E.g. 2 headers in 3 columns take 6 cells, so grid position 7 is adapter position 1.
            return headers.size() * getNumColumns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because the spacer cells are never enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            if (position < cells) {
                // Only a header row's first cell can be enabled; with 3 columns position 4 gives 4
                // % 3 = 1, a spacer of header 1, so it is disabled.
                return position % getNumColumns() == 0 && headers.get(position / getNumColumns()).selectable;
            }
            return adapter.isEnabled(position - cells);
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            if (position < cells) {
                return position % getNumColumns() == 0 ? headers.get(position / getNumColumns()).data : null;
            }
            return adapter.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            return position < cells ? -1 : adapter.getItemId(position - cells);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            // Header-row cells take the negative header-or-footer type, which AbsListView does not
            // recycle, so each holder stays with its own header.
            return position < cells ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getItemViewType(position - cells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position >= cells) {
                return adapter.getView(position - cells, convertView, parent);
            }
            Header header = headers.get(position / getNumColumns());
            if (position % getNumColumns() == 0) {
                return header.holder;
            }
            // an empty cell beside the header, as high as the header
            View empty = convertView != null && !(convertView instanceof FullWidthLayout) ? convertView : new View(getContext());
            empty.setVisibility(View.INVISIBLE);
            // Copies the holder's last laid-out height, 0 before its first layout.
            empty.setMinimumHeight(header.holder.getHeight());
            return empty;
        }
    }
}
