/*
 * A ListPreference that draws its own dialog rows. Row 0 reads "via Wi-Fi", and every other row
 * reads "whenever available" with its description shown. Both the checked radio button and the
 * dialog's initial selection come from the shared preference "pref_key_use_data_settings", parsed
 * as an integer row index. Tapping a row records the index, simulates a positive click and
 * dismisses the dialog, so onDialogClosed stores entryValues[index] through setValue if the change
 * listener accepts it.
 */
package com.samsung.android.app.simplesharing.settings;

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
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.util.FileSizeFormatter;

public class SettingsCustomListPreference extends ListPreference {
    private static final String TAG = SettingsCustomListPreference.class.getSimpleName();

    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private EntryAdapter adapter = null;
    private LayoutInflater inflater = null;
    private Context context;
    private int selectedIndex;
    /**
     * Holds the selected row index as a decimal string. The default "0" selects the first row, and
     * a non-numeric value makes Integer.parseInt throw.
     */
    String dataPrefKey = "pref_key_use_data_settings";

    private SharedPreferences prefs;

    /**
     * Reads the outer class's entries, inflater and prefs, so it can only be used after
     * onPrepareDialogBuilder has set entries.
     */
    private class EntryAdapter extends BaseAdapter {

        public EntryAdapter(Context context) {
        }

        @Override
        public int getCount() {
            // The row count follows entries, but row text is fixed by position and ignores the
            // entry strings.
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EntryViewHolder viewHolder = null;

            // Recycles row views and keeps their child views in a tag holder, so findViewById runs
            // once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_list_preference_row, parent, false);
                viewHolder = new EntryViewHolder(convertView, position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (EntryViewHolder) convertView.getTag();
            }

            if (0 == position) {
                viewHolder.titleView.setText(FileSizeFormatter.getString(R.string.via_wifi));
                viewHolder.descriptionView.setVisibility(View.GONE);
            } else {
                viewHolder.titleView.setText(R.string.whenever_available);
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
            }

            // Rereads the preference on every bind, so the checked row reflects the stored index,
            // not a tap that has not yet been saved.
            if (position == Integer.parseInt(prefs.getString(dataPrefKey, "0"))) {
                viewHolder.radioButton.setChecked(true);
            } else {
                viewHolder.radioButton.setChecked(false);
            }

            return convertView;
        }

        class EntryViewHolder {
            public TextView titleView = null;
            public TextView descriptionView = null;
            public RadioButton radioButton = null;

            EntryViewHolder(View v, int position) {
                titleView = (TextView) v.findViewById(R.id.tvSettingsDialogName);
                descriptionView = (TextView) v.findViewById(R.id.tvSettingsDialogDesc);
                radioButton = (RadioButton) v.findViewById(R.id.rbSettingsDialogItem);
            }
        }
    }

    public SettingsCustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        entries = getEntries();
        entryValues = getEntryValues();
        // Both arrays are required with equal length, because the chosen row index is later used
        // to read entryValues.
        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an"
                            + " entryValues array witch are both the same length");
        }

        adapter = new EntryAdapter(context);

        // Uses the same stored index as the rows, so the dialog's initial checked item matches the
        // radio buttons.
        selectedIndex = Integer.parseInt(prefs.getString(dataPrefKey, "0"));

        builder.setSingleChoiceItems(adapter, selectedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d("setSingleChoiceItems onClick which = " + which, TAG);

                        selectedIndex = which;
                        // Records a positive button click on the preference, so the dismissal that
                        // follows reaches onDialogClosed with positiveResult true.
                        SettingsCustomListPreference.this.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
        // Removes the OK button, so a single tap commits the choice.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // For example, tapping row 1 sets selectedIndex to 1 and stores entryValues[1] if
        // callChangeListener returns true. A negative index or a dialog that was never built
        // stores nothing.
        if (positiveResult && selectedIndex >= 0 && entryValues != null) {
            String value = entryValues[selectedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }
}
