/*
 * Runs agreement, verification and permission checks before a target screen is opened, driven by
 * events from PreconditionViewModel. onCreate injects dependencies, binds the layout and
 * subscribes to the view model's events before handing it the launching intent. Events ask this
 * activity to start agreement screens with codes 100 or 101, request permissions with codes 200 to
 * 202, or show progress, a snackbar or a rationale dialog. The results come back through
 * onActivityResult and onRequestPermissionsResult to the view model or straight to the finish
 * methods. Outcomes end in finishWithSuccess2, sometimes after starting the stored target intent,
 * or in finishWithError2, and both skip work once the activity is already finishing.
 */
package com.samsung.android.app.simplesharing.presentation.precondition;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.samsung.android.app.simplesharing.util.Logger;
import com.samsung.android.app.simplesharing.util.permission.PermissionGroups;
import com.samsung.android.app.simplesharing.ui.LayoutIds;
import com.samsung.android.app.simplesharing.ui.StringIds;
import com.samsung.android.app.simplesharing.ui.common.lifecycle.ObserverWrapper;
import com.samsung.android.app.simplesharing.ui.common.util.ContactUsLauncher;
import com.samsung.android.app.simplesharing.ui.common.util.DialogFactory;
import com.samsung.android.app.simplesharing.ui.common.util.NavigationUtils;
import com.samsung.android.app.simplesharing.ui.common.util.MessageUtils;
import com.samsung.android.app.simplesharing.ui.databinding.PreconditionBinding;
import com.samsung.android.app.simplesharing.ui.databinding.PermissionRationaleBinding;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

/**
 * Activity which checks agreements and permissions
 */
public class PreconditionActivity extends AppCompatActivity {

    /**
     * Factory used for the {@link ViewModelProvider} instantiation
     */
    @Inject
    ViewModelProvider.Factory viewModelFactory;

    private PreconditionViewModel viewModel;
    private PreconditionBinding binding;
    /**
     * At most one progress dialog is held: showProgress2 creates one only when this is null, and
     * dismissProgress2 sets it back to null.
     */
    private Dialog progressDialog;

    /**
     * Does nothing when no dialog is held. It also runs from onDestroy so a dialog that is still
     * showing is dismissed before the activity goes away.
     */
    private void dismissProgress2() {
        Logger.d("PreconditionActivity", "dismissProgress()");
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Any non-OK result, from either agreement code, counts as agreement failure: a toast is shown
     * and the activity finishes with RESULT_CANCELED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Logger.i("PreconditionActivity", "SES Agreement Success");
            // Request codes are chosen by the agreement type in observeViewModel()
            if (requestCode == 100) {
                // Code 100, used for agreement type 1, ends the flow here by launching the target.
                // Code 101 reports acceptance to the view model, which decides the next step.
                finishWithAgreementSuccess();
            } else if (requestCode == 101) {
                viewModel.onAgreementAccepted();
            } else {
                Logger.w("PreconditionActivity", "Invalid request code");
                // An OK result with any other code still finishes as an error.
                finishWithError2();
            }
        } else {
            showAgreementFailure();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        // Without an intent, the activity finishes with RESULT_CANCELED before any layout or view
        // model exists. onDestroy still runs dismissProgress2, which does not touch the view
        // model.
        if (getIntent() == null) {
            Logger.e("PreconditionActivity", "Intent is null");
            finishWithError2();
            return;
        }
        binding = DataBindingUtil.setContentView(this, LayoutIds.activity_precondition);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(PreconditionViewModel.class);
        // Observers are registered before handleIntent so any event it raises already has a
        // listener.
        observeViewModel();
        viewModel.handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        dismissProgress2();
        super.onDestroy();
    }

