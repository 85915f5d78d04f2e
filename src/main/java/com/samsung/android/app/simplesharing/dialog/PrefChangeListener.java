package com.samsung.android.app.simplesharing.dialog;

import android.content.SharedPreferences;

/** The mobile data setting changed: shows or hides the network settings button. */
class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final ShareLinkRelayActivity activity;

    PrefChangeListener(ShareLinkRelayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("pref_key_limit_mobile_data_settings".equals(key)) {
            activity.updateNetworkSettingsVisibility();
        }
    }
}
