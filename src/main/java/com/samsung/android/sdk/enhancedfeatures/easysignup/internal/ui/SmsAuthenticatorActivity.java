/*
 * Screen that collects a phone number and country, asks a server for a verification code by SMS or
 * by voice call, and then submits that code to finish a mobile-terminated authentication. onCreate
 * reads the caller's Messenger, IMSI and allowed methods from the Intent, derives the SIM country,
 * and fills the country button and phone field. The verify button calls requestSmsAuth, whose
 * reply lands in requestHandler; the SMS path then waits for the incoming message caught by
 * smsReceiver, the voice path starts a separate activity whose result returns through
 * onActivityResult, and both end in requestMtAuth with replies handled by mtAuthHandler. One
 * progress dialog, one alert dialog, a countdown timer and a timeout Runnable are shared across
 * these steps. The outcome reaches the caller through the Messenger, either from mtAuthHandler on
 * success or from onDestroy otherwise.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.sdk.enhancedfeatures.AppResources;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.Permissions;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.auth.AuthRequester;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.AppLogger;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupPrefs;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.PhoneNumberInputFilter;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SystemInfo;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CountryUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NetworkUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.DeviceUtils;
import com.samsung.android.sdk.ssf.account.io.AuthResponse;
import com.samsung.android.sdk.ssf.SsfError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements View.OnClickListener so one onClick serves the two method rows and both bottom
 * buttons; the country button gets its own anonymous listener in onCreate.
 */
public class SmsAuthenticatorActivity extends Activity implements View.OnClickListener {
    protected final static String LOG_TAG = SmsAuthenticatorActivity.class.getSimpleName();
    
    private Context context;

    private EditText localNoEdit;
    private EditText phoneNoEdit;
    private Button countryButton;

    private RadioButton smsRadio;
    private RadioButton acsRadio;
    private LinearLayout smsLayout;
    private LinearLayout acsLayout;

    private TextView leftButton;
    private TextView rightButton;

    /**
     * Read from the extra_auth_methods extra and may stay null; in that case smsEnabled and
     * acsEnabled both stay false and the method is chosen by country or by the user.
     */
    private String[] authMethods;
    private TextView descriptionView;
    private LinearLayout methodLayout;
    private boolean smsEnabled;
    private boolean acsEnabled;
    /**
     * Holds "SMS" or "ACS" once set and is passed to both the code request and the final auth
     * request; onClick falls back to "SMS" if it is still null when verify is pressed.
     */
    private String authType;

    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private CountDownTimer countdownTimer;

    /**
     * Parallel arrays loaded in onCreate: one index gives a country's name, calling code and
     * two-letter ISO code, and the loop there assumes the other two arrays are at least as long as
     * this one.
     */
    private CharSequence[] countryNames;
    private CharSequence[] countryCodes;
    private CharSequence[] isoCountryCodes;

    /**
     * ISO country derived from the SIM in onCreate; it drives the AR/MX/BR local-number layout and
     * the IN and MM method choices, and picking another country in onActivityResult does not
     * change it.
     */
    private String countryCode;
    private String imsi;
    private String authRequestFrom;

    /**
     * Comes from the extra_cb_handler extra; when it is null, notifyMtAuthResult sends nothing.
     */
    private Messenger callbackMessenger = null;

    /**
     * Maps a country name to its calling code; used with isoToCountryName to turn a picked ISO
     * code into a calling code.
     */
    private Map<CharSequence, CharSequence> countryNameToCode = new HashMap<CharSequence, CharSequence>();
    private Map<CharSequence, CharSequence> isoToCountryName = new HashMap<CharSequence, CharSequence>();
    /**
     * Entries of the form name plus " (+code)", in the same order as the resource arrays, so an
     * index found here also indexes countryCodes.
     */
    private List<String> countryDisplayList = new ArrayList<String>();
    /**
     * -1 means no country is selected, which keeps the verify button disabled in updateNextButton.
     */
    private int selectedCountryIndex = -1;
    /**
     * Set only after a successful result has been sent; while false, onDestroy sends a default
     * result so the caller always hears back.
     */
    private boolean authResultSent = false;

