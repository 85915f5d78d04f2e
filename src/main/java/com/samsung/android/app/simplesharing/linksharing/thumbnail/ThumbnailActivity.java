/*
 * Shows one shared-media entry, sent or received, as a collapsing header above a thumbnail grid,
 * and runs its download, transfer-progress, selection and share-code UI. A ContentLoader holds the
 * session data and reports loading, profile, progress and session-end events through
 * sessionListener. ThumbnailGridAdapter renders the items, and a ProgressTracker feeds status
 * bundles into applyProgressBundle, which switches the bottom progress layout, the header and the
 * bottom button. The viewMode field (normal, select, share) is state shared by the click,
 * long-press and drag handlers, the bottom button and the options menu. setupViews builds the
 * views from onCreate and again from recreateContents on a density change, so everything created
 * there must survive being rebuilt.
 */
package com.samsung.android.app.simplesharing.linksharing.thumbnail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.widget.selection.LongPressSelectionListener;
import com.samsung.android.app.simplesharing.widget.selection.MultiSelectionListener;
import com.samsung.android.app.simplesharing.linksharing.ContentLoader;
import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.account.LogoutHelper;
import com.samsung.android.app.simplesharing.linksharing.account.listener.LogoutCallback;
import com.samsung.android.app.simplesharing.linksharing.auth.AuthClient;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.common.ProgressTracker;
import com.samsung.android.app.simplesharing.linksharing.compat.GridViewFeatures;
import com.samsung.android.app.simplesharing.linksharing.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.content.ContentFactory;
import com.samsung.android.app.simplesharing.linksharing.content.ContentHelper;
import com.samsung.android.app.simplesharing.linksharing.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.content.ContentType;
import com.samsung.android.app.simplesharing.linksharing.data.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.detail.DetailActivity;
import com.samsung.android.app.simplesharing.linksharing.notification.ShareNotifier;
import com.samsung.android.app.simplesharing.linksharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.util.BrokerNavigator;
import com.samsung.android.app.simplesharing.linksharing.util.ContactLoader;
import com.samsung.android.app.simplesharing.linksharing.util.DescriptionUtil;
import com.samsung.android.app.simplesharing.linksharing.util.DeviceFeatures;
import com.samsung.android.app.simplesharing.linksharing.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.util.FileSizeFormatter;
import com.samsung.android.app.simplesharing.linksharing.util.FontStyler;
import com.samsung.android.app.simplesharing.linksharing.util.MediaDataHelper;
import com.samsung.android.app.simplesharing.linksharing.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.util.SizeChecker;
import com.samsung.android.app.simplesharing.linksharing.util.TaskUtil;
import com.samsung.android.app.simplesharing.linksharing.util.TextScaler;
import com.samsung.android.app.simplesharing.linksharing.util.TimeFormatter;
import com.samsung.android.app.simplesharing.linksharing.util.ToastUtil;
import com.samsung.android.app.simplesharing.linksharing.util.UriUtil;
import com.samsung.android.app.simplesharing.linksharing.receiver.ServiceEnabledReceiver;
import com.samsung.android.app.simplesharing.linksharing.service.DownloadLauncher;
import com.samsung.android.app.simplesharing.linksharing.view.ContentView;
import com.samsung.android.app.simplesharing.linksharing.view.CustomButton;
import com.samsung.android.app.simplesharing.linksharing.view.HeaderGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

public class ThumbnailActivity extends AppCompatActivity {

    /**
     * Set to this at the start of onCreate and used by listeners and helpers; updateColumnCount
     * checks it for null before touching resources.
     */
    protected Context context;

    private static final String TAG = "ThumbnailActivity";

    /**
     * The title slideshow counts down COUNTDOWN_TIME in COUNTDOWN_INTERVAL steps; the ticks only
     * log, and the slide change happens in onFinish.
     */
    private static final int COUNTDOWN_INTERVAL = 1000;
    private static final int COUNTDOWN_TIME = 5000;

    private Toolbar toolbar;
    /**
     * Created lazily by startTitleTimer, then cancelled and set to null in onPause and onDestroy,
     * so the startTitleTimer call in onResume builds a fresh one.
     */
    private CountDownTimer titleSlideTimer;

    private TextView fileSizeView;
    private ContentLoader shareSession;
    /**
     * Starts as IN_BOX until onCreate copies the session's box type; almost every branch below
     * picks the received or the sent behaviour from this value.
     */
    private ContentLoader.ShareBoxType boxType = ContentLoader.ShareBoxType.IN_BOX;
    private HeaderGridView gridView;
    private AppBarLayout appBarLayout;
    private ThumbnailGridAdapter contentAdapter;
    private ReceiverListAdapter receiverAdapter;

    private LinearLayout navigationBar;
    private CheckBox selectAllCheckBox;
    private TextView allTextView;
    private TextView selectedCountText;
    private ContentView titleContentView;

    private String selectCountFormat;
    private String nothingSelectedDesc;
    private String selectAllDesc;
    private String deselectAllDesc;
    private String selectAllHint;
    private String selectAllActionDesc;
    private String deselectAllActionDesc;

    private ProfileData profileData;
    private ProgressDialog progressDialog;
    private LogoutCallback serviceSignupCallback;
    private ServiceEnabledReceiver serviceEnabledReceiver;
    /**
     * Passed to AuthClient.check in onResume: false on the first resume only, because the line
     * after that call sets it to true.
     */
    private boolean authChecked = false;
    /**
     * Set by the long-click handler so the long-press multi-selection listener ignores its first
     * onItemSelected, which reports the same cell the long click has already toggled.
     */
    private boolean longPressStarted = false;
    private boolean animationEnabled = true;
    /**
     * True while a cell is held at the shrunk scale; the long-press end and item-selected handlers
     * use it to play the restoring animation exactly once.
     */
    private boolean longPressAnimating = false;
    private boolean titleTimerEnabled = true;
    /**
     * The cell shrunk by the last long click, which the long-press selection callbacks scale back
     * up.
     */
    private View longPressView = null;
    private LinearLayout shareCodeLayout;
    private TextView shareCodeBox;
    private ImageButton shareCodeRefreshButton;
    private CountDownTimer shareCodeTimer;
    private TextView sharedRefreshText;
    private ImageButton sharedRefreshIcon;
    private ProgressBar sharedRefreshProgress;
    /**
     * Snapshot that onConfigurationChanged diffs against to detect a density change; it is
     * replaced with a copy of each new configuration.
     */
    private Configuration lastConfiguration;

