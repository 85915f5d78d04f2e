/*
 * Shows two radio-button preferences bound to the delete option held in SettingsStore rather than
 * in the preference framework's storage, and keeps exactly one checked after each click. A nested
 * presenter stores the automatic-deletion flag and shows or hides the whole view by it, applying
 * it once the view exists.
 */
package com.samsung.android.app.simplesharing.presentation.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.presentation.LinkSharingApplication;
import com.samsung.android.app.simplesharing.data.repository.SettingsStore;
import com.samsung.android.app.simplesharing.presentation.common.view.RadioButtonPreference;


import javax.inject.Inject;

/**
 * Which expired boxes automatic deletion removes: received and sent ones, or received ones only.
 * The list shows only while automatic deletion is on.
 */
public class DeleteOptionFragment extends PreferenceFragmentCompat {
    /**
     * Values stored in settings; each also names its preference as "delete_option_" plus the
     * value.
     */
    private static final String[] OPTIONS = {"1", "2"};

    @Inject
    SettingsStore settings;

    private final Presenter presenter = new Presenter();

    public static DeleteOptionFragment newInstance() {
        return new DeleteOptionFragment();
    }

    /** Keeps the automatic-deletion state and shows or hides the options by it. */
    public class Presenter {
        private boolean autoDelete;

        /**
         * Before the view exists getView is null, so only the flag is kept and onViewCreated
         * applies it.
         */
        public void setAutoDelete(boolean autoDelete) {
            this.autoDelete = autoDelete;
            View view = getView();
            if (view != null) {
                view.setVisibility(autoDelete ? View.VISIBLE : View.GONE);
            }
        }

        public boolean isAutoDelete() {
            return autoDelete;
        }
    }

    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void onAttach(Context context) {
        LinkSharingApplication.component(requireActivity().getApplication()).inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.delete_expired_options);
        for (String option : OPTIONS) {
            RadioButtonPreference preference = findPreference("delete_option_" + option);
            // Not persisted by the framework, so the chosen option lives only in SettingsStore.
            preference.setPersistent(false);
            // If the stored option matches neither value, no button starts checked.
            preference.setChecked(option.equals(settings.getDeleteOption()));
            preference.setOnPreferenceClickListener(p -> {
                settings.setDeleteOption(option);
                // Clicking "2" stores "2", then checks delete_option_2 and unchecks
                // delete_option_1.
                for (String other : OPTIONS) {
                    ((RadioButtonPreference) findPreference("delete_option_" + other)).setChecked(other.equals(option));
                }
                return true;
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reapplies the kept flag; it starts false, so the list stays hidden until
        // setAutoDelete(true) is called.
        presenter.setAutoDelete(presenter.isAutoDelete());
    }
}
