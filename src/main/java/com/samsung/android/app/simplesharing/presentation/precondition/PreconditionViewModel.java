package com.samsung.android.app.simplesharing.presentation.precondition;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.samsung.android.app.simplesharing.ui.common.lifecycle.Event;
import com.samsung.android.app.simplesharing.util.Logger;
import com.samsung.android.app.simplesharing.util.permission.PermissionGroups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Checks the preconditions of the screen the caller wants to open (extra {@link #EXTRA_TARGET_INTENT}):
 * first the service agreement when the caller asks for it (extra {@link #EXTRA_AGREEMENT_TYPE}: 1 =
 * agreement only, 2 = agreement and then the permissions), then the storage permissions, then the
 * contacts permission when asked for (extra {@link #EXTRA_NEED_CONTACTS}). Each missing one is
 * requested in turn; when all are granted the target screen is started.
 */
public class PreconditionViewModel extends ViewModel {
    public static final String EXTRA_TARGET_INTENT = "target_intent";
    public static final String EXTRA_AGREEMENT_TYPE = "agreement_type";
    public static final String EXTRA_NEED_CONTACTS = "need_contacts";
    private static final String TAG = "PreconditionViewModel";

    private final Context context;
    private final MutableLiveData<Event<Boolean>> successEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> progressVisible = new MutableLiveData<>(false);
    private final MutableLiveData<Event<Boolean>> errorEvent = new MutableLiveData<>();
    private final MutableLiveData<Event<Integer>> agreementEvent = new MutableLiveData<>();
    private final MutableLiveData<Event<Boolean>> snackBarEvent = new MutableLiveData<>();
    private final MutableLiveData<List<PermissionInfo>> deniedPermissions = new MutableLiveData<>(Collections.emptyList());
    private final MutableLiveData<Event<Integer>> storagePermissionEvent = new MutableLiveData<>();
    private final MutableLiveData<Event<Boolean>> contactPermissionEvent = new MutableLiveData<>();
    private final MutableLiveData<Event<Boolean>> verificationEvent = new MutableLiveData<>();

    private Intent targetIntent;
    private boolean needContacts;
    private boolean[] rationaleBeforeRequest = new boolean[0];

    @Inject
    public PreconditionViewModel(Context context) {
        this.context = context;
    }

    public void handleIntent(Intent intent) {
        targetIntent = intent.getParcelableExtra(EXTRA_TARGET_INTENT);
        needContacts = intent.getBooleanExtra(EXTRA_NEED_CONTACTS, false);
        int agreementType = intent.getIntExtra(EXTRA_AGREEMENT_TYPE, 0);
        if (agreementType != 0) {
            agreementEvent.setValue(new Event<>(agreementType));
        } else {
            checkPermissions();
        }
    }

    public void onAgreementAccepted() {
        checkPermissions();
    }

    private boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Requests the next missing group, or ends when none is missing. */
    private void checkPermissions() {
        if (!isGranted(PermissionGroups.STORAGE_PERMISSIONS)) {
            storagePermissionEvent.setValue(new Event<>(1));
        } else if (needContacts && !isGranted(PermissionGroups.CONTACT_PERMISSIONS)) {
            contactPermissionEvent.setValue(new Event<>(true));
        } else if (targetIntent != null) {
            verificationEvent.setValue(new Event<>(true));
        } else {
            successEvent.setValue(new Event<>(true));
        }
    }

    public void setRationaleBeforeRequest(boolean[] rationale) {
        rationaleBeforeRequest = rationale;
    }

    /**
     * All granted: on to the next precondition. A request the user cancelled is an error. A denial
     * that the system will no longer ask about (no rationale before nor after) lists the permissions
     * for the settings dialog; any other denial shows the snack bar.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults, boolean[] rationale) {
        Logger.i(TAG, "onPermissionResult " + requestCode);
        if (grantResults.length == 0) {
            errorEvent.setValue(new Event<>(true));
            return;
        }
        List<PermissionInfo> denied = new ArrayList<>();
        boolean blocked = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(new PermissionInfo(permissions[i], rationale[i]));
                boolean before = i < rationaleBeforeRequest.length && rationaleBeforeRequest[i];
                blocked |= !before && !rationale[i];
            }
        }
        if (denied.isEmpty()) {
            checkPermissions();
        } else if (blocked) {
            deniedPermissions.setValue(denied);
        } else {
            snackBarEvent.setValue(new Event<>(true));
        }
    }

    public void setDeniedPermissions(List<PermissionInfo> permissions) {
        deniedPermissions.setValue(permissions);
    }

    public Intent getTargetIntent() {
        return targetIntent;
    }

    public LiveData<Event<Boolean>> getSuccessEvent() {
        return successEvent;
    }

    public LiveData<Boolean> getProgressVisible() {
        return progressVisible;
    }

    public LiveData<Event<Boolean>> getErrorEvent() {
        return errorEvent;
    }

    public LiveData<Event<Integer>> getAgreementEvent() {
        return agreementEvent;
    }

    public LiveData<Event<Boolean>> getSnackBarEvent() {
        return snackBarEvent;
    }

    public LiveData<List<PermissionInfo>> getDeniedPermissions() {
        return deniedPermissions;
    }

    public LiveData<Event<Integer>> getStoragePermissionEvent() {
        return storagePermissionEvent;
    }

    public LiveData<Event<Boolean>> getContactPermissionEvent() {
        return contactPermissionEvent;
    }

    public LiveData<Event<Boolean>> getVerificationEvent() {
        return verificationEvent;
    }
}
