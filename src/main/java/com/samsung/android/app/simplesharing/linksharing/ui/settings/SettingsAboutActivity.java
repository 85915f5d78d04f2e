/*
 * Shows the About screen: the version text, links to licences, terms and privacy pages, an
 * app-info menu action, and an update check. On a fresh start checkingStatus is 0, so onCreate
 * resets the stored update status and starts UpdateService with a Messenger wrapped around
 * MessageHandler. The service's reply reaches handleUpdateMessage, which chooses the status text
 * and whether the update button is shown. onSaveInstanceState always stores -1, so a recreated
 * activity skips the check and shows the status saved in PrefManager. All update behaviour runs
 * only while the about-page feature flag is on.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.common.util.CountryUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.ui.settings.update.UpdateService;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class SettingsAboutActivity extends AppCompatActivity {

    /**
     * 0 means a check should run on create, and -1 means the stored result should be reused. This
     * class writes no other value.
     */
    private int checkingStatus = 0;
    /**
     * The handler holds the activity only through a weak reference, so a reply that arrives after
     * the activity is gone is dropped.
     */
    private Handler messageHandler = new MessageHandler(this);

    private TextView versionDescriptionText;
    private Button updateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }
        DisplayUtils.applyWindowMode(getWindow(), DisplayUtils.isLandscape(getResources()));
        setupViews();

        if (savedInstanceState != null) {
            // A missing key also reads as -1, which takes the cached-status path below.
            checkingStatus = savedInstanceState.getInt("status", -1);
        }

        if (FeatureFlags.isFeatureEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)) {
            Logger.debug("mCheckingStatus = " + checkingStatus, "SettingsAboutActivity");
            if (checkingStatus != -1) {
                // If checkForUpdate starts nothing, because the service is already running or the
                // network is unavailable, this path sets no status text.
                PrefManager.setUpdateStatus(0);
                checkForUpdate();
            } else {
                showUpdateStatus(PrefManager.getUpdateState());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about_app_info, menu);
        return true;
    }

    /**
     * Handles menu items other than Up and is reached from onOptionsItemSelected. Unknown ids fall
     * through to the AppCompat default handling.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_app_info:
                openAppInfo();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void setupViews() {
        TextView versionNumber = (TextView) findViewById(R.id.current_vnumber);

        Button openSourceLicence = (Button) findViewById(R.id.open_src_licence);
        Button termsConditions = (Button) findViewById(R.id.terms_conditions);
        Button privacyNotice = (Button) findViewById(R.id.privacy_notice);
        versionDescriptionText = (TextView) findViewById(R.id.version_description_text);
        updateButton = (Button) findViewById(R.id.about_page_update_button);

        String versionName = FeatureFlags.VERSION_NAME;
        Logger.debug("versionName = " + versionName, "SettingsAboutActivity");
        versionNumber.setText(getResources().getString(R.string.version_number, versionName));

        String countryCode = CountryUtil.getCountryIso(this);
        // The ISO3 language is a three-letter code, for example "eng" for English, and it goes
        // into both document paths below.
        String languageCode = Locale.getDefault().getISO3Language();

        openSourceLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingsOpenSourceLicenceActivity.class);
                startActivity(intent);
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_ABOUT_OPEN_SOURCE_LICENSES);
            }
        });

        // Both URLs are built once during setup, so the country, language and title reflect the
        // values at that moment.
        final String baseTermsConditions = "com.samsung.android.coreapps.simpleshare://static.docs.example/contents/legal/" +
                countryCode +
                "/" +
                languageCode +
                "/general_esu.html?title=" +
                getString(R.string.term_condition);

        termsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(baseTermsConditions);
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_ABOUT_TERMS_AND_CONDITIONS);
            }
        });

        final String basePrivacyNotice = "https://static.docs.example/contents/legal/" +
                countryCode +
                "/" +
                languageCode +
                "/pp_esu.html?title=" +
                getString(R.string.privacy_policy);

        privacyNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(basePrivacyNotice);
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_ABOUT_PRIVACY_POLICY);
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSamsungApps();
            }
        });
    }

    private void openAppInfo() {
        AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_ABOUT_APP_INFO);
        try {
            // Opens this package's system details page. If no activity handles that, it falls back
            // to the general application list.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("ActivityNotFoundException", "SettingsAboutActivity");
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            startActivity(intent);
        }
    }

    private void showUpdateStatus(int result) {
        // A result of 1 means a newer version exists. Every other code, including the default 0
        // from handleUpdateMessage, shows the already-latest message.
        if (result == 1) {
            updateButton.setVisibility(View.VISIBLE);
            versionDescriptionText.setText(R.string.a_new_version_is_available);
        } else {
            updateButton.setVisibility(View.GONE);
            versionDescriptionText.setText(R.string.latest_version_already_installed);
        }
    }

    private void checkForUpdate() {
        // Skips the request while a check is already running, so reopening the screen does not
        // start a second one.
        if (!UpdateService.isRunning() && !NetworkUtils.isNetworkUnavailable(this, false)) {
            Logger.debug("checkNewVersion - startUpdateService ", "SettingsAboutActivity");
            Intent next = new Intent(this, UpdateService.class);
            // The service replies through this Messenger, which delivers to MessageHandler on the
            // main thread, where the activity and its handler were constructed.
            next.putExtra("extra_client_callback", new Messenger(messageHandler));
            next.putExtra("extra_from_setting_activity", true);
            startService(next);
        }

    }

    private void openSamsungApps() {
        boolean isEnabled = false;
        try {
            PackageManager packageManager = getPackageManager();
            if (packageManager != null) {
                // Only an installed and enabled store app is launched. A disabled one leaves the
                // button doing nothing.
                isEnabled = packageManager.getPackageInfo("com.sec.android.app.samsungapps", 0).applicationInfo.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("can not found package name" + e, "SettingsAboutActivity");
            // A missing store package shows a toast and returns before any launch is attempted.
            Toast.makeText(this, getResources().getString(R.string.samsung_apps) + " is not installed.", Toast.LENGTH_LONG).show();
            return;
        }

        if (isEnabled) {
            Intent intent = new Intent();
            intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
            intent.putExtra("directcall", true);
            intent.putExtra("GUID", getPackageName());
            // New-task and clear-top flags let the store start in its own task or reuse an
            // existing one, and the stopped-packages flag still reaches it if it was stopped.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            startActivity(intent);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                Logger.debug("onOptionsItemSelected : Navi up", "SettingsAboutActivity");
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_SETTINGS_ABOUT_UP_BUTTON);
                // Up behaves like Back and returns to whichever screen started this one.
                onBackPressed();
                result = true;
                break;
            default:
                result = onMenuItemSelected(menuItem);
                break;
        }

        return result;
    }

    static class MessageHandler extends Handler {
        private final WeakReference<SettingsAboutActivity> activity;

        MessageHandler(SettingsAboutActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already have been collected, and in that case the message is
            // ignored.
            SettingsAboutActivity settingsAboutActivity = activity.get();
            if (settingsAboutActivity != null) {
                settingsAboutActivity.handleUpdateMessage(msg);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The value is always -1, so any recreation from saved state takes the cached-status path
        // instead of starting another check.
        outState.putInt("status", -1);
        Logger.debug("onSaveInstanceState - UpdateService.NOT_REQUESTED", "SettingsAboutActivity");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When this runs, the activity was not recreated, so the window mode set in onCreate must
        // be applied again for the new orientation.
        DisplayUtils.applyWindowMode(getWindow(), DisplayUtils.isLandscape(getResources()));
        Logger.debug("onConfigurationChanged ", "SettingsAboutActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLogger.logScreen(AnalyticsLogger.SA_SETTINGS_ABOUT_SCREEN);
    }

    private void handleUpdateMessage(Message msg) {
        Bundle data = msg.getData();
        // A reply without the key reads as 0, which showUpdateStatus treats as already up to date.
        int result = data.getInt("extra_update_type", 0);
        Logger.debug("handleMessage : result = " + result, "SettingsAboutActivity");
        showUpdateStatus(result);
    }

    private void openUrl(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        // When no app handles the URI, for instance the custom scheme of the terms link, the
        // failure is logged and otherwise ignored.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.debug(e.toString(), "SettingsAboutActivity");
        }
    }
}
