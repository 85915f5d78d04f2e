/*
 * Shows one contact's phone numbers as a single-choice list: the row whose position equals
 * selectedPosition is checked and every other row is unchecked.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.data.ContactItem;

import java.util.List;

/** A contact's numbers to choose from, the chosen one checked. */
public class DataBrowseAdapter extends ArrayAdapter<ContactItem> {

    /**
     * The value -1 matches no row position, so no row is checked until a position is set.
     */
    private int selectedPosition = -1;

    public DataBrowseAdapter(Context context, int layout, List<ContactItem> items) {
        super(context, layout, items);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * This only stores the position and does not notify the list, so visible checks change the
     * next time getView runs for those rows.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the layout passed to the constructor to be a CheckedTextView.
        // ArrayAdapter inflates or reuses it and sets its text, which the next line replaces.
        CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
        ContactItem item = getItem(position);
        // For example, value "12345" with label "Mobile" shows "12345 (Mobile)", and a null label
        // shows "12345" alone.
        view.setText(item.getLabel() == null ? item.getValue() : item.getValue() + " (" + item.getLabel() + ")");
        view.setChecked(position == selectedPosition);
        return view;
    }
}
