/*
 * Builds the About screen, which shows the app version, an open-source licence link and, on
 * non-OEM devices, terms and privacy links instead of the update button. When the about-page
 * feature flag is on, a fresh launch clears the stored update type and starts UpdateService with a
 * Messenger. The reply comes back through the weakly held ActivityHandler to handleServiceResult,
 * and updateVersionView then shows either the update button or an up-to-date message. A recreated
 * instance does not check again and shows the update type already held by DeletePolicy. The update
 * button opens a store app at this package's page.
 */
package com.samsung.android.app.simplesharing.linksharing.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.device.CarrierUtil;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.util.DeletePolicy;
import com.samsung.android.app.simplesharing.linksharing.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.util.ProfileStore;
import com.samsung.android.app.simplesharing.linksharing.settings.update.UpdateService;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class SettingsAboutActivity extends Activity {

    private TextView versionDescription;
    private Button updateButton;
    /**
     * The handler is created when the activity is constructed on the main thread, so replies sent
     * through its Messenger are handled on the main thread.
     */
    private Handler handler = new ActivityHandler(this);
    /**
     * 0 on a fresh instance, and -1 whenever state was restored, because onSaveInstanceState
     * always stores -1; only the value 0 triggers a new update check.
     */
    private int status = 0;
    static class ActivityHandler extends Handler {
        /**
         * Holds only a weak reference, so a reply that arrives after the activity has been
         * collected is dropped instead of keeping the activity alive.
         */
        private final WeakReference<SettingsAboutActivity> activityRef;

        ActivityHandler(SettingsAboutActivity activity) {
            activityRef = new WeakReference<SettingsAboutActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingsAboutActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleServiceResult(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_layout_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            Resources res = getResources();
            // The title is the about_link_sharing format string filled with the app name.
            actionBar.setTitle(String.format(res.getString(R.string.about_link_sharing), res.getString(R.string.app_name)));
        }

        DisplayUtils.adjustWindow(getWindow(), DisplayUtils.isLandscape(getResources()));
        initViews();

        if (savedInstanceState != null) {
            // The default is also -1, so any restored bundle leads to the no-check branch below.
            status = savedInstanceState.getInt("status", -1);
        }

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)) {
            AppLog.info("mCheckingStatus = " + status, "SettingsAboutActivity");
            // Recreated instance (rotation, process restore): redraw from the stored update type
            // without starting the service.
            if (status == -1) {
                updateVersionView(DeletePolicy.getUpdateType());
            } else {
                // Fresh launch: reset the stored type to 0 before asking the service, then wait
                // for its reply.
                DeletePolicy.setUpdateType(0);
                checkForUpdate();
            }
        }
    }

    private void initViews() {
        //About page
        TextView CurrentVersion = (TextView) findViewById(R.id.current_vnumber);
        final TextView license = (TextView) findViewById(R.id.open_src_licence);
        String mVersionName = SimpleShareApplication.versionName;

        AppLog.info("versionName = " + mVersionName, "SettingsAboutActivity");
        CurrentVersion.setText(getResources().getString(R.string.version_number, mVersionName));
        String country = ProfileStore.getCountryCode();
        String lang = Locale.getDefault().getISO3Language();
        // The licence address is built from the profile country code and the three-letter ISO
        // language code of the default locale.
        final String licenceUrl = "com.samsung.android.coreapps.simpleshare://docs.example/contents/legal/" + country + "/" + lang + "/internal";
        String licenseStr = "<u>" + getString(R.string.open_source_licence) + "</u>";
        license.setText(Html.fromHtml(licenseStr));
        license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent licenseApp = new Intent(Intent.ACTION_VIEW);
                licenseApp.setData(Uri.parse(licenceUrl));
                try {
                    // If no app handles the URI, the click is only logged.
                    startActivity(licenseApp);
                } catch (ActivityNotFoundException e) {
                    AppLog.info(e.toString(), "SettingsAboutActivity");
                }
            }
        });
        license.setMovementMethod(LinkMovementMethod.getInstance());
        // In portrait, the licence link is pinned to the bottom centre of its RelativeLayout
        // parent.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) license.getLayoutParams();
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            license.setLayoutParams(p);
        }
        versionDescription = (TextView)findViewById(R.id.version_description_text);
        updateButton = (Button) findViewById(R.id.about_page_update_button);
        // Non-OEM devices show the terms and privacy links, built with the same country and
        // language path, and hide the update button.
        if (!SimpleShareApplication.isOemDevice()) {
            TextView termsConditions = (TextView) findViewById(R.id.terms_conditions);
            TextView privacyPolicy = (TextView) findViewById(R.id.privacy_policy);
            final String termUrl = "com.samsung.android.coreapps.simpleshare://docs.example/contents/legal/" + country + "/" + lang
                    + "/general_esu.html?title=" + getString(R.string.term_condition);
            termsConditions.setText(Html.fromHtml("<a href=\"" + termUrl + "\">" + getString(R.string.term_condition) + "</a>"));
            // LinkMovementMethod makes the anchor in each text view open its link on tap.
            termsConditions.setMovementMethod(LinkMovementMethod.getInstance());
            final String privUrl = "com.samsung.android.coreapps.simpleshare://docs.example/contents/legal/" + country + "/" + lang
                    + "/pp_esu.html?title=" + getString(R.string.privacy_policy);
            privacyPolicy.setText(Html.fromHtml("<a href=\"" + privUrl + "\">" + getString(R.string.privacy_policy) + "</a>"));
            privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            termsConditions.setVisibility(View.VISIBLE);
            privacyPolicy.setVisibility(View.VISIBLE);
            // With the extra links shown, the portrait bottom pinning set above is removed and the
            // licence link gets a top margin instead.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) license.getLayoutParams();
                p.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                p.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                p.topMargin = (int) getResources().getDimension(R.dimen.about_page_link_margin_top);
                license.setLayoutParams(p);
            }
            updateButton.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden, so updateVersionView can show a
        // working button later.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStoreForUpdate();
            }
        });
    }

    private void updateVersionView(int result) {
        // Only 1 shows the update button; any other value, including the default 0 from
        // handleServiceResult, shows the up-to-date message.
        if(result == 1){
            updateButton.setVisibility(View.VISIBLE);
            versionDescription.setText(R.string.a_new_version_is_available);
        } else {
            updateButton.setVisibility(View.GONE);
            versionDescription.setText(R.string.latest_version_already_installed);
        }
    }


    private void checkForUpdate() {
        // No new check is started while UpdateService is already running or when the device is
        // offline; the view then keeps its current state.
        if (!UpdateService.isRunning() && !NetworkUtils.isOffline(this, false)) {
            AppLog.info("checkNewVersion - startUpdateService ", "SettingsAboutActivity");
            Intent updateIntent = new Intent(this, UpdateService.class);
            // The Messenger wraps handler, so the service can send a Message back to this
            // activity.
            Messenger messenger = new Messenger(handler);
            updateIntent.putExtra("extra_client_callback", messenger);
            updateIntent.putExtra("extra_from_setting_activity", true);
            startService(updateIntent);
        }
    }

    private void openStoreForUpdate() {
        boolean isSAInstalled = false;
        try{
            PackageManager mPackageManager = getPackageManager();
            if(mPackageManager != null) {
                // getPackageInfo throws NameNotFoundException when the store package is missing,
                // which ends in a toast and an early return; an installed but disabled store sets
                // the flag false, and nothing opens.
                PackageInfo samsungAppsPackage = mPackageManager.getPackageInfo("com.sec.android.app.samsungapps", 0);
                isSAInstalled = samsungAppsPackage.applicationInfo.enabled;
            }
        }catch(PackageManager.NameNotFoundException e) {
            AppLog.info("can not found package name" + e, "SettingsAboutActivity");

            String samsungAppsStoreName = getResources().getString(R.string.samsung_apps);
            Toast.makeText(this, samsungAppsStoreName + " is not installed.", Toast.LENGTH_LONG).show();
            return;
        }

        if(isSAInstalled){
            Intent result = new Intent();
            String model = CarrierUtil.getSalesCode();
            // When the sales code equals VZW, ignoring case, a market details URI for this package
            // goes to the com.android.vending package; otherwise the store's Main activity gets
            // this package name in the GUID extra.
            if(model.equalsIgnoreCase("VZW")){
                result.setPackage("com.android.vending");
                result.setData(Uri.parse("market://details?id=" + this.getPackageName()));
            }else{
                result.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
                result.putExtra("directcall", true);
                result.putExtra("GUID", this.getPackageName());
            }
            // NEW_TASK lets the store open in its own task, and INCLUDE_STOPPED_PACKAGES lets the
            // intent reach a store package that is in the stopped state.
            result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            startActivity(result);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // Up navigation behaves like Back.
            case android.R.id.home:
                AppLog.info("onOptionsItemSelected : Navi up", "SettingsAboutActivity");
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Always stored as -1, so the next onCreate redraws from DeletePolicy instead of checking
        // again.
        savedInstanceState.putInt("status", -1);
        AppLog.info("onSaveInstanceState - UpdateService.NOT_REQUESTED", "SettingsAboutActivity");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Called only for configuration changes the activity handles itself, so the window must be
        // refitted to the new orientation here.
        DisplayUtils.adjustWindow(getWindow(), DisplayUtils.isLandscape(getResources()));

        AppLog.info("onConfigurationChanged ", "SettingsAboutActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLogger.logScreen(AnalyticsLogger.SA_SETTINGS_ABOUT_SCREEN);
    }

    private void handleServiceResult(Message msg) {
        // A reply without the extra counts as 0, which shows the up-to-date message.
        int result = msg.getData().getInt("extra_update_type", 0);
        AppLog.info("handleMessage : result = " + result, "SettingsAboutActivity");
        updateVersionView(result);
    }

}
