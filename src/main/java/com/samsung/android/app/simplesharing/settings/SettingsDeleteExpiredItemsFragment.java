/*
 * Loads the delete-expired preference screen and manages its list option for which files get
 * deleted. On each resume it shows the stored option's summary and installs a change listener. The
 * listener applies the value itself through updateOptionSummary, reruns RemoveItemsService if
 * auto-delete is on, logs analytics, and returns false so the framework does not store the value a
 * second time.
 */
package com.samsung.android.app.simplesharing.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.util.PrefManager;
import com.samsung.android.app.simplesharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.service.RemoveItemsService;

public class SettingsDeleteExpiredItemsFragment extends PreferenceFragment {
    private static final String TAG = "SettingsDeleteExpiredItemsFragment";
    private ListPreference optionPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.delete_expired_items_preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        initDeletePreference();
    }

    private void initDeletePreference() {
        Logger.i("initDeleteItemsPreference.", TAG);
        // Looked up again on every resume, and the XML must declare this key as a ListPreference
        // for the cast to succeed.
        optionPreference = (ListPreference) findPreference(
                "pref_key_delete_expired_items_option");
        // set prefs value
        updateOptionSummary(PrefManager.getDeleteExpiredOption());
        optionPreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // A ListPreference delivers its new value as a String.
                        String newOption = (String) newValue;
                        Logger.i("setOnPreferenceChangeListener. newValue : " + newOption, TAG);
                        updateOptionSummary(newOption);

                        // Reruns the removal service only while auto-delete is enabled.
                        if (PrefManager.isDeleteExpiredEnabled()) {
                            Intent intent = new Intent(getContext(), RemoveItemsService.class);
                            getContext().startService(intent);
                        }

                        // analytics logging
                        AnalyticsLogger.logEvent("1".equals(newOption)?
                                AnalyticsLogger.SA_DELETE_EXPIRED_BOTH:AnalyticsLogger.SA_DELETE_EXPIRED_RECEIVED_ONLY);
                        // just do not change option value here.
                        return false;
                    }

                });
    }

    /**
     * Treats "1" as both received and sent files. Any other value, including "0" or null, shows
     * received files only. setValue then stores the option.
     */
    private void updateOptionSummary(String option) {
        // set summary
        optionPreference.setSummary(("1".equals(option))? R.string.both_received_and_sent_files:
                R.string.received_files_only);
        // The value is set here because the change listener returns false.
        optionPreference.setValue(option);
    }
}
