/*
 * Shows the terms screen that leads into service registration. It builds localized links to the
 * terms and privacy documents and shows them inside the acceptance text. The start control is
 * enabled and styled only while the box is checked. Pressing start with a SIM present shows a
 * progress dialog and registers through LogoutManager. Success returns RESULT_OK and finishes the
 * screen, and failure only hides the progress dialog so the user can try again. All progress
 * dialog changes go through ServiceInformationHandler, which holds the activity only weakly.
 */
package com.samsung.android.app.simplesharing.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.bridge.LogoutManager;
import com.samsung.android.app.simplesharing.bridge.listener.AuthResultListener;
import com.samsung.android.app.simplesharing.system.ActionBarUtils;
import com.samsung.android.app.simplesharing.system.FeatureFlags;
import com.samsung.android.app.simplesharing.system.LegalUrlUtil;

import java.lang.ref.WeakReference;

public class ServiceInformationActivity extends FragmentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    public final String tncType = "TNC";
    private static String termsPageName = "general_esu.html";
    private static String privacyPageName = "pp_esu.html";
    private static String baseUrl = "com.samsung.android.coreapps.simpleshare://docs.example/contents/legal/";
    private CheckBox acceptCheckBox;
    private LinearLayout startLayout;
    private String termsUrl;
    private String privacyUrl;
    private Handler handler;
    private TextView acceptTextView;

    public ServiceInformationActivity() {
        // The handler is built in the constructor, so it is never null in onClick or in onDestroy,
        // even if onCreate stops early.
        this.handler = new ServiceInformationHandler(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        String country = LegalUrlUtil.getCountryCode();
        String language = getResources().getConfiguration().locale.getISO3Language();
        // Each link is the base, then the country code, then the three-letter ISO language and the
        // page name. For an English locale and country code XX this gives base +
        // "XX/eng/general_esu.html". A title query taken from a string resource is appended
        // afterwards.
        this.termsUrl = baseUrl + country + "/" + language + "/" + termsPageName;
        this.privacyUrl = baseUrl + country + "/" + language + "/" + privacyPageName;
        this.termsUrl = this.termsUrl + "?title=" + getString(R.string.term_condition);
        this.privacyUrl = this.privacyUrl + "?title=" + getString(R.string.privacy_policy);
        Log.i("onCreate", "ServiceInformationActivity");
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView(R.layout.activity_welcome_share);
        if (getActionBar() != null) {
            ActionBarUtils.applyActionBarStyle(getActionBar(), this);
        }
        this.acceptCheckBox = (CheckBox) findViewById(R.id.check_accept_terms);
        this.acceptCheckBox.setOnCheckedChangeListener(this);
        // This uses the same format string as the visible text, with all four anchor placeholders
        // filled with empty strings. Accessibility services therefore read the sentence without
        // markup, with the SMS charges text added at the end.
        this.acceptCheckBox.setContentDescription(String.format(getString(R.string.agree_tnc_and_pp), new Object[]{"", "", "", ""}) + getString(R.string.sms_charges));
        this.startLayout = (LinearLayout) findViewById(R.id.start_layout);
        this.startLayout.setOnClickListener(this);
        // The start control begins disabled, and updateStartButton then sets its state and colors
        // from the checkbox.
        this.startLayout.setEnabled(false);
        updateStartButton();
        Log.i("mTNCUrl : " + this.termsUrl + " mPPUrl : " + this.privacyUrl, "ServiceInformationActivity");
        this.acceptTextView = (TextView) findViewById(R.id.text_accept_terms);
        // The four format arguments open and close an anchor around each document name, and
        // Html.fromHtml turns them into link spans.
        this.acceptTextView.setText(Html.fromHtml(String.format(getString(R.string.agree_tnc_and_pp) + " ", new Object[]{"<a href=\"" + this.termsUrl + "\">", "</a>", "<a href=\"" + this.privacyUrl + "\">", "</a>"})));
        // Without LinkMovementMethod the anchors would still render but would not respond to taps.
        this.acceptTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Window.setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary_color));
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // A matching item is routed through onBackPressed, so it also sets the cancelled result.
        if (item.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.check_accept_terms:
                // Only the acceptance checkbox restyles and enables the start control.
                updateStartButton();
                return;
            default:
                return;
        }
    }

    public void onClick(View view) {
        int viewId = view.getId();
        Log.i(" View ID :" + viewId + "  Check ID :2131689614", "ServiceInformationActivity");
        switch (viewId) {
            case R.id.start_layout:
                // Clicks while the box is unchecked do nothing.
                if (this.acceptCheckBox.isChecked()) {
                    if (hasSimCard(getApplicationContext())) {
                        // The progress dialog is requested before registering, so it is already
                        // queued while LogoutManager works.
                        this.handler.sendEmptyMessage(1000);
                        LogoutManager.register(new AuthResultListener() {
                            @Override
                            public void onSuccess() {
                                // The dialog is dismissed before finishing, so it does not outlive
                                // the activity window.
                                handler.sendEmptyMessage(1001);
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailure() {
                                // On failure the screen stays open with the box still checked, so
                                // start can be pressed again.
                                handler.sendEmptyMessage(1001);
                            }
                        }, this, "ServiceInformationActivity");
                        return;
                    }
                    // Without a SIM the screen stays as it is and only an informational dialog is
                    // shown.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogTheme_Thumbnail);
                    builder.setTitle(getString(R.string.no_simcard));
                    builder.setMessage(getString(R.string.check_your_simcard));
                    builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog dialog2 = builder.create();
                            dialog2.dismiss();
                        }
                    }).show();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public static boolean hasSimCard(Context context) {
        // Every SIM state except the single value compared here counts as having a SIM.
        if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() != 1) {
            return true;
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActionBar() != null) {
            // The home icon is hidden again after a configuration change.
            getActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        cancelAndFinish();
    }

    public void cancelAndFinish() {
        // 0 is Activity.RESULT_CANCELED.
        setResult(0);
        finish();
    }

    private void updateStartButton() {
        boolean isEnable = false;
        int color = 0;
        TextView textView = (TextView) findViewById(R.id.start_text);
        ImageView nextImageView = (ImageView) findViewById(R.id.arrow_image);
        Drawable nextArrow = null;
        Resources resources = getResources();
        // Checked state gives the normal color and an enabled control, and unchecked gives the dim
        // color and a disabled one. The same arrow drawable is tinted to match either way.
        if (this.acceptCheckBox.isChecked()) {
            // The material-theme branch uses the theme-aware resource overloads and setTint. The
            // other branch uses the older overloads and an SRC_ATOP color filter.
            if (FeatureFlags.isMaterialTheme()) {
                color = resources.getColor(R.color.start_btn_text_color, getTheme());
                nextArrow = resources.getDrawable(R.drawable.tw_btn_icon_next_mtrl, getTheme());
                nextArrow.setTint(color);
            } else {
                color = resources.getColor(R.color.start_btn_text_color);
                nextArrow = resources.getDrawable(R.drawable.tw_btn_icon_next_mtrl);
                nextArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            isEnable = true;
        } else if (FeatureFlags.isMaterialTheme()) {
            color = resources.getColor(R.color.start_btn_text_color_dim, getTheme());
            nextArrow = resources.getDrawable(R.drawable.tw_btn_icon_next_mtrl, getTheme());
            nextArrow.setTint(color);
        } else {
            color = resources.getColor(R.color.start_btn_text_color_dim);
            nextArrow = resources.getDrawable(R.drawable.tw_btn_icon_next_mtrl);
            nextArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        textView.setTextColor(color);
        textView.setTextColor(color);
        nextImageView.setImageDrawable(nextArrow);
        this.startLayout.setEnabled(isEnable);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Queued messages are dropped and a dialog shown during registration is closed right away.
        // The LogoutManager registration made under this name is also released.
        this.handler.removeCallbacksAndMessages(null);
        ((ServiceInformationHandler) this.handler).dismissProgress();
        LogoutManager.unregister("ServiceInformationActivity");
    }

    // Shows (1000) or dismisses (1001) the authentication progress dialog.
    static class ServiceInformationHandler extends Handler {
        /**
         * The dialog is created on the first show and reused afterwards, so repeated 1000 messages
         * never stack several dialogs.
         */
        private ProgressDialog progressDialog;
        /**
         * A pending message does not keep a destroyed activity alive. Once the activity has been
         * collected, incoming messages are dropped.
         */
        private final WeakReference<ServiceInformationActivity> activityRef;

        ServiceInformationHandler(ServiceInformationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            ServiceInformationActivity activity = activityRef.get();
            if (activity != null) {
                handleActivityMessage(message, activity);
            }
        }

        void handleActivityMessage(Message message, Activity activity) {
            switch (message.what) {
                case 1000:
                    showProgress(activity);
                    break;
                case 1001:
                    dismissProgress();
                    break;
                default:
                    break;
            }
        }

        private void showProgress(Activity activity) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity, R.style.CommonDialogTheme_Thumbnail);
                progressDialog.requestWindowFeature(1);
            }
            progressDialog.setMessage(activity.getResources().getString(R.string.progressbar_authenticating));
            // The dialog cannot be cancelled by back or by an outside touch, so only a 1001
            // message closes it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        private void dismissProgress() {
            // A dismiss can arrive before any show, for example from onDestroy when start was
            // never pressed.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }
}
