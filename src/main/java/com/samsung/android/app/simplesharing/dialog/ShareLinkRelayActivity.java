/*
 * Handles an incoming share request. It turns the intent into a list of content URIs, loads
 * metadata for each one in a background task, and counts the supported items by type and total
 * size. It then checks a size limit and a usage quota before starting the upload task. Upload
 * progress comes back through the SharePanelListener callbacks that ShareHistoryManager sends to
 * this activity; these drive the progress, pause and error views and the pause, resume, cancel and
 * retry requests sent to ActionTriggerService. Setup in onCreate runs in a fixed order: receivers,
 * the permission and requirement checks, window features, views, pager, listeners, then intent
 * resolution. The counters, contentDataList, mediaId, isProgress and lastProgress fields are
 * shared by the loading, quota and progress steps.
 */
package com.samsung.android.app.simplesharing.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.common.util.FeatureUtils;
import com.samsung.android.app.common.util.DataTypeSettings;
import com.samsung.android.app.common.util.WifiOnlySettings;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.ShareConfig;
import com.samsung.android.app.simplesharing.common.Constants;
import com.samsung.android.app.simplesharing.common.DeviceTypeCheck;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.common.ProviderAuthority;
import com.samsung.android.app.simplesharing.common.DataUsageQuery;
import com.samsung.android.app.simplesharing.common.AsyncQueryHelper;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentData;
import com.samsung.android.app.simplesharing.content.ContentDataLoader;
import com.samsung.android.app.simplesharing.content.ContentLoader;
import com.samsung.android.app.simplesharing.upload.ShareResultCallback;
import com.samsung.android.app.simplesharing.upload.IntentExtras;
import com.samsung.android.app.simplesharing.upload.ShareContentsTask;
import com.samsung.android.app.simplesharing.upload.ShareEventLogger;
import com.samsung.android.app.simplesharing.history.ShareHistoryManager;
import com.samsung.android.app.simplesharing.history.ShareHistoryItem;
import com.samsung.android.app.simplesharing.service.ActionTriggerService;
import com.samsung.android.app.simplesharing.sharepanel.SharePanelListener;
import com.samsung.android.app.simplesharing.sharepanel.SharePanelUploadedLayout;
import com.samsung.android.app.simplesharing.view.SharePanelPagerAdapter;
import com.samsung.android.app.simplesharing.linksharing.common.core.window.WindowStyler;
import com.samsung.android.app.simplesharing.permission.PermissionChecker;

import java.util.ArrayList;

/**
 * The activity registers itself as the history manager's listener in initViews, so
 * onMediaStatusChanged and onStatusDataChanged arrive here. The pager, the buttons and the
 * receivers use small helper classes that take this activity as their argument.
 */
public class ShareLinkRelayActivity extends Activity implements SharePanelListener {
    public static final String TAG = ShareLinkRelayActivity.class.getSimpleName();
    /**
     * The check in checkQuotaAndStart uses a strict less-than, so a selection of exactly
     * 1073741824 bytes is rejected and one byte less is accepted.
     */
    private static final long MAX_FILE_SIZE_LIMIT = 1073741824; // 1024*1024*1024

    /**
     * Stays null until addContentData accepts its first supported item, and resetCounters sets it
     * back to null. It is handed as is to ShareContentsTask.
     */
    private ArrayList<ContentData> contentDataList;
    private ContentLoadTask loadTask;
    /**
     * These five fields are filled only by countContentType and addContentData, and they keep
     * adding up until resetCounters clears them.
     */
    private int imageCount = 0;
    private int videoCount = 0;
    private int audioCount = 0;
    private int etcCount = 0;
    private int failedCount = 0;
    private long totalSize = 0;
    /**
     * -1 means no upload item is known yet. onResume only starts a history query when the value
     * differs from -1, and every service request sends it as media_id.
     */
    long mediaId = -1;

    private SharedPreferences prefs;
    private AlertDialog pauseDialog;
    private Toast toast;
    Context context;
    View rootView;
    ViewPager viewPager;
    private LinearLayout contentsLayout;
    ProgressBar progressBar;
    TextView percentText;
    TextView progressText;
    TextView fileCountText;
    LinearLayout loadingLayout;
    private Button cancelButton;
    Button uploadButton;
    private TextView errorText;
    private Button errorOkButton;
    private Button cancelErrorButton;
    private Button retryButton;
    private ImageButton prevButton;
    RelativeLayout progressLayout;

    private SharePanelUploadedLayout uploadedLayout;
    private View tipLayout;
    ShareHistoryManager historyManager;
    private LinearLayout dimmedLayout;
    private ImageButton nextButton;
    TextView warningText;
    private Button networkSettingsButton;

