/*
 * Shows the about screen: the app version, a link to the open-source licence page and, when
 * SimpleShareApplication.isEsu() is true, terms and privacy links instead of the update button.
 * When the about-page feature flag is on, onCreate either starts UpdateService with a Messenger
 * wrapping updateHandler, or, on a restored instance, redraws from the status kept in PrefManager.
 * The service's reply reaches UpdateMessageHandler, which passes it to handleUpdateResult and then
 * updateStatusView to set the button and description. The update button opens this package's page
 * in a store app.
 */
package com.samsung.android.app.simplesharing.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.carrier.CarrierUtil;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.util.DisplayUtils;
import com.samsung.android.app.simplesharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.util.LegalUrlUtil;
import com.samsung.android.app.simplesharing.util.NetworkUtil;
import com.samsung.android.app.simplesharing.util.PrefManager;
import com.samsung.android.app.simplesharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.settings.update.UpdateService;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class SettingsAboutActivity extends Activity {
    private static final String TAG = "SettingsAboutActivity";
    private Button updateButton;
    private TextView versionDescriptionText;

    /**
     * Receives UpdateService replies on the looper of the thread that built the activity. It holds
     * the activity only weakly, so a queued message does not keep a finished activity alive.
     * Messages that arrive after the activity is collected are dropped.
     */
    static class UpdateMessageHandler extends Handler {
        private final WeakReference<SettingsAboutActivity> activityRef;

        UpdateMessageHandler(SettingsAboutActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingsAboutActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.handleUpdateResult(msg);
            }
        }
    }

    /**
     * Built during field initialisation, so it binds to the creating thread's looper before
     * onCreate runs.
     */
    private Handler updateHandler = new UpdateMessageHandler(this);
    /**
     * Stays 0 on a fresh launch, which means check now. It becomes -1 when read back from the
     * bundle written by onSaveInstanceState, which means reuse the stored result.
     */
    private int checkingStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_layout_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);

        ActionBar mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            Resources res = getResources();
            mActionBar.setTitle(String.format(res.getString(R.string.about_link_sharing),
                    res.getString(R.string.app_name)));
        }
        DisplayUtils.applyWindowTheme(getWindow(), DisplayUtils.isLandscape(getResources()));

        bindViews();

        if (savedInstanceState != null) {
            // A missing key also yields -1. A fresh launch has a null bundle and keeps 0, so it
            // starts a check. A rotation restores -1 and calls
            // updateStatusView(PrefManager.getCheckingStatus()).
            checkingStatus = savedInstanceState.getInt("status", -1);
        }

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)) {
            Logger.d("mCheckingStatus = " + checkingStatus, TAG);
            // A restored state (-1) shows the stored result instead of checking again.
            if (checkingStatus != -1) {
                // Clears the stored status before a new check begins.
                PrefManager.setCheckingStatus(0);
                startUpdateServiceIfNeeded();
            } else {
                updateStatusView(PrefManager.getCheckingStatus());
            }
        }
    }

    /**
     * Fills the version line and builds custom-scheme links of the form .../legal/<legal
     * path>/<ISO-3 language>/<page>, for example "eng" for an English locale. Each link is wrapped
     * in an HTML anchor, and LinkMovementMethod makes the anchor clickable.
     */
    private void bindViews() {
        TextView vNumber = (TextView) findViewById(R.id.current_vnumber);
        TextView licence = (TextView) findViewById(R.id.open_src_licence);
        String appName = SimpleShareApplication.versionName;
        Logger.d("versionName = " + appName, TAG);
        vNumber.setText(getResources().getString(R.string.version_number,
                appName));
        String type = LegalUrlUtil.getLegalPath();
        String url = "com.samsung.android.coreapps.simpleshare://static.bada.com/contents/legal/"
                + type + "/" + Locale.getDefault().getISO3Language() + "/internal";
        licence.setText(Html.fromHtml("<a href=\"" + url + "\">" + getString(R.string.open_source_licence) + "</a>"));
        licence.setMovementMethod(LinkMovementMethod.getInstance());
        versionDescriptionText = (TextView) findViewById(R.id.version_description_text);
        updateButton = (Button) findViewById(R.id.about_page_update_button);

        // The ESU pages add a title query parameter taken from the same string that labels the
        // link. Hiding the update button here lasts only until updateStatusView runs again.
        if (SimpleShareApplication.isEsu()) {
            TextView terms = (TextView) findViewById(R.id.terms_conditions);
            TextView privacy = (TextView) findViewById(R.id.privacy_policy);
            url = "com.samsung.android.coreapps.simpleshare://static.bada.com/contents/legal/"
                    + type + "/" + Locale.getDefault().getISO3Language() + "/general_esu.html?title="
                    + getString(R.string.term_condition);
            terms.setText(Html.fromHtml("<a href=\"" + url + "\">" + getString(R.string.term_condition) + "</a>"));
            terms.setMovementMethod(LinkMovementMethod.getInstance());
            url = "com.samsung.android.coreapps.simpleshare://static.bada.com/contents/legal/"
                    + type + "/" + Locale.getDefault().getISO3Language() + "/pp_esu.html?title="
                    + getString(R.string.privacy_policy);
            privacy.setText(Html.fromHtml("<a href=\"" + url + "\">" + getString(R.string.privacy_policy) + "</a>"));
            privacy.setMovementMethod(LinkMovementMethod.getInstance());
            terms.setVisibility(View.VISIBLE);
            privacy.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSamsungAppsStore();
            }
        });
    }

    /**
     * Only result 1 means a newer version exists. Any other value, such as the default 0 from
     * handleUpdateResult or 2, shows the already-installed text and hides the button.
     */
    private void updateStatusView(int result) {
        if (result == 1) {
            updateButton.setVisibility(View.VISIBLE);
            versionDescriptionText.setText(R.string.a_new_version_is_available);
        } else {
            updateButton.setVisibility(View.GONE);
            versionDescriptionText.setText(R.string.latest_version_already_installed);
        }
    }

    private void startUpdateServiceIfNeeded() {
        // Skips the request when the service is already running or no network is reported. No
        // reply then arrives, and the description text is left as the layout set it.
        if (!UpdateService.isRunning() && NetworkUtil.isNetworkAvailable(this, false)) {
            Logger.d("checkNewVersion - startUpdateService ", TAG);
            Intent intent = new Intent(this, UpdateService.class);
            // The Messenger lets the service post its result back to updateHandler. The extra keys
            // must match what UpdateService reads.
            intent.putExtra("extra_client_callback", new Messenger(updateHandler));
            intent.putExtra("extra_from_setting_activity", true);
            startService(intent);
        }
    }

    /**
     * Needs the store package both installed and enabled. If it is disabled, the method returns
     * silently. If it is absent, getPackageInfo throws and a toast is shown.
     */
    private void openSamsungAppsStore() {
        boolean isInstalled = false;
        try {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                isInstalled = pm.getPackageInfo("com.sec.android.app.samsungapps",
                        0).applicationInfo.enabled;
            }
            if (!isInstalled) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(new StringBuilder().append("can not found package name").append(e).toString(), TAG);
            Toast.makeText(this, getResources().getString(R.string.samsung_apps) + " is not installed.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        if (CarrierUtil.getCarrierName().equalsIgnoreCase("VZW")) {
            intent.setPackage("com.android.vending");
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        } else {
            intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
            intent.putExtra("directcall", true);
            intent.putExtra("GUID", getPackageName());
        }
        intent.addFlags(335544352);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean retVal = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                Logger.d("onOptionsItemSelected : Navi up", TAG);
                onBackPressed();
                break;
            default:
                retVal = super.onOptionsItemSelected(menuItem);
                break;
        }
        return retVal;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always writes -1, whatever the current state, so any recreation reuses the stored result
        // instead of checking again.
        outState.putInt("status", -1);
        Logger.d("onSaveInstanceState - UpdateService.NOT_REQUESTED", TAG);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the window theme for the new orientation.
        super.onConfigurationChanged(newConfig);
        DisplayUtils.applyWindowTheme(getWindow(), DisplayUtils.isLandscape(getResources()));
        Logger.d("onConfigurationChanged ", TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLogger.logScreen(AnalyticsLogger.SA_SETTINGS_ABOUT_SCREEN);
    }

    private void handleUpdateResult(Message msg) {
        Bundle bundle = msg.getData();
        // A missing "extra_update_type" yields 0, which shows the already-installed text.
        int result = bundle.getInt("extra_update_type", 0);
        Logger.d("handleMessage : result = " + result, TAG);
        updateStatusView(result);
    }
}
