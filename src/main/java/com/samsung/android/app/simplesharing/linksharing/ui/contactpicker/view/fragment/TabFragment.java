/*
 * Base class for each picker tab. Subclasses supply the rows and the tap action. The base class
 * loads rows in an AsyncTask, shows them in a list with one checkbox each, and loads again when
 * the search text changes. A generation counter lets only the newest load's result reach the list,
 * so a slow earlier search cannot overwrite a later one. contactModel is set from outside through
 * setContactModel; the default isChecked copes with it being unset, but the subclass overrides and
 * taps use it directly.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.view.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.chipview.ChipScrollView;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.controller.ContactModel;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.data.ContactData;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the contact picker: a list read off the main thread (narrowed by the search text),
 * each row with a check that shows whether it is picked; a tap picks or unpicks it.
 */
public abstract class TabFragment extends Fragment {

    /**
     * Null until setContactModel is called. Subclasses read it in isChecked and onRowClicked.
     */
    protected ContactModel contactModel;
    /**
     * Filled only in onPostExecute on the main thread. Both the adapter and the click listener
     * index into this list.
     */
    private final List<ContactData> rows = new ArrayList<>();
    private final RowAdapter adapter = new RowAdapter();
    private TextView emptyView;
    /**
     * Never null, because applySearchQuery turns null into "".
     */
    private String query = "";
    /**
     * Becomes true once a load's result has been applied. Until then, onTabSelected starts a load.
     */
    private boolean loaded;
    /**
     * Raised by each reloadContacts call and compared in onPostExecute to drop results from older
     * loads.
     */
    private int loadGeneration;

    public void setContactModel(ContactModel contactModel) {
        this.contactModel = contactModel;
    }

    /** The rows for the search text, read off the main thread. */
    protected abstract List<ContactData> loadRows(Context context, String query);

    /** The user tapped a row. */
    protected abstract void onRowClicked(ContactData row);

    /** Whether a row is checked. */
    protected boolean isChecked(ContactData row) {
        return contactModel != null && contactModel.isSelected(row);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_tab_list, container, false);
        ListView list = view.findViewById(R.id.contact_list);
        emptyView = view.findViewById(R.id.contact_empty);
        list.setEmptyView(emptyView);
        list.setAdapter(adapter);
        // The adapter has no items besides rows, so the click position indexes rows directly.
        list.setOnItemClickListener((parent, row, position, id) -> onRowClicked(rows.get(position)));
        // Every new view starts a fresh load, so the list is filled again after the view is
        // recreated.
        reloadContacts();
        return view;
    }

    public void applySearchQuery(String newQuery) {
        query = newQuery == null ? "" : newQuery;
        reloadContacts();
    }

    public void resetSearch() {
        // Skips a reload when the tab is already unfiltered.
        if (!query.isEmpty()) {
            applySearchQuery("");
        }
    }

    /** The picks changed: the checks follow. */
    public void refreshSelection() {
        // Redraws without reloading, so isChecked runs again for each visible row.
        adapter.notifyDataSetChanged();
    }

    public void onTabSelected() {
        if (!loaded) {
            reloadContacts();
        }
    }

    public void reloadContacts() {
        final Context context = getContext();
        // The fragment has no context when it is not attached. The load is skipped and loaded
        // stays false, so onTabSelected can try again.
        if (context == null) {
            return;
        }
        // The query and generation are captured now, so a later search cannot change what this
        // load reads or how its result is judged.
        final String current = query;
        final int generation = ++loadGeneration;
        new AsyncTask<Void, Void, List<ContactData>>() {
            @Override
            protected List<ContactData> doInBackground(Void... params) {
                // loadRows runs on a background thread and receives the application context.
                return loadRows(context.getApplicationContext(), current);
            }

            @Override
            protected void onPostExecute(List<ContactData> result) {
                // For example, typing "a" then "ab" starts loads 1 and 2. If load 1 finishes last,
                // 1 != 2 and its rows are dropped.
                if (generation != loadGeneration) {
                    return;
                }
                loaded = true;
                rows.clear();
                rows.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Keys the tab handles itself (none: the screen handles them). */
    public boolean handleKeyEvent(KeyEvent event, ChipScrollView chipScrollView) {
        // Returning false leaves every key to the caller.
        return false;
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public ContactData getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is; the name, number and check are all set below, so no
            // old values carry over.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false);
            ContactData row = rows.get(position);
            ((TextView) view.findViewById(R.id.contact_name)).setText(row.getName());
            ((TextView) view.findViewById(R.id.contact_number)).setText(row.getNumber());
            ((CheckBox) view.findViewById(R.id.contact_check)).setChecked(isChecked(row));
            return view;
        }
    }
}