    /**
     * A new intent is only logged: getIntent keeps returning the original one and no check is
     * rerun.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        Logger.i("PreconditionActivity", "onNewIntent() ");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Logger.i("PreconditionActivity", "onRequestPermissionsResult() : " + requestCode
                + " permission size : " + permissions.length);
        // Rationale flags are read again after the user answers and are passed with the results.
        // The flags taken just before each request were already stored through
        // setRationaleBeforeRequest.
        boolean[] rationale = shouldShowRationale(permissions);
        viewModel.onPermissionResult(requestCode, permissions, grantResults, rationale);
    }

    private void showAgreementFailure() {
        Logger.e("PreconditionActivity", "SES Agreement fail");
        MessageUtils.showToast(this, StringIds.verification_failed_msg);
        finishWithError2();
    }

    /**
     * The isFinishing guard stops a second path, such as the snackbar dismissal after the settings
     * shortcut was used, from setting a result again.
     */
    private void finishWithError2() {
        if (!isFinishing()) {
            Logger.i("PreconditionActivity", "finishWithError()");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void finishWithSuccess2() {
        if (!isFinishing()) {
            Logger.i("PreconditionActivity", "finishWithSuccess()");
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * The dialog can't be cancelled, so Back or an outside tap won't close it; only
     * dismissProgress2, reached from progressVisible turning false or from onDestroy, removes it.
     */
    private Dialog createProgressDialog() {
        View progressBinding = getLayoutInflater().inflate(LayoutIds.progress_dialog, null);
        Dialog progress = new AlertDialog.Builder(this)
                .setView(progressBinding)
                .setCancelable(false)
                .create();
        Optional.ofNullable(progress.getWindow())
                .ifPresent(window -> window.setGravity(Gravity.CENTER));
        return progress;
    }

    /**
     * Both strings are formatted with the app name; the multi version is chosen when contacts and
     * storage are both listed as denied.
     */
    private String getPermissionDescription(boolean bothPermission) {
        if (bothPermission) {
            return String.format(getString(StringIds.permission_description_multi), getString(StringIds.app_name));
        }
        return String.format(getString(StringIds.permission_description_single), getString(StringIds.app_name));
    }

    private void observeViewModel() {
        viewModel.getSuccessEvent().observe(this, new ObserverWrapper<>(src -> finishWithSuccess2()));
        // Any value other than TRUE, including null, hides the dialog.
        viewModel.getProgressVisible().observe(this, src -> {
            if (Boolean.TRUE.equals(src)) {
                showProgress2();
            } else {
                dismissProgress2();
            }
        });

        viewModel.getErrorEvent().observe(this, new ObserverWrapper<>(src -> {
            Logger.e("PreconditionActivity", "Error Occurred");
            finishWithError2();
        }));

        // Agreement type 1 maps to request code 100 and every other type to 101, and
        // onActivityResult uses that code to choose between launching the target and notifying the
        // view model.
        viewModel.getAgreementEvent().observe(this, new ObserverWrapper<>(src -> {
            Logger.i("PreconditionActivity", "startAgreementActivity()");
            ContactUsLauncher.startAgreement(this, (src.intValue() == 1)
                    ? 100 : 101);
        }));

        viewModel.getSnackBarEvent().observe(this, new ObserverWrapper<>(src -> showPermissionSnackBar2()));

        // An empty list shows nothing. The rationale dialog's third callback sets the list to
        // empty, so that update does not reopen the dialog.
        viewModel.getDeniedPermissions().observe(this, permList -> {
            if (!permList.isEmpty()) {
                showPermissionDialog2(permList);
            }
        });

        // Type 1 requests STORAGE_PERMISSIONS with code 200, and any other type requests the
        // storage-plus-audio set with code 201; in both cases the current rationale flags are
        // recorded first.
        viewModel.getStoragePermissionEvent().observe(this, new ObserverWrapper<>(src -> {
            if (src.intValue() == 1) {
                viewModel.setRationaleBeforeRequest(shouldShowRationale(PermissionGroups.STORAGE_PERMISSIONS));
                requestPermissions(PermissionGroups.STORAGE_PERMISSIONS, 200);
            } else {
                viewModel.setRationaleBeforeRequest(shouldShowRationale(PermissionGroups.STORAGE_AUDIO_PERMISSIONS));
                requestPermissions(PermissionGroups.STORAGE_AUDIO_PERMISSIONS, 201);
            }
        }));

        // Contacts use code 202, also after recording the rationale flags.
        viewModel.getContactPermissionEvent().observe(this, new ObserverWrapper<>(src -> {
            viewModel.setRationaleBeforeRequest(shouldShowRationale(PermissionGroups.CONTACT_PERMISSIONS));
            requestPermissions(PermissionGroups.CONTACT_PERMISSIONS, 202);
        }));

        // TRUE launches the target just as agreement code 100 does; false or null is handled as an
        // agreement failure.
        viewModel.getVerificationEvent().observe(this, new ObserverWrapper<>(src -> {
            if (Boolean.TRUE.equals(src)) {
                finishWithAgreementSuccess();
            } else {
                showAgreementFailure();
            }
        }));
    }

    /**
     * Returns one flag per permission at the same index, so an empty array gives an empty result.
     */
    private boolean[] shouldShowRationale(String[] permissions) {
        boolean[] rationale = new boolean[permissions.length];
        IntStream.range(0, permissions.length)
                .forEach(i ->
                        rationale[i] = shouldShowRequestPermissionRationale(permissions[i]));
        return rationale;
    }

    private void showPermissionDialog2(List<PermissionInfo> permInfoList) {
        Logger.i("PreconditionActivity", "showPermissionDialog()");
        PermissionRationaleBinding binding = DataBindingUtil.inflate(LayoutInflater.from(this), LayoutIds.permission_rational_dialog, null, false);
        // Each permission string is tested with contains: any entry holding READ_CONTACTS sets
        // hasContact, and either external-storage permission sets hasStorage. Other permissions
        // turn on neither row.
        boolean hasContact = permInfoList.stream()
                .map(PermissionInfo::getPermission)
                .anyMatch(it -> it.contains(Manifest.permission.READ_CONTACTS));
        boolean hasStorage = permInfoList.stream()
                .map(PermissionInfo::getPermission)
                .anyMatch(it -> it.contains(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        it.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        if (hasContact) {
            binding.contactsLayout.setVisibility(View.VISIBLE);
            // The icon and label come from the platform's own permission-group resources, looked
            // up by name when the dialog is built.
            int contactImage =
                    Resources.getSystem().getIdentifier("perm_group_contacts", "drawable", "android");
            binding.contactsIcon.setImageResource(contactImage);
            int contactName =
                    Resources.getSystem().getIdentifier("permgrouplab_contacts", "string", "android");
            binding.contactsLabel.setText(getString(contactName));
        }

        if (hasStorage) {
            binding.storageLayout.setVisibility(View.VISIBLE);
            int fileImage =
                    Resources.getSystem().getIdentifier("perm_group_storage", "drawable", "android");
            binding.storageIcon.setImageResource(fileImage);
            int contactName =
                    Resources.getSystem().getIdentifier("permgrouplab_storage", "string", "android");
            binding.storageLabel.setText(getString(contactName));
        }

        // The multi-permission text is used only when both rows were made visible above.
        String description = getPermissionDescription(hasContact && hasStorage);
        DialogFactory
                .createPermissionDialog(this, binding.getRoot(), Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY),
                (dialog, which) -> {
                    ContactUsLauncher.openAppSettings(this);
                    finishWithError2();
                },
                (dialog, which) -> {
                    dialog.dismiss();
                    finishWithError2();
                },
                dialog -> viewModel.setDeniedPermissions(Collections.emptyList()))
                .show();
    }

    /**
     * Offers a settings shortcut, and whenever the snackbar is dismissed, by timeout, swipe or
     * after its action, the activity finishes with an error result.
     */
    private void showPermissionSnackBar2() {
        Logger.i("PreconditionActivity", "showPermissionSnackBar()");
        Snackbar snackbar = Snackbar.make(binding.container,
                getString(StringIds.rational_information), Snackbar.LENGTH_SHORT);
        snackbar.setAction(getString(StringIds.rational_setting),
                v -> ContactUsLauncher.openAppSettings(this));
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                finishWithError2();
            }
        });
        snackbar.show();
    }

    /**
     * A dialog is created and shown only when none is held, so repeated true values from
     * progressVisible don't stack dialogs.
     */
    private void showProgress2() {
        Logger.d("PreconditionActivity", "showProgress()");
        if (progressDialog == null) {
            progressDialog = createProgressDialog();
            progressDialog.show();
        }
    }

    /**
     * The target intent is started only when the view model holds one, and success is reported
     * either way.
     */
    private void finishWithAgreementSuccess() {
        Optional.ofNullable(viewModel.getTargetIntent())
                .ifPresent(it -> NavigationUtils.startTargetActivity(this, it));
        finishWithSuccess2();
    }
}
