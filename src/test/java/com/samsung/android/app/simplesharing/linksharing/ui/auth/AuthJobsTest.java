/*
 * Walks registration, PC auth-code entry and runtime-permission handling across several activities
 * under Robolectric. Each flow is moved by hand: the intent one activity started is taken from its
 * shadow to build the next activity, and results are handed back with receiveResult. Before each
 * test a ready SIM with a fixed subscriber ID and US country is set up, and BaseActivity's static
 * retry flag is cleared. Timed work is advanced with idle, which moves the main looper clock
 * forward by whole seconds.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionActivity;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionDialogActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.BaseActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.history.MediaHistoryActivity;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.auth.AuthRequester;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui.SmsAuthenticatorActivity;
import com.samsung.android.sdk.enhancedfeatures.internal.DeviceAuthUtils;
import com.samsung.android.sdk.enhancedfeatures.standin.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Registration from the terms screen through the sign-up SDK, a PC's auth code, runtime permissions. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
    /**
     * Subscriber ID set on the SIM and also passed to the auth requests and server checks, so they
     * all refer to the same device.
     */
    private static final String IMSI = "310260000000009";
    /**
     * The five runtime permissions, granted where a test needs the app past its permission gate.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.RECEIVE_SMS};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() throws Exception {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSubscriberId(IMSI);
        shadowOf(tm).setSimCountryIso("us");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // isRetrying is a static field of BaseActivity, so it is not reset with the application.
        // Reflection sets it to false so a value left by an earlier test cannot change how
        // activities start.
        Field retrying = BaseActivity.class.getDeclaredField("isRetrying");
        retrying.setAccessible(true);
        retrying.set(null, false);
    }

    /**
     * Moves the main looper clock forward by the given seconds and runs every posted or delayed
     * task that falls due. With 0 it runs only what is already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Takes the history screen through its full start-up lifecycle and drains due work, so
     * whatever it starts on launch is queued on its shadow.
     */
    private MediaHistoryActivity history() {
        MediaHistoryActivity activity = Robolectric.buildActivity(MediaHistoryActivity.class).setup().get();
        idle(0);
        return activity;
    }

    /**
     * Drains the activity's queue of started intents in order. Each is named by its component
     * class or, for an implicit intent, by its action. A second call returns only starts made
     * after the first.
     */
    private static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void firstStartRegistersThroughTheTermsScreenAndTheSdk() {
        // Granting the checker's REQUIRED set lets history skip the permission screen, so the
        // first thing it starts for a result is the sign-up flow.
        shadowOf(app).grantPermissions(PermissionChecker.REQUIRED); // the user allows what the permission screen asks
        MediaHistoryActivity history = history();
        // This sign-up intent builds the terms screen and is later used to deliver the result back
        // to history.
        Intent signUp = shadowOf(history).getNextStartedActivityForResult().intent;
        ServiceInformationActivity terms = Robolectric.buildActivity(ServiceInformationActivity.class, signUp)
                .setup().get();

        // The start button stays disabled until the terms box is checked.
        assertFalse(terms.findViewById(R.id.start_layout).isEnabled());
        ((CheckBox) terms.findViewById(R.id.check_accept_terms)).setChecked(true);
        assertTrue(terms.findViewById(R.id.start_layout).isEnabled());
        terms.findViewById(R.id.start_layout).performClick();

        // the SDK verifies the phone first: the stand-in's SMS code comes back by itself
        Intent verify = shadowOf(terms).getNextStartedActivityForResult().intent;
        SmsAuthenticatorActivity sms = Robolectric.buildActivity(SmsAuthenticatorActivity.class, verify).setup().get();
        ((EditText) sms.findViewById(R.id.phoneNo2)).setText("2025550109");
        sms.findViewById(R.id.button_right).performClick();
        // Two seconds let phone verification finish and its result reach the terms screen, which
        // then finishes with RESULT_OK.
        idle(2);

        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertTrue(DeviceAuthUtils.isDeviceAuthorized(app));
        // Feeding RESULT_OK back keeps history open. Once the device is authorized, a fresh
        // history screen starts nothing for a result.
        shadowOf(history).receiveResult(signUp, Activity.RESULT_OK, null);
        assertFalse(history.isFinishing());
        assertNull(shadowOf(history()).getNextStartedActivityForResult());
    }

    @Test
    public void cancelledPhoneVerificationLeavesTheTermsScreenUnregistered() {
        // Permissions are granted directly here, and the terms screen is built on its own without
        // history in front.
        shadowOf(app).grantPermissions(PERMISSIONS);
        ServiceInformationActivity terms = Robolectric.buildActivity(ServiceInformationActivity.class).setup().get();
        ((CheckBox) terms.findViewById(R.id.check_accept_terms)).setChecked(true);
        terms.findViewById(R.id.start_layout).performClick();
        ActivityController<SmsAuthenticatorActivity> sms = Robolectric.buildActivity(SmsAuthenticatorActivity.class,
                shadowOf(terms).getNextStartedActivityForResult().intent).setup();
        // The left button cancels verification. The activity is then torn down through pause, stop
        // and destroy, as happens after a cancel.
        sms.get().findViewById(R.id.button_left).performClick();
        sms.pause().stop().destroy();
        idle(1);

        // After the cancel the terms screen stays open, its last dialog is hidden, and the device
        // is not authorized.
        assertFalse(terms.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(DeviceAuthUtils.isDeviceAuthorized(app));
    }

    @Test
    public void authCodeIsSubmittedOnlyByOk() {
        Handler handler = new Handler(Looper.getMainLooper());
        // The device is registered first: a code request, then an MT auth with the spoken code for
        // the same number. idle(1) lets both handler callbacks run before a PC code is asked for.
        new AuthRequester().requestAuthCode(IMSI, "dev", "1", "2025550110", "app", "ACS", 41, handler);
        new AuthRequester().requestMtAuth(IMSI, "dev", "ACS", AccountServer.spokenCode("+12025550110"), null, 80, handler);
        idle(1);
        // The PC code issued for this subscriber. The test enters a wrong code first, then this
        // one.
        String code = AccountServer.requestPcAuth(IMSI);
        Intent intent = new Intent(app, AuthCodeInputActivity.class).putExtra("model_number", "NP900");

        AuthCodeInputActivity cancelled = Robolectric.buildActivity(AuthCodeInputActivity.class, intent).setup().get();
        // OK is disabled while the code field is empty, so the only way out of this screen is
        // cancel.
        assertFalse(cancelled.findViewById(R.id.ok_btn).isEnabled());
        cancelled.findViewById(R.id.cancel_btn).performClick();
        idle(1);
        assertTrue(cancelled.isFinishing());
        assertFalse(AccountServer.isPcApproved(IMSI));

        AuthCodeInputActivity screen = Robolectric.buildActivity(AuthCodeInputActivity.class, intent).setup().get();
        EditText input = screen.findViewById(R.id.auth_code);
        // A wrong code that keeps four digits: the real code plus one, wrapped mod 10000 and
        // zero-padded. For example 0042 becomes 0043 and 9999 becomes 0000.
        input.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        screen.findViewById(R.id.ok_btn).performClick();
        idle(1);
        // A rejected code shows the failure toast and keeps the screen open for another try.
        assertEquals(app.getString(R.string.verification_failed_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        input.setText(code);
        screen.findViewById(R.id.ok_btn).performClick();
        idle(1);
        assertTrue(screen.isFinishing());
        assertTrue(AccountServer.isPcApproved(IMSI));
    }

    @Test
    public void grantingReplaysTheScreenAndDenyingExplains() {
        // History is only created, with nothing granted, so the first activity it starts is the
        // permission screen. That intent is replayed for each PermissionActivity below.
        Intent ask = shadowOf(Robolectric.buildActivity(MediaHistoryActivity.class).create().get()).getNextStartedActivity();
        PermissionActivity first = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] asked = shadowOf(first).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every requested permission is answered as denied.
        first.onRequestPermissionsResult(0, asked, denied);
        assertTrue(first.isFinishing());
        // After the denial the screen finishes without starting history.
        assertFalse(started(first).contains(MediaHistoryActivity.class.getName()));

        // asked again after one refusal: the system prompt again, and granting starts the screen
        for (String permission : asked) {
            // With the rationale flag set for each permission, the next screen asks the system
            // again instead of explaining.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        PermissionActivity second = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // A new int array is all zeros, and 0 equals PERMISSION_GRANTED, so every entry reads as
        // granted.
        second.onRequestPermissionsResult(0, shadowOf(second).getLastRequestedPermission().requestedPermissions,
                new int[asked.length]);
        assertTrue(started(second).contains(MediaHistoryActivity.class.getName()));

        // refused for good: the explanation instead of the prompt
        for (String permission : asked) {
            // With the rationale flag cleared for each permission, the screen opens the
            // explanation activity instead of prompting.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        PermissionActivity third = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        Intent explain = shadowOf(third).getNextStartedActivity();
        assertEquals(PermissionDialogActivity.class.getName(), explain.getComponent().getClassName());
        Robolectric.buildActivity(PermissionDialogActivity.class, explain).setup();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Only the prefix is checked: the app description formatted with the app name. The whole
        // message is passed as the failure text.
        assertTrue(message, message.startsWith(app.getString(R.string.dialog_permission_app_desc, app.getString(R.string.app_name))));

        // storage alone missing (its two names): the explanation names that one group
        PermissionActivity fourth = Robolectric.buildActivity(PermissionActivity.class, new Intent(ask).putStringArrayListExtra(
                "extra_permission_name_list", new ArrayList<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)))).setup().get();
        // The two storage names collapse into the single group name PERMISSION_STORAGE in the
        // explanation's permission extra.
        assertEquals(Arrays.asList("PERMISSION_STORAGE"), shadowOf(fourth).getNextStartedActivity().getStringArrayListExtra("permission"));
    }
}
