/*
 * Terms acceptance screen shown before registration. It builds localized terms and privacy links
 * and keeps the start control disabled until the accept box is checked. On start, with a SIM
 * present, it registers through LogoutHelper while ProgressHandler shows a progress dialog, then
 * returns RESULT_OK. Back, cancel and the store dialogs return RESULT_CANCELED through
 * cancelAndFinish. When IS_CHINA holds and SppInstallHelper reports no install, a dialog offers
 * the install or points to an app store; the dialog field keeps only one of these dialogs open at
 * a time. Messages 1000 and 1001 show and hide the progress dialog.
 */
package com.samsung.android.app.simplesharing.linksharing.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.system.CarrierUtil;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.util.ActionBarHelper;
import com.samsung.android.app.simplesharing.linksharing.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.util.ProfileStore;
import com.samsung.android.app.simplesharing.linksharing.util.SppInstallHelper;
import com.samsung.android.app.simplesharing.linksharing.service.LogoutHelper;
import com.samsung.android.app.simplesharing.linksharing.service.listener.LogoutCallback;

import java.lang.ref.WeakReference;

public class ServiceInformationActivity extends FragmentActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener{

    private CheckBox acceptCheckBox;
    private LinearLayout startLayout;
    private AlertDialog dialog;
    /**
     * Evaluated once when the class loads, with a case-insensitive comparison of the country code
     * property.
     */
    private static final boolean IS_CHINA = "China".equalsIgnoreCase(
            CarrierUtil.getSystemProperty("ro.csc.country_code"));
    /**
     * The handler holds the activity weakly, so messages that arrive after the activity is
     * collected are dropped.
     */
    private Handler messageHandler = new ProgressHandler(this);
    private static String GENERAL_TNC_PAGE  = "general_esu.html";
    private static String PRIVACY_PAGE  = "pp_esu.html";
    private static String BASE_URL  = "com.samsung.android.coreapps.simpleshare://static.legal-docs.example/contents/legal/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayUtils.applyWindowStyle(getWindow(), true);
        String country_code = ProfileStore.getCountryCode();
        String lang_code = getResources().getConfiguration().locale.getISO3Language();
        // The URL is the base, then country, then the ISO 639-2 language, then the page, then a
        // title query. For country "XX" and language "eng" the path ends in
        // XX/eng/general_esu.html?title= followed by the localized title.
        String mTNCUrl = BASE_URL + country_code + "/" + lang_code + "/" + GENERAL_TNC_PAGE;
        mTNCUrl = mTNCUrl + "?title=" + getString(R.string.term_condition);
        String mPPUrl = BASE_URL + country_code + "/" + lang_code + "/" + PRIVACY_PAGE;
        mPPUrl = mPPUrl + "?title=" + getString(R.string.privacy_policy);

        AppLog.info("onCreate", "ServiceInformationActivity");
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView (R.layout.activity_welcome_share);

        if (getActionBar() != null) {
            ActionBarHelper.setup(getActionBar(), this);
        }

        acceptCheckBox = (CheckBox) findViewById(R.id.check_accept_terms);
        acceptCheckBox.setOnCheckedChangeListener(this);
        // Filling all four placeholders with empty strings removes the link markup for
        // accessibility, and the SMS charges text is appended.
        acceptCheckBox.setContentDescription(String.format(getString(R.string.agree_tnc_and_pp), "", "", "", "") + getString(R.string.sms_charges));
        startLayout = (LinearLayout) findViewById(R.id.start_layout);
        startLayout.setOnClickListener(this);
        // Starts disabled; updateStartButton then sets the real state from the checkbox.
        startLayout.setEnabled(false);
        updateStartButton();
        AppLog.info("mTNCUrl : " + mTNCUrl + " mPPUrl : " + mPPUrl, "ServiceInformationActivity");

        TextView agreeTNCView = (TextView) findViewById(R.id.text_accept_terms);
        // Placeholders one and two wrap the terms link, three and four wrap the privacy link.
        // fromHtml turns the anchors into spans, and LinkMovementMethod makes them clickable.
        agreeTNCView.setText(Html.fromHtml(String.format(getString(R.string.agree_tnc_and_pp) + " ", "<a href=\"" + mTNCUrl + "\">", "</a>", "<a href=\"" + mPPUrl + "\">", "</a>")));
        agreeTNCView.setMovementMethod(LinkMovementMethod.getInstance());

        getWindow().setStatusBarColor(getResources().getColor(R.color.primary_color));

