/*
 * A ListPreference that shows its choices through a hidden Spinner instead of a dialog. The public
 * context and adapter fields must be assigned before entries are set or the view is built, because
 * setEntries fills the adapter and onCreateView builds the spinner from both. onCreateView builds
 * the row once and puts an invisible spinner at its front, and onClick then opens that spinner's
 * drop-down. setValue keeps the summary text in step with the chosen entry.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;

public class DropDownPreference extends ListPreference {
    public Context context;
    public ArrayAdapter<String> adapter;

    private Spinner spinner;
    private AdapterView.OnItemSelectedListener itemSelectedListener;
    private View rootView;
    private TextView summaryView;

    /**
     * Passes a null context to the superclass, so the separate context field is what the spinner
     * and resource lookups use.
     */
    protected DropDownPreference() {
        super(null);
    }

    /**
     * To show the spinner.
     */
    @Override
    public void onClick() {
        spinner.performClick();
    }

    /**
     * To set the entries text in the adapter.
     */
    @Override
    public void setEntries(CharSequence[] entries) {
        super.setEntries(entries);
        populateAdapter();
    }

    private void populateAdapter() {
        // Clearing first makes repeated setEntries calls replace the list rather than append to
        // it, and null entries leave the adapter empty.
        adapter.clear();
        if (getEntries() != null) {
            for (CharSequence entry : getEntries()) {
                adapter.add(entry.toString());
            }
        }
    }

    /**
     * To set the currently selected value.
     */
    @Override
    public void setValue(String value) {
        super.setValue(value);
        // The summary changes only when the value is found among the entry values, so an unknown
        // value keeps the old summary.
        int index = findIndexOfValue(value);
        if (getEntries() != null && index != -1) {
            setSummary(getEntries()[index]);
        }
    }

    @Override
    public void setValueIndex(int index) {
        // Needs onCreateView to have run, because spinner is null until then, and the index must
        // fall within the entry values array.
        spinner.setSelection(index);
        setValue(getEntryValues()[index].toString());
    }

    /**
     * To return the index of the last occurrence of the value.
     *
     * @param value the value from entry values or null
     * @return the index. If the value is null or the value is not found then return -1
     */
    private int lastIndexOfValue(String value) {
        int index = -1;
        CharSequence[] values = getEntryValues();
        if (value != null && values != null) {
            // Scanning from the end returns the last match: for values {"a","b","a"} and "a" the
            // loop stops at i = 2, and for "c" it finishes with -1.
            for (int i = values.length - 1; i >= 0; i--) {
                if (values[i].equals(value)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * To inform the attached adapter of data set changed.
     */
    @Override
    public void notifyChanged() {
        super.notifyChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // The row is built only on the first call and reused afterwards, so the spinner and
        // summaryView are created once.
        if (rootView == null) {
            View superView = super.onCreateView(parent);
            spinner = new Spinner(context);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(itemSelectedListener);
            // The first selection is the last position whose entry value equals the stored value.
            spinner.setSelection(lastIndexOfValue(getValue()));
            ((ViewGroup) superView).addView(spinner, 0);
            // The cast assumes the row lays its children out in a LinearLayout. Zero width keeps
            // the spinner from taking horizontal space, and top gravity anchors its drop-down to
            // the top of the row.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spinner.getLayoutParams();
            if (params != null) {
                params.width = 0;
                params.gravity = Gravity.TOP;
                spinner.setLayoutParams(params);
            }
            spinner.setDropDownVerticalOffset((int) context.getResources().getDimension(R.dimen.dropdown_list_vertical_offset));
            // INVISIBLE hides the spinner itself, so only its drop-down list appears when onClick
            // opens it.
            spinner.setVisibility(View.INVISIBLE);
            this.rootView = superView;
            summaryView = (TextView) rootView.findViewById(android.R.id.summary);
            applyTextStyle();
        }

        return rootView;
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        super.onDependencyChanged(dependency, disableDependent);
        if (summaryView != null) {
            // An alpha of 0.28 dims the summary while the dependency disables this preference, and
            // full alpha restores it.
            summaryView.setAlpha(disableDependent ? 0.28f : 1f);
        }
    }

    public void applyTextStyle() {
        if (summaryView != null) {
            summaryView.setTextColor(context.getResources().getColor(R.color.theme_primary_dark_color, null));
            // Uses the same dimming as onDependencyChanged, with shouldDisableDependents giving
            // the current state.
            summaryView.setAlpha(shouldDisableDependents() ? 0.28f : 1f);
        }
    }
}
