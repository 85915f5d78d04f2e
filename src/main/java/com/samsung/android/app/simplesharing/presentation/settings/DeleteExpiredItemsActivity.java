/*
 * Screen with one master switch that turns automatic deletion of expired items on or off, with a
 * DeleteOptionFragment shown below it. onCreate binds the layout, builds the view model from the
 * injected factory, attaches the fragment and caches the switch views. onResume reads the stored
 * auto-delete state and pushes it through updateMasterSwitch, which keeps the label, colors,
 * switch position and the fragment presenter's flag in step, whether the change comes from storage
 * or from a tap.
 */
package com.samsung.android.app.simplesharing.presentation.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.samsung.android.app.simplesharing.domain.model.StorageInfo;
import com.samsung.android.app.simplesharing.ui.ColorIds;
import com.samsung.android.app.simplesharing.ui.LayoutIds;
import com.samsung.android.app.simplesharing.ui.MenuIds;
import com.samsung.android.app.simplesharing.ui.StringIds;
import com.samsung.android.app.simplesharing.ui.base.BaseActivity;
import com.samsung.android.app.simplesharing.ui.common.util.WindowUtils;
import com.samsung.android.app.simplesharing.ui.common.util.analytics.Analytics;
import com.samsung.android.app.simplesharing.ui.databinding.ActivitySettingsDeleteExpiredItemsBinding;
import com.samsung.android.app.simplesharing.util.Logger;
import com.samsung.android.app.simplesharing.util.view.corner.CornerHelper;

import java.util.Optional;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

public class DeleteExpiredItemsActivity extends BaseActivity {
    private static final String TAG = "DeleteExpiredItemsActivity";

    private DeleteExpiredItemsViewModel viewModel;
    private ActivitySettingsDeleteExpiredItemsBinding binding;
    private DeleteOptionFragment deleteOptionFragment;
    private SwitchCompat masterSwitch;
    private TextView masterSwitchText;
    private LinearLayoutCompat masterSwitchContainer;

    /**
     * Never assigned in this class, yet onCreate hands it to ViewModelProvider to build the view model, so it
     * must be filled in from outside before that line runs.
     */
    @Inject
    ViewModelProvider.Factory viewModelFactory;

    /**
     * Applies one state to every view that shows it: true selects the "on" text, color and
     * background, false the "off" ones. It then moves the switch and forwards the value to the
     * fragment's presenter. All four references are set in onCreate, so it must not run earlier.
     */
    private void updateMasterSwitch(boolean isChecked) {
        Logger.d(TAG, "updateMasterSwitch. isChecked : " + isChecked);

        if (isChecked) {
            masterSwitchText.setText(StringIds.on);
            masterSwitchText.setTextColor(getColor(ColorIds.master_switch_text_color_on));
            binding.masterSwitchInclude.masterSwitchBackground.setBackground(getDrawable(ColorIds.master_switch_background_color_on));
        } else {
            masterSwitchText.setText(StringIds.off);
            masterSwitchText.setTextColor(getColor(ColorIds.master_switch_text_color_off));
            binding.masterSwitchInclude.masterSwitchBackground.setBackground(getDrawable(ColorIds.master_switch_background_color_off));
        }

        masterSwitch.setChecked(isChecked);
        deleteOptionFragment.getPresenter().setAutoDelete(isChecked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, LayoutIds.activity_settings_delete_expired_items);
        setSupportActionBar(binding.toolbarInclude.toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        viewModel = new ViewModelProvider(this, viewModelFactory).get(DeleteExpiredItemsViewModel.class);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        deleteOptionFragment = DeleteOptionFragment.newInstance();
        transaction.replace(MenuIds.delete_option_fragment, deleteOptionFragment);
        transaction.commit();

        masterSwitch = binding.masterSwitchInclude.masterSwitch;
        masterSwitchText = binding.masterSwitchInclude.masterSwitchText;
        masterSwitchContainer = binding.masterSwitchInclude.masterSwitchContainer;

        CornerHelper.getInstance().setCornerRadius(masterSwitchContainer, 15);
        CornerHelper.getInstance().setCornerRadiusWithColor(masterSwitchContainer, 15, getColor(ColorIds.contents_background_color));

        // The result is OK whenever the screen is created, whatever the user changes here.
        setResult(RESULT_OK);
        WindowUtils.configureWindow(getWindow(), getResources(), isInMultiWindowMode());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Analytics.trackClick("640", "001");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the view model returns no state holder, or any step of the chain yields null, the
        // switch starts off instead of throwing.
        boolean autoDeleteOn = Optional.ofNullable(viewModel.getAutoDeleteState())
                .map(LiveData::getValue)
                .map(StorageInfo::isAutoDeleteOn)
                .orElse(false);
        Logger.d(TAG, "onResume() => autoDeleteOn: " + autoDeleteOn);
        // Runs before the listener below is installed, so showing the stored state neither writes
        // it back to the view model nor logs a click.
        updateMasterSwitch(autoDeleteOn);

        // A tap anywhere on the row acts like a tap on the switch and so reaches the change
        // listener.
        masterSwitchContainer.setOnClickListener(v -> masterSwitch.performClick());

        // Reinstalled on every resume, replacing the previous listener. A user toggle saves the
        // value through the view model first, then refreshes the UI, then logs the new state.
        masterSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isChecked = masterSwitch.isChecked();
            Logger.d(TAG, "onChecked : " + isChecked);
            viewModel.setAutoDeleteEnabled(isChecked);
            updateMasterSwitch(isChecked);
            Analytics.trackClickWithValue("640", "6011",
                    Analytics.stateValue(isChecked));
        });

        Analytics.trackScreen("640");
    }
}
