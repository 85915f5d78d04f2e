/*
 * Shows the detailed delete-expired-items option as a drop-down loaded from the
 * delete_expired_items_preference XML. On every resume it reloads the option from PrefManager,
 * shows it and sets the summary. It also attaches a change listener that saves the new choice
 * itself, starts RemoveItemsService when the feature is enabled, and logs the choice.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.DropDownPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.common.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.working.service.RemoveItemsService;

public class SettingsDeleteExpiredItemsFragment extends PreferenceFragmentCompat {
    private DropDownPreference deleteOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.delete_expired_items_preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume so the shown option matches PrefManager even if it changed while
        // the fragment was hidden.
        initDeleteItemsPreference();
    }

    private void initDeleteItemsPreference() {
        Logger.info("initDeleteItemsPreference.", "SettingsDeleteExpiredItemsFragment");

        deleteOption = (DropDownPreference) findPreference("pref_key_delete_expired_items_option");

        updateSelectedOption(PrefManager.getDeleteExpiredItemsOption());

        deleteOption.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newOption = (String) newValue;
                Logger.info("setOnPreferenceChangeListener. newValue : " + newOption, "SettingsDeleteExpiredItemsFragment");
                updateSelectedOption(newOption);

                // The service starts only while the master switch preference is on; with it off,
                // the new option is saved and nothing runs.
                if (PrefManager.isDeleteExpiredItemsEnabled()) {
                    Intent intent = new Intent(getContext(), RemoveItemsService.class);
                    getContext().startService(intent);
                }
                // Option "1" counts as both received and sent, and every other value as received
                // only, matching the summary chosen in updateSelectedOption.
                AnalyticsLogger.logEvent("1".equals(newOption)
                        ? AnalyticsLogger.SA_DELETE_EXPIRED_BOTH
                        : AnalyticsLogger.SA_DELETE_EXPIRED_RECEIVED_ONLY);

                // Returning false stops the framework from storing newValue itself, because
                // updateSelectedOption has already stored it through setValue.
                return false;
            }
        });
    }

    private void updateSelectedOption(String option) {
        deleteOption.setSummary("1".equals(option)
                ? R.string.both_received_and_sent_files
                : R.string.received_files_only);
        // setValue stores the string under the preference's key and selects the matching drop-down
        // entry.
        deleteOption.setValue(option);
    }
}
