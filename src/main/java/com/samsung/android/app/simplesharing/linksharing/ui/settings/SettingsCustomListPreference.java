/*
 * Replaces a ListPreference's dialog list with custom rows, each holding a label and a radio
 * button, and commits a choice as soon as a row is tapped. onPrepareDialogBuilder checks the entry
 * arrays, builds OptionsAdapter and reads the stored value as an index. A row tap records
 * selectedIndex and reports a positive click, so onDialogClosed receives true and saves the
 * matching entry value once the change listener accepts it. Stored values are parsed as integers,
 * so entry values are expected to be position numbers such as "0" and "1".
 */
package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.ResourceUtil;

public class SettingsCustomListPreference extends ListPreference {

    private Context context;
    private LayoutInflater inflater;
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private OptionsAdapter adapter;
    private SharedPreferences prefs;
    private static final String logTag = SettingsCustomListPreference.class.getSimpleName();
    /**
     * A package-visible key that is read in place of getKey when it is set before the dialog
     * opens. When it is null, the preference's own key is used.
     */
    String preferenceKey;
    /**
     * Position of the chosen row, set from the stored value when the dialog opens and from each
     * tap.
     */
    private int selectedIndex;

    /**
     * Passes a null context and leaves context and inflater unset, so an instance built this way
     * cannot create dialog rows.
     */
    protected SettingsCustomListPreference() {
        super(null);
    }

    public SettingsCustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        entries = getEntries();
        entryValues = getEntryValues();
        // Arrays of different lengths would let a row index point past the entry values, so the
        // dialog is refused with an exception.
        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array witch are both the same length");
        }
        adapter = new OptionsAdapter(context);
        prefs = getSharedPreferences();
        if (preferenceKey == null) {
            preferenceKey = getKey();
        }
        // When nothing is stored the value reads as "0", so the first row starts checked. A
        // non-numeric stored string makes parseInt throw NumberFormatException.
        selectedIndex = Integer.parseInt(prefs.getString(preferenceKey, "0"));
        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.debug("setSingleChoiceItems onClick which = " + which, logTag);
                selectedIndex = which;
                // Reporting a positive click makes the dialog's dismiss count as accepted, so
                // onDialogClosed is called with true.
                SettingsCustomListPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });
        // No positive button is shown, so tapping a row is the only way to commit a choice.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancelling without a tap leaves the value unchanged, and the change listener can veto a
        // choice by returning false.
        if (positiveResult && selectedIndex >= 0 && entryValues != null) {
            String value = entryValues[selectedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    private class OptionsAdapter extends BaseAdapter {

        /**
         * The context argument is not stored, and rows are inflated with the outer class's
         * inflater.
         */
        public OptionsAdapter(Context context) {
        }

        @Override
        public int getCount() {
            // The row count follows entries, which is set only after onPrepareDialogBuilder has
            // checked it.
            return entries.length;
        }

        @Override
        public Object getItem(int section) {
            // Each item is just its position, and the rows read nothing from the entry arrays.
            return section;
        }

        @Override
        public long getItemId(int section) {
            return (long) section;
        }

        @Override
        public View getView(int section, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_list_preference_row, parent, false);
                holder = new ViewHolder(convertView, section);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Row text is fixed by position rather than taken from entries. Row 0 shows the Wi-Fi
            // label, every later row shows the whenever-available label, and descriptions are
            // always hidden.
            if (section == 0) {
                holder.nameView.setText(ResourceUtil.getString(R.string.via_wifi));
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.nameView.setText(R.string.whenever_available);
                holder.descView.setVisibility(View.GONE);
            }

            // The check mark follows the saved value rather than selectedIndex, so it shows what
            // is stored until a new value is written.
            int mSelectedPosition = Integer.parseInt(prefs.getString(preferenceKey, "0"));
            holder.radioButton.setVisibility(View.VISIBLE);
            holder.radioButton.setChecked(section == mSelectedPosition);

            return convertView;
        }

        class ViewHolder {
            public TextView nameView = null;
            public TextView descView = null;
            public RadioButton radioButton = null;

            ViewHolder(View view, int section) {
                nameView = (TextView) view.findViewById(R.id.tvSettingsDialogName);
                descView = (TextView) view.findViewById(R.id.tvSettingsDialogDesc);
                // Samsung devices and other devices use different radio button ids from the same
                // row layout.
                if (FeatureFlags.isSamsungDevice()) {
                    radioButton = (RadioButton) view.findViewById(R.id.rbSettingsDialogItem);
                } else {
                    radioButton = (RadioButton) view.findViewById(R.id.rbSettingsDialogItemNonSamsung);
                }
            }
        }
    }

}
