package com.samsung.android.support.sesl.component.preference;

import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceDataStore;

/**
 * Where the preferences of a hierarchy keep their values, and who hears their clicks.
 */
public abstract class SeslPreferenceManager {

    /**
     * @return the data store that takes the values instead of the shared preferences, or null
     */
    public abstract PreferenceDataStore getDataStore();

    public abstract SharedPreferences getSharedPreferences();

    public abstract SharedPreferences.Editor getEditor();

    /**
     * @return whether a preference applies its editor itself after a change
     */
    public abstract boolean shouldCommit();

    public abstract OnPreferenceTreeClickListener getOnPreferenceTreeClickListener();

    public abstract OnPreferenceScreenListener getOnPreferenceScreenListener();

    public interface OnPreferenceTreeClickListener {
        boolean onPreferenceTreeClick(SeslPreference preference);
    }

    public interface OnPreferenceScreenListener {
        void onPreferenceScreenClick(SeslPreferenceScreen screen);
    }
}
