/*
 * Exercises the sign-up SDK against the in-process AccountServer. Before each test the device gets
 * a ready US SIM and the phone permissions, and the SDK is initialized. The verification tests
 * type a number on the SMS screen and press its right button. The SMS path finishes on its own,
 * while the ACS path opens a code-entry screen whose result the test delivers back by hand. Other
 * tests cover the daily call limit and country search. The policy and heart beat job tests first
 * sign the device up directly through AuthRequester, run the job, then read what it stored in
 * EasySignupPrefs and which job it scheduled next.
 */
package com.samsung.android.sdk.enhancedfeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.account.AccountStore;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.auth.AuthRequester;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.store.ServicesStore;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetPolicyJob;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatJob;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui.AcsAuthenticatorActivity;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui.CountryActivity;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui.SmsAuthenticatorActivity;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui.TwSearchView;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;
import com.samsung.android.sdk.enhancedfeatures.standin.AccountServer;
import com.samsung.android.sdk.ssf.account.io.AliveResponse;
import com.samsung.android.sdk.ssf.account.io.PolicyResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Sign-up SDK: phone verification by SMS and by typed code, country choice, policy and heart beat jobs. */
@RunWith(RobolectricTestRunner.class)
public class SignUpSdkTest {
    /**
     * The same IMSI is both the SIM's subscriber id and the key AccountStore uses to look up the
     * verified number.
     */
    private static final String IMSI = "310260000000001";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // The SIM state, country and subscriber id are all set before initialize runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSubscriberId(IMSI);
        shadowOf(tm).setSimCountryIso("us");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        EnhancedFeaturesInitializer.initialize(app);
    }

    /**
     * idleFor moves the main looper's clock forward and runs every task that falls due, so delayed
     * server replies are delivered.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The method goes in as a one-element array extra. The number is national only: the default US
     * code +1 turns "2025550101" into "+12025550101".
     */
    private SmsAuthenticatorActivity verifyScreen(String method, String number) {
        SmsAuthenticatorActivity activity = Robolectric.buildActivity(SmsAuthenticatorActivity.class,
                new Intent(app, SmsAuthenticatorActivity.class).putExtra("extra_auth_methods", new String[]{method}))
                .setup().get();
        ((EditText) activity.findViewById(R.id.phoneNo2)).setText(number);
        activity.findViewById(R.id.button_right).performClick();
        // Two seconds of looper time lets the request and its reply complete before the caller
        // checks the result.
        idle(2);
        return activity;
    }

    @Test
    public void smsCodeFromServerVerifiesThePhone() {
        SmsAuthenticatorActivity activity = verifyScreen("SMS", "2025550101");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("+12025550101", AccountStore.getMsisdn(IMSI));
    }

    @Test
    public void typedWrongCodeShowsErrorAndRightCodeVerifies() {
        // With "ACS" the screen starts the code-entry activity for a result instead of finishing.
        SmsAuthenticatorActivity sms = verifyScreen("ACS", "2025550102");
        Intent acsIntent = shadowOf(sms).getNextStartedActivityForResult().intent;
        String spoken = AccountServer.spokenCode("+12025550102");
        // The wrong code is the spoken code plus one, wrapped modulo 10000 and padded to four
        // digits, so "9999" becomes "0000". It is tried first and the right code second.
        for (String code : new String[]{String.format("%04d", (Integer.parseInt(spoken) + 1) % 10000), spoken}) {
            // A fresh code-entry activity is built from the same intent for each attempt.
            AcsAuthenticatorActivity acs = Robolectric.buildActivity(AcsAuthenticatorActivity.class, acsIntent)
                    .setup().get();
            TextView ok = acs.findViewById(R.id.button_right);
            // OK stays disabled until a code is typed.
            assertFalse(ok.isEnabled());
            ((EditText) acs.findViewById(R.id.acs_code)).setText(code);
            ok.performClick();
            // Separately built activities do not exchange results, so the code screen's result is
            // handed to the SMS screen by hand.
            shadowOf(sms).receiveResult(acsIntent, shadowOf(acs).getResultCode(), shadowOf(acs).getResultIntent());
            idle(1);
            if (!code.equals(spoken)) {
                assertEquals(app.getString(R.string.ef_you_have_entered_incorrect_code),
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
                // A rejected code must leave no number stored.
                assertNull(AccountStore.getMsisdn(IMSI));
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        assertEquals("+12025550102", AccountStore.getMsisdn(IMSI));
    }

    @Test
    public void callsPastTheDailyLimitShowTheLimit() {
        SmsAuthenticatorActivity sms = verifyScreen("ACS", "2025550105");
        // verifyScreen already placed one call, so this loop brings the total to DAILY_LIMIT + 1,
        // one past the limit.
        for (int i = 0; i < AccountServer.DAILY_LIMIT; i++) {
            sms.findViewById(R.id.button_right).performClick();
            idle(1);
        }
        assertEquals(app.getString(R.string.ef_you_have_reached_your_daliy_voice_limit, AccountServer.DAILY_LIMIT),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void countrySearchFiltersAndChoiceSetsCallingCode() {
        // Built without extras, so the screen falls back to the SIM's country.
        SmsAuthenticatorActivity sms = Robolectric.buildActivity(SmsAuthenticatorActivity.class).setup().get();
        Button country = sms.findViewById(R.id.conutry_calling_code);
        assertEquals("United States (+1)", country.getText().toString());
        country.performClick();
        Intent pick = shadowOf(sms).getNextStartedActivityForResult().intent;
        CountryActivity countries = Robolectric.buildActivity(CountryActivity.class, pick).setup().get();
        ListView list = countries.findViewById(R.id.list);
        ((TwSearchView) countries.findViewById(R.id.editCountrySearch)).setQuery("kor", false);
        // "kor" matches two countries; item 1, the second, is the one picked.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        // The result carries the ISO code, and the SMS screen maps it back to a name and calling
        // code.
        assertEquals("KR", shadowOf(countries).getResultIntent().getStringExtra("PARAMS_COUNTRY_NAME"));
        shadowOf(sms).receiveResult(pick, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("South Korea (+82)", country.getText().toString());
    }

    /** Signs this device up with the server, as the verification screen does, for a device id. */
    private void signUp(String number) {
        // The handler sits on the main looper, so replies are only handled when the test idles.
        Handler handler = new Handler(Looper.getMainLooper());
        // The code is requested and then confirmed with the spoken code for "+1" + number, the
        // same two steps the verification screen performs.
        new AuthRequester().requestAuthCode(IMSI, "dev", "1", number, "app", "ACS", 41, handler);
        new AuthRequester().requestMtAuth(IMSI, "dev", "ACS", AccountServer.spokenCode("+1" + number), null, 80, handler);
        idle(1);
    }

    /**
     * Returns null if no job with that id is pending.
     */
    private JobInfo job(int id) {
        return app.getSystemService(JobScheduler.class).getPendingJob(id);
    }

    @Test
    public void policyJobStoresThePolicy() {
        signUp("2025550103");
        // The policy lists one service with sid 3 and an update interval of 7,200,000 ms, two
        // hours.
        AccountServer.setPolicy(new PolicyResponse(new PolicyResponse.SupportedService[]{
                new PolicyResponse.SupportedService(3, "{}")}, "1.0", null, 7_200_000L));
        // The job is started directly with null parameters rather than through the scheduler.
        Robolectric.setupService(GetPolicyJob.class).onStartJob(null);
        idle(1);
        assertTrue(EasySignupPrefs.getString(ServicesStore.KEY, "").contains("\"sid\":3"));
        assertEquals(7_200_000L, EasySignupPrefs.getLong("update_check_time_interval", 0));
        assertTrue(EasySignupPrefs.getLong("last_policy_check_time", 0) > 0);
        // The policy job's next run must be more than 23 hours (82,800,000 ms) away.
        assertTrue(job(78102502).getMinLatencyMillis() > 23 * 3_600_000L);
    }

    @Test
    public void heartBeatJobStoresLastBeatAndInterval() {
        signUp("2025550104");
        // The server answers with a one-hour (3,600,000 ms) heart beat interval.
        AccountServer.setAliveAnswer(new AliveResponse(3_600_000L, 0, 0));
        long before = System.currentTimeMillis();
        Robolectric.setupService(HeartBeatJob.class).onStartJob(null);
        idle(1);
        // Taking "before" ahead of the job bounds the stored beat time from below.
        assertTrue(EasySignupPrefs.getLong("last_heart_beat_time", 0) >= before);
        assertEquals(3_600_000L, EasySignupPrefs.getLong("heart_beat_interval", 0));
        // The account expiry must be more than 48 hours (172,800,000 ms) past the start time.
        assertTrue(EasySignupPrefs.getLong("expire_account_time", 0) > before + 172_800_000L);
        // The bound is a little under the hour, leaving room for time already spent before the
        // next run was scheduled.
        assertTrue(job(78102501).getMinLatencyMillis() > 3_500_000L);
    }
}