    int progressMode;
    /**
     * Starts at -1 so the first real progress value always differs from it. onMediaStatusChanged
     * compares against it to skip redrawing when nothing changed or when 100 was already reached.
     */
    private int lastProgress;
    private Intent intent;
    private Bundle extras;
    private String action;
    private AsyncQueryHelper statusUpdater;

    /**
     * Makes sure that only the first success status seen by onMediaStatusChanged opens the share
     * panel and finishes the activity.
     */
    private boolean firstStatus;
    /**
     * Set by updateNetworkSettingsVisibility. While it is true, the next onMediaStatusChanged
     * shows the progress layout again and rebinds the cancel button.
     */
    private boolean showNetworkButton;
    private boolean isReshareFromHistory;
    private boolean isReshareFromDetail;
    /**
     * Decides whether the content observer is registered in onResume and unregistered in onPause.
     * It also makes back presses show a toast instead of leaving the screen.
     */
    boolean isProgress;
    private ArrayList<Uri> uriList;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        context = this;

        // onDestroy unregisters this receiver and the preference listener without any checks, so
        // both are registered before any of the early returns below.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);

        // On API 23 and higher a pending permission request stops setup here. The flow then
        // continues in onActivityResult with request code 0.
        if (Build.VERSION.SDK_INT > 22 && PermissionChecker.requestIfNeeded(this, 0)) {
            return;
        }

        ShareConfig config = ShareConfig.getInstance();

        // A true result from the requirements check ends the activity before any window or view
        // work is done.
        if (config.checkRequirements(this, true, false, false, true)) {
            finish();
            return;
        }

        // Android requires requestWindowFeature to be called before setContentView, so this must
        // stay ahead of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowStyler.getInstance().apply(getWindow());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.share_panel_progress_layout);

        mediaId = -1;
        intent = getIntent();

        // Each of these null checks logs the problem and stops setup without calling finish.
        if (intent == null) {
            Logger.error("Received intent is null", TAG);
            return;
        }

        action = intent.getAction();

        if (action == null) {
            Logger.error("Intent.getAction() is null", TAG);
            return;
        }

        extras = intent.getExtras();

        if (extras == null) {
            Logger.error("Intent.getExtras() is null", TAG);
            return;
        }

        // Extras are sanitized before any value is read from them.
        IntentExtras.sanitize(extras);

        isReshareFromHistory = extras.getBoolean("is_reshare_from_history", false);
        isReshareFromDetail = extras.getBoolean("is_reshare_from_detail", false);
        isProgress = false;

        Logger.info("mIntent = " + intent.toString(), TAG);
        Logger.info("onCreate, action = [ " + action + " ]", TAG);

        // initViews must run first, because setupViewPager and bindClickListeners use the views it
        // finds, and resolveShareIntent may start loading at once.
        initViews();
        setupViewPager();
        bindClickListeners();

        resolveShareIntent();
        // The status updater is used only by onClickRetry, so creating it after intent resolution
        // is enough for any click that follows.
        statusUpdater = createStatusUpdater(context.getContentResolver());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        // While an upload is in progress, back shows the prepared toast and keeps the activity
        // open.
        if (isProgress) {
            toast.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyLayoutWidth(getResources().getConfiguration());
        // Token 1 asks the history manager to reload the item for this mediaId, so the screen
        // catches up on changes made while it was paused.
        if (mediaId != -1) {
            historyManager.setMediaId(mediaId);
            historyManager.startQuery(1);
        }
        // Registered only while in progress; onPause unregisters it under the same condition, so
        // the two calls stay paired.
        if (isProgress) {
            getContentResolver().registerContentObserver(Constants.CONTENT_URI, true, contentObserver);
        }
        if (uploadedLayout != null) {
            uploadedLayout.refreshOnResume();
        }
    }