    /**
     * Receives the loader's events. Adapter notifications are wrapped in runOnUiThread so they run
     * on the UI thread whichever thread delivers the callback.
     */
    private final ContentLoader.ContentListener sessionListener = new ContentLoader.ContentListener() {

        @Override
        public void onContentsLoadingFinish() {
            AppLog.i("onContentsLoadingFinish", TAG);
            logReceivedContents();
            // The item list is swapped right away and only the notify is posted, so the adapter
            // holds the new data before the grid redraws.
            contentAdapter.setItems(shareSession.contentItems);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contentAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onCheckDownloadedFinish() {
            AppLog.i("onCheckDownloadedFinish", TAG);
            contentAdapter.refreshDownloadState();
            invalidateOptionsMenu();
        }

        @Override
        public void onProfileLoadingFinish() {
            AppLog.i("onProfileLoadingFinish", TAG);
            // Guarded by the same status check as recreateContents: when shareStatus is 0,
            // setupHeader always creates receiverAdapter, while a nonzero status with no profiles
            // leaves it unset.
            if (shareSession.shareStatus == 0) {
                receiverAdapter.setProfiles(shareSession.profiles);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        receiverAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onShareCodeChanged() {
            // A share-code change can show, hide or restart the floating code countdown, so the
            // whole box is evaluated again.
            updateFloatingShareCode();
        }

        @Override
        public void onProgressChange() {
            AppLog.i("ReceivedContentsActivity : onProgressChange", TAG);
            shareSession.onProgressChanged();
            // Setting sendCompleted makes the next status-200 bundle in applyProgressBundle reload
            // the contents and take the new expiry time before the header is rebuilt.
            sendCompleted = true;
            contentAdapter.refreshDownloadState();
            invalidateOptionsMenu();
            // Restarts tracking so the new transfer's bundles reach applyProgressBundle, and
            // closes any delete or refresh dialog that was waiting on this change.
            startProgressTracking();
            dismissProgressDialog();
        }

        @Override
        public void onSessionEnded() {
            // Once the session ends this screen has nothing to show, so the user goes to the home
            // screen and this activity closes.
            BrokerNavigator.openHome(context, true);
            finish();
        }
    };

    /**
     * Handles the result of DownloadLauncher.fetchStatus. It holds the activity through a
     * WeakReference, so a message that is still queued does not keep a destroyed activity alive; a
     * cleared reference only logs.
     */
    private static class WeakResultHandler extends Handler {

        private WeakReference<ThumbnailActivity> activityRef;

        public WeakResultHandler(ThumbnailActivity activity) {
            activityRef = new WeakReference<ThumbnailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final int code = msg.what;

            final ThumbnailActivity activity = activityRef.get();
            if (activity == null) {
                AppLog.w("ThumbnailActivity is unreferenced on ReceiveGetContentsResultHandler",
                        TAG);
            } else {
                // A zero result reloads the session contents, rebuilds the header with the new
                // counts and gives the adapter the new items, then updates the action bar and grid
                // on the UI thread.
                if (code == 0) {
                    activity.shareSession.reloadContents();
                    activity.rebuildHeader();
                    activity.contentAdapter.setItems(activity.shareSession.contentItems);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable may run later, so it reads the weak reference again
                            // instead of capturing the activity from the outer scope.
                            ThumbnailActivity activity = activityRef.get();
                            if (activity != null) {
                                activity.updateActionBar();
                                activity.contentAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    activity.logReceivedContents();
                } else {
                    // Any nonzero code is treated as no result: a toast is shown and the header is
                    // rebuilt, which also puts the refresh icon back in place of the spinner.
                    ToastUtil.show(activity, activity.getString(com.samsung.android.app
                            .simplesharing.R.string.share_code_search_no_result));
                    activity.rebuildHeader();
                }
                // The progress dialog is closed on both paths, so a refresh never leaves it on
                // screen.
                activity.dismissProgressDialog();
            }
        }
    }

    /**
     * Passed as the reply handler to DownloadLauncher.fetchStatus from the shared-refresh click.
     */
    private final Handler messageHandler = new WeakResultHandler(this);

    /**
     * Runs when a cancel-transfer dialog is dismissed with back or a touch outside. The x button
     * paused the transfer when it opened the dialog, so leaving without choosing resumes it, like
     * the Resume button.
     */
    private static class WeakCancelListener implements DialogInterface.OnCancelListener {

        private final WeakReference<ThumbnailActivity> activityRef;

        private WeakCancelListener(ThumbnailActivity activity) {
            activityRef = new WeakReference<ThumbnailActivity>(activity);
        }

        public void onCancel(DialogInterface dialog) {
            ThumbnailActivity activity = activityRef.get();
            if (activity != null) {
                activity.sendCancelOrResume(1);
            }
            dialog.dismiss();
        }
    }

    /**
     * Built once per setupViews call by createDialogs and only shown afterwards.
     */
    private AlertDialog deleteDialog;
    private AlertDialog cancelUploadDialog;
    private AlertDialog cancelDownloadDialog;

    /**
     * Selected grid positions carried through onSaveInstanceState and recreateContents so the
     * selection survives a rebuild.
     */
    private ArrayList<Integer> selectedList = null;

    /**
     * Time of the last accepted button click, in SystemClock.elapsedRealtime milliseconds, used by
     * the 500 ms debounce in buttonClickListener.
     */
    private long lastClickTime = 0;

    private View headerView;
    private RecyclerView receiverList;
    /**
     * Launch flags read in onCreate; launchedFromOutside and remoteOnly decide in
     * showNextTitleContent whether leaving finishes the activity or opens the media history, and
     * remoteOnly also hides share, delete and resend.
     */
    private boolean fromNotification = false;
    private boolean launchedFromOutside = false;
    private boolean remoteOnly = false;
    /**
     * Cleared when a grid tap starts DetailActivity so a second quick tap does nothing; set back
     * to true in resumeContents or when the launch fails.
     */
    private boolean itemClickable = true;

    private View contentsProgressLayout;
    private TextView contentsProgressText;
    private ProgressBar contentsProgressBar;
    private TextView progressFileCount;
    private TextView progressPercent;
    private TextView progressMessage;
    private View toolbarDivider;
    private CustomButton contentsXButton;
    private View bottomOneButtonLayout;
    private Button bottomButton;
    /**
     * Set by onProgressChange and cleared by the next status-200 bundle; while it is set, an
     * expired share code is still shown as a plain code instead of as expired.
     */
    private boolean sendCompleted;

    private ProgressTracker progressTracker;
    /**
     * Created once and re-attached after recreateContents, because the rebuild makes new grid and
     * receiver-list views.
     */
    private GridScrollController gridScrollController;

    /**
     * Shared by the done, bottom, x, share-code and refresh buttons. Clicks closer than 500 ms to
     * the last accepted one are dropped, and only accepted clicks move lastClickTime: with clicks
     * at 1000, 1300 and 1600 ms, the second is ignored and the third, 600 ms after the first,
     * runs.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastClickTime < 500) {
                AppLog.d("onClick : double clicked", TAG);
                return;
            }
            lastClickTime = currentTime;

            switch (view.getId()) {
                case com.samsung.android.app.simplesharing.R.id.menu_done: {
                    // With no item given, downloadItem takes the selected positions, then select
                    // mode is left and the selection cleared.
                    downloadItem(null);

                    if (VIEW_MODE_SELECT == viewMode) {
                        setViewMode(VIEW_MODE_NORMAL);
                        contentAdapter.selectAll(false);
                        contentAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case com.samsung.android.app.simplesharing.R.id.profile_image_layout: {
                    BrokerNavigator.openProfile(context, profileData);
                    break;
                }
                case com.samsung.android.app.simplesharing.R.id.contents_bottom_btn: {
                    // For sent media the bottom button opens the whole entry; for received media a
                    // first tap with several items enters select mode, and a tap with one item or
                    // while already selecting downloads.
                    if (ContentLoader.ShareBoxType.OUT_BOX == boxType) {
                        ContentHelper.open(context, shareSession.mediaId, false);
                    } else {
                        if (viewMode == VIEW_MODE_NORMAL && contentAdapter.getCount() > 1) {
                            setViewMode(VIEW_MODE_SELECT);
                            contentAdapter.notifyDataSetChanged();
                            AnalyticsLogger.logEvent(
                                    AnalyticsLogger.SA_THUMBNAIL_DOWNLOAD_MODE);
                        } else {
                            downloadItem(null);
                            if (VIEW_MODE_SELECT == viewMode) {
                                setViewMode(VIEW_MODE_NORMAL);
                                contentAdapter.selectAll(false);
                                contentAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case com.samsung.android.app.simplesharing.R.id.contents_x_button: {
                    // The selection count is refreshed and the transfer paused before the confirm
                    // dialog opens; the dialog then resumes the transfer or cancels it.
                    updateSelectionCount();
                    sendCancelOrResume(0);
                    if (ContentLoader.ShareBoxType.OUT_BOX == boxType) {
                        cancelUploadDialog.show();
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_CANCEL_UPLOAD);
                    } else {
                        cancelDownloadDialog.show();
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_CANCEL_DOWNLOAD);
                    }
                    break;
                }
                case R.id.floating_share_code_box: {
                    // Copying needs a code and a box that is not showing the expired text, so an
                    // expired code cannot be copied.
                    if (!TextUtils.isEmpty(shareSession.shareCode)
                            && !getString(R.string.code_expired).equals(shareCodeBox.getText())) {
                        FileSizeFormatter.copyToClipboard(shareSession.shareCode);
                        ToastUtil.show(getString(R.string.number_copy_to_clipboard));
                    }
                    break;
                }
                case R.id.floating_share_code_refresh: {
                    // recreateShareCode reports whether a new code was requested, and only then is
                    // the action logged.
                    if (recreateShareCode()) {
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_RECREATE_CODE);
                    }
                    break;
                }
                case R.id.shared_refresh_icon:
                case R.id.file_size_view: {
                    if (!NetworkUtils
                            .isNetworkAvailable(ThumbnailActivity.this, true)) {
                        AppLog.i("shared_refresh_icon : mViewerManager.mContentsToken : "
                                + shareSession.contentsToken, TAG);
                        DownloadLauncher
                                .fetchStatus(ThumbnailActivity.this, null, shareSession.contentsToken,
                                        messageHandler, null);
                        // The refresh icon is swapped for a spinner; the result handler's
                        // rebuildHeader runs updateSharedRefreshBar, which hides the spinner
                        // again.
                        sharedRefreshIcon.setVisibility(View.GONE);
                        sharedRefreshProgress.setVisibility(View.VISIBLE);
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_SHARED_REFRESH);
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.i("onCreate : start", TAG);
        AppLog.i("ThumbnailActivity : onCreate : START", "Performance_SimpleSharing");
        context = this;
        // Clears this app's share notifications, since opening the entry covers what they
        // announced.
        ShareNotifier.clear(context);

        // The theme has to be set before setupViews inflates the layout, or it would not apply to
        // those views.
        if (FontStyler.isShowButtonTheme(context)) {
            setTheme(TextScaler.isLargeFont(context)
                    ? R.style.ThumbnailThemeShowButtonLargeFont
                    : R.style.ThumbnailThemeShowButton);
        } else if (TextScaler.isLargeFont(context)) {
            setTheme(R.style.ThumbnailThemeLargeFont);
        }

        shareSession = new ContentLoader();

        // The loader reads the launch intent and any saved state; everything below depends on it,
        // so it must run first.
        shareSession.init(this, savedInstanceState);

        // An invalid media item cannot be shown, so the user is sent to the home screen and the
        // rest of setup is skipped.
        if (!shareSession.isValid()) {
            AppLog.e("invalid media item", TAG);
            BrokerNavigator.openHome(context, true);
            finish();
            return;
        }

        if (shareSession.intent == null || shareSession.intent.getExtras() == null) {
            AppLog.e("mReceivedIntent or mReceivedIntent.getExtras is null", TAG);
            finish();
            return;
        }

        // The listener is attached only after validation, so callbacks never arrive for a session
        // this activity rejected.
        shareSession.setListener(sessionListener);

        boxType = shareSession.boxType;
        sendCompleted = false;
        initStrings();
        // from_noti defaults to false when the launch did not come from a notification.
        fromNotification = shareSession.intent.getExtras().getBoolean("from_noti", false);
        launchedFromOutside = shareSession.isSharedFromOutside();
        remoteOnly = shareSession.isRemoteOnlyShare();
        AppLog.i("onCreate : mIsFromNoti = [ " + fromNotification + " ]", TAG);
        // isEmptySession is a static flag on ContentLoader; when it is set, the item list is not
        // logged here and the adapter starts empty until onContentsLoadingFinish fills it.
        if (!ContentLoader.isEmptySession) {
            logReceivedContents();
        }

        // Builds every view; recreateContents calls the same method later with a bundle it makes
        // itself.
        setupViews(savedInstanceState);

        DisplayUtils.applyWindowFlags(getWindow(), DisplayUtils.getLayoutFlags(getResources()));

        // A copy is kept so that later diffs compare against the values as they were at this
        // point.
        lastConfiguration = new Configuration(getResources().getConfiguration());

        SizeChecker.initialize(context);
        AppLog.i("ThumbnailActivity onCreate : END", TAG);
    }

    /**
     * Builds the whole view tree and the adapters. The order matters: the toolbar and navigation
     * bar exist before setViewMode touches them, the header exists before setupGridView adds it
     * and hands receiverList to the scroll controller, and the bottom views exist before
     * showProgressLayout and updateBottomButton read them.
     */
    private void setupViews(Bundle savedInstanceState) {
        setContentView(com.samsung.android.app.simplesharing.R.layout.thumbnail_appbar_layout);

        setupToolbar();

        setupNavigationBar();

        // An empty session starts with an empty adapter that onContentsLoadingFinish fills later.
        if (ContentLoader.isEmptySession) {
            contentAdapter = new ThumbnailGridAdapter(context);
        } else {
            contentAdapter = new ThumbnailGridAdapter(context, shareSession.contentItems);
        }
        contentAdapter.setAction(shareSession.action);
        contentAdapter.setItemListener(gridItemListener);
        contentAdapter.setUploadedCount(shareSession.uploadedCount);

        setupHeader();

        setupBottomViews();
        // The progress layout starts hidden; tracker bundles show it once a transfer is reported.
        showProgressLayout(false, false, 0);

        createDialogs();

        // The normal mode is set first so the bar and buttons have a defined state even when no
        // saved state follows.
        setViewMode(VIEW_MODE_NORMAL);

        if (savedInstanceState != null) {
            selectedList = savedInstanceState.getIntegerArrayList("selected_list");
            if (selectedList != null && !selectedList.isEmpty()) {
                contentAdapter.restoreSelection(selectedList);
                AppLog.i("selcted items:: " + selectedList.size(), TAG);
            }
            // The two-argument call with false keeps the restored selection; with true a one-item
            // grid would be auto-selected on top of it.
            setViewMode(savedInstanceState.getInt("view_mode", VIEW_MODE_NORMAL), false);
        }

        // Must follow setupHeader and the mode setup, since it adds headerView to the grid and
        // computes nested scrolling from the adapter count.
        setupGridView();

        MediaDataHelper.update(context, shareSession.mediaId, shareSession.shareStatus);

        boolean restored = false;
        // Holds the sender name the first time; a non-null value means the session was restored,
        // and the action bar is then updated to match the restored mode.
        if (shareSession.progressTrackerRef == null) {
            shareSession.progressTrackerRef = getSenderName();
        } else {
            restored = true;
        }

        if (restored) {
            updateActionBar();
        }

        // Used by handleAuthorization: either outcome removes the service receiver, and a failure
        // also closes the screen.
        serviceSignupCallback = new LogoutCallback() {
            @Override
            public void onSuccess() {
                unregisterServiceReceiver();
            }

            @Override
            public void onFailure() {
                unregisterServiceReceiver();
                finishActivity();
            }
        };
    }

    /**
     * Rebuilds every view after a density change while keeping what the user sees: progress layout
     * visibility, whether the x button was invisible, the status-message mode, the last progress
     * bundle, the view mode and the selection.
     */
    private void recreateContents() {
        boolean progressVisible = contentsProgressLayout.getVisibility() == View.VISIBLE;
        boolean contentXButtonInvisible = contentsXButton.getVisibility() == View.INVISIBLE;
        boolean progressStatusMsgVisible = progressMessage.getVisibility() == View.VISIBLE;
        // Mode 1 means the status message was showing instead of the bar; setProgressMode uses the
        // same value.
        int progressMode = progressStatusMsgVisible ? 1 : 0;

        // applyProgressBundle stores each bundle as the layout's tag, so the last progress state
        // can be replayed on the new views.
        Bundle progressInfo = (Bundle) contentsProgressLayout.getTag();
        // Uses the same keys as onSaveInstanceState, so setupViews restores it exactly like a
        // saved instance.
        Bundle previousState = new Bundle();
        previousState.putInt("view_mode", viewMode);
        selectedList = contentAdapter.getSelectedPositions();
        previousState.putIntegerArrayList("selected_list", selectedList);
        setupViews(previousState);
        contentAdapter.setItems(shareSession.contentItems);
        contentAdapter.refreshDownloadState();
        contentAdapter.notifyDataSetChanged();
        // Same guard as onProfileLoadingFinish: receiverAdapter is only certain to exist when
        // shareStatus is 0.
        if (shareSession.shareStatus == 0) {
            receiverAdapter.setProfiles(shareSession.profiles);
            receiverAdapter.notifyDataSetChanged();
        }
        showProgressLayout(progressVisible, contentXButtonInvisible, progressMode);
        // The bundle is replayed only when the layout is visible again, so a finished transfer is
        // not shown again.
        if (contentsProgressLayout.getVisibility() == View.VISIBLE && progressInfo != null) {
            applyProgressBundle(progressInfo);
        }
        receiverList.setAlpha(1.0f);
        updateFloatingShareCode();
    }

    private void setupGridView() {
        gridView = (HeaderGridView) findViewById(com.samsung.android.app.simplesharing.R.id.grid_view);

        appBarLayout = (AppBarLayout) findViewById(com.samsung.android.app.simplesharing.R.id.appbar);

        // HeaderGridView places the header on its own first row, so adapter positions for content
        // start one row, getNumColumns, later.
        gridView.addHeaderView(headerView);

        updateColumnCount();

        // The extra grid features exist only on devices where isSemSupported is true;
        // NoSuchMethodError is caught in case a method is still absent there.
        if (SimpleShareApplication.isSemSupported()) {
            try {
                GridViewFeatures.setGoToTopEnabled(gridView, true);
                GridViewFeatures.setHoverScrollEnabled(gridView, true);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }

        // Nested scrolling is off unless the grid holds more than the configured count, the device
        // is a tablet, or a long-press selection is running.
        setNestedScrolling(false);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int headerAdjustedPosition,
                    long id) {
                // Removes the header row: with 4 columns a tap on grid position 6 is item 2, and
                // taps on positions 0 to 3 land on the header and give negative values.
                int position = headerAdjustedPosition - gridView.getNumColumns();

                if (position < 0) {
                    AppLog.i("mHeaderGridView : asking for an invalid position", TAG);
                    return;
                } else if (position >= contentAdapter.getContentCount()) {
                    return;
                }

                // Normal mode: a received item of a supported type opens when downloaded and
                // downloads otherwise; a sent item whose content URI ContentFactory reports as
                // invalid shows a toast; anything else opens DetailActivity at this index.
                if (viewMode == VIEW_MODE_NORMAL) {
                    ContentItem item = (ContentItem) contentAdapter.getItem(position);
                    ContentType type = item.getContentType();
                    if (ContentLoader.ShareBoxType.IN_BOX == boxType
                            && UriUtil.isSupportedType(type)) {
                        if (item.isDownloaded()) {
                            ContentHelper.openItem(context, item);
                        } else {
                            downloadItem(item);
                        }
                    } else if (ContentLoader.ShareBoxType.OUT_BOX == boxType
                            && ContentFactory.isInvalid(item.getContentUri())) {
                        ToastUtil.show(context,
                                context.getString(com.samsung.android.app.simplesharing.R.string.unable_to_find_application));
                    } else {
                        if (itemClickable) {
                            itemClickable = false;
                            Intent detailIntent = new Intent(ThumbnailActivity.this, DetailActivity.class);
                            detailIntent.setAction(shareSession.action);
                            // FLAG_ACTIVITY_CLEAR_TASK is set and the intent carries the media id
                            // and the tapped item index for the detail screen.
                            detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            detailIntent.putExtra("extra_media_id", shareSession.mediaId);
                            detailIntent.putExtra("remote_share_current_index", position);
                            try {
                                startActivity(detailIntent);
                            } catch (ActivityNotFoundException e) {
                                AppLog.e(e, TAG);
                                // A failed launch clears the double-tap lock again, since no
                                // detail screen will come back to resume this one.
                                itemClickable = true;
                            }
                            AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_VIEW_ITEM_SELECTED);
                        } else {
                            AppLog.d("mHeaderGridView double clicked, ignore", TAG);
                        }
                    }
                } else {
                    // In select or share mode a tap plays the tap animation and toggles the item.
                    animateLongPress(view);
                    toggleItemSelected(position);
                }
            }
        });

        // Long-press selection is only wired for received media.
        if (ContentLoader.ShareBoxType.IN_BOX == boxType) {
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int headerAdjustedPosition, long id) {
                    // While ContentLoader.isLongPressBlocked is set, the long press is consumed
                    // and nothing happens.
                    if (ContentLoader.isLongPressBlocked) {
                        return true;
                    }

                    int adjustedPosition = headerAdjustedPosition - gridView.getNumColumns();

                    if (adjustedPosition < 0) {
                        AppLog.i("mHeaderGridView : asking for an invalid position", TAG);
                        return false;
                    } else if (adjustedPosition >= contentAdapter.getContentCount() || contentsProgressLayout.getVisibility() == View.VISIBLE) {
                        return false;
                    } else {
                        // The cell is shrunk and remembered so the long-press multi-selection
                        // callbacks can restore it; nested scrolling is turned on for the duration
                        // of the gesture.
                        longPressView = view;
                        animateLongPress(true, longPressView);

                        longPressStarted = true;
                        setNestedScrolling(true);

                        // Normal mode with the bottom button showing enters select mode. The
                        // two-argument call with false stops a one-item grid being auto-selected,
                        // which the following toggle would undo.
                        if (viewMode == VIEW_MODE_NORMAL && bottomOneButtonLayout.getVisibility() == View.VISIBLE) {
                            setViewMode(VIEW_MODE_SELECT, false);
                            contentAdapter.toggle(adjustedPosition);
                            contentAdapter.notifyDataSetChanged();
                            selectAllCheckBox.setChecked(contentAdapter.isAllSelected());
                            updateBottomButton();
                            updateActionBar();
                            AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_LONGPRESS_ITEM);
                        } else if (VIEW_MODE_SELECT == viewMode
                                || VIEW_MODE_SHARE == viewMode) {
                            toggleItemSelected(adjustedPosition);
                        }
                        // Returning true consumes the long press, so no item click follows.
                        return true;
                    }
                }
            });
        }

        gridView.setAdapter(contentAdapter);

        if (gridScrollController == null) {
            gridScrollController = new GridScrollController(context, gridView, receiverList,
                    true, true);
        } else {
            gridScrollController.attach(gridView, receiverList);
        }
        // Each scroll is forwarded to the controller, which was given both the grid and the
        // receiver list.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                gridScrollController.onScroll();
            }
        });
        gridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.hasNoModifiers()) {
                    switch (keyCode) {
                        // Page down collapses the app bar but returns false, so the grid still
                        // does its own paging.
                        case KeyEvent.KEYCODE_PAGE_DOWN: {
                            appBarLayout.setExpanded(false, true);
                            break;
                        }
                        case KeyEvent.KEYCODE_MOVE_HOME: {
                            gridView.setSelection(0);
                            handled = true;
                            break;
                        }
                        case KeyEvent.KEYCODE_MOVE_END: {
                            appBarLayout.setExpanded(false, true);
                            // The header row takes the first getNumColumns positions, so the last
                            // item is selected at that offset after the app bar collapses.
                            gridView.setSelection(contentAdapter.getCount() + gridView.getNumColumns() - 1);
                            handled = true;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                return handled;
            }
        });

        // The column count depends on orientation and screen size, so it is computed again on
        // every layout; when it changes, each visible child is refreshed to fit the new width.
        gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (contentAdapter != null) {
                    int columnCount = contentAdapter.getColumnCount();
                    updateColumnCount();
                    if (columnCount != contentAdapter.getColumnCount()) {
                        for (int i = 0; i < gridView.getChildCount(); i++) {
                            View child = gridView.getChildAt(i);
                            if (child != null) {
                                contentAdapter.refreshItemView(child);
                            }
                        }
                    }
                }
            }
        });

        // Long-press sweep selection is set up whenever the extra grid features exist, and
        // drag-rectangle selection only for received media.
        if (SimpleShareApplication.isSemSupported()) {
            setupLongPressSelection();
            if (ContentLoader.ShareBoxType.IN_BOX == boxType) {
                setupDragSelection();
            }
        }
    }

    private void setupLongPressSelection() {
        GridViewFeatures.setLongPressMultiSelectionEnabled(gridView, true);
        GridViewFeatures.setLongPressMultiSelectionListener(gridView, new LongPressSelectionListener() {

            // Positions selected during the current sweep, so moving back over a cell deselects
            // it; cleared when the sweep ends.
            private final TreeSet<Integer> selectedPositions = new TreeSet<Integer>();
            // Content index of the cell where the sweep started, header row already removed.
            private int adjustPosition = 0;

            @Override
            public void onLongPressMultiSelectionStarted(int startX, int startY) {
                AppLog.i("onLongPressMultiSelectionStarted startX = " + startX + " startY = " + startY, TAG);
                int headerAdjustedPosition = gridView.pointToPosition(startX, startY);
                adjustPosition = headerAdjustedPosition - gridView.getNumColumns();
                AppLog.i("onLongPressMultiSelectionStarted startPosition = " + headerAdjustedPosition + "adjustPosition = " + adjustPosition, TAG);
            }

            @Override
            public void onLongPressMultiSelectionEnded(int endX, int endY) {
                AppLog.i("onLongPressMultiSelectionEnded endX = " + endX + " endY = " + endY, TAG);
                int headerAdjustedPosition = gridView.pointToPosition(endX, endY);
                int adjustedPosition = headerAdjustedPosition - gridView.getNumColumns();
                AppLog.i("onLongPressMultiSelectionStarted startPosition = " + headerAdjustedPosition + "adjustPosition = " + adjustedPosition, TAG);
                // Nested scrolling goes back to its normal rule, the sweep record is cleared, and
                // a cell still held shrunk is scaled back.
                setNestedScrolling(false);
                selectedPositions.clear();
                if (longPressAnimating) {
                    animateLongPress(false, longPressView);
                }
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int headerAdjustedPosition, long id) {
                int position = headerAdjustedPosition - gridView.getNumColumns();
                AppLog.i("onItemSelected, position = " + headerAdjustedPosition + " convertedPos = " + position, TAG);

                // No selection changes are made while a transfer is shown.
                if (contentsProgressLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                // The first callback reports the cell the long-click handler already toggled, so
                // it is skipped once.
                if (longPressStarted) {
                    longPressStarted = false;
                    AppLog.i("onItemSelected mLongPressActionModeStarted first item selected should return", TAG);
                    return;
                }

                if (longPressAnimating) {
                    animateLongPress(false, longPressView);
                }

                if (position < 0) {
                    AppLog.i("onItemSelected convertedPos < 0 return", TAG);
                    return;
                }

                // The start cell is made selected first if it is not, and recorded as part of the
                // sweep.
                if (adjustPosition >= 0 && !((ContentItem) contentAdapter.getItem(adjustPosition)).isSelected()) {
                    AppLog.i("firstContent added", TAG);
                    selectedPositions.add(adjustPosition);
                    toggleItemSelected(adjustPosition);
                }

                ContentItem content = (ContentItem) contentAdapter.getItem(position);
                AppLog.i("content.isSelected = " + content.isSelected(), TAG);
                // A cell already swept this gesture is deselected and leaves the record; a new
                // cell is selected and added. Sweeping 2, 3, 4 and back to 3 selects 2 to 4, then
                // deselects 3.
                if (selectedPositions.contains(position)) {
                    selectedPositions.remove(position);
                    AppLog.i("mSelectedPosition contains convertedPos = " + position, TAG);
                    if (content.isSelected()) {
                        toggleItemSelected(position);
                    }
                } else {
                    selectedPositions.add(position);
                    AppLog.i("mSelectedPosition convertedPos = " + position, TAG);
                    if (!content.isSelected()) {
                        toggleItemSelected(position);
                    }
                }
            }
        });
    }

    private void setupDragSelection() {
        GridViewFeatures.setMultiSelectionEnabled(gridView, true);
        GridViewFeatures.setMultiSelectionListener(gridView, new MultiSelectionListener() {

            private int startX;
            private int startY;
            private int endX;
            private int endY;
            private boolean dragging;

            // Starting a drag rectangle in normal mode with more than one item switches to select
            // mode; the start point is kept for selectRange.
            @Override
            public void onMultiSelectionStarted(int x, int y) {
                if (contentsProgressLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (viewMode == VIEW_MODE_NORMAL && contentAdapter.getCount() > 1) {
                    setViewMode(VIEW_MODE_SELECT);

                    contentAdapter.notifyDataSetChanged();
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_DOWNLOAD_MODE);
                }
                startX = x;
                startY = y;
                AppLog.i("onMultiSelectionStarted : mStartX ="
                        + startX + " mStartY = " + startY, TAG);
                dragging = true;
                setNestedScrolling(true);
            }

            @Override
            public void onMultiSelectionEnded(int x, int y) {
                // Ends without a matching start, such as one dropped while progress was showing,
                // are ignored.
                if (!dragging) {
                    return;
                }
                dragging = false;
                AppLog.i("onMultiSelectionEnded : mEndX = " + endX + " mEndY = " + endY, TAG);
                endX = x;
                endY = y;
                // The end point is stored before selectRange reads it.
                selectRange();
                setNestedScrolling(false);
            }

            private void selectRange() {
                // The corners are swapped into top-left and bottom-right order, so a drag in any
                // direction gives the same rectangle.
                if (startX > endX) {
                    int temp = startX;
                    startX = endX;
                    endX = temp;
                }
                if (startY > endY) {
                    int temp = startY;
                    startY = endY;
                    endY = temp;
                }

                int startPosition = gridView.pointToPosition(startX, startY);
                int endPosition = gridView.pointToPosition(endX, endY);

                // rowAdjusted turns both corners into content indices, header row removed.
                int first = rowAdjusted(startPosition, startX, startY);
                int last = rowAdjusted(endPosition, endX, endY);
                int columnCount = gridView.getNumColumns();
                // Columns of the two corners bound the rectangle horizontally.
                int firstColumn = first % columnCount;
                int endColumn = last % columnCount;

                // Toggles every index whose column lies between the two corner columns. With 4
                // columns, first 1 and last 10 give columns 1 to 2, so items 1, 2, 5, 6, 9 and 10
                // are toggled; since it toggles, items already selected become deselected.
                for (int i = first; i <= last; i++) {
                    int col = i % columnCount;
                    if (col < firstColumn) {
                        continue;
                    }
                    if (col > endColumn) {
                        continue;
                    }
                    toggleItemSelected(i);
                }
            }

            // Converts a grid position under (x, y) to an item index, estimating it when no item was hit
            private int rowAdjusted(int position, int x, int y) {
                int columnCount = gridView.getNumColumns();
                // Each column's width in pixels: a 1080-pixel grid with 4 columns gives 270.
                int columnWidth = gridView.getWidth() / columnCount;
                int adjusted;
                // Position 0 is taken to be in the first content row, and the column comes from x:
                // x 600 with width 270 gives index 2.
                if (position == 0) {
                    adjusted = x / columnWidth;
                } else if (position == AdapterView.INVALID_POSITION) {
                    int rowStart = GridViewFeatures.findNearestPosition(gridView, x, y) - columnCount;
                    adjusted = rowStart - rowStart % columnCount + x / columnWidth;
                } else {
                    // Any other hit only needs the header row removed.
                    adjusted = position - columnCount;
                }
                return adjusted;
            }
        });
    }

    /**
     * Toggles one item, then refreshes the visible checkboxes, the action bar and the bottom
     * button together so they always agree with the adapter.
     */
    private void toggleItemSelected(int adjustedPosition) {
        if (adjustedPosition < 0 || adjustedPosition >= contentAdapter.getCount()) {
            AppLog.e("changeCheckboxSelected invalid position return", TAG);
            return;
        }

        ContentItem content = (ContentItem) contentAdapter.getItem(adjustedPosition);
        // In share mode only items whose downloaded file is available can be toggled; others are
        // skipped silently.
        if (VIEW_MODE_SHARE == viewMode && !content.isDownloadedFileAvailable()) {
            return;
        }

        contentAdapter.toggle(adjustedPosition);

        refreshCheckedState();
        updateActionBar();
        updateBottomButton();

        AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_SELECT_ITEM,
                AnalyticsLogger.stateOf(content.isSelected()));
    }

    /**
     * Updates the visible cells in place instead of calling notifyDataSetChanged, so the whole
     * grid does not rebind.
     */
    private void refreshCheckedState() {
        int startPosition = gridView.getFirstVisiblePosition();
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View childView = gridView.getChildAt(i);
            if (childView != null) {
                ContentView contentView = (ContentView) childView.findViewById(com.samsung.android.app.simplesharing.R.id.content_view);
                CheckBox checkBox = (CheckBox) childView.findViewById(com.samsung.android.app.simplesharing.R.id.image_checkbox);
                if (contentView != null && checkBox != null) {
                    // A child's adapter position is the first visible position plus its child
                    // index; subtracting the header row gives its content index.
                    int convertedPos = startPosition + i - gridView.getNumColumns();
                    ContentItem content = (ContentItem) contentAdapter.getItem(convertedPos);
                    contentView.setContentViewMode(content.isSelected() ? ContentView.ViewMode.SELECTED : ContentView.ViewMode.NORMAL);
                    contentView.setContent(content);
                    checkBox.setChecked(content.isSelected());
                }
            }
        }
    }

    private void updateColumnCount() {
        if (context != null) {
            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // Landscape uses 7 columns, a large screen in portrait 5, anything else 4; the spacing
            // is then derived from that count.
            int columns = isLandscape ? 7 : (DeviceFeatures.isLargeScreen()) ? 5 : 4;
            gridView.setNumColumns(columns);
            contentAdapter.setColumnSpacing(DisplayUtils.getColumnSpacing(columns, context));
        }
    }

    /**
     * The selection-count format and talkback strings are loaded once and joined in
     * updateSelectionCount.
     */
    private void initStrings() {
        selectCountFormat = getApplicationContext()
                .getString(com.samsung.android.app.simplesharing.R.string.action_item_select_count);
        nothingSelectedDesc = getApplicationContext()
                .getString(com.samsung.android.app.simplesharing.R.string.talk_back_nothing_select);
        selectAllDesc = getApplicationContext()
                .getString(com.samsung.android.app.simplesharing.R.string.talk_back_double_tap_select_all);
        deselectAllDesc = getApplicationContext()
                .getString(com.samsung.android.app.simplesharing.R.string.talk_back_double_tap_deselect_all);
        selectAllHint = getApplicationContext()
                .getString(com.samsung.android.app.simplesharing.R.string.talk_back_double_tap_select_all);
        selectAllActionDesc = getApplicationContext()
                .getString(R.string.talk_back_double_tap_select_all);
        deselectAllActionDesc = getApplicationContext()
                .getString(R.string.talk_back_double_tap_deselect_all);
    }

    private void createDialogs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                com.samsung.android.app.simplesharing.R.style.CommonDialogTheme_Thumbnail);

        // The three dialogs share one builder. Each build sets title, message and buttons before
        // create, which is why the download dialog sets its title explicitly to null: otherwise
        // the upload title from the previous build would stay.
        deleteDialog = buildDeleteDialog(builder);
        cancelUploadDialog = buildCancelDialog(builder, true);
        cancelDownloadDialog = buildCancelDialog(builder, false);
    }

    private AlertDialog buildDeleteDialog(AlertDialog.Builder builder) {
        builder.setTitle(com.samsung.android.app.simplesharing.R.string.delete_confirm_title);
        builder.setMessage(context.getResources()
                .getString(com.samsung.android.app.simplesharing.R.string.delete_unshare_body));
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming starts the delete request and shows the deleting dialog,
                        // which onProgressChange closes later.
                        DownloadLauncher.deleteMedia(context, shareSession.mediaId, false, null);
                        dialog.dismiss();
                        showProgressDialog(0);
                    }

                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Builds the cancel-upload or cancel-download confirmation. OK cancels the transfer, and
     * Resume or cancelling the dialog resumes the transfer the x button paused.
     */
    private AlertDialog buildCancelDialog(AlertDialog.Builder builder, boolean isUploadCancel) {
        int body = 0;
        String title = null;

        if (isUploadCancel) {
            title = getString(com.samsung.android.app.simplesharing.R.string.cancel_upload);
            body = com.samsung.android.app.simplesharing.R.string.cancel_upload_body;
        } else {
            body = com.samsung.android.app.simplesharing.R.string.cancel_download;
        }
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setPositiveButton(com.samsung.android.app.simplesharing.R.string.action_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelUploadRequest();
                        // With partial upload enabled, a sent entry with shareStatus 3 also
                        // deletes its media when a contents token exists, then the screen closes.
                        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_PARTIAL_UPLOAD)
                                && shareSession.shareStatus == 3
                                && ContentLoader.ShareBoxType.OUT_BOX == boxType) {
                            if (!TextUtils.isEmpty(shareSession.contentsToken)) {
                                deleteMediaForCancel();
                            }
                            finishActivity();
                        }
                    }
                });
        builder.setNegativeButton(com.samsung.android.app.simplesharing.R.string.resume,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendCancelOrResume(1);
                        dialog.dismiss();
                    }
                });
        builder.setOnCancelListener(new WeakCancelListener(this));
        return builder.create();
    }

    private void setupHeader() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(
                com.samsung.android.app.simplesharing.R.layout.thumbnail_view_common_header, null);
        headerView.setVisibility(View.VISIBLE);
        receiverList = (RecyclerView) headerView.findViewById(com.samsung.android.app.simplesharing.R.id.receiver_list);
        TextView descriptionView = (TextView) headerView.findViewById(com.samsung.android.app.simplesharing.R.id.description_view);

        // A non-zero status with no receiver profiles shows a link-sharing sentence instead of the
        // receiver list, in the plural when there is more than one item.
        if (shareSession.shareStatus != 0 && shareSession.profiles.isEmpty()) {
            receiverList.setVisibility(View.GONE);
            descriptionView.setText(shareSession.itemCount > 1
                    ? getString(com.samsung.android.app.simplesharing.R.string.files_shared_using_link)
                    : getString(com.samsung.android.app.simplesharing.R.string.file_shared_using_link));
        } else {
            descriptionView.setVisibility(View.GONE);
            receiverList.setFocusable(false);
            receiverList.setFocusableInTouchMode(false);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            receiverList.setLayoutManager(llm);
            // An empty session starts with an empty profile list, which onProfileLoadingFinish
            // fills later.
            if (ContentLoader.isEmptySession) {
                shareSession.profiles = new ArrayList<>();
                receiverAdapter = new ReceiverListAdapter(context);
            } else {
                receiverAdapter = new ReceiverListAdapter(context, shareSession.profiles);
            }
            receiverList.setAdapter(receiverAdapter);
        }

        ImageView mediaBoxIcon = (ImageView) headerView.findViewById(com.samsung.android.app.simplesharing.R.id.media_box_icon);
        fileSizeView = (TextView) headerView.findViewById(com.samsung.android.app.simplesharing.R.id.file_size_view);

        mediaBoxIcon.setImageResource((ContentLoader.ShareBoxType.IN_BOX == boxType)
                ? com.samsung.android.app.simplesharing.R.drawable.phone_logs_ic_received
                : com.samsung.android.app.simplesharing.R.drawable.phone_logs_ic_sent);

        String expireTime = FileSizeFormatter.formatExpireText(context, shareSession.expireTime, shareSession.expired);

        TextView expiredTimeView = (TextView) headerView.findViewById(com.samsung.android.app.simplesharing.R.id.expired_time_view);
        expiredTimeView.setText(expireTime);
        // An expireTime of 0 hides the expiry line.
        expiredTimeView.setVisibility(shareSession.expireTime == 0L ? View.GONE : View.VISIBLE);

        // The refresh text is looked up in the activity layout, while the icon and spinner come
        // from the header inflated above.
        sharedRefreshText = (TextView) findViewById(R.id.shared_refresh_text);
        sharedRefreshIcon = (ImageButton) headerView.findViewById(R.id.shared_refresh_icon);
        sharedRefreshProgress = (ProgressBar) headerView.findViewById(R.id.shared_refresh_progressbar);
        sharedRefreshIcon.setOnClickListener(buttonClickListener);

        updateSharedRefreshBar();
    }

    /**
     * Shows either the partial-upload refresh bar or the caption over the header, and sets the
     * file count text.
     */
    private void updateSharedRefreshBar() {
        int previousVisibility = sharedRefreshText.getVisibility();
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_PARTIAL_UPLOAD)) {
            // Visible only for received media that is partly uploaded: with 5 items and 3 uploaded
            // it shows; with 0 or 5 uploaded it hides and the caption may take its place.
            boolean isVisible = ContentLoader.ShareBoxType.IN_BOX == boxType
                    && shareSession.uploadedCount > 0
                    && shareSession.uploadedCount != shareSession.itemCount;
            int visible = isVisible ? View.VISIBLE : View.GONE;

            sharedRefreshText.setVisibility(visible);
            sharedRefreshIcon.setVisibility(visible);
            sharedRefreshProgress.setVisibility(View.GONE);

            if (isVisible) {
                fileSizeView.setOnClickListener(buttonClickListener);
            } else {
                showCaption();
            }
        } else {
            showCaption();
        }

        // The margin fix is added only when the text has just become visible, so repeated calls do
        // not add it twice.
        if (sharedRefreshText.getVisibility() == View.VISIBLE && previousVisibility != sharedRefreshText.getVisibility()) {
            sharedRefreshText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(com.samsung.android.app.simplesharing.R.id.collapsing_toolbar);
                    if (collapsingToolbarLayout != null) {
                        ViewGroup.MarginLayoutParams toolbarLp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                        // The toolbar's bottom margin grows by the text height, capped at the top
                        // margin plus the scrim trigger height, so the collapsed toolbar leaves
                        // room for the line.
                        toolbarLp.bottomMargin += Math.min(sharedRefreshText.getMeasuredHeight(),
                                (toolbarLp.topMargin + collapsingToolbarLayout.getScrimVisibleHeightTrigger()));
                    }
                    // Removed after one run, so the margin is added once per appearance.
                    sharedRefreshText.removeOnLayoutChangeListener(this);
                }
            });
        }

        fileSizeView.setText(FileSizeFormatter.formatCountText(context,
                shareSession.itemCount,
                shareSession.uploadedCount,
                shareSession.extraCount));
    }

    /**
     * A caption shows only when the caption feature is on and the session has a non-empty caption.
     */
    private void showCaption() {
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_CAPTION)
                && !TextUtils.isEmpty(shareSession.caption)) {
            sharedRefreshText.setText(shareSession.caption);
            sharedRefreshText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mode 1 replaces the bar, counts and percent with the status message and divider; any other
     * mode shows the bar. The x button is shown in both.
     */
    private void setProgressMode(int mode) {
        boolean isStatusMsg = (mode == 1);

        contentsProgressBar.setVisibility(isStatusMsg ? View.GONE : View.VISIBLE);
        progressFileCount.setVisibility(isStatusMsg ? View.GONE : View.VISIBLE);
        progressPercent.setVisibility(isStatusMsg ? View.GONE : View.VISIBLE);
        contentsProgressText.setVisibility(isStatusMsg ? View.GONE : View.VISIBLE);
        progressMessage.setVisibility(isStatusMsg ? View.VISIBLE : View.GONE);
        toolbarDivider.setVisibility(isStatusMsg ? View.VISIBLE : View.GONE);
        contentsXButton.setVisibility(View.VISIBLE);

        progressMessage.setText(getResources().getString(
                FileSizeFormatter.getShareTypeRes(shareSession.shareStatus)));
    }

    /**
     * Shows or hides the transfer progress layout. Hiding also hides the x button and resets the
     * tracker and the displayed counts to zero.
     */
    private void showProgressLayout(boolean show, boolean invisibleButton, int type) {
        if (show) {
            contentsProgressLayout.setVisibility(View.VISIBLE);
            contentsXButton.setVisibility((invisibleButton) ? View.INVISIBLE : View.VISIBLE);
            setProgressMode(type);
        } else {
            contentsProgressLayout.setVisibility(View.GONE);
            contentsXButton.setVisibility(View.GONE);
            if (progressTracker != null) {
                progressTracker.reset(0);
            }
            FontStyler.updateProgress(progressFileCount, contentsProgressBar, 0, 0, 0);
        }

        // The bottom button and menu both depend on whether progress is showing, so they are
        // refreshed on every change.
        updateBottomButton();
        invalidateOptionsMenu();
    }

    private void cancelUploadRequest() {
        // The last argument says whether the transfer is an upload.
        DownloadLauncher.cancelTransfer(context, shareSession.mediaId, ContentLoader.ShareBoxType.OUT_BOX == boxType);

        // A sent entry closes right after cancel, unless partial upload is enabled and shareStatus
        // is non-zero; that case is finished by the dialog's own handler.
        if (ContentLoader.ShareBoxType.OUT_BOX == boxType
                && (!FeatureFlags.isEnabled(FeatureFlags.FEATURE_PARTIAL_UPLOAD)
                || shareSession.shareStatus == 0)) {
            finishActivity();
        }
        AppLog.i("onClickCancel request", TAG);
    }

    private void deleteMediaForCancel() {
        // An open progress dialog is closed before the delete request starts.
        if (progressDialog != null && progressDialog.isShowing()) {
            dismissProgressDialog();
        }
        DownloadLauncher.deleteMedia(context, shareSession.mediaId, true, null);
    }

    // 0 pauses the transfer, 1 resumes it
    private void sendCancelOrResume(int type) {
        if (type == 0) {
            DownloadLauncher.cancelTransfer(context, shareSession.mediaId, ContentLoader.ShareBoxType.OUT_BOX == boxType, true);
        } else if (type == 1) {
            DownloadLauncher.resumeTransfer(context, shareSession.mediaId, shareSession.shareStatus, ContentLoader.ShareBoxType.OUT_BOX == boxType);
        }
    }

    private void setupBottomViews() {
        contentsProgressLayout = findViewById(com.samsung.android.app.simplesharing.R.id.contents_progress_layout);
        contentsProgressText = (TextView) findViewById(com.samsung.android.app.simplesharing.R.id.contents_progress_text);
        contentsProgressBar = (ProgressBar) findViewById(com.samsung.android.app.simplesharing.R.id.contents_progressbar);
        progressFileCount = (TextView) findViewById(com.samsung.android.app.simplesharing.R.id.contents_progress_filecount);
        progressPercent = (TextView) findViewById(com.samsung.android.app.simplesharing.R.id.contents_progress_percent);
        contentsXButton = (CustomButton) findViewById(com.samsung.android.app.simplesharing.R.id.contents_x_button);
        progressMessage = (TextView) findViewById(com.samsung.android.app.simplesharing.R.id.contents_progress_message);
        toolbarDivider = findViewById(com.samsung.android.app.simplesharing.R.id.toolbar_divider);
        bottomButton = (Button) findViewById(com.samsung.android.app.simplesharing.R.id.contents_bottom_btn);
        bottomOneButtonLayout = findViewById(com.samsung.android.app.simplesharing.R.id.bottom_one_button_layout);

        contentsXButton.setOnClickListener(buttonClickListener);
        bottomButton.setOnClickListener(buttonClickListener);

        shareCodeLayout = (LinearLayout) findViewById(R.id.floating_share_code_layout);
        shareCodeBox = (TextView) findViewById(R.id.floating_share_code_box);
        shareCodeBox.setOnClickListener(buttonClickListener);
        // A long press on the code box does the same as a tap, through the shared listener and its
        // debounce.
        shareCodeBox.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ThumbnailActivity.this.buttonClickListener.onClick(shareCodeBox);
                return true;
            }
        });
        shareCodeRefreshButton = (ImageButton) findViewById(R.id.floating_share_code_refresh);
        shareCodeRefreshButton.setOnClickListener(buttonClickListener);
    }

    /**
     * Picks the bottom button state. It hides while progress shows, for sent media and in share
     * mode; normal mode offers download; select mode offers download-all when every item is
     * selected, or else download enabled only with a selection.
     */
    private void updateBottomButton() {
        if (contentsProgressLayout.getVisibility() == View.VISIBLE) {
            bottomOneButtonLayout.setVisibility(View.GONE);
            return;
        }

        if (ContentLoader.ShareBoxType.OUT_BOX == boxType || VIEW_MODE_SHARE == viewMode) {
            bottomOneButtonLayout.setVisibility(View.GONE);
        } else {
            bottomOneButtonLayout.setVisibility(View.VISIBLE);
            if (viewMode == VIEW_MODE_NORMAL) {
                bottomButton.setText(com.samsung.android.app.simplesharing.R.string.action_download);
                bottomButton.setEnabled(true);
                bottomButton.setAlpha(1.0f);
            } else if (viewMode == VIEW_MODE_SELECT) {
                boolean isAllSelected = (selectAllCheckBox != null)
                        && selectAllCheckBox.isChecked();
                // Download-all needs the select-all box checked and the selected count to equal
                // the session's item count.
                if (isAllSelected
                        && contentAdapter.getSelectedCount() == shareSession.itemCount) {
                    bottomButton.setText(com.samsung.android.app.simplesharing.R.string.downalod_all);
                    bottomButton.setAlpha(1.0f);
                } else {
                    bottomButton.setText(com.samsung.android.app.simplesharing.R.string.action_download);
                    boolean enable = contentAdapter.getSelectedCount() > 0;
                    bottomButton.setEnabled(enable);
                    if (!enable) {
                        // With nothing selected the layout becomes INVISIBLE, not GONE, so the
                        // space stays reserved.
                        bottomOneButtonLayout.setVisibility(View.INVISIBLE);
                    } else {
                        bottomButton.setText(com.samsung.android.app.simplesharing.R.string.action_download);
                        bottomButton.setAlpha(1.0f);
                    }
                }
                bottomButton.setEnabled(contentAdapter.getSelectedCount() > 0);
            }
        }
    }

    /**
     * The tracker is created on first use; sent media is tracked as outgoing and received media as
     * incoming.
     */
    private void startProgressTracking() {
        if (progressTracker == null) {
            initProgressTracker();
        }

        if (ContentLoader.ShareBoxType.OUT_BOX == boxType) {
            progressTracker.trackOutgoing(shareSession.mediaId);
        } else {
            progressTracker.trackIncoming(shareSession.mediaId);
        }
    }

    private void initProgressTracker() {
        progressTracker = new ProgressTracker();
        progressTracker.start();
        progressTracker.addListener(new ProgressTracker.ProgressListener() {
            @Override
            public void onProgress(long mediaId, Bundle data) {
                // Bundles for other media ids are ignored, so only this entry's transfer moves the
                // bar.
                if (mediaId == shareSession.mediaId) {
                    applyProgressBundle(data);
                }
            }

            @Override
            public void onStatusUpdate(long mediaId, Bundle data) {
                if (mediaId == shareSession.mediaId) {
                    applyProgressBundle(data);
                }
            }
        });
    }

    private void applyProgressBundle(Bundle data) {
        // Kept as the layout's tag so recreateContents can replay the last progress.
        contentsProgressLayout.setTag(data);

        long fileSize = data.getLong("extra_total_file_size");
        long currentSize = data.getLong("extra_downloaded_file_size");
        long expireTs = data.getLong("extra_media_expire_date_mills");
        int status = data.getInt("extra_media_status");
        int percent = data.getInt("extra_percentage");
        boolean indeterminate = data.getBoolean("extra_progress_indetermin");
        int reserved = data.getInt("extra_share_reserved");

        // An indeterminate transfer hides the file count, percent and x button, while the bar
        // switches to indeterminate.
        int visible = indeterminate ? View.INVISIBLE : View.VISIBLE;
        int current = contentsProgressBar.getProgress();

        contentsProgressBar.setIndeterminate(indeterminate);
        progressFileCount.setVisibility(visible);
        if (visible == View.VISIBLE) {
            FontStyler.updateProgress(progressFileCount, contentsProgressBar, fileSize, currentSize, percent);
        }

        contentsProgressText.setText(getResources().getString(
                (boxType == ContentLoader.ShareBoxType.OUT_BOX)
                        ? com.samsung.android.app.simplesharing.R.string.uploading
                        : com.samsung.android.app.simplesharing.R.string.downloading));

        progressPercent.setVisibility(visible);
        if (visible == View.VISIBLE) {
            // The percent text never falls below the bar's value before this update: bar at 40
            // with a bundle of 35 shows 40%.
            int percentage = (percent > current) ? percent : current;
            progressPercent.setText(String.format("%d%%", percentage));
        }

        AppLog.i("mediaStatus = " + status + ", percent : " + percent, TAG);
        // Status 100 with bytes transferred shows the bar; the x button then follows the
        // indeterminate flag.
        if (status == 100 && currentSize != 0) {
            if (contentsProgressLayout.getVisibility() == View.GONE) {
                showProgressLayout(true, indeterminate, reserved);
            }
            contentsXButton.setVisibility(visible);
        } else if ((status == 0 && boxType == ContentLoader.ShareBoxType.OUT_BOX)
                || (status == 100 && currentSize == 0)) {
            contentsProgressText.setText(getResources().getString(
                    (boxType == ContentLoader.ShareBoxType.OUT_BOX)
                            ? com.samsung.android.app.simplesharing.R.string.noti_upload_prepare
                            : com.samsung.android.app.simplesharing.R.string.preparing_to_download));
            showProgressLayout(true, indeterminate, reserved);
        } else if (status == 300) {
            contentsProgressText.setText(getResources().getString(FileSizeFormatter
                    .getProgressStatusRes(boxType == ContentLoader.ShareBoxType.OUT_BOX, shareSession.shareStatus, reserved)));
            showProgressLayout(true, indeterminate, reserved);
        } else if (status == 101
                || status == 102) {
            if (ContentLoader.ShareBoxType.IN_BOX == boxType) {
                shareSession.markReceived();
                startTitleTimer();
                showProgressLayout(false, indeterminate, reserved);
            } else {
                showProgressLayout(true, indeterminate, reserved);
            }
        } else if (status == 200) {
            showProgressLayout(false, indeterminate, reserved);
            if (ContentLoader.ShareBoxType.OUT_BOX == boxType) {
                if (sendCompleted) {
                    shareSession.reloadContents();
                    updateExpireTime(expireTs);
                }
                rebuildHeader();
            }
            sendCompleted = false;
        } else if (status == 600
                && ContentLoader.ShareBoxType.OUT_BOX == boxType) {
            showNextTitleContent();
        } else if (status == 401) {
            AppLog.e("updateProgressBar : mediaStatus == Media.STATUS_UNEXPECTED_ERROR", TAG);
        } else {
            showProgressLayout(false, indeterminate, reserved);
        }
    }

    /**
     * Closes the screen for ordinary launches; launches from outside or remote-only shares go to
     * the media history.
     */
    private void showNextTitleContent() {
        if (!launchedFromOutside && !remoteOnly) {
            finishActivity();
        } else {
            openMediaHistory();
        }
    }

    /**
     * The header is removed and inflated again so counts, expiry and refresh state reflect the
     * current session.
     */
    private void rebuildHeader() {
        gridView.removeHeaderView(headerView);
        setupHeader();
        gridView.addHeaderView(headerView);
    }

    /**
     * Type 0 shows the deleting message and type 1 the refresh title and message. Any open dialog
     * is closed first so only one exists, and nothing is shown while finishing.
     */
    private void showProgressDialog(int type) {
        AppLog.i("showProgressDialog", TAG);
        dismissProgressDialog();
        if (!isFinishing()) {
            progressDialog = new ProgressDialog(context, com.samsung.android.app.simplesharing.R.style.CommonDialogTheme_Thumbnail);
            if (type == 0) {
                progressDialog.setMessage(context.getResources().getString(com.samsung.android.app.simplesharing.R.string.dialog_deleting));
            } else if (type == 1) {
                progressDialog.setTitle(com.samsung.android.app.simplesharing.R.string.action_refresh);
                progressDialog.setMessage(context.getResources().getString(com.samsung.android.app.simplesharing.R.string.dialog_processing));
            }
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(context.getResources()
                    .getDrawable(R.drawable.tw_progress_material, null));
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Guards against calling finish twice from the cancel, auth and status paths.
     */
    private void finishActivity() {
        AppLog.i("finishActivity", TAG);
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Clears the field so a second call, such as one from onDestroy after the callback, does not
     * unregister again.
     */
    protected void unregisterServiceReceiver() {
        if (serviceEnabledReceiver != null) {
            this.unregisterReceiver(serviceEnabledReceiver);
            serviceEnabledReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select or share mode and clears the selection; only a second back
        // leaves the screen.
        if (viewMode != VIEW_MODE_NORMAL) {
            setViewMode(VIEW_MODE_NORMAL);
            contentAdapter.selectAll(false);
            contentAdapter.notifyDataSetChanged();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        // The selection and mode are saved under the keys setupViews reads back.
        selectedList = contentAdapter.getSelectedPositions();
        AppLog.i("selected items:: " + selectedList.size(), TAG);
        outstate.putIntegerArrayList("selected_list", selectedList);
        outstate.putInt("view_mode", viewMode);

        shareSession.saveState(outstate);
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onStart() {
        super.onStart();
        shareSession.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (titleSlideTimer != null) {
            titleSlideTimer.cancel();
            titleSlideTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A successful check resumes the contents; a failed one starts the sign-in flow.
        AuthClient.check(this, authChecked, new AuthClient.AuthCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    resumeContents();
                } else {
                    handleAuthorization();
                }
            }
        });
        authChecked = true;
        shareSession.refresh();
        gridScrollController.resume();
        // onPause cancels the title timer, so it is started again here.
        startTitleTimer();
    }

    private void resumeContents() {
        // The session is checked again after resuming, since it may have become invalid while the
        // screen was away.
        shareSession.resume();
        if (!shareSession.isValid()) {
            BrokerNavigator.openHome(context, true);
            finish();
            return;
        }

        itemClickable = true;

        AppLog.i("ThumbnailActivity : onResume : START", "Performance_SimpleSharing");

        invalidateOptionsMenu();
        // Tracking restarts on every resume so progress made in the background shows up.
        startProgressTracking();

        AppLog.i("ThumbnailActivity : onResume : END", "Performance_SimpleSharing");
        shareSession.markResumed();
        AnalyticsLogger.logScreen(ContentLoader.ShareBoxType.OUT_BOX == boxType
                ? AnalyticsLogger.SA_THUMBNAIL_SENDER_SCREEN
                : AnalyticsLogger.SA_THUMBNAIL_RECEIVER_SCREEN);
    }

    @Override
    public void onStop() {
        shareSession.stop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request codes 10 to 12 are handled the same way: OK in standalone auth mode resets
            // AuthClient, and any other result closes the screen.
            case 10:
            case 11:
            case 12: {
                AppLog.i("onActivityResult : REQUEST_CODE_ESU_AUTH, resultCode = " + resultCode, TAG);
                if (RESULT_OK == resultCode) {
                    AppLog.i("onActivityResult : REQUEST_CODE_ESU_AUTH RESULT_OK, resultCode = " + resultCode, TAG);
                    if (SimpleShareApplication.isStandaloneAuth()) {
                        AuthClient.reset();
                    }
                } else {
                    finishActivity();
                }
                break;
            }
            default: {
                AppLog.e("onActivityResult : Unsupported requestCode [ " + requestCode + "]", TAG);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver, the logout helper, both countdown timers and the progress tracker
        // so none outlive the activity.
        unregisterServiceReceiver();
        LogoutHelper.release(TAG);
        cancelShareCodeTimer();
        if (titleSlideTimer != null) {
            titleSlideTimer.cancel();
            titleSlideTimer = null;
        }
        if (progressTracker != null) {
            progressTracker.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLog.i("ThumbnailActivity : onConfigurationChanged", TAG);
        if (lastConfiguration != null) {
            // lastConfiguration is updated before any rebuild, so the next diff starts from this
            // configuration.
            int diff = lastConfiguration.diff(newConfig);
            lastConfiguration = new Configuration(newConfig);
            // Only a density change rebuilds all the views; other changes are handled by the
            // lighter updates below.
            if ((diff & ActivityInfo.CONFIG_DENSITY) != 0) {
                recreateContents();
            }
        }
        updateColumnCount();
        // Sent entries with shareStatus 3 rebuild the header on every configuration change.
        if (3 == shareSession.shareStatus) {
            rebuildHeader();
        }
        // The nested-scrolling rule is applied again because the tablet check and count may give a
        // different result.
        setNestedScrolling(false);
        super.onConfigurationChanged(newConfig);
        DisplayUtils.applyWindowFlags(getWindow(), DisplayUtils.getLayoutFlags(getResources()));
    }

    private void setNestedScrolling(boolean longPressActionMode) {
        int grid_number = getResources().getInteger(com.samsung.android.app.simplesharing.R.integer.thumbnail_max_count);
        // Nested scrolling is enabled when there are more items than thumbnail_max_count, on
        // tablets, or during a long-press selection.
        boolean enable = contentAdapter.getCount() > grid_number || FeatureFlags
                .isTablet(this) || longPressActionMode;
        AppLog.i("setNestedScrollingEnabled " + enable, TAG);
        if (gridView != null) {
            gridView.setNestedScrollingEnabled(enable);
        }
    }

    /**
     * Applies the menu rules. Delete and resend need a normal mode with no progress; sent media
     * hides share and offers reshare once expired or create-code when a code can be made; received
     * media hides delete and resend and shares only downloaded items.
     */
    private void updateMenuVisibility(Menu menu) {
        MenuItem shareItem = menu.findItem(com.samsung.android.app.simplesharing.R.id.menu_share);
        MenuItem deleteItem = menu.findItem(com.samsung.android.app.simplesharing.R.id.menu_delete);
        MenuItem resendItem = menu.findItem(com.samsung.android.app.simplesharing.R.id.menu_resend);
        MenuItem reshareItem = menu.findItem(R.id.menu_reshare);
        MenuItem createCodeItem = menu.findItem(R.id.menu_create_code);
        MenuItem openInBrowserItem = menu.findItem(R.id.menu_open_in_browser);

        boolean deleteable = !remoteOnly && (contentsProgressLayout.getVisibility() != View.VISIBLE) && (viewMode == VIEW_MODE_NORMAL);
        boolean shareable = !remoteOnly && (contentsProgressLayout.getVisibility() != View.VISIBLE);

        shareItem.setVisible(shareable);
        deleteItem.setVisible(deleteable);
        resendItem.setVisible(deleteable);
        reshareItem.setVisible(false);
        createCodeItem.setVisible(false);

        // Open-in-browser appears only with the feature on, an unexpired entry and a browser URL,
        // and always in the overflow.
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_OPEN_IN_BROWSER)
                && !shareSession.expired && !TextUtils.isEmpty(shareSession.browserUrl)) {
            openInBrowserItem.setVisible(true);
            openInBrowserItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if (ContentLoader.ShareBoxType.OUT_BOX == boxType) {
            shareItem.setVisible(false);
            if (shareSession.expired) {
                resendItem.setVisible(false);
                reshareItem.setVisible(true);
            } else if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_REGENERATING_SHARE_CODE)) {
                // Create-code appears for an unexpired sent entry with shareStatus 3, no current
                // code and a contents token; resend then moves to the overflow.
                if (3 == shareSession.shareStatus
                        && TextUtils.isEmpty(shareSession.shareCode)
                        && !TextUtils.isEmpty(shareSession.contentsToken)) {
                    createCodeItem.setVisible(true);
                    resendItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }
        } else {
            deleteItem.setVisible(false);
            resendItem.setVisible(false);
            if (shareable) {
                // Share needs at least one item with its downloaded file available.
                boolean downloaded = false;
                for (ContentItem content : shareSession.contentItems) {
                    if (content.isDownloadedFileAvailable()) {
                        downloaded = true;
                        break;
                    }
                }
                if (!downloaded) {
                    shareItem.setVisible(false);
                    return;
                }
                // In select or share mode, share also needs a selection in which every selected
                // item is downloaded.
                if (viewMode != VIEW_MODE_NORMAL) {
                    if (contentAdapter.getSelectedCount() == 0) {
                        shareItem.setVisible(false);
                        return;
                    }
                    for (ContentItem content : shareSession.contentItems) {
                        if (content.isSelected() && !content.isDownloaded()) {
                            shareItem.setVisible(false);
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.samsung.android.app.simplesharing.R.menu.thumbnail_menu, menu);
        updateMenuVisibility(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superCalled = true;
        if (item.getItemId() != android.R.id.home
                && NetworkUtils.isNetworkAvailable(context, true)) {
            return superCalled;
        }
        switch (item.getItemId()) {
            // Up leaves through showNextTitleContent, so it closes or opens the media history
            // depending on the launch.
            case android.R.id.home: {
                AppLog.i("onOptionsItemSelected : Navi up", TAG);
                showNextTitleContent();
                return superCalled;
            }
            case com.samsung.android.app.simplesharing.R.id.menu_share: {
                // With several items the first share tap enters share mode; a second tap, or a
                // single item, shares and returns to normal.
                if (viewMode == VIEW_MODE_NORMAL && contentAdapter.getCount() > 1) {
                    setViewMode(VIEW_MODE_SHARE);
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_GOTO_SHARE_MODE);
                } else {
                    shareSelectedItems();
                    setViewMode(VIEW_MODE_NORMAL);
                }
                contentAdapter.notifyDataSetChanged();
                break;
            }
            case com.samsung.android.app.simplesharing.R.id.menu_delete: {
                // An expired sent entry is deleted from the media table directly, without a
                // dialog, and the screen closes; a failed delete is logged and the screen closes
                // anyway.
                if (ContentLoader.ShareBoxType.OUT_BOX == boxType && shareSession.expired) {
                    try {
                        getContentResolver().delete(
                                ContentUris.withAppendedId(MediaContract.MediaTable.MediaUri, shareSession.mediaId),
                                null, null);
                    } catch (SQLiteException e) {
                        AppLog.e("delete error " + e, TAG);
                    }
                    finishActivity();
                } else {
                    // Otherwise the confirmation shows for shareStatus 0, or for shareStatus 3
                    // when a browser URL exists; other cases only log.
                    if (shareSession.shareStatus == 0) {
                        deleteDialog.show();
                    } else if (3 == shareSession.shareStatus) {
                        if (!TextUtils.isEmpty(shareSession.browserUrl)) {
                            deleteDialog.show();
                        } else {
                            AppLog.d("mOnClickListener : Constants.SHARE_CODE == mShareType && mShareCode is NULL", TAG);
                        }
                    } else {
                        AppLog.d("mOnClickListener : Unknown ShareType", TAG);
                    }
                }
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_DELETE);
                break;
            }
            case com.samsung.android.app.simplesharing.R.id.menu_resend: {
                BrokerNavigator.resend(context, shareSession.mediaId, shareSession.shareCode, shareSession.browserUrl, shareSession.expireTime, shareSession.itemCount);
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_RESEND);
                break;
            }
            case R.id.menu_reshare: {
                UriUtil.reshare(context, shareSession.mediaId);
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_RESHARE);
                break;
            }
            case R.id.menu_create_code: {
                if (recreateShareCode()) {
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_CREATE_CODE);
                }
                break;
            }
            case R.id.menu_open_in_browser: {
                BrokerNavigator.openUrl(context, shareSession.browserUrl);
                break;
            }
            default: {
                break;
            }
        }
        superCalled = super.onOptionsItemSelected(item);
        return superCalled;
    }

    /**
     * Builds the toolbar title from this media row's recipient ids, separated by semicolons. One
     * id gives the contact's display name; more use the sent_details_title format with the number
     * of others, so three ids give the name and 2. Any failure returns null.
     */
    private String getSenderName() {
        String name = null;
        String[] projection = new String[]{
                "media.recipient_ids",
        };
        String selection = "_id = " + shareSession.mediaId;

        try (Cursor cursor = context.getContentResolver().query(MediaContract.MediaTable.MediaUri, projection, selection, null, null)) {
            if (cursor.moveToFirst()) {
                String recipientId = cursor.getString(
                        cursor.getColumnIndex("recipient_ids"));
                String[] ids = recipientId.split(";");
                if (ids != null && ids.length > 0) {
                    name = ContactLoader.load(ids[0], shareSession.senderKey)
                            .getDisplayName();
                    if (ids.length > 1) {
                        name = String.format(getResources().getString(
                                com.samsung.android.app.simplesharing.R.string.sent_details_title),
                                name, (ids.length - 1));
                    }
                }
            }
        } catch (Exception e) {
            AppLog.e("getSenderName name is null", TAG);
        }
        return name;
    }

    /**
     * Current mode, one of the VIEW_MODE constants; the adapter is given the same value in
     * setViewMode.
     */
    public int viewMode = 0;
    private static final int VIEW_MODE_NORMAL = 0;
    private static final int VIEW_MODE_SELECT = 1;
    private static final int VIEW_MODE_SHARE = 2;

    private void setViewMode(int optionsModeAll) {
        setViewMode(optionsModeAll, true);
    }

    /**
     * Sets the mode on the activity and adapter. Normal mode clears the selection; select or share
     * mode with a single item selects it when setCountOne is true. The bottom button and action
     * bar are refreshed last.
     */
    private void setViewMode(int optionsModeAll, boolean setCountOne) {
        viewMode = optionsModeAll;
        contentAdapter.setMode(optionsModeAll);
        if (viewMode == VIEW_MODE_NORMAL) {
            contentAdapter.selectAll(false);
        } else if (setCountOne && contentAdapter.getCount() == 1 &&
                (optionsModeAll == VIEW_MODE_SELECT || optionsModeAll == VIEW_MODE_SHARE)) {
            contentAdapter.selectAll(true);
            updateSelectionCount();
        }

        updateBottomButton();
        updateActionBar();
    }

    private void logReceivedContents() {
        AppLog.v("============================= Received Content : start =============================", TAG);
        for (ContentItem content : shareSession.contentItems) {
            Uri uri = content.getContentUri();
            AppLog.v("type = [ " + content.getContentType() +
                    " ], fileName = [ " + content.getFileName() +
                    "], url = [ " + content.getSmallThumbUrl() +
                    " ], mContentUri = [ " + ((uri == null) ? "NULL" : uri.toString()) + " ]" +
                    "isDownloaded = [ " + content.isDownloaded() + " ]", TAG);
        }
        AppLog.v("============================= Received Content : end =============================", TAG);
    }

    /**
     * Index of the title item last shown; -1 makes the first slideshow step show item 0.
     */
    private int slideIndex = -1;

    private void showNextTitle() {
        ContentItem nextItem;
        if (shareSession.titleItems == null || shareSession.titleItems.isEmpty()) {
            AppLog.w("setTitleContentView FAILED", TAG);
            return;
        } else if (shareSession.titleItems.size() > 1) {
            // With three title items the index goes 0, 1, 2, 0 on each call; a single item is
            // always shown as is.
            slideIndex = (slideIndex + 1) % shareSession.titleItems.size();
            nextItem = shareSession.titleItems.get(slideIndex);
        } else {
            nextItem = shareSession.titleItems.get(0);
        }
        titleContentView.setContentWithSize(nextItem, ContentView.ContentSize.BIG);
    }

    private void startTitleTimer() {
        // The slideshow needs at least two title items and titleTimerEnabled.
        if (titleTimerEnabled && shareSession.titleItems != null && shareSession.titleItems.size() >= 2) {
            if (titleSlideTimer == null) {
                titleSlideTimer = new CountDownTimer(COUNTDOWN_TIME, COUNTDOWN_INTERVAL) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        AppLog.i("CountDownTimer : onTick : countdown : "
                                + (millisUntilFinished / 1000) + " sec", TAG);
                    }

                    @Override
                    public void onFinish() {
                        AppLog.i("CountDownTimer : onFinish : countdown end", TAG);

                        // Showing the next title and restarting the same timer makes the 5-second
                        // countdown loop until it is cancelled.
                        showNextTitle();
                        start();
                    }
                };
            }
            // Cancelling before start restarts the countdown from the full time when the timer is
            // already running.
            titleSlideTimer.cancel();
            AppLog.i("startTimer : START", TAG);
            titleSlideTimer.start();
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(com.samsung.android.app.simplesharing.R.id.toolbar);

        ViewGroup.MarginLayoutParams toolbarLayoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        toolbarLayoutParams.topMargin = FontStyler.getToolbarTopMargin(this);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(
                    com.samsung.android.app.simplesharing.R.drawable.back_button_toolbar_thumbnail);
            getSupportActionBar().setHomeActionContentDescription(
                    com.samsung.android.app.simplesharing.R.string.navigate_up);
        }

        titleContentView = (ContentView) findViewById(com.samsung.android.app.simplesharing.R.id.thumbnail_title_content_view);
        // The first title is shown right away rather than after the first countdown.
        showNextTitle();
        startTitleTimer();
    }

    private void updateActionBar() {
        ActionBar actionBar = getSupportActionBar();
        boolean isNormal = (viewMode == VIEW_MODE_NORMAL);
        if (actionBar == null) {
            AppLog.d("updateActionBar : ActionBar is NULL", TAG);
            return;
        }
        // The up arrow shows only in normal mode, where the navigation bar with the select-all box
        // is hidden.
        actionBar.setDisplayHomeAsUpEnabled(isNormal);

        navigationBar.setVisibility(isNormal ? View.GONE : View.VISIBLE);

        if (viewMode != VIEW_MODE_NORMAL) {
            updateSelectionCount();
        }

        invalidateOptionsMenu();
    }

    /**
     * Syncs the select-all box with the adapter and writes the count and the talkback
     * descriptions; with nothing selected it shows the select-files prompt instead of a number.
     */
    private void updateSelectionCount() {
        int selectCount = contentAdapter.getSelectedCount();
        selectAllCheckBox.setChecked(contentAdapter.isAllSelected());
        if (selectAllCheckBox.isChecked()) {
            allTextView.setContentDescription(String.format(selectCountFormat +
                    deselectAllDesc, selectCount));
            selectAllCheckBox.setContentDescription(String.format(selectCountFormat +
                    deselectAllActionDesc, selectCount));
        }
        if (selectCount == 0) {
            selectedCountText.setText(com.samsung.android.app.simplesharing.R.string.ab_select_files);
            allTextView.setContentDescription(nothingSelectedDesc + " " + selectAllDesc);
            selectAllCheckBox.setContentDescription(nothingSelectedDesc + selectAllHint);
        } else {
            String selectCountString = String.format(Locale.getDefault(), "%d", selectCount);
            selectedCountText.setText(selectCountString);
            if (!selectAllCheckBox.isChecked()) {
                allTextView.setContentDescription(String.format(
                        selectCountFormat + selectAllDesc, selectCount));
                selectAllCheckBox.setContentDescription(String.format(
                        selectCountFormat + selectAllActionDesc, selectCount));
            }
        }
    }

    private void shareSelectedItems() {
        ArrayList<Integer> selectedPosition = null;
        // Normal mode shares every position; select or share mode only the selected ones.
        if (viewMode == VIEW_MODE_NORMAL) {
            selectedPosition = contentAdapter.getAllPositions();
        } else {
            selectedPosition = contentAdapter.getSelectedPositions();
        }

        ArrayList<Long> selectedIdList = new ArrayList<Long>();
        if (selectedPosition != null) {
            for (Integer position : selectedPosition) {
                selectedIdList.add(Long.valueOf(position));
            }
        }
        UriUtil.share(context, selectedIdList);
        AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_SHARE, selectedIdList.size());
    }

    private void setupNavigationBar() {
        navigationBar = (LinearLayout) findViewById(com.samsung.android.app.simplesharing.R.id.navigation_bar);
        View buttonLayout = navigationBar;
        final Button doneButton = (Button) buttonLayout.findViewById(com.samsung.android.app.simplesharing.R.id.menu_done);
        doneButton.setOnClickListener(buttonClickListener);

        selectAllCheckBox = (CheckBox) buttonLayout.findViewById(com.samsung.android.app.simplesharing.R.id.select_all_checkbox);
        allTextView = (TextView) buttonLayout.findViewById(com.samsung.android.app.simplesharing.R.id.all);
        selectedCountText = (TextView) buttonLayout.findViewById(com.samsung.android.app.simplesharing.R.id.selected_text);
        // Select-all selects or clears every item and updates the visible cells, count, bottom
        // button and menu together.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                boolean isChecked = selectAllCheckBox.isChecked();
                contentAdapter.selectAll(isChecked);
                refreshCheckedState();
                updateSelectionCount();
                updateBottomButton();
                invalidateOptionsMenu();

                AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_SELECT_ALL,
                        AnalyticsLogger.stateOf(isChecked));
            }
        });
    }

    private void openMediaHistory() {
        Intent mediaHistoryIntent = new Intent("com.samsung.android.coreapps.rshare.intent.ACTION_VIEW_MEDIA_HISTORY");
        mediaHistoryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Launches from outside or remote-only shares finish before the history opens; a missing
        // history screen is only logged.
        if (launchedFromOutside || remoteOnly) {
            finishActivity();
        }
        try {
            startActivity(mediaHistoryIntent);
        } catch (ActivityNotFoundException e) {
            AppLog.i(e.getMessage(), TAG);
        }
    }

    /**
     * Takes the new expiry and clears the expired flag when it is in the future; a past time
     * leaves the flag as it was.
     */
    private void updateExpireTime(long expireTs) {
        long current = System.currentTimeMillis();
        shareSession.expireTime = expireTs;
        if (current < shareSession.expireTime) {
            shareSession.expired = false;
        }
    }

    /**
     * The floating code shows only for an unexpired sent entry with shareStatus 3 and a non-empty
     * code; anything else hides it.
     */
    private void updateFloatingShareCode() {
        if (ContentLoader.ShareBoxType.OUT_BOX == boxType
                && 3 == shareSession.shareStatus
                && !shareSession.expired
                && !TextUtils.isEmpty(shareSession.shareCode)) {

            // Milliseconds left on the share code; zero or less means the code has run out.
            long shareCodeRemainingTime = shareSession.shareCodeExpireTime - System.currentTimeMillis();

            AppLog.i("updateFloatingShareCode. shareCodeRemainingTime : "
                    + shareCodeRemainingTime, TAG);
            shareCodeLayout.setVisibility(View.VISIBLE);
            shareCodeRefreshButton.setVisibility(View.GONE);

            if (shareCodeRemainingTime > 0) {
                // Only one countdown runs; a later call while it runs leaves it alone. Each
                // one-second tick shows the formatted code and the time left, and the finish shows
                // the expired text and, when allowed, the refresh button.
                if (null == shareCodeTimer) {
                    shareCodeTimer = new CountDownTimer(shareCodeRemainingTime, 1000) {
                        public void onTick(long millisUntilFinished) {
                            shareCodeBox.setText(FileSizeFormatter.formatShareCode(shareSession.shareCode)
                                    + TimeFormatter.format(millisUntilFinished));
                            shareCodeBox.setContentDescription(DescriptionUtil
                                    .describe(shareSession.shareCode)
                                    + TimeFormatter.format(millisUntilFinished));
                        }

                        public void onFinish() {
                            shareCodeBox.setText(context.getString(R.string.code_expired));
                            shareCodeBox.setContentDescription(getString(R.string.code_expired));
                            setShareCodeRefreshVisibility(View.VISIBLE);
                        }
                    }.start();
                }
            } else {
                cancelShareCodeTimer();
                // A run-out code still shows as plain text when a transfer just completed or is
                // still in progress; otherwise it shows as expired with the refresh button.
                if (sendCompleted || contentsProgressLayout.getVisibility() == View.VISIBLE) {
                    shareCodeBox.setText(FileSizeFormatter.formatShareCode(shareSession.shareCode));
                    shareCodeBox.setContentDescription(DescriptionUtil.describe(shareSession.shareCode));
                } else {
                    shareCodeBox.setText(R.string.code_expired);
                    shareCodeBox.setContentDescription(getString(R.string.code_expired));
                    setShareCodeRefreshVisibility(View.VISIBLE);
                }
            }
        } else {
            shareCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The refresh button can appear only when share-code regeneration is enabled.
     */
    private void setShareCodeRefreshVisibility(int visibility) {
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_REGENERATING_SHARE_CODE)) {
            shareCodeRefreshButton.setVisibility(visibility);
        }
    }

    /**
     * Clearing the field lets the next updateFloatingShareCode start a new countdown.
     */
    public void cancelShareCodeTimer() {
        if (shareCodeTimer != null) {
            shareCodeTimer.cancel();
            shareCodeTimer = null;
        }
    }

    private boolean recreateShareCode() {
        // The old countdown stops first so the next update can start one for the new code; the
        // return value tells callers whether a code request was sent.
        cancelShareCodeTimer();
        if (NetworkUtils.isNetworkAvailable(context, true)) {
            return false;
        }
        DownloadLauncher.createCode(context, shareSession.mediaId);
        return true;
    }

    private void handleAuthorization() {
        // Standalone auth goes straight to sign-up; otherwise a receiver waits for the service
        // result when sign-up is supported.
        if (SimpleShareApplication.isStandaloneAuth()) {
            BrokerNavigator.openSignup(this);
            return;
        }

        if (TaskUtil.isSignupSupported(context)) {
            unregisterServiceReceiver();
            serviceEnabledReceiver = new ServiceEnabledReceiver(serviceSignupCallback);
            registerReceiver(serviceEnabledReceiver, new IntentFilter(
                    "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT"));
        }

        int status = TaskUtil.getSignupStatus(context);

        // The steps run in order: a disabled service shows the sign-up dialog, an unconnected
        // helper connects, and a connected one that is not signed in asks to sign in.
        if (!TaskUtil.isServiceEnabled(context)) {
            TaskUtil.showSignupDialog(status, this);
        } else if (!LogoutHelper.isConnected()) {
            LogoutHelper.connect(serviceSignupCallback, this, TAG);
        } else if (!LogoutHelper.isSignedIn()) {
            LogoutHelper.requestSignIn(serviceSignupCallback);
        }
    }

    /**
     * Requests a download. A given item downloads alone, counted as all only when the grid holds
     * one item; with no item, normal mode takes every position and other modes the selection,
     * counted as all when it covers every item.
     */
    public void downloadItem(ContentItem item) {
        boolean current = viewMode == VIEW_MODE_NORMAL;
        ArrayList<Integer> selectedIdList;
        long totalFileSize;
        boolean all;
        if (item != null) {
            selectedIdList = new ArrayList<>();
            selectedIdList.add(item.getIndex());
            totalFileSize = item.getFileSize();
            all = contentAdapter.getCount() == 1;
        } else {
            if (current) {
                selectedIdList = contentAdapter.getAllPositions();
            } else {
                selectedIdList = contentAdapter.getSelectedPositions();
            }
            totalFileSize = contentAdapter.getSelectedSize(current);
            all = current || (selectedIdList.size() == contentAdapter.getCount());
        }

        shareSession.requestDownload(selectedIdList, totalFileSize, all, null);

        AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_DOWNLOAD, totalFileSize);
    }

    /**
     * Pressing scales the cell to 95 percent around its centre in 100 ms and fillAfter keeps it
     * shrunk; releasing scales it back to full size.
     */
    private void animateLongPress(boolean longPressed, View v) {
        if (v == null || !animationEnabled) {
            return;
        }
        if (longPressed) {
            longPressAnimating = true;
            ScaleAnimation scale = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setFillAfter(true);
            scale.setDuration(100);

            v.startAnimation(scale);
        } else {
            longPressAnimating = false;
            ScaleAnimation scale = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(100);
            scale.setFillAfter(true);
            v.startAnimation(scale);
        }
    }

    /**
     * The one-shot tap animation used when toggling an item in select or share mode.
     */
    private void animateLongPress(View v) {
        if (v == null || !animationEnabled) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(context, com.samsung.android.app.simplesharing.R.anim.shrink_and_grow_animation);
        v.startAnimation(animation);
    }

    /**
     * Lets the adapter update a single visible cell without rebinding the whole grid.
     */
    public interface GridItemListener {

        void showDownloadedIcon(int position);

        void updateItemContent(int position, ContentItem content);

    }

    private final GridItemListener gridItemListener = new GridItemListener() {

        @Override
        public void showDownloadedIcon(int position) {
            int firstVisibleItemIndex = gridView.getFirstVisiblePosition();
            int lastVisibleItemIndex = gridView.getLastVisiblePosition();

            // Adds the header row to turn a content index into a grid position: with 4 columns
            // item 5 is position 9; with position 8 first on screen it is child 1, and cells off
            // screen are skipped.
            int adapterPosition = position + gridView.getNumColumns();
            if (adapterPosition < firstVisibleItemIndex || adapterPosition > lastVisibleItemIndex) {
                return;
            }
            View v = gridView.getChildAt(adapterPosition - firstVisibleItemIndex);
            if (v != null) {
                ImageView doneIcon = (ImageView) v.findViewById(com.samsung.android.app.simplesharing.R.id.downloaded_icon);
                if (doneIcon != null) {
                    doneIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void updateItemContent(int position, ContentItem content) {
            int firstVisibleItemIndex = gridView.getFirstVisiblePosition();
            int lastVisibleItemIndex = gridView.getLastVisiblePosition();
            // Same mapping as showDownloadedIcon, then the cell's content view is given the new
            // content.
            int adapterPosition = position + gridView.getNumColumns();
            if (adapterPosition < firstVisibleItemIndex || adapterPosition > lastVisibleItemIndex) {
                return;
            }
            View v = gridView.getChildAt(adapterPosition - firstVisibleItemIndex);
            if (v != null) {
                ContentView contentView = (ContentView) v.findViewById(com.samsung.android.app.simplesharing.R.id.content_view);
                if (contentView != null) {
                    contentView.setContent(content);
                }
            }
        }

    };
}