    /**
     * Posted by showProgress with a 60-second delay when useTimeout is true and removed by
     * dismissProgress, so it only fires if no reply closed the dialog within that time.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            dismissProgress();
            showAlertDialog(getString(AppResources.StringRes.information),
                    getString(AppResources.StringRes.check_your_network_status));
        }
    };

    /**
     * Pulls a four-character code out of an incoming SMS and, while the wait dialog is up, submits
     * it through requestMtAuth.
     */
    BroadcastReceiver smsReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            SmsMessage msg = null;
            String receivedMessage = "";
            String receivedCode;

            String codeChar = ": ";

            if (null != bundle) {
                // The "pdus" extra holds one raw PDU per message part; an absent or empty array
                // ends processing.
                Object[] smsExtra = (Object[]) bundle.get("pdus");

                if (smsExtra == null || smsExtra.length == 0) {
                    return;
                }

                // Each PDU overwrites receivedMessage, so only the body of the last decoded part
                // is searched; a PDU that fails to decode stops the loop and keeps the previous
                // body.
                for (int i = 0; i < smsExtra.length; i++) {
                    msg = SmsMessage.createFromPdu((byte[]) smsExtra[i]);

                    if (msg == null) {
                        break;
                    }
                    receivedMessage = msg.getDisplayMessageBody();

                    AppLogger.verbose("received verification Code", LOG_TAG);
                }

                if (receivedMessage == null) {
                    return;
                }

                // The longer fixed prefix is checked first; otherwise the body must contain ": ",
                // and a body without either is ignored.
                if (receivedMessage.contains("ChatON : ")) {
                    codeChar = "ChatON : ";
                } else if (!receivedMessage.contains(codeChar)) {
                    return;
                }

                int codeLoc = receivedMessage.indexOf(codeChar);
                if (codeLoc == -1) {
                    return;
                }

                // the 4-digit code follows the prefix
                codeLoc += codeChar.length();

                // Example: body "Code: 5821" has ": " at index 4, so codeLoc becomes 6; the length
                // 10 is not below 6 + 4, and the code read is "5821". A body ending right after
                // the prefix is rejected here.
                if (receivedMessage.length() < (codeLoc + 4)) {
                    AppLogger.debug("receviced code's length is less than excepted code", LOG_TAG);
                    return;
                }

                receivedCode = receivedMessage.substring(codeLoc, codeLoc + 4);
                AppLogger.verbose("final received verification Code", LOG_TAG);
                if (null != receivedCode) {
                    invalidateOptionsMenu();

                    // The progress dialog is only showing while the SMS wait is active, so codes
                    // arriving at any other time are dropped rather than submitted.
                    if (null != progressDialog && progressDialog.isShowing()) {

                        requestMtAuth(imsi, receivedCode, authType);

                    }
                }
            }

        }
    };

    @Override
    protected void onPause() {
        // Hides the soft keyboard before the activity loses focus, using the phone field's window
        // token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(phoneNoEdit.getWindowToken(), 0);
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug("onCreate", LOG_TAG);

        updateWindowFlags();

        // The receiver is registered before the permission check, so an early finish here still
        // leaves onDestroy to unregister it; maximum priority puts it ahead of lower-priority
        // receivers of the same broadcast.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, filter);

        // From API 23 the screen needs one of two permission sets, chosen by DeviceUtils; without
        // it the activity finishes before any view or Intent extra is read, so callbackMessenger
        // is still null and onDestroy's default result is not sent.
        if (Build.VERSION.SDK_INT >= 23) {
            if (DeviceUtils.usesPrimaryPermissions()) {
                if (!PermissionUtils.hasPermissions(this, Permissions.PRIMARY)) {
                    AppLogger.info("It doesn't have permissions..." + getPackageName(), LOG_TAG);
                    finish();
                    return;
                }
            }
            else if (!PermissionUtils.hasPermissions(this, Permissions.SECONDARY)) {
                AppLogger.info("It doesn't have permissions..." + getPackageName(), LOG_TAG);
                finish();
                return;
            }
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            actionBar.setTitle(AppResources.StringRes.verify_your_phone_number);
        }

        context = this;

        setContentView(AppResources.LayoutRes.layout_sms_authenticator);

        Intent intent = getIntent();
        callbackMessenger = intent.getParcelableExtra("extra_cb_handler");
        imsi = intent.getStringExtra("imsi");
        // Without an imsi extra the IMSI comes from SimUtil; it is reused for the SIM country, the
        // prefilled number and both server requests.
        if (imsi == null) {
            imsi = SimUtil.getImsi();
        }

        authRequestFrom = intent.getStringExtra("AuthRequestFrom");

        if (intent.hasExtra("extra_auth_methods")) {
            authMethods = intent.getStringArrayExtra("extra_auth_methods");
        }

        descriptionView = (TextView) findViewById(AppResources.IdRes.topArea);
        localNoEdit = (EditText) findViewById(AppResources.IdRes.localNo);
        phoneNoEdit = (EditText) findViewById(AppResources.IdRes.phoneNo2);
        countryButton = (Button) findViewById(AppResources.IdRes.conutry_calling_code);

        smsRadio = (RadioButton) findViewById(AppResources.IdRes.radio_sms);
        acsRadio = (RadioButton) findViewById(AppResources.IdRes.radio_acs);
        smsRadio.setClickable(false);
        acsRadio.setClickable(false);

        smsLayout = (LinearLayout) findViewById(AppResources.IdRes.radio_sms_layout);
        acsLayout = (LinearLayout) findViewById(AppResources.IdRes.radio_acs_layout);
        smsLayout.setOnClickListener(this);
        acsLayout.setOnClickListener(this);

        rightButton = (TextView) findViewById(AppResources.IdRes.button_right);
        leftButton = (TextView) findViewById(AppResources.IdRes.button_left);

        rightButton.setText(getString(AppResources.StringRes.verify)
                .toUpperCase(Locale.getDefault()));
        for (Drawable drawable : rightButton.getCompoundDrawablesRelative()) {
            if (drawable != null) {
                drawable.setAutoMirrored(true);
            }
        }
        for (Drawable drawable : leftButton.getCompoundDrawablesRelative()) {
            if (drawable != null) {
                drawable.setAutoMirrored(true);
            }
        }

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        leftButton.setContentDescription(getString(AppResources.StringRes.cancel));

        methodLayout = (LinearLayout) findViewById(AppResources.IdRes.choose_verification_method);

        localNoEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);

        // SIM country is converted to an ISO code; it may be null, in which case all the
        // country-specific branches below are skipped.
        countryCode = CountryUtil.getCountryIso(context, SimUtil.getSimCountry(context, imsi));

        descriptionView.setText(AppResources.StringRes.sms_authentification_activity_description);

        // With exactly one of "SMS" or "ACS" listed, the method chooser is hidden and authType
        // fixed; with both or neither, the chooser keeps its layout state and authType stays
        // unset.
        if (authMethods != null && authMethods.length > 0) {
            int len = authMethods.length;
            for (int i = 0; i < len; i++) {
                AppLogger.info("Authmethods : " + authMethods[i], LOG_TAG);
                if ("ACS".equals(authMethods[i])) {
                    acsEnabled = true;
                }
                if ("SMS".equals(authMethods[i])) {
                    smsEnabled = true;
                }
            }
            if (smsEnabled && !acsEnabled) {
                methodLayout.setVisibility(View.GONE);
                authType = "SMS";
            } else if (!smsEnabled && acsEnabled) {
                methodLayout.setVisibility(View.GONE);
                authType = "ACS";
            }
        }

        if (countryCode != null) {
            // For these three countries a separate local-number field is shown and focused; its
            // text is later prefixed to the phone number in both request paths.
            if (countryCode.equals("AR") || countryCode.equals("MX") || countryCode.equals("BR")) {
                LinearLayout localNoLayout = (LinearLayout) findViewById(AppResources.IdRes.localNoLayout);
                localNoLayout.setVisibility(View.VISIBLE);
                TextView phoneNo2Label = (TextView) findViewById(AppResources.IdRes.phoneNo2Label);
                phoneNo2Label.setVisibility(View.VISIBLE);

                localNoEdit.requestFocus();
            } else if (countryCode.equals("IN")) {
                methodLayout.setVisibility(View.VISIBLE);

                String acsGuide = getResources().getString(
                        AppResources.StringRes.we_recommend_using_a_voice_call)
                        + " "
                        + getResources().getString(
                                AppResources.StringRes.if_your_registered_for_dnd_service);

                TextView guideToACS = (TextView) findViewById(AppResources.IdRes.guide_to_acs);
                guideToACS.setText(acsGuide);

            } else if (countryCode.equals("MM")) {
                methodLayout.setVisibility(View.GONE);
                authType = "ACS";
            }
        }

        countryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setClass(SmsAuthenticatorActivity.this,
                        CountryActivity.class);
                intent.putExtra("needBackKey", true);
                startActivityForResult(intent, 100);
            }
        });

        countryNames = getResources().getTextArray(AppResources.ArrayRes.ef_country);
        countryCodes = getResources().getTextArray(AppResources.ArrayRes.ef_country_code);
        isoCountryCodes = getResources().getTextArray(
                AppResources.ArrayRes.ef_ISO_country_code_Letter2);

        // Example: a name "France" with code "33" and ISO "FR" adds France to 33, FR to France,
        // and the display entry "France (+33)".
        for (int i = 0; i < countryNames.length; i++) {
            countryNameToCode.put(countryNames[i], countryCodes[i]);
            isoToCountryName.put(isoCountryCodes[i], countryNames[i]);

            StringBuilder cccBuilder = new StringBuilder(countryNames[i]);
            cccBuilder.append(" (+").append(countryCodes[i]).append(")");
            countryDisplayList.add(cccBuilder.toString());
        }

        // A negative index leaves the button with only a hint, and updateNextButton then keeps
        // verify disabled.
        selectedCountryIndex = CountryUtil.getCountryIndex(SimUtil.getSimCountry(context, imsi));
        if (selectedCountryIndex >= 0) {
            countryButton.setText(countryDisplayList.get(selectedCountryIndex));
        } else {
            countryButton.setHint(AppResources.StringRes.select_your_country);
        }

        updateNextButton();

        phoneNoEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isActivityAvailable()) {
                    updateNextButton();
                }
            }
        });

        // getCountryCallingCode reads the button text set just above, so this must run after it; a
        // non-empty local number is prefilled with the cursor at its end, otherwise the field is
        // focused and the keyboard requested.
        String phoneNumber = CountryUtil.getLocalNumber(SimUtil.getPhoneNumber(context, imsi), getCountryCallingCode(imsi));

        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNoEdit.setText(phoneNumber);
            phoneNoEdit.setSelection(phoneNumber.length());
        } else {
            phoneNoEdit.setEnabled(true);
            phoneNoEdit.requestFocus();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(phoneNoEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Any pending timeout on the given handler is removed first, so only the latest call's timeout
     * counts; with useTimeout it fires after 60 * 1000 ms. The dialog is created once and reused,
     * and if already showing only its message changes.
     */
    protected void showProgress(Handler handler, CharSequence msg, boolean useTimeout) {
        AppLogger.debug("showProgress : " + msg, LOG_TAG);
        handler.removeCallbacks(timeoutRunnable);
        if (useTimeout) {
            handler.postDelayed(timeoutRunnable, 60 * 1000);
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        if (progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
        } else {
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Timeouts may have been posted on either handler by showProgress, so both are cleared before
     * the dialog is closed.
     */
    protected void dismissProgress() {
        AppLogger.debug("dismissProgress", LOG_TAG);

        requestHandler.removeCallbacks(timeoutRunnable);
        mtAuthHandler.removeCallbacks(timeoutRunnable);

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Closes the progress dialog first, so each error path also ends any wait; the single dialog
     * is reused with a new title and message, and the OK button clears the field so the next call
     * builds a fresh one.
     */
    protected void showAlertDialog(CharSequence title, CharSequence message) {
        dismissProgress();

        if (!SmsAuthenticatorActivity.this.isFinishing()) {
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(SmsAuthenticatorActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(
                                getString(AppResources.StringRes.ok),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        alertDialog = null;
                                    }
                                }).create();
            } else {
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
            }
            alertDialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        AppLogger.debug("onDestroy", LOG_TAG);

        // Without a prior success, the caller receives a message with what 10000 and arg1 108 as
        // the result.
        if (!authResultSent) {
            // notify Auth result
            Message msg = Message.obtain();
            msg.what = 10000;
            msg.arg1 = 108;
            notifyMtAuthResult(msg);
        }

        // The receiver registered in onCreate must be unregistered here or the activity would leak
        // it.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }

        dismissProgress();

        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        super.onDestroy();

    }

    /**
     * Replies to the code request from requestSmsAuth; messages arriving after the activity is
     * finishing or destroyed are dropped.
     */
    private Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (!isActivityAvailable()) {
                return;
            }

            switch (msg.what) {
                case 41:
                    AppLogger.debug("reqAuthCodeHandler : TOKEN_REQUEST_AUTH_CODE", LOG_TAG);
                    dismissProgress();
                    AppLogger.debug("succeed", LOG_TAG);

                    // SMS waits in a dialog without the 60-second network timeout while
                    // startCountdown limits the wait; voice call opens the code entry activity
                    // with request code 101.
                    if ("SMS".equals(authType)) {
                        showProgress(this, getResources().getString(
                                AppResources.StringRes.mt_dialog_progress), false);
                        startCountdown();
                    } else if ("ACS".equals(authType)) {
                        Intent intent = new Intent(SmsAuthenticatorActivity.this,
                                AcsAuthenticatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivityForResult(intent, 101);
                    }
                    break;
                case 10000:
                    SsfError csE = (SsfError) msg.obj;
                    AppLogger.debug("reqAuthCodeHandler : TOKEN_ERROR. " + csE, LOG_TAG);

                    // This server code selects the daily SMS limit message; serverErrorMsg is
                    // parsed as the limit shown, and a non-numeric value falls back to 23.
                    if (csE.serverErrorCode == 4000401123L) {
                        int maxDailyCount = 23;
                        try {
                            maxDailyCount = Integer.parseInt(csE.serverErrorMsg);
                        } catch (NumberFormatException ex) {
                            AppLogger.verbose("Getting number format exception: " + csE.serverErrorMsg,
                                    LOG_TAG);
                        }
                        showAlertDialog(
                                getString(AppResources.StringRes.information),
                                String.format(
                                        getString(AppResources.StringRes.you_have_reached_your_daily_sms_limit),
                                        maxDailyCount));
                    } else if (csE.serverErrorCode == 4000401124L) {
                        int maxDailyCount = 23;
                        try {
                            maxDailyCount = Integer.parseInt(csE.serverErrorMsg);
                        } catch (NumberFormatException ex) {
                            AppLogger.verbose("Getting number format exception: " + csE.serverErrorMsg,
                                    LOG_TAG);
                        }
                        showAlertDialog(
                                getString(AppResources.StringRes.information),
                                String.format(
                                        getString(AppResources.StringRes.you_have_reached_your_daliy_voice_limit),
                                        maxDailyCount));
                    } else {
                        // Other errors break out before updateAuthMethodVisibility, so the chooser
                        // is left as it was.
                        showNetworkError();
                        break;
                    }
                    updateAuthMethodVisibility();
                    break;
            }
        }
    };

    /**
     * Shows a progress dialog with the 60-second timeout on requestHandler, then sends the code
     * request whose reply arrives there with what 41 or 10000.
     */
    private void requestSmsAuth(String phoneNumber, String ccc, String authType) {
        AppLogger.verbose("requestSmsAuth - phoneNumber = " + phoneNumber + " , ccc = " + ccc, LOG_TAG);

        showProgress(requestHandler, getResources().getString(AppResources.StringRes.in_progress),
                true);

        AuthRequester authRequester = new AuthRequester();
        authRequester.requestAuthCode(imsi, CommonUtil.getDeviceId(), ccc, phoneNumber, SystemInfo.getAppId(), authType,
                41, requestHandler);

    }

    /**
     * Replies to requestMtAuth; success reports the number to the caller and closes the screen,
     * errors show a message and let the user retry.
     */
    private Handler mtAuthHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (!isActivityAvailable()) {
                return;
            }

            switch (msg.what) {
                case 80:
                    AppLogger.debug("mtAuthHandler : TOKEN_MT_AUTH", LOG_TAG);
                    dismissProgress();
                    // notify Auth result
                    Message resultMsg = Message.obtain(msg);

                    AuthResponse authResponse = (AuthResponse) resultMsg.obj;

                    resultMsg.obj = null;

                    Bundle bundle = new Bundle();
                    bundle.putString("msisdn", authResponse.getMsisdn());
                    resultMsg.setData(bundle);
                    notifyMtAuthResult(resultMsg);

                    setResult(Activity.RESULT_OK);
                    // Marks the result as sent so onDestroy, triggered by finish, does not send
                    // its default result as well.
                    authResultSent = true;

                    finish();

                    break;
                case 10000:
                    AppLogger.debug("mtAuthHandler : TOKEN_ERROR", LOG_TAG);
                    // Stops the SMS countdown so its failure dialog does not appear after this
                    // error; showAlertDialog below also closes the progress dialog.
                    cancelCountdown();
                    msg = Message.obtain(msg);
                    SsfError e = (SsfError) msg.obj;
                    // Result code 20004 selects the incorrect-code message; any other error goes
                    // to showNetworkError.
                    if (e.resultCode == 20004) {
                        showAlertDialog(
                                getString(AppResources.StringRes.information),
                                getString(AppResources.StringRes.you_have_entered_incorrect_code));
                    } else {
                        showNetworkError();
                    }
                    updateAuthMethodVisibility();

                    break;

            }

        }
    };

    /**
     * The reply arrives on mtAuthHandler with what 80 on success; authRequestFrom from the Intent
     * is passed along unchanged.
     */
    private void requestMtAuth(String imsi, String authCode, String authType) {
        AuthRequester authRequester = new AuthRequester();
        authRequester.requestMtAuth(imsi, CommonUtil.getDeviceId(), authType, authCode, authRequestFrom,
                80, mtAuthHandler);
    }

    /**
     * Handlers and the SMS timer check this before touching views, since their callbacks can
     * arrive after finish or destroy.
     */
    public boolean isActivityAvailable() {
        boolean isAvailable = context != null && !isDestroyed() && !isFinishing();
        if (!isAvailable) {
            AppLogger.info("validateActivity. activity is not available now", LOG_TAG);
        }
        return isAvailable ? true : false;
    }

    /**
     * Any running timer is cancelled first so only one runs; after 60 seconds with no result it
     * shows the failure message, and onTick does nothing.
     */
    public void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        countdownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (isActivityAvailable()) {
                    AppLogger.debug("CountdownTimer is finished. show AlertDialog", LOG_TAG);
                    cancelCountdown();
                    dismissProgress();
                    showAlertDialog(getString(AppResources.StringRes.information),
                            getString(AppResources.StringRes.the_verification_has_failed));
                    updateAuthMethodVisibility();
                }
            }
        }.start();
    }

    protected void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Looks up the country button text in countryDisplayList and takes the calling code at that
     * index; if the text is empty or not found, the code comes from the SIM country instead.
     */
    private String getCountryCallingCode(String imsi) {
        AppLogger.debug("[MT]getCountryCallingCode begin", LOG_TAG);
        String ccc = null;

        AppLogger.debug("mCccText = " + countryButton.getText().toString(), LOG_TAG);
        if (!TextUtils.isEmpty(countryButton.getText().toString())) {

            int index = countryDisplayList.indexOf(countryButton.getText().toString());
            AppLogger.debug("index = " + index, LOG_TAG);

            if (index >= 0 && countryCodes[index] != null) {
                ccc = countryCodes[index].toString();
            }
        }
        if (ccc == null) {
            ccc = CountryUtil.getCallingCode(SimUtil.getSimCountry(context, imsi));
        }

        AppLogger.debug("ccc = " + ccc, LOG_TAG);
        AppLogger.debug("[MT]getCountryCallingCode end", LOG_TAG);
        return ccc;
    }

    /**
     * Keeps the home icon hidden and re-applies the fullscreen rule when orientation changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getActionBar().setDisplayShowHomeEnabled(false);
        updateWindowFlags();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.radio_sms_layout) {
            smsRadio.setChecked(true);
            acsRadio.setChecked(false);
            // For MM the SMS row still selects voice call, matching the forced choice made in
            // onCreate.
            if ("MM".equals(countryCode)) {
                authType = "ACS";
            } else {
                authType = "SMS";
            }
            AppLogger.debug("mAuthType == " + authType, LOG_TAG);
        }

        if (id == AppResources.IdRes.radio_acs_layout) {
            smsRadio.setChecked(false);
            acsRadio.setChecked(true);
            authType = "ACS";
            AppLogger.debug("mAuthType == " + authType, LOG_TAG);
        }

        // An empty phone field sends nothing; otherwise the request uses the button's calling
        // code, and for AR, MX and BR the local-number prefix is joined to the phone number.
        if (id == AppResources.IdRes.button_right) {
            if (TextUtils.isEmpty(phoneNoEdit.getText().toString())) {
                AppLogger.debug("phone number empty", LOG_TAG);
            } else {
                if (authType == null) {
                    authType = "SMS";
                }
                if ("AR".equals(countryCode) || "MX".equals(countryCode) || "BR".equals(countryCode)) {
                    requestSmsAuth(localNoEdit.getText().toString()
                            + phoneNoEdit.getText().toString(), getCountryCallingCode(imsi),
                            authType);
                } else {
                    requestSmsAuth(phoneNoEdit.getText().toString(), getCountryCallingCode(imsi),
                            authType);
                }
            }
        } else if (id == AppResources.IdRes.button_left) {
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Code entered in the voice-call activity is submitted with a wait dialog
                        // that has no 60-second timeout.
                        String acsCode = data.getExtras().getString("acs_code");
                        showProgress(mtAuthHandler,
                                getResources().getString(AppResources.StringRes.please_wait), false);
                        requestMtAuth(imsi, acsCode, authType);

                    }
                } else if (resultCode == 4) {
                    // Reached when the voice-call activity returns result code 4; the code request
                    // is sent again with the same number and method.
                    if ("AR".equals(countryCode) || "MX".equals(countryCode)
                            || "BR".equals(countryCode)) {
                        String msisdn = localNoEdit.getText().toString()
                                + phoneNoEdit.getText().toString();
                        requestSmsAuth(msisdn, getCountryCallingCode(imsi), authType);

                    } else {
                        requestSmsAuth(phoneNoEdit.getText().toString(),
                                getCountryCallingCode(imsi), authType);
                    }
                }
                return;
            case 100:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String newCallingCode = "";
                        String isoCode = "";
                        // The extra is used as a two-letter ISO code: for example "BR" gives a
                        // name through isoToCountryName, then a calling code through
                        // countryNameToCode, and the button text built from them matches a display
                        // entry so selectedCountryIndex is found.
                        String countryDisplayName = data.getExtras().getString("PARAMS_COUNTRY_NAME");
                        if (null != countryDisplayName) {
                            newCallingCode = String.valueOf(countryNameToCode.get(isoToCountryName
                                    .get(countryDisplayName)));
                            countryButton.setText(String
                                    .valueOf(isoToCountryName.get(countryDisplayName))
                                    + " (+" + newCallingCode + ")");
                            // An ISO code missing from the map yields "null" from String.valueOf,
                            // the text matches no entry, the index becomes -1 and verify is
                            // disabled.
                            selectedCountryIndex = countryDisplayList.indexOf(countryButton
                                    .getText().toString());
                            EasySignupPrefs.putString("country_name", newCallingCode);
                            AppLogger.debug("[SelectCountry] NewCallingCode : " + newCallingCode,
                                    LOG_TAG);
                            isoCode = String.valueOf(countryDisplayName);
                        }
                        updateNextButton();
                        // The phone field is limited to 10 characters for AR, MX and BR and 20
                        // otherwise; with no extra the empty isoCode keeps 20.
                        int maxLength = 20;
                        if (isoCode.equals("AR") || isoCode.equals("MX") || isoCode.equals("BR")) {
                            maxLength = 10;
                        }
                        phoneNoEdit.setFilters(new InputFilter[] { new PhoneNumberInputFilter(this,
                                maxLength) });
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Sends the given Message to the caller's Messenger when one was supplied; a RemoteException
     * is only printed.
     */
    private void notifyMtAuthResult(Message msg) {
        AppLogger.debug("notifyMTAuthResult. message.what=" + msg.what, LOG_TAG);
        try {
            if (callbackMessenger != null) {
                callbackMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Landscape turns on fullscreen and any other orientation clears it, called from onCreate and
     * on each configuration change.
     */
    private void updateWindowFlags() {
        Window window = getWindow();
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Verify is enabled only when the phone field has text and a country is selected, with its
     * colour set to match.
     */
    private void updateNextButton() {
        if (phoneNoEdit.length() != 0 && selectedCountryIndex >= 0) {
            rightButton.setEnabled(true);
            rightButton.setTextColor(getResources().getColor(
                    AppResources.ColorRes.bottom_button_enable_color));
        } else {
            rightButton.setEnabled(false);
            rightButton.setTextColor(getResources().getColor(
                    AppResources.ColorRes.bottom_button_disable_color));
        }
    }

    private void updateAuthMethodVisibility() {
        // Since && binds tighter than ||, the chooser is hidden for MM or when exactly one method
        // is enabled, and shown otherwise.
        if (!TextUtils.isEmpty(countryCode) && countryCode.equals("MM") || smsEnabled && !acsEnabled || !smsEnabled && acsEnabled) {
            methodLayout.setVisibility(View.GONE);
        } else {
            methodLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks between a connection message and a server-error message depending on whether a network
     * is available.
     */
    private void showNetworkError() {
        if (!NetworkUtil.isNetworkAvailable(this.getApplicationContext())) {
            showAlertDialog(getString(AppResources.StringRes.information),
                    getString(AppResources.StringRes.check_your_connection));
        } else {
            showAlertDialog(getString(AppResources.StringRes.information),
                    getString(AppResources.StringRes.server_error_try_later));
        }
    }

}
