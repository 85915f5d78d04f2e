/*
 * Shows a single-choice storage-location dialog for a ListPreference and saves the chosen row when
 * the user taps it. onPrepareDialogBuilder reads the entry arrays, reads the saved index, builds a
 * fresh StorageLocationAdapter and installs a row-click handler in place of an OK button. A tap
 * records selectedIndex and closes the dialog as positive, and onDialogClosed then stores
 * entryValues at that index. The adapter draws each row from the saved preference and disables row
 * 1 under a device check.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.EnhancedFeatureUtil;

public class SettingsCustomStorageListPreference extends ListPreference {
    private static final String logTag = SettingsCustomListPreference.class.getSimpleName();
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private StorageLocationAdapter adapter;
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    /**
     * Row the user last tapped. It is seeded from the saved value each time the dialog is built,
     * and onDialogClosed uses it to index entryValues.
     */
    private int selectedIndex;
    private Context context;
    String preferenceKey;

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        entries = getEntries();
        entryValues = getEntryValues();

        // The adapter sizes itself from entries, and onDialogClosed indexes entryValues with the
        // same position, so both arrays must exist and match in length.
        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array witch are both the same length");
        }

        prefs = getSharedPreferences();
        preferenceKey = getKey();
        adapter = new StorageLocationAdapter(context);
        // The saved string is parsed as a row index, with row 0 when nothing is stored; a stored
        // value that is not a whole number throws NumberFormatException here.
        selectedIndex = Integer.parseInt(prefs.getString(preferenceKey, "0"));

        builder.setSingleChoiceItems(adapter, selectedIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Logger.debug("setSingleChoiceItems onClick which = " + which, logTag);
                selectedIndex = which;
                // Reporting the positive button before dismissing makes the superclass's dismiss
                // handling call onDialogClosed(true), so one tap both selects and commits the row.
                SettingsCustomStorageListPreference.this.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

        // With no OK button, tapping a row is the only way to commit; closing the dialog any other
        // way gives a negative result and saves nothing.
        builder.setPositiveButton(null, null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A new adapter is built every time the dialog opens, so the old one is dropped here.
        adapter = null;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Example: tapping row 1 leaves selectedIndex at 1, so entryValues[1] goes to the change
        // listener and is saved only if the listener accepts it.
        if (positiveResult && selectedIndex >= 0 && entryValues != null) {
            String value = entryValues[selectedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }
    protected SettingsCustomStorageListPreference() {
        super(null);
    }

    public SettingsCustomStorageListPreference(Context context) {
        this(context, null);
    }

    public SettingsCustomStorageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Supplies one row per entry to the dialog and uses the outer class's context, inflater and
     * prefs, so it is only valid after onPrepareDialogBuilder has set prefs and preferenceKey.
     */
    private class StorageLocationAdapter extends BaseAdapter {
        public StorageLocationAdapter(Context context) {
        }

        public int getCount() {
            return entries.length;
        }

        public boolean isEnabled(int position) {
            // Row 1 is disabled whenever EnhancedFeatureUtil.getDevice returns null, and every
            // other row stays enabled.
            if (EnhancedFeatureUtil.getDevice(context) != null || position != 1) {
                return true;
            } else {
                return false;
            }
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            RowViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_list_preference_row, parent, false);
                holder = new RowViewHolder(convertView, position);
                convertView.setTag(holder);
            } else {
                holder = (RowViewHolder) convertView.getTag();
            }

            // Labels are fixed by position rather than taken from entries: row 0 shows internal
            // storage and any other row shows the SD card, and the description line is always
            // hidden.
            if (position == 0) {
                holder.label.setText(ResourceUtil.getString(R.string.storage_location_internal_storage));
                holder.desc.setVisibility(View.GONE);
            } else {
                holder.label.setText(R.string.storage_location_sd_card);
                holder.desc.setVisibility(View.GONE);
            }

            // The radio mark follows the saved preference, not selectedIndex, so it shows the
            // committed choice; the stored string is parsed again for every row drawn.
            int savedValue = Integer.parseInt(prefs.getString(preferenceKey, "0"));
            holder.radioButton.setVisibility(View.VISIBLE);
            if (position == savedValue) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }

            // Same condition as isEnabled, so a row that cannot be picked is also drawn grey.
            if (EnhancedFeatureUtil.getDevice(context) != null || position != 1) {
                holder.label.setTextColor(Color.BLACK);
            } else {
                holder.label.setTextColor(Color.GRAY);
            }
            return convertView;
        }


        class RowViewHolder {
            public TextView label = null;
            public TextView desc = null;
            public RadioButton radioButton = null;

            RowViewHolder(View convertView, int position) {
                label = (TextView) convertView.findViewById(R.id.tvSettingsDialogName);
                desc = (TextView) convertView.findViewById(R.id.tvSettingsDialogDesc);

                // The row layout holds two radio buttons, and the one used depends on
                // FeatureFlags.isSamsungDevice.
                if (FeatureFlags.isSamsungDevice()) {
                    radioButton = (RadioButton) convertView.findViewById(R.id.rbSettingsDialogItem);
                } else {
                    radioButton = (RadioButton) convertView.findViewById(R.id.rbSettingsDialogItemNonSamsung);
                }
            }
        }
    }

}
