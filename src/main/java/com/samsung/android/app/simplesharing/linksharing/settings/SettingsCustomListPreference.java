/*
 * Shows a ListPreference as a single-choice dialog with custom rows, where tapping a row commits
 * the choice at once and there is no OK button. onPrepareDialogBuilder checks the entry arrays,
 * reads the current index from shared preferences and sets up the adapter. A row click records
 * selectedIndex and reports a positive close, so onDialogClosed turns that index into an entry
 * value and stores it if the change listener agrees. ChoiceAdapter draws each row and checks the
 * radio button that matches the stored index.
 */
package com.samsung.android.app.simplesharing.linksharing.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.util.FileSizeFormatter;

/**
 * This class is for ListPreference, Customized UI.
 */
public class SettingsCustomListPreference extends ListPreference {
    private static final String TAG = SettingsCustomListPreference.class.getSimpleName();

    /**
     * Default shared preferences, read both for the dialog's starting index and for each row's
     * checked state.
     */
    private SharedPreferences preferences;
    private Context context = null;
    private ChoiceAdapter adapter = null;
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    /**
     * Index of the choice being committed. It is set when the dialog is built, overwritten by the
     * row click and read by onDialogClosed.
     */
    private int selectedIndex;
    private LayoutInflater inflater;
    /**
     * Key the current selection is read from; its stored string must parse as an int, so "1"
     * selects the second row.
     */
    String useDataSettingsKey = "pref_key_use_data_settings";

    public SettingsCustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        //Need to get values from the super class for us to do anything
        entries = getEntries();
        entryValues = getEntryValues();

        //We allow ONLY if entries and entry values are valid, otherwise we crash
        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array witch are both the same length");
        }

        // Set Adapter with custom values.
        adapter = new ChoiceAdapter(context);

        //Get the current value as index
        selectedIndex = Integer.parseInt(preferences.getString(useDataSettingsKey, "0"));

        //Update builder
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppLog.debug("setSingleChoiceItems onClick which = " + which, TAG);
                selectedIndex = which;
                // Passing BUTTON_POSITIVE marks the result as positive, so when dismiss closes the
                // dialog, onDialogClosed receives true and commits selectedIndex.
                SettingsCustomListPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });
        // With no positive button, a row tap is the only way to commit; any other way of closing
        // leaves the result negative.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        /**
         * This is where we do the actual "click" on the parent class, with right index and right value
         */

        //Update the parent class state
        if (positiveResult && selectedIndex >= 0 && entryValues != null) {
            String value = entryValues[selectedIndex].toString();

            // setValue runs only when the change listener accepts the value, so a listener that
            // returns false leaves the stored value as it was.
            if (this.callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    /**
     * Adapter class.
     */
    private class ChoiceAdapter extends BaseAdapter {
        public ChoiceAdapter(Context context) {
            super();
        }

        @Override
        public int getCount() {
            // Row count follows entries, which onPrepareDialogBuilder sets before it creates the
            // adapter.
            return entries.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Keeps the row's views in the view tag so that recycled rows skip findViewById.
         */
        class ViewHolder {
            public TextView titleView = null;
            public TextView descView = null;
            public RadioButton radioButton = null;

            ViewHolder(View view, int position) {
                titleView = view.findViewById(R.id.tvSettingsDialogName);
                descView = view.findViewById(R.id.tvSettingsDialogDesc);
                // The radio button comes from a different view id depending on
                // SimpleShareApplication.isSamsungDevice(), so the row layout must contain both
                // ids.
                if(SimpleShareApplication.isSamsungDevice())
                    radioButton = view.findViewById(R.id.rbSettingsDialogItem);
                else
                    radioButton = view.findViewById(R.id.rbSettingsDialogItemNonSamsung);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            if (view == null) {
                view = inflater.inflate(R.layout.custom_list_preference_row, parent, false);
                holder = new ViewHolder(view, position);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Titles are chosen by position, not from entries: position 0 shows via_wifi and every
            // other position shows whenever_available, and the description line is always hidden.
            if (position == 0) {
                holder.titleView.setText(FileSizeFormatter.getString(
                        R.string.via_wifi));
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.titleView.setText(R.string.whenever_available);
                holder.descView.setVisibility(View.GONE);
            }

            // Checked state comes from the stored preference, not from selectedIndex, so rows
            // always show the saved value rather than a choice that has not been committed.
            int value = Integer.parseInt(preferences.getString(useDataSettingsKey,
                    "0"));
            holder.radioButton.setVisibility(View.VISIBLE);
            if (position == value) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
            return view;
        }
    }
}