    @Override
    protected void onPause() {
        if (isProgress) {
            getContentResolver().unregisterContentObserver(contentObserver);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Logger.info("onDestroy", TAG);
        // Passing true interrupts a load still running, so it does not report back to an activity
        // that is being destroyed.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        unregisterReceiver(connectivityReceiver);
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        if (uploadedLayout != null) {
            uploadedLayout.release();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the pager pages and resets the button texts so they match the new
        // configuration, for example after a locale or orientation change.
        viewPager.getAdapter().notifyDataSetChanged();
        updateButtonLabels();
        applyLayoutWidth(newConfig);
    }

    /**
     * Writes the landscape or portrait width dimension into the layout params the contents layout
     * already has. It does nothing when the layout or its params are null.
     */
    private void applyLayoutWidth(Configuration configuration) {
        if (contentsLayout != null) {
            LayoutParams param = (LayoutParams) contentsLayout.getLayoutParams();
            if (param != null) {
                param.width = getResources().getDimensionPixelSize(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? R.dimen.share_panel_landscape_width_size : R.dimen.share_panel_portrait_width_size);
            }
        }
    }

    private void initViews() {
        // Resets the progress and network-button state before any status callback can arrive.
        lastProgress = -1;
        progressMode = 0;
        firstStatus = true;
        showNetworkButton = false;
        // One toast is built here and shown again on every back press made during an upload.
        toast = Toast.makeText(this, getString(R.string.tap_cancel_stop_sending), Toast.LENGTH_SHORT);
        rootView = findViewById(R.id.parent);
        nextButton = (ImageButton) findViewById(R.id.share_panel_next_button);
        prevButton = (ImageButton) findViewById(R.id.share_panel_prev_button);
        viewPager = (ViewPager) findViewById(R.id.share_panel_viewpager);
        dimmedLayout = (LinearLayout) findViewById(R.id.dimmedlayout);
        contentsLayout = (LinearLayout) findViewById(R.id.share_panel_contents_layout);
        progressBar = (ProgressBar) findViewById(R.id.media_item_progressbar);
        fileCountText = (TextView) findViewById(R.id.media_item_progress_filecount);
        percentText = (TextView) findViewById(R.id.media_item_progress_percent);
        progressText = (TextView) findViewById(R.id.media_item_progress_text);
        cancelButton = (Button) findViewById(R.id.media_item_cancel_button);
        // The history manager gets this activity as its listener, which is how status changes
        // reach the two callback methods below.
        historyManager = new ShareHistoryManager(getApplicationContext(), null, null);
        historyManager.setContentResolver(getContentResolver());
        historyManager.setListener(this);
        uploadButton = (Button) findViewById(R.id.media_item_upload_button);
        networkSettingsButton = (Button) findViewById(R.id.media_item_network_settings_button);
        warningText = (TextView) findViewById(R.id.media_item_warning_text);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_to_upload_layout);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        errorText = (TextView) findViewById(R.id.media_item_error_text);
        errorOkButton = (Button) findViewById(R.id.media_item_error_ok_button);
        cancelErrorButton = (Button) findViewById(R.id.media_item_error_cancel_button);
        retryButton = (Button) findViewById(R.id.media_item_error_retry_button);
        // The root stays invisible while content loads. showUploadPanel makes it visible on the
        // paths that do not start uploading at once.
        rootView.setVisibility(View.INVISIBLE);
        tipLayout = findViewById(R.id.share_panel_tip_layout);
        uploadedLayout = (SharePanelUploadedLayout) findViewById(R.id.share_panel_uploaded_layout);
        uploadedLayout.initialize(this, -1, false);
        // With the code feature on, this shows the uploaded layout in its progress state and hides
        // the tip. With the feature off, the tip is shown instead.
        setUploadPanel(false, null);
        // The arrow buttons are tinted only when DeviceTypeCheck.check() returns false.
        if (!DeviceTypeCheck.check()) {
            int color = getResources().getColor(R.color.share_link_next_button);
            nextButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            prevButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Posts an empty message with what value 0 to progressHandler.
     */
    final void requestProgressUpdate() {
        progressHandler.sendEmptyMessage(0);
    }

    private void bindClickListeners() {
        // A single listener instance serves every button and the dimmed background.
        ButtonClickListener buttonClickListener = new ButtonClickListener(this);
        viewPager.setOnTouchListener(new PanelTouchListener(this));
        cancelButton.setOnClickListener(buttonClickListener);
        uploadButton.setOnClickListener(buttonClickListener);
        dimmedLayout.setOnClickListener(buttonClickListener);
        nextButton.setOnClickListener(buttonClickListener);
        prevButton.setOnClickListener(buttonClickListener);
        networkSettingsButton.setOnClickListener(buttonClickListener);
        errorOkButton.setOnClickListener(buttonClickListener);
        cancelErrorButton.setOnClickListener(buttonClickListener);
        retryButton.setOnClickListener(buttonClickListener);
    }

    private void setupViewPager() {
        // The pager adapter starts with 0 and this activity, and a page change listener is
        // attached so page changes come back here.
        viewPager.setAdapter(new SharePanelPagerAdapter(0, this));
        viewPager.addOnPageChangeListener(new PagerChangeListener(this));
    }

    private void updateButtonLabels() {
        cancelButton.setText(getString(R.string.action_cancel));
        uploadButton.setText(getString(R.string.upload));
        networkSettingsButton.setText(getString(R.string.network_settings));
        errorOkButton.setText(getString(R.string.action_ok));
        cancelErrorButton.setText(getString(R.string.action_cancel));
        retryButton.setText(getString(R.string.retry));
    }

    /**
     * Sends request 28 with mediaId and two flags. In wifi-only mode (data type 0) wifiOnly is 1,
     * and pausedBy becomes 1 when wifi is unavailable. For example, data type 0 with no wifi sends
     * 1 and 1, while any other data type sends 0 and 0.
     */
    final void onClickResume() {
        // send resume request to service
        int wifiOnly = 0;
        int pausedBy = 0;
        if (DataTypeSettings.getUseDataType() == 0) {
            wifiOnly = 1;
            if (!WifiOnlySettings.isWifiAvailable()) {
                pausedBy = 1;
            }
            Logger.info("onClickResume : CommonPref.getUseDataType() = 0 from Wifi onliy settings", TAG);
        }

        Logger.debug("onClickResume : wifiOption = " + wifiOnly + ", pausedBy = " + pausedBy + ", trigger = " + 28, TAG);

        Intent intent = new Intent(getApplicationContext(),
                ActionTriggerService.class);
        intent.putExtra("extra_req", 28);
        intent.putExtra("media_id", mediaId);
        intent.putExtra("extra_media_data1", wifiOnly);
        intent.putExtra("extra_media_data2", pausedBy);
        startService(intent);
        Logger.info("onClick Resume request", TAG);
    }

    /**
     * Sends request 4. pausedBy starts at 2 and changes to 1 only in wifi-only mode when wifi is
     * unavailable. For example, data type 1 sends wifiOnly 0 and pausedBy 2, and data type 0 with
     * wifi present sends 1 and 2.
     */
    final void onClickPause() {
        // send pause request to service
        int wifiOnly = 0;
        int pausedBy = 2;
        if (DataTypeSettings.getUseDataType() == 0) {
            wifiOnly = 1;
            if (!WifiOnlySettings.isWifiAvailable()) {
                pausedBy = 1;
            }
            Logger.info("onClickPause : CommonPref.getUseDataType() = 0 from Wifi onliy settings", TAG);
        }

        Intent intent = new Intent(getApplicationContext(), ActionTriggerService.class);
        intent.putExtra("extra_req", 4);
        intent.putExtra("extra_media_data1", wifiOnly);
        intent.putExtra("extra_media_data2", pausedBy);
        intent.putExtra("media_id", mediaId);
        startService(intent);
        Logger.info("onClick Pause request", TAG);
    }

    /**
     * Sends request 6 for the current mediaId and nothing else.
     */
    final void onClickCancel() {
        Intent intent = new Intent(getApplicationContext(), ActionTriggerService.class);

        intent.putExtra("extra_req", 6);
        intent.putExtra("media_id", mediaId);
        startService(intent);
        Logger.info("onClick Cancel request", TAG);
    }

    /**
     * Writes status -100 to this item's row first, then asks the service with request 22 to retry
     * the upload, and logs the retry event.
     */
    final void onClickRetry() {
        ContentValues cv = new ContentValues();
        cv.put("status", -100);
        // The row URI is CONTENT_URI with mediaId appended, so only this item's row is updated.
        // Token 1 identifies this update to the helper.
        statusUpdater.startUpdate(1, null, ContentUris.withAppendedId(Constants.CONTENT_URI, mediaId), cv, null, null);

        Intent intent = new Intent(context, ActionTriggerService.class);
        intent.putExtra("extra_req", 22);
        intent.putExtra("media_id", mediaId);
        context.startService(intent);

        ShareEventLogger.logRetry();
    }

    /**
     * Wraps the resolver in a ContentStatusUpdater bound to this activity.
     */
    private AsyncQueryHelper createStatusUpdater(ContentResolver cr) {
        return new ContentStatusUpdater(this,
                cr);
    }

    final void showPauseConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A dialog that is already showing is kept, so repeated pause taps never stack dialogs.
        if (pauseDialog != null && pauseDialog.isShowing()) {
            Logger.info("showConfirmDialog - confirm dialog already exist", TAG);
        } else {
            builder.setMessage(getResources().getString(R.string.send_pause_description));
            builder.setPositiveButton(R.string.action_ok, new PauseConfirmPositiveListener(this));
            builder.setNegativeButton(R.string.resume, new PauseConfirmNegativeListener(this));
            builder.setOnCancelListener(new PauseConfirmCancelListener(this));
            pauseDialog = builder.create();
            // The dim flag is cleared so the progress panel behind the dialog stays undimmed.
            pauseDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            pauseDialog.show();
        }
    }

    /**
     * Receives full item updates from the history manager and turns each status into panel text,
     * upload-panel state and progress numbers. Statuses that return early skip the size and
     * percent update at the end.
     */
    @Override
    public void onMediaStatusChanged(ShareHistoryItem item) {
        Logger.info("mediaID = " + item.getMediaId() + ", status = " + ProviderAuthority.statusToString(item.getStatus()), TAG);
        dimmedLayout.setClickable(false);
        // The first update, or any update after updateNetworkSettingsVisibility set the flag,
        // swaps the loading layout for the progress layout and rebinds the cancel button.
        if (progressLayout.getVisibility() != View.VISIBLE || showNetworkButton) {
            showNetworkButton = false;
            loadingLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new ResumeClickListener(this));
        }

        switch (item.getStatus()) {
            case 100: {
                progressText.setText(getResources().getString(R.string.uploading));
                setUploadPanel(false, item);
                // An unchanged progress value, or one after 100 was already drawn, returns before
                // the size text is rebuilt. For example, lastProgress 40 and an item progress of
                // 40 leave the screen as it is.
                if (lastProgress == item.getProgress() || lastProgress == 100) {
                    return;
                }
                break;
            }
            case 300: // Pause
            {
                progressText.setText(getResources().getString(R.string.upload_paused));
                // A paused item with no link yet goes back to the tip view. Once it has a link,
                // its code and link are shown.
                if (TextUtils.isEmpty(item.getLink())) {
                    setUploadPanel(true, null);
                    break;
                }
                setUploadPanel(false, item);
                break;
            }
            case 200: // success
            {
                // The success branch runs only once. It opens the share panel for mediaId with a
                // fade, sets RESULT_OK (-1) when ShareConfig asks for a result, and finishes.
                // Later success updates only refresh the numbers.
                if (firstStatus) {
                    firstStatus = false;
                    Intent intent = new Intent("com.samsung.android.app.simplesharing.intent.ACTION_VIEW_SHARE_PANEL");
                    intent.putExtra("_id", mediaId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.share_panel_fade_in, R.anim.share_panel_fade_out);
                    ShareConfig config = ShareConfig.getInstance();
                    if (config.isResultRequired()) {
                        setResult(-1);
                    }
                    finish();
                    return;
                }
                break;
            }
            // Status 201 stops observing and finishes. Because finish does not return, execution
            // still falls through to the size and percent update below.
            case 201: {
                if (isProgress) {
                    getContentResolver().unregisterContentObserver(contentObserver);
                    isProgress = false;
                }
                finish();
                break;
            }
            // The error state replaces the progress views. The early return keeps the hidden
            // progress fields from being written.
            case 401: {
                showErrorState(item.getErrorCode());
                setUploadPanel(true, null);
                if (isProgress) {
                    getContentResolver().unregisterContentObserver(contentObserver);
                    isProgress = false;
                }
                return;
            }
            // Shows the preparing text and puts the upload panel in its progress state without a
            // code.
            case 102: {
                progressText.setText(getResources().getString(R.string.noti_upload_prepare));
                setUploadPanel(false, null);
                break;
            }
            default: {
                if (lastProgress == item.getProgress() || lastProgress == 100) {
                    return;
                }
                break;
            }
        }
        // Each formatted size is read at index 0 and index 1, giving the pattern "sent unit /
        // total unit".
        String[] totalSizeArray = DeviceTypeCheck.formatSize(item.getTotalSize());
        String[] doneSizeArray = DeviceTypeCheck.formatSize(item.getSentSize());
        String sizeText = doneSizeArray[0] + " " + doneSizeArray[1] + " / " + totalSizeArray[0] + " " + totalSizeArray[1];
        fileCountText.setText(sizeText);
        // The new progress is stored before it is drawn, so the next update can be compared
        // against it.
        lastProgress = item.getProgress();
        progressBar.setProgress(lastProgress);
        String percent = String.format("%d%%", lastProgress);
        percentText.setText(percent);
    }

    /**
     * Receives status-only updates. Unlike onMediaStatusChanged, its success branch has no
     * firstStatus guard, and it opens the panel for the field mediaId rather than the parameter.
     */
    @Override
    public void onStatusDataChanged(long mediaId, int status, int errorCode) {
        Intent intent;
        Logger.info("onStatusDataChanged: mediaID = " + mediaId + ", status = " + ProviderAuthority.statusToString(status), TAG);
        int resId;

        switch (status) {
            case 200: {
                intent = new Intent("com.samsung.android.app.simplesharing.intent.ACTION_VIEW_SHARE_PANEL");
                intent.putExtra("_id", this.mediaId);
                startActivity(intent);
                overridePendingTransition(R.anim.share_panel_fade_in, R.anim.share_panel_fade_out);
                ShareConfig config = ShareConfig.getInstance();
                if (config.isResultRequired()) {
                    setResult(-1);
                }
                finish();
                break;
            }
            // Statuses 201, 600 and 602 all stop observing when in progress and then finish the
            // activity. isProgress is left as it was.
            case 201:
            case 600:
            case 602: {
                if (isProgress) {
                    getContentResolver().unregisterContentObserver(contentObserver);
                }
                finish();
                break;
            }
            case 300: {
                resId = R.string.upload_paused;
                progressText.setText(resId);
                break;
            }
            case 401: {
                showErrorState(errorCode);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Hides every progress widget and shows an error text chosen by the group from getErrorStatus.
     * The -100 group gets cancel and retry buttons; the other groups get an OK button.
     */
    void showErrorState(int errorCode) {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        fileCountText.setVisibility(View.GONE);
        percentText.setVisibility(View.GONE);
        cancelButton.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.VISIBLE);
        int resId;
        switch (getErrorStatus(errorCode)) {
            case -300: {
                resId = R.string.noti_error_content_server;
                errorOkButton.setVisibility(View.VISIBLE);
                break;
            }
            case -200: {
                resId = R.string.noti_error_content_device;
                errorOkButton.setVisibility(View.VISIBLE);
                break;
            }
            case -100: {
                resId = R.string.noti_error_content_net;
                cancelErrorButton.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                break;
            }
            default:
                resId = R.string.noti_error_content_server;
                errorOkButton.setVisibility(View.VISIBLE);
                break;
        }

        errorText.setText(context.getResources().getString(resId));
    }

    /**
     * Sorts raw error codes into three groups. For example, -14 gives -100, -6 gives -200, and 0
     * or any other unlisted code gives -300.
     */
    public int getErrorStatus(int errorCode) {
        int result = -300;
        switch (errorCode) {
            case -31:
            case -14:
            case -12:
            case -2:
                result = -100;
                break;
            case -21:
            case -8:
            case -7:
            case -6:
            case -5:
            case -4:
                result = -200;
                break;
            default:
                result = -300;
                break;
        }
        Logger.info("getErrorStatus: result " + result, TAG);
        return result;
    }

    /**
     * Both objects are created with the activity instance. The observer is only active between
     * onResume and onPause while isProgress is true.
     */
    ContentObserver contentObserver = new ContentUriObserver(this, null);
    Handler progressHandler = new ProgressQueryHandler(this);

    private void handleProgressMessage(Message message) {
        Logger.info("startProgressquery", TAG);
        historyManager.startQuery(0);
    }

    /**
     * Builds uriList from one of three action families. A direct stream URI starts loading at once
     * and returns. A nested EXTRA_INTENT gives one or many URIs, or calendar URIs. REQUEST_SEND
     * carries URI strings. For other actions the app must be registered, after which plain SEND or
     * SEND_MULTIPLE are read.
     */
    private void resolveShareIntent() {
        uriList = null;
        // The first action is compared case-sensitively and the second case-insensitively.
        if (action.equals("com.samsung.android.coreapps.rshare.action.REQUESTSEND") || action.equalsIgnoreCase("com.samsung.android.app.simplesharing.action.REQUEST_LINK_SEND")) {
            Uri uri = IntentExtras.getStreamUri(intent);

            // *** uri case ***
            if (uri != null) {
                uriList = new ArrayList<Uri>();
                uriList.add(uri);
                startContentLoading();
                return;
            }

            // Without a direct stream URI, the request may wrap the real share intent in
            // EXTRA_INTENT.
            Intent bodyIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            //*** Intent case ***
            if (bodyIntent != null) {
                Bundle bodyExtras = bodyIntent.getExtras();
                IntentExtras.sanitize(bodyExtras);
                // Null body extras leave uriList null, so the final check reports the request as
                // unsupported.
                if (bodyExtras == null) {
                    // invalid case
                } else if (bodyIntent.getAction().equals(Intent.ACTION_SEND)) {
                    // Calendar shares take their URIs from IntentExtras.getCalendarUris instead of
                    // EXTRA_STREAM.
                    if (bodyExtras.getBoolean("key_from_calendar", false)) {
                        uriList = IntentExtras.getCalendarUris(bodyExtras);
                    } else {
                        uri = (Uri) bodyExtras.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            uriList = new ArrayList<Uri>();
                            uriList.add(uri);
                        }
                    }
                } else if (bodyIntent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
                    if (bodyExtras.getBoolean("key_from_calendar", false)) {
                        uriList = IntentExtras.getCalendarUris(bodyExtras);
                    } else {
                        uriList = bodyIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                        if (uriList != null) {
                            Logger.info("actionsend multiple, size : " + uriList.size(), TAG);
                        }
                    }
                }
            }
        } else if (action.equalsIgnoreCase("com.samsung.android.app.simplesharing.action.REQUEST_SEND")) {
            // Here the stream extra is a list of strings, and each one is parsed into a Uri.
            IntentExtras.sanitize(extras);
            ArrayList<String> extraUris = extras.getStringArrayList(Intent.EXTRA_STREAM);
            if (extraUris != null) {
                uriList = new ArrayList<Uri>();
                for (String uri : extraUris) {
                    uriList.add(Uri.parse(uri));
                }
            }
        } else if (!ShareConfig.getInstance().isRegistered(this)) {
            // When the caller expects a result, an unregistered app returns silently without the
            // toast or the finish below. Otherwise it shows the toast and, with uriList still
            // null, falls through to the unsupported path.
            if (ShareConfig.getInstance().isResultRequired()) {
                return;
            }
            Toast.makeText(context, "ESU is not registered.",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The list is created even when there is no stream URI. An empty list still fails the
            // size check below. The MIME type is looked up only for the log.
            if (action.equals(Intent.ACTION_SEND)) {
                uriList = new ArrayList<Uri>();
                Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                if (uri != null) {
                    String mimeType = ContentLoader.getMimeType(this, uri.toString());
                    Logger.info("uri = [ " + uri.toString() + " ], type = " + mimeType, TAG);
                    uriList.add(uri);
                }
            } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }
        }

        // Every path except the early direct-URI return ends here. A null or empty list shows the
        // unsupported toast and finishes.
        if (uriList != null && uriList.size() > 0) {
            startContentLoading();
        } else {
            Logger.error("onCreate : Uri is NULL", TAG);
            Toast.makeText(context, R.string.toast_unsupported, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Loading runs in ContentLoadTask. The task is kept in loadTask so onDestroy can cancel it.
     */
    private void startContentLoading() {
        if (uriList == null) {
            Logger.error("URI is not exist in Request INTENT", TAG);
        } else {
            loadTask = new ContentLoadTask(this);
            loadTask.execute();
        }
    }

    /**
     * Starts the upload at once when wifi is available. Otherwise, in wifi-only mode it shows the
     * network settings button and still starts. In any other mode it shows the upload button and
     * warning and hides the progress widgets until the user confirms.
     */
    private void showUploadPanel() {
        if (WifiOnlySettings.isWifiAvailable()) {
            startShareContents();
        } else {
            if (DataTypeSettings.getUseDataType() == 0) {
                networkSettingsButton.setVisibility(View.VISIBLE);
                startShareContents();
            } else {
                setUploadPanel(true, null);
                uploadButton.setVisibility(View.VISIBLE);
                warningText.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                fileCountText.setVisibility(View.GONE);
                percentText.setVisibility(View.GONE);
            }
            // Only the paths without wifi switch to the progress layout and reveal the root view
            // here.
            loadingLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With the code feature off, the tip is always shown. With it on, an item shows its code, link
     * and expiration and stops the spinner; a null item with isBeforeUpload false shows the
     * spinner. isBeforeUpload true shows the tip and hides the uploaded layout.
     */
    private void setUploadPanel(boolean isBeforeUpload, ShareHistoryItem item) {
        if (!FeatureUtils.isEnabled(FeatureUtils.FEATURE_GENERATE_CODE)) {
            uploadedLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            if (item != null) {
                uploadedLayout.showShareCode(item.getCode(), item.getLink(), item.getExpiration());
                uploadedLayout.setProgress(false);
            } else if (!isBeforeUpload) {
                uploadedLayout.setProgress(true);
            }
            uploadedLayout.setVisibility(isBeforeUpload ? View.GONE : View.VISIBLE);
            tipLayout.setVisibility(isBeforeUpload ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clears every counter and drops the collected list, so a new round of loading starts from
     * zero.
     */
    final void resetCounters() {
        imageCount = 0;
        videoCount = 0;
        audioCount = 0;
        etcCount = 0;
        totalSize = 0;
        failedCount = 0;
        contentDataList = null;
    }

    /**
     * Finishes when no supported item was counted. Otherwise the total must be below the size
     * limit, and used plus in-flight plus new bytes must stay below the quota. For example, 1.5e9
     * used, 0.3e9 sending and 0.1e9 new give 1.9e9, which passes a quota of 2e9; 0.3e9 new gives
     * 2.1e9, which fails.
     */
    final void checkQuotaAndStart() {
        if (imageCount == 0 && videoCount == 0 && audioCount == 0 && etcCount == 0) {
            finish();
        } else if (totalSize < MAX_FILE_SIZE_LIMIT) {
            Bundle quota = DataUsageQuery.query(getContentResolver());
            long usageSize = quota.getLong("byte_usage");
            long sendingSize = quota.getLong("byte_sending");
            long totalQuota = quota.getLong("quota");
            long usageTotalSize = usageSize + sendingSize;
            long expectedSize = usageTotalSize + totalSize;

            // When the expected total reaches the quota, the figures are logged, a daily-limit
            // toast is shown and the activity finishes.
            if (expectedSize < totalQuota) {
                showUploadPanel();
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("sentByte = ").append(usageSize).append(", sendingByte = ").append(sendingSize).append(", quota = ").append(totalQuota).append(", totalByte = ").append(usageTotalSize).append(", expectedByte = ").append(expectedSize);
                Logger.warn("Exceeds daily quota : " + builder, TAG);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_over_maximum_daily_limit, 2, getString(R.string.units_gb)), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Logger.info("file size : " + totalSize + ", The size of selected files is over 1GB", TAG);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_over_maximum_capacity_try_again, 1, getString(R.string.units_gb)), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Passes the collected list and shareCallback to a new ShareContentsTask, with wifiOnly set to
     * 1 only when data type 0 is selected.
     */
    final void startShareContents() {
        int wifiOnly = 0;
        if (DataTypeSettings.getUseDataType() == 0) {
            wifiOnly = 1;
            Logger.info("startShareContents : CommonPref.getUseDataType() = 0 from Wifi onliy settings", TAG);
        }

        ShareContentsTask task = new ShareContentsTask(context, contentDataList, shareCallback, wifiOnly);
        task.startSharing();
    }

    /**
     * A null result, or a type and size pair that IntentExtras.isSupported rejects, only adds to
     * failedCount. An accepted item is counted and appended, and the list is created on first use.
     */
    private void addContentData(ContentData contentData, String authority) {
        if (contentData != null) {
            long size = contentData.getFileSize();
            String type = contentData.getMimeType();

            if (IntentExtras.isSupported(type, size)) {
                countContentType(type, size);

                if (contentDataList == null) {
                    contentDataList = new ArrayList<ContentData>();
                }
                contentDataList.add(contentData);
            } else {
                failedCount++;
            }
        } else {
            failedCount++;
            Logger.error("setUpAndStartContact : contentData is NULL, authority = [ " + authority + " ]", TAG);
        }
    }

    /**
     * Loads each URI one after another, then reports all failures in a single notice with their
     * count. The counters add to earlier values, so resetCounters must run first for a fresh
     * count.
     */
    final void collectContentData() {
        for (Uri uri : uriList) {
            addContentData(ContentDataLoader.load(context, uri), uri.getAuthority());
        }
        if (failedCount != 0) {
            IntentExtras.notifyFailed(context, this, failedCount);
        }

        Logger.info("setUpAndStartContact : mImageCount = " + imageCount + ", mVideoCount = " + videoCount + ", mAudioCount = " + audioCount + ", mEtcCount = " + etcCount + "Total Size = " + totalSize, TAG);
    }

    /**
     * Matches on the MIME type prefix. For example, image/jpeg adds to imageCount, and
     * application/pdf adds to etcCount.
     */
    private void countContentType(String type, long size) {
        if (type.startsWith("image")) {
            imageCount++;
        } else if (type.startsWith("video")) {
            videoCount++;
        } else if (type.startsWith("audio")) {
            audioCount++;
        } else {
            etcCount++;
        }
        // The size is added for every accepted item, whatever its type.
        totalSize += size;
    }

    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    private ShareResultCallback shareCallback = new ShareStatusCallback(this);

    /**
     * Acts only during an upload. In wifi-only mode without wifi the settings button is shown.
     * Otherwise it is hidden and showNetworkButton is set, so the next status update restores the
     * progress layout.
     */
    final void updateNetworkSettingsVisibility() {
        boolean wifiOnlyAvailable = WifiOnlySettings.isWifiAvailable();
        boolean usePcSharingByWifiOnly = DataTypeSettings.getUseDataType() == 0;

        Logger.info("showNetworkSettings(). wifiAvailable:" + wifiOnlyAvailable + ", wifiOnly:" + usePcSharingByWifiOnly + ", mIsProgress:" + isProgress, TAG);
        if (isProgress) {
            if (!wifiOnlyAvailable && usePcSharingByWifiOnly) {
                networkSettingsButton.setVisibility(View.VISIBLE);
            } else {
                networkSettingsButton.setVisibility(View.INVISIBLE);
                showNetworkButton = true;
            }
        }
    }

    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new PrefChangeListener(this);

    /**
     * Request code 0 matches the permission request made in onCreate. RESULT_OK (-1) resumes
     * intent resolution; any other result finishes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode, TAG);
        if (requestCode == 0) {
            if (resultCode == -1) {
                resolveShareIntent();
            } else {
                finish();
            }
        }
    }
}