        if (IS_CHINA && !SppInstallHelper.isSppInstalled()) {
            // The install dialog is shown when the store can deliver the package, and the app
            // store dialog otherwise.
            if (SppInstallHelper.isSppStoreAvailable()) {
                showInstallDialog();
            } else {
                showAppStoreDialog();
            }
        }
    }

    private void showInstallDialog(){
        // Returns without building a new dialog while one is already showing.
        if (dialog != null && dialog.isShowing()) {
            AppLog.info("showConfirmDialog - confirm dialog already exist", "ServiceInformationActivity");
            return;
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.install_spp_service));
            alertDialogBuilder.setMessage(getString(R.string.install_spp_service_detail));
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton(R.string.install,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                startActivity(SppInstallHelper.getSppInstallIntent());
                            } catch (ActivityNotFoundException anfe) {
                                // When no activity handles the install intent, the error is only
                                // logged and the screen stays open.
                                AppLog.error("ActivityNotFoundException error occurred" + anfe, "ServiceInformationActivity");
                            }
                        }
                    });
            alertDialogBuilder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling the install, by button or by dismissing the dialog, ends
                            // the screen with RESULT_CANCELED.
                            cancelAndFinish();
                        }
                    });
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelAndFinish();
                }
            });

            dialog = alertDialogBuilder.create();
            dialog.show();
        }
    }

    private void showAppStoreDialog(){
        if (dialog != null && dialog.isShowing()) {
            AppLog.info("showConfirmDialog - confirm dialog already exist", "ServiceInformationActivity");
            return;
        } else {
            String message = getString(R.string.install_app_store_detail);
            String appStore = getString(R.string.app_store_tencent);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.install_app_store));
            // The store name is shown as a bullet line under the detail message.
            alertDialogBuilder.setMessage(message + "\n\n - " + appStore);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton(R.string.action_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            cancelAndFinish();
                        }
                    });
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelAndFinish();
                }
            });

            dialog = alertDialogBuilder.create();
            dialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home)
            onBackPressed();
        // Up is treated as Back, and the superclass result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.check_accept_terms) {
            updateStartButton();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        AppLog.info(" View ID :" +  id + "  Check ID :" + R.id.start_layout, "ServiceInformationActivity");
        switch (id) {
            case R.id.start_layout:
                // A click with the box unchecked does nothing, which matches the control staying
                // disabled.
                if (acceptCheckBox.isChecked()) {
                    if (hasSimCard(getApplicationContext())) {
                        // The progress dialog is shown before registration starts. Both outcomes
                        // send 1001 to hide it, and only success sets RESULT_OK and finishes.
                        messageHandler.sendEmptyMessage(1000);
                        LogoutHelper.register(new LogoutCallback() {
                            @Override
                            public void onSuccess() {
                                messageHandler.sendEmptyMessage(1001);
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailure() {
                                messageHandler.sendEmptyMessage(1001);
                            }
                        }, this, "ServiceInformationActivity");
                    } else {
                        // Without a SIM, no registration is attempted; only an alert is shown.
                        final AlertDialog.Builder build = new AlertDialog.Builder(this);
                        build.setTitle(getString(R.string.no_simcard));
                        build.setMessage(getString(R.string.check_your_simcard));
                        build.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                build.create().dismiss();
                            }
                        }).show();
                        break;
                    }
                }
                break;

            default:
                break;
        }
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        // Only SIM_STATE_ABSENT counts as no SIM, so unknown, locked or not-ready states are
        // treated as present.
        boolean result = (simState == TelephonyManager.SIM_STATE_ABSENT) ? false : true;

        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The home icon is hidden again after each configuration change.
        if (getActionBar() != null)
            getActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // cancelAndFinish dismisses any open dialog and records RESULT_CANCELED for the caller.
        cancelAndFinish();
    }

    public void cancelAndFinish() {
        // The dialog is dismissed before finishing so that its window is not left attached to a
        // finished activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void updateStartButton() {
       TextView startTextView = (TextView) findViewById(R.id.start_text);
        // The start control is enabled only when the accept box is checked. Its text color goes
        // from the normal to the dim resource, resolved with the theme where FeatureFlags allows
        // it.
        boolean enabled = false;
        Resources res = getResources();
        int color;
        if (acceptCheckBox.isChecked()) {
            if(FeatureFlags.isThemedColorSupported()) {
                color = res.getColor(R.color.start_btn_text_color, getTheme());
            } else {
                color = res.getColor(R.color.start_btn_text_color);
            }
            enabled = true;
        }else{
            if(FeatureFlags.isThemedColorSupported()) {
                color = res.getColor(R.color.start_btn_text_color_dim, getTheme());
            } else {
                color = res.getColor(R.color.start_btn_text_color_dim);
            }
        }

        startTextView.setTextColor(color);
        startLayout.setEnabled(enabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides a progress dialog that a pending registration may still be showing.
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler.handleMessage(messageHandler.obtainMessage(1001));
        LogoutHelper.release("ServiceInformationActivity");
    }

    /**
     * Handler that owns the progress dialog for registration. It shows the dialog on 1000 and
     * hides it on 1001, and only while the activity is still reachable.
     */
    static class ProgressHandler extends Handler {
        private final WeakReference<ServiceInformationActivity> activityRef;
        private ProgressDialog progressDialog;

        ProgressHandler(ServiceInformationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            // Messages are dropped once the activity has been collected.
            ServiceInformationActivity activity = activityRef.get();
            if (activity != null) {
                dispatchMessage(msg, activity);
            }
        }

        /**
         * Two-argument overload, separate from Handler.dispatchMessage(Message); handleMessage
         * calls it directly.
         */
        void dispatchMessage(Message msg, Activity activity) {
            switch (msg.what) {
                case 1000:
                    showProgress(activity);
                    break;
                case 1001:
                    hideProgress();
                    break;
                default:
                    break;
            }
        }

        private void showProgress(Activity activity) {
            // The dialog is created once for each handler and reused. Its message and cancel
            // settings are applied again on every show.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity, R.style.CommonDialogTheme_Thumbnail);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            progressDialog.setMessage(activity.getResources().getString(R.string.progressbar_authenticating));
            // With no cancel by back or touch, only a 1001 message removes the dialog while
            // registration runs.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        private void hideProgress() {
            // Calling hide before any show is a no-op.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
