/*
 * Preference screen for choosing which expired items get deleted, built from an XML resource. Each
 * onResume reads the current option from DeletePolicy, shows it with a matching summary and
 * installs a change listener. The listener applies and saves the value itself, starts
 * RemoveItemsService if expired-item deletion is on, and logs which option was picked.
 */
package com.samsung.android.app.simplesharing.linksharing.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.util.DeletePolicy;
import com.samsung.android.app.simplesharing.linksharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.service.RemoveItemsService;

/**
 * This class show activity of setting for delete expired items.
 */
public class SettingsDeleteExpiredItemsFragment extends PreferenceFragment {
    private ListPreference deleteOptionPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.delete_expired_items_preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume refreshes the shown option and replaces the previous listener.
        initDeleteItemsPreference();
    }

    /**
     * Initializes the set delete expired items selection preference. The information of the type
     * of items to be deleted is obtained from selection by user.
     */
    private void initDeleteItemsPreference() {
        AppLog.info("initDeleteItemsPreference.", "SettingsDeleteExpiredItemsFragment");
        // The cast and the calls after it assume the XML resource defines this key as a
        // ListPreference; a missing key gives null and then a NullPointerException.
        deleteOptionPref = (ListPreference) findPreference("pref_key_delete_expired_items_option");
        setDeleteOptionValue(DeletePolicy.getDeleteExpiredItemsOption());

        deleteOptionPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newDeleteValue = (String) newValue;
                AppLog.info("setOnPreferenceChangeListener. newValue : " + newDeleteValue, "SettingsDeleteExpiredItemsFragment");
                setDeleteOptionValue(newDeleteValue);
                if (DeletePolicy.isDeleteExpiredItemsOn()) {
                    Intent intent = new Intent(getContext(), RemoveItemsService.class);
                    getContext().startService(intent);
                }

                AnalyticsLogger.logEvent("1".equals(newDeleteValue) ?
                        AnalyticsLogger.SA_DELETE_EXPIRED_BOTH :
                        AnalyticsLogger.SA_DELETE_EXPIRED_RECEIVED_ONLY);

                // Returning false stops ListPreference from saving newValue a second time, since
                // setDeleteOptionValue has already set it.
                return false;
            }
        });
    }

    /**
     * Sets title and value for preference. The value is used to specify the type of files to delete.
     *
     * @param newDeleteValue of the delete option
     */
    private void setDeleteOptionValue(String newDeleteValue) {
        // "1" means both received and sent files; any other value, including null, shows received
        // files only, so "0" gives received_files_only.
        deleteOptionPref.setSummary("1".equals(newDeleteValue) ?
                R.string.both_received_and_sent_files : R.string.received_files_only);
        deleteOptionPref.setValue(newDeleteValue);
    }
}
