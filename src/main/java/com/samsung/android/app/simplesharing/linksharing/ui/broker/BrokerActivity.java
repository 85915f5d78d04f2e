package com.samsung.android.app.simplesharing.linksharing.ui.broker;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ContactGroupProvider;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentData;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentDataFactory;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentIntentHelper;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.FileType;
import com.samsung.android.app.simplesharing.linksharing.common.dto.device.PcItem;
import com.samsung.android.app.simplesharing.linksharing.common.helper.input.InputMethodHelper;
import com.samsung.android.app.simplesharing.linksharing.common.core.window.LifecycleHub;
import com.samsung.android.app.simplesharing.linksharing.common.core.window.WindowStyler;
import com.samsung.android.app.simplesharing.linksharing.common.image.executor.ExecutorPriority;
import com.samsung.android.app.simplesharing.linksharing.common.image.executor.ImageExecutors;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.linksharing.common.util.ActivityUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.common.util.CountryUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.common.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.common.util.ResourceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.TextSizeUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.ToastUtils;
import com.samsung.android.app.simplesharing.linksharing.database.ContentQueryHandler;
import com.samsung.android.app.simplesharing.linksharing.ui.BaseActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.ContactsPickerActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.target.app.AppInfo;
import com.samsung.android.app.simplesharing.linksharing.ui.target.app.AppRegistry;
import com.samsung.android.app.simplesharing.linksharing.ui.widget.view.CustomEditText;
import com.samsung.android.app.simplesharing.linksharing.ui.widget.view.CustomLinearLayout;
import com.samsung.android.app.simplesharing.linksharing.ui.widget.view.LargeTextView;
import com.samsung.android.app.simplesharing.linksharing.working.notification.ShareNotificationManager;
import com.samsung.android.app.simplesharing.linksharing.working.sync.SyncScheduler;
import com.samsung.android.app.simplesharing.linksharing.working.download.DownloadStarter;
import com.samsung.android.app.simplesharing.linksharing.working.share.ShareSessionUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Broker Activity provides user interface to broker user's request
 * from other applications and transfer to the RShare.
 * <p>
 * A clip of selected contents are collected and get prepared to be shared.
 * Prepare to show list of RShare Enabled Applications to which preferred application user can pick.
 * <p>
 * User can cancel sharing any time during sharing content.
 */
public class BrokerActivity extends BaseActivity {
    private static final String TAG = "BrokerActivity";
    /**
     * Types of the loading layout
     */
    private static final int LOADING_STATE_ON_CONTENTS = 0;
    /**
     * Values 0, 1 and 2 line up with the status code that appSelectListener works out from the
     * Wi-Fi state, so that status goes straight into setLayoutState; values 0, 7 and 8 are also
     * states that setDimmedLayout understands.
     */
    private static final int LOADING_STATE_ON_WIFI = 1;
    private static final int LOADING_STATE_ON_MR = 2;
    private static final int LOADING_STATE_ON_NETWORK = 3;
    private static final int LOADING_STATE_ON_PC_CHECKING = 4;
    private static final int LOADING_STATE_ON_DEFER_SHARE = 7;
    private static final int LOADING_STATE_ON_CONTENT_SHARE = 8;

    /**
     * Limited max instance opening broker activity
     */
    private static final int LAUNCH_MODE_INSTANCE_MAX = 5;

    /**
     * Request code for both contact picker variants; onActivityResult matches it to read the
     * picked recipients.
     */
    private static final int PHONE_CONTACT_PICK = 1;
    /**
     * Starting value of queryState, set in initState. The connectivity receiver reacts only while
     * queryState still holds this value.
     */
    private static final int REQUEST_ON_CONNECTIVITY = -1;

    private String launchAction;
    private Bundle launchExtras;
    /**
     * Kept for the whole session because later steps read its type, its EXTRA_TEXT, its clip data
     * and its nested EXTRA_INTENT.
     */
    private Intent launchIntent;
    //mEvent handler
    private Handler resultHandler = new ResultHandler(this);
    private LinearLayoutManager layoutManager;
    /**
     * Handed to the share task in startContactTask for task types 0 and 3; it calls
     * onLoginRequired when it gets the login message.
     */
    private LoginRequestHandler loginHandler;
    /**
     * Created in initState; each query passes the current queryState as its token, and
     * onQueryCompleted branches on that token.
     */
    private ContentQueryHandler queryHandler;
    /**
     * Phone layout list. bindViews fills only one of appList and appListView, depending on whether
     * the device is a tablet.
     */
    private RecyclerView appList;
    private RecyclerView appListView;
    // View
    private LinearLayout parentLayout;
    private NestedScrollView backgroundScroll;
    private View blankView;
    private LinearLayout appListParent;
    private CoordinatorLayout coordinatorLayout;
    private RelativeLayout appBarLayout;
    private RelativeLayout bottomTextLayout;
    private RelativeLayout captionLayout;
    private RelativeLayout copyLinkLayout;
    private ImageButton settingButton;
    private ImageButton copyLinkButton;
    private CustomEditText captionEdit;
    /**
     * Set only on tablets, where it passes touch interaction to panelController.
     */
    private CustomLinearLayout rootLayout;
    private LargeTextView linkText;
    private RelativeLayout loadingLayout;

    // Utility
    private Context appContext;
    private InputMethodManager inputMethodManager;
    /**
     * Copy of the configuration from the last change. onConfigurationChanged diffs it against the
     * new one to spot density changes, which need the views inflated again.
     */
    private Configuration lastConfiguration;
    private Resources resources;

    // variable to keep tracking session state
    private boolean variablesReady;
    private boolean contactPicked;
    /**
     * Remembered so that restoreLayouts can bring the loading layout back after the views are
     * inflated again.
     */
    private boolean layoutShown;
    private boolean pcShown;
    private boolean warningShown;
    /**
     * While true, onBackPressed ignores the back key. setLayoutState sets it together with the
     * shown flag, then most states clear it again.
     */
    private boolean inProgress;
    /**
     * When true, back opens the cancel-upload confirmation instead of closing the sheet.
     */
    private boolean cancelPromptEnabled;
    /**
     * Set by prepareSharing once the share task exists. Until then, contact picker results are
     * stored and replayed later.
     */
    private boolean prepared;
    /**
     * Set when any file is over the size limit. SyncScheduler.isShareAllowed then refuses the
     * share and the sheet closes.
     */
    private boolean contentTooLarge;
    /**
     * True when launched from the internal content picker. The URIs then come from a list file,
     * and the share progress screen is started with the negated flag.
     */
    private boolean fromContentPicker;
    private boolean rtl;
    /**
     * Session state used as the query token. initState sets it to -1, picking contacts sets 6,
     * picking an app sets 4, and shareCallback moves 0 to 1 and 4 to 5 when the share id arrives.
     */
    private int queryState;
    /**
     * -1 until the share task reports an id; startQueryIfNeeded does nothing while it holds this
     * sentinel.
     */
    private long shareId = -1L;
    /**
     * PC list from the PC lookup result; showPcChooser uses it, and setPcShown clears it.
     */
    private ArrayList<PcItem> pcItems;
    /**
     * Ids of the PCs ticked in the multi-choice dialog. The first PC starts ticked, so it starts
     * in this list too.
     */
    private ArrayList<Integer> selectedPcIds;
    private AlertDialog.Builder pcChooserBuilder;

    /**
     * Holds the launch intent's clip data only when no shared item is a FileProvider URI. It is
     * passed to the share task and to the progress screen.
     */
    private ClipData clipData = null;
    private ProgressBar loadingProgress;
    private ProgressBar contentProgress;
    private ProgressBar linkProgress;
    private TextView titleView;
    private TextView contentText;
    private TextView loadingText;
    private View shareListDimmed;
    private View captionDimmed;
    private View bottomDimmed;
    private View copyLinkDimmed;
    /**
     * Touch-down time and position on the phone sheet's background. A release within 10 seconds
     * and 10 px of them counts as a tap outside the sheet.
     */
    private long touchDownTime;
    private float touchDownX;
    private float touchDownY;
    /**
     * Label of the send-to-computer string. The PC entry uses it as its label, package name and
     * activity name, and appSelectListener matches on it.
     */
    private String pcLabel;
    /**
     * Expiry read from the share row's expire_date column, forwarded to the target app with the
     * link.
     */
    private long expireTime;
    /**
     * Request code of a contact-picker result that arrived before sharing was prepared; -1 means
     * none is waiting.
     */
    private int pendingRequestCode = -1;
    private int pendingResultCode;
    private Intent resultIntent;
    /**
     * Comma-separated names or extensions of files that cannot be shared, shown in a toast after
     * content is built.
     */
    private StringBuilder contentNames;
    /**
     * Measured heights of the sheet sections in pixels. They are added together to work out how
     * tall the transparent blankView above the sheet must be.
     */
    private int loadingHeight = 0;
    private int gridHeight = 0;

    /**
     * Rows the target grid needs, ceil(targets / columns), worked out in loadShareTargets.
     */
    private int rowCount;
    private int appBarHeight = 0;
    private int bottomTextHeight = 0;

    /**
     * Grid column count, kept between 1 and 4 by computeAppColumns.
     */
    private int columns = 4;
    /**
     * Height of the first display cutout rect; it is taken off the grid height when three or more
     * rows are shown.
     */
    private int cutoutHeight = 0;
    private int captionHeight = 0;
    /**
     * Height given to blankView: screen height minus the measured sheet content.
     */
    private int sheetHeight = 0;
    private int copyLinkHeight = 0;
    private int captionMeasuredHeight = 0;
    /**
     * Stops connectivityReceiver from being registered or unregistered twice across onStart and
     * onStop.
     */
    private boolean receiverRegistered = false;
    /**
     * Set in readDirectShareExtras for direct share: true when network mode is not 0 and Wi-Fi is
     * not connected. While true, onSharePolicyReady shows the mobile data warning instead of
     * collecting content.
     */
    private boolean mobileUploadAllowed = true;
    /**
     * Total bytes of the supported shared files; used for the share-limit check and for analytics
     * values.
     */
    private long totalSize = 0L;
    /**
     * Current target list for the adapters, rebuilt by loadShareTargets; the PC entry, when
     * present, sits at index 0.
     */
    private List<AppInfo> shareTargets;
    private AppInfo selectedTarget;
    // Instance of ShareTask
    private ContactShareTask contactSender;

    /**
     * Recipient ids given by the caller for direct share; prepareSharing handles them as if they
     * had been picked.
     */
    private ArrayList<String> directShareIds;
    /**
     * 0 means no direct share, 1 means a single id from the recipientdataids extra, and 2 means a
     * list from the direct_share_result extra.
     */
    private int directShareMode = 0;

    /**
     * Fetch changes on Share url column when updated.
     */
    private ContentObserver resultObserver = new ContentObserver(null) {
        // Registered in onResume on the media files URI including descendants, and removed in
        // onPause; each change may re-read the share row.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            startQueryIfNeeded();
        }
    };
    /**
     * Registered in onStart only when the defer-share feature is on; it rebuilds the sheet when
     * connectivity changes.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.info("CONNECTIVITY_CHANGE onReceive - mState = " + queryState, TAG);

            // Reacts only while queryState is still -1, the value from initState, before any
            // target is chosen or share id arrives.
            if (queryState == REQUEST_ON_CONNECTIVITY) {

                boolean deferShareEnabled = PrefManager.isDeferShareEnabled(context);

                onNetworkChanged(deferShareEnabled);
            }
        }
    };
    /**
     * Shown for direct share of more than 30 items while content is being prepared; prepareSharing
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Recipients picked for the share; the token-2027 branch of the query handler resends to their
     * raw data ids.
     */
    private ArrayList<ProfileData> profiles;
    // Lists of content fetched for sending
    private ArrayList<ContentData> contentDataList;

    /**
     * URIs to share; collectContentUris fills it. Some branches can leave it null, which
     * onSharePolicyReady checks for.
     */
    private ArrayList<Uri> contentUris;
    // Type of the loading layout currently shown
    private int layoutType;
    private AlertDialog cancelDialog;
    /**
     * Supported item counts by MIME prefix; they feed analytics and the content count sent to the
     * target app.
     */
    private int imageCount = 0;
    private int videoCount = 0;
    private int audioCount = 0;
    private int etcCount = 0;
    /**
     * Counts each unsupported or unreadable item, even when its name was already added to
     * contentNames.
     */
    private int nameCount = 0;
    /**
     * Sheet width in pixels from updateLayoutWidth; computeAppColumns and the adapters use it.
     */
    private int parentWidth;
    private int appCount = 8;
    /**
     * True in text-only mode: a text/plain intent with no content URIs. The target list then
     * leaves out the PC entry.
     */
    private boolean sendTextPlain = false;
    /**
     * Tablet-only panel that slides the target list; created in bindViews.
     */
    private PanelSlider panelController;

    /**
     * Callback of the share task: share id creation and finish request.
     */
    private ContactShareTask.Callback shareCallback = new ContactShareTask.Callback() {
        // Records the share id and moves the state on: 0 becomes 1, and 4 (an app already chosen)
        // becomes 5, so startQueryIfNeeded may now query.
        @Override
        public void onShareIdCreated(long id) {
            shareId = id;
            // Example: a target app picked first sets state 4; when the id arrives it becomes 5,
            // which startQueryIfNeeded accepts.
            if (queryState == 0) {
                queryState = 1;
            } else if (queryState == 4) {
                queryState = 5;
            }
        }

        @Override
        public void onFinished() {
            finishIfAttached();
        }
    };

    /**
     * Callback on interaction selection by user from share list
     */
    public AppSelectListener appSelectListener = new AppSelectListener() {
        @Override
        public void onAppSelected(AppInfo selectedInfo) {

            // Chosen entry, kept for sendResultAndFinish. The branch below depends on whether it
            // is this app itself, a text share, or a link share.
            selectedTarget = selectedInfo;
            // An entry with this app's own package name means sharing to contacts; state 6 then
            // keeps startQueryIfNeeded from querying.
            if (getPackageName().equalsIgnoreCase(selectedTarget.getPackageName())) {
                startContactPicker();
                queryState = 6;
                AnalyticsLogger.sendEventLogWithValue(AnalyticsLogger.SA_BROKER_SELECT_CONTACTS, totalSize);

            } else if (sendTextPlain && FeatureFlags.isEnabled(FeatureFlags.FEATURE_SEND_TEXT_PLAIN)) {
                // Text-only mode hands EXTRA_TEXT straight to the chosen activity and closes, with
                // no link involved.
                ActivityUtil.startTextShare(appContext, selectedInfo.getActivityName(), selectedInfo.getPackageName(), launchIntent.getStringExtra(Intent.EXTRA_TEXT));
                finishActivity();

            } else {
                // In network mode 0, Wi-Fi state picks the layout: 1 if Wi-Fi is off, 2 if it is
                // on but not connected, 0 if connected. Other modes check only for any network.
                if (PrefManager.getNetworkMode() == 0) {

                    // With defer-share on, the current layout is left as it is, and the content is
                    // shared later when Wi-Fi returns.
                    if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_DEFER_SHARE) && PrefManager.isDeferShareEnabled(BrokerActivity.this)) {
                        Logger.info("Defer & share mode", TAG);

                    } else {
                        int status = 0;
                        if (!NetworkUtils.isWifiEnabled(BrokerActivity.this)) {
                            status = 1;
                        } else if (!NetworkUtils.isWifiConnected(BrokerActivity.this)) {
                            status = 2;
                        }
                        setLayoutState(true, status);
                    }
                } else {
                    if (NetworkUtils.isNetworkUnavailable(appContext, false)) {
                        setLayoutState(true, LOADING_STATE_ON_NETWORK);
                    } else {
                        setLayoutState(true, LOADING_STATE_ON_CONTENTS);
                    }
                }

                // The PC entry is found by its package name, which is pcLabel. The PC list reply
                // comes back through resultHandler to handleEvent.
                if (!TextUtils.isEmpty(pcLabel) && pcLabel.equalsIgnoreCase(selectedTarget.getPackageName())) {
                    DownloadStarter.requestPcList(currentActivity, resultHandler);
                    setLayoutState(true, LOADING_STATE_ON_PC_CHECKING);
                    AnalyticsLogger.sendEventLogWithValue(AnalyticsLogger.SA_BROKER_SELECT_MY_PC, totalSize);
                } else {
                    // Any other app gets state 4, then receives the current link text and expiry,
                    // and the sheet closes.
                    queryState = 4;
                    AnalyticsLogger.sendEventLogWithDetailAndValue(AnalyticsLogger.SA_BROKER_SELECT_SELECT_APPS, selectedTarget.getPackageName(), totalSize);
                    sendResultAndFinish();
                }
            }
            // Runs for every choice, including contacts and PC, so usage is recorded with
            // AppRegistry whichever branch ran.
            AnalyticsLogger.sendEventLogWithDetail(AnalyticsLogger.SA_BROKER_CONTENTS_TYPE, AnalyticsLogger.buildContentTypeDetail(imageCount, videoCount, audioCount, etcCount));
            AppRegistry.getInstance(getApplicationContext()).recordUsage(selectedInfo.getActivityName());
        }
    };
    /**
     * Tablet panel callbacks. Dismissing the panel first only closes the keyboard and saves the
     * caption; a later dismissal closes the sheet.
     */
    private PanelSlider.PanelListener panelListener = new PanelSlider.PanelListener() {
        @Override
        public void onPanelMoved(boolean isKeyboardVisible) {
        }

        @Override
        public void onPanelDismissed() {
            if (InputMethodHelper.getInstance().isKeyboardShown(inputMethodManager)) {
                inputMethodManager.hideSoftInputFromWindow(captionEdit.getWindowToken(), 0);
                captionEdit.clearFocus();
                submitCaption();
            } else {
                finishActivity();
            }
        }
    };
    /**
     * Click listener for this Activity
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Taps on the blank area, the parent, the coordinator or the OK button close the sheet;
        // the settings button opens app settings.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.blankView:
                case R.id.mainParent:
                case R.id.parentLayout:
                case R.id.share_list_ok_button:
                    finishActivity();
                    break;

                case R.id.share_sheet_setting_imgbtn:
                    ActivityUtil.startSettings(appContext, true);
                    AnalyticsLogger.sendEventLog(AnalyticsLogger.SA_BROKER_SETTINGS);
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Touch listener to detect touch on transparent view outside RShare sheet area
     */
    View.OnTouchListener blankTouchListener = new View.OnTouchListener() {
        // Any touch event on the blank view or parent finishes the activity. It returns false, so
        // the event is not consumed.
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (v.getId()) {
                case R.id.blankView:
                case R.id.parentLayout:
                    finish();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Re-queries the share record once its id is known.
     */
    private void startQueryIfNeeded() {
        // Queries only after a share id exists and the state is not 0, 4 or 6. For example, 5 (id
        // arrived after an app was picked) passes, while 4 waits.
        if (shareId != -1L && queryState != 6 && queryState != 0 && queryState != 4) {
            startQuery();
        }
    }

    /**
     * Finishes with RESULT_OK unless the activity is already finishing or currentActivity is not
     * set.
     */
    private void finishIfAttached() {
        if (currentActivity != null && !isFinishing()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    // gets results from other broadcasters
    private void handleEvent(Message msg) {

        // The event code comes from the extra_sent_results extra; -42 and -1 mean no PC was found,
        // and 0 comes with the PC list.
        Bundle data = msg.getData();
        int eventCode = data.getInt("extra_sent_results");
        Logger.debug("event = " + eventCode, TAG);

        switch (eventCode) {

            case -42:
            case -1:
                Toast.makeText(appContext, getString(R.string.unable_to_find_connected_pc), Toast.LENGTH_LONG).show();
                // Hiding the PC-checking state brings back the target list and removes the
                // dimming.
                setLayoutState(false, LOADING_STATE_ON_PC_CHECKING);
                break;

            case 0:
                pcItems = data.getParcelableArrayList("extra_pc_list");
                showPcChooser();
                break;

            default:
                break;
        }
    }

    /**
     * Returns early when onCreate stopped before initState (bad intent, missing permission, SIM
     * error), because the views and handlers are not ready then.
     */
    @Override
    protected void onResume() {

        super.onResume();
        if (!variablesReady) {
            Logger.info("onResume : variables not initialized", TAG);
            return;
        }
        AnalyticsLogger.sendScreenLog(AnalyticsLogger.SA_BROKER_SCREEN);
        AnalyticsLogger.sendEventLog(NetworkUtils.isWifiConnected(getApplicationContext()) ? AnalyticsLogger.SA_BROKER_NETWORK_WIFI : AnalyticsLogger.SA_BROKER_NETWORK_MOBILE);
        // Registered here and removed in onPause, so link updates are only read while the screen
        // is in the foreground.
        getContentResolver().registerContentObserver(MediaContract.MediaFilesContract.CONTENT_URI, true, resultObserver);

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_DEFER_SHARE)) {
            if (PrefManager.isDeferShareEnabled(this)) {
                setLayoutState(false, LOADING_STATE_ON_DEFER_SHARE);
            }
        }

        // Listeners are one-shot, so they are attached again on every resume to measure any layout
        // pass that follows.
        attachSizeListeners();
        attachProgressListener();

        checkRegistered();

        // Picks up a link that was written while the activity was paused.
        startQueryIfNeeded();
    }

    /**
     * Uses mainRatio in landscape and subRatio in portrait. On a phone, portrait takes the full
     * width and landscape takes 62.5 %; on a tablet these are 80 % and 60 %.
     */
    private void updateLayoutWidth() {

        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(getWindowManager());

        ViewGroup.LayoutParams lp = appListParent.getLayoutParams();

        float mainRatio = 0.625f;
        float subRatio = 1;
        if (DeviceUtil.isTablet()) {
            mainRatio = 0.6f;
            subRatio = 0.8f;
        }

        // Example: a 2340 px wide landscape phone gives 2340 × 0.625 = 1462 px, as long as that
        // fits at least one grid item.
        if (DisplayUtils.isLandscape(getResources())) {
            parentWidth = lp.width = calcItemWidth(metrics.widthPixels, mainRatio);
        } else {
            parentWidth = lp.width = calcItemWidth(metrics.widthPixels, subRatio);
        }

        computeAppColumns();
    }

    /**
     * Returns width × ratio, but falls back to the full width when that is narrower than one item
     * plus its margins.
     */
    private int calcItemWidth(int width, float ratio) {

        int i_width = currentActivity.getResources().getDimensionPixelSize(R.dimen.share_panel_img_item_height);
        int i_margin = currentActivity.getResources().getDimensionPixelSize(R.dimen.broker_item_margin);
        int i_extra;

        int i_gridWidth;
        // Example without expanded mode: item 200 and margin 20 need (200 + 20) + 20 = 240 px; a
        // 300 px width at 0.625 gives 187, so all 300 px is used.
        if (!LifecycleHub.getInstance(this).isExpandedMode(this)) {
            i_gridWidth = (i_width + i_margin) * 1 + i_margin;
        } else {
            i_extra = currentActivity.getResources().getDimensionPixelSize(R.dimen.cardHeight_toShift_onCardRemove);
            i_gridWidth = (i_width + (2 * i_margin)) * 1 + (2 * i_margin) + (2 * i_extra);
        }

        int calculatedWidth = (int) (width * ratio);
        return (calculatedWidth >= i_gridWidth) ? calculatedWidth : width;
    }

    /**
     * Each early return or finish leaves variablesReady false, so onResume, onConfigurationChanged
     * and onBackPressed skip their session logic.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        currentActivity = this;
        appContext = getApplicationContext();

        // get Intent, action and extras
        launchIntent = getIntent();
        if (launchIntent == null) {
            Logger.error("Received intent is null", TAG);
            finishActivity();
        } else {

            // Panning instead of resizing keeps the sheet's measured heights valid while the
            // keyboard is open.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            launchAction = launchIntent.getAction();
            launchExtras = launchIntent.getExtras();
            if (launchAction == null || launchExtras == null) {
                Logger.error("Intent.getAction() or Intent.getExtras() is null", TAG);
                finishActivity();
            } else {

                // countInstances may also remove another task of this activity; more than five
                // counted tasks blocks this launch with a toast.
                if (countInstances() > LAUNCH_MODE_INSTANCE_MAX) {
                    Toast.makeText(getApplicationContext(),
                            String.format(Locale.getDefault(),
                                    "Cannot open more than %d Link Sharing instances. Please finish sharing from other applications.",
                                    LAUNCH_MODE_INSTANCE_MAX),
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {

                    // Returns without finishing when permission is missing; the permission flow is
                    // left in charge of this instance.
                    if (!PermissionChecker.checkPermission(this, 1)) {
                        return;
                    }
                    // Window features must be requested before setContentView, so the window is
                    // set up first.
                    setupWindow();

                    if (CountryUtil.isSimCheckRequired(appContext)) {
                        showSimCardError();
                    } else {
                        // The inherited handler gets this policy handler, whose messages lead to
                        // onSharePolicyReady or to the error layout.
                        handler = new SharePolicyHandler(this);
                        loginHandler = new LoginRequestHandler(this);

                        if (DeviceUtil.isTablet()) {
                            setContentView(R.layout.share_list_sheet_tablet);
                        } else {
                            setContentView(R.layout.share_list_sheet_new);
                        }

                        // Must be read before collectContentUris, which uses it to choose the
                        // URI-list file path.
                        fromContentPicker = launchIntent.getBooleanExtra("launch_mode_from_picker", false);
                        Logger.debug("mIsFromContentPicker = " + fromContentPicker, TAG);

                        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        // Order matters: initState binds the views that updateLayoutWidth
                        // measures, and loadShareTargets needs the column count from
                        // updateLayoutWidth to work out rowCount.
                        readDirectShareExtras();
                        initState();
                        updateLayoutWidth();
                        loadShareTargets(1);

                        // Tablets use the sliding grid panel; its extra height starts at one item
                        // height until the caption layout reports its own height.
                        if (DeviceUtil.isTablet()) {
                            setupGridLayout();
                            if (rootLayout != null) {
                                panelController.setExtraHeight(getResources().getDimensionPixelSize(R.dimen.share_panel_item_height));
                            }
                        } else {
                            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.mainParent);
                            coordinatorLayout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Records the press so that the release can be checked as a
                                    // tap.
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        touchDownX = event.getX();
                                        touchDownY = event.getY();
                                        touchDownTime = System.currentTimeMillis();
                                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                        float disX, disY;
                                        float curX = event.getX(), curY = event.getY();
                                        disX = Math.abs(touchDownX - curX);
                                        disY = Math.abs(touchDownY - curY);
                                        // Example: a release 300 ms later, 4 px from the press, is
                                        // a tap. It closes the keyboard and saves the caption if
                                        // the keyboard is open, and otherwise closes the sheet.
                                        if ((System.currentTimeMillis() - touchDownTime) < 10 * 1000 &&
                                                (disX < 10 && disY < 10)) {
                                            if (InputMethodHelper.getInstance().isKeyboardShown(inputMethodManager)) {
                                                inputMethodManager.hideSoftInputFromWindow(captionEdit.getWindowToken(), 0);
                                                captionEdit.clearFocus();
                                                submitCaption();
                                            } else {
                                                finishActivity();
                                            }
                                        }
                                    }
                                    // Consumes every event so that touches on the background do
                                    // not reach views beneath it.
                                    return true;
                                }
                            });
                            setupListLayout();
                        }

                        // Direct share already has its recipients, so the target list is hidden.
                        if (directShareMode != 0) {
                            appListParent.setVisibility(View.GONE);
                        }
                        /* Get instance of configuration to detect configuration change */
                        lastConfiguration = new Configuration(getResources().getConfiguration());

                        // Back pressed while the keyboard is up arrives here instead of
                        // onBackPressed; it commits the caption.
                        captionEdit.setKeyImeChangeListener(new CustomEditText.KeyImeChangeListener() {
                            @Override
                            public void onKeyImeChanged(int keyCode, KeyEvent event) {

                                if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction()) {
                                    captionEdit.clearFocus();
                                    submitCaption();
                                }
                            }
                        });
                    }
                }
            }

        }
    }

    /**
     * Counts app tasks whose base activity is this class, the current task included, and remembers
     * the first task that is not this one. When multiple instances are not allowed and more than
     * one is counted, that task is finished and removed. The returned count still includes the
     * removed task.
     */
    private int countInstances() {

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
        int curTaskId = getTaskId();
        int count = 0;
        ActivityManager.AppTask cleanup = null;

        for (ActivityManager.AppTask task : tasks) {

            // Null checks guard tasks whose info or base activity is unavailable.
            if (task != null && task.getTaskInfo() != null && task.getTaskInfo().baseActivity != null &&
                    task.getTaskInfo().baseActivity.getClassName().equals(BrokerActivity.class.getName())) {

                if (task.getTaskInfo().id != curTaskId) {

                    if (cleanup == null) {
                        cleanup = task;
                    }
                }
                count++;
            }
        }

        Logger.debug("Broker activity, Number of instance = " + count, TAG);

        // Example: three such tasks give count 3, and the first other task is removed; onCreate
        // blocks only when the count goes above five.
        if (!ShareSessionUtil.isMultiInstanceAllowed(currentActivity) && count > 1 && cleanup != null) {
            cleanup.finishAndRemoveTask();
        }

        return count;
    }

    /**
     * Inflates the sheet again, for example after a density change, and binds all view fields to
     * the new views. The caption text is saved first because the new views start empty, and then
     * the loading state, warning and PC chooser are restored.
     */
    private void restoreLayouts() {

        ArrayList<Integer> savedPcIds = new ArrayList<>();
        String text = null;
        View rootView;

        if (!DeviceUtil.isTablet()) {
            rootView = LayoutInflater.from(this).inflate(R.layout.share_list_sheet_new, null);
        } else {
            rootView = LayoutInflater.from(this).inflate(R.layout.share_list_sheet_tablet, null);
        }

        boolean commentEnabled = FeatureFlags.isEnabled(FeatureFlags.FEATURE_ENTER_COMMENT);
        if (commentEnabled) {
            text = captionEdit.getText().toString();
        }

        if (pcShown && selectedPcIds != null) {
            savedPcIds = selectedPcIds;
        }

        // Replacing the content view drops the listeners on the old views; onConfigurationChanged
        // attaches the size listeners again after this.
        setContentView(rootView);
        bindViews();

        Logger.debug("Restore layouts \n" +
                "LOADING LAYOUT --> { isShow = " + layoutShown + ", type = " + layoutType + " }\n" +
                "PC LAYOUT --> { isShow = " + pcShown + " }\n" +
                "WARNING TEXT --> { isShow = " + warningShown, TAG);

        // Applies the last recorded loading state to the new views.
        setLayoutState(layoutShown, layoutType);
        showUploadWarning(warningShown);

        if (commentEnabled && !TextUtils.isEmpty(text)) {
            captionEdit.setText(text);
        }
        if (pcShown) {
            setPcShown(pcShown);
            showPcChooser();
        }
    }

    /**
     * The LifecycleHub listener rebuilds width, targets and grid on visibility changes; it is
     * removed under the same tag in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHub.getInstance(this).registerListener(TAG, new LifecycleHub.VisibilityListener() {
            @Override
            public void onChanged() {
                updateLayoutWidth();
                loadShareTargets(1);
                if (!DeviceUtil.isTablet()) {
                    setupListLayout();
                } else {
                    setupGridLayout();
                }
            }
        });
        // Registration is guarded by receiverRegistered so that onStart cannot register the
        // receiver twice.
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_DEFER_SHARE)) {
            if (!receiverRegistered) {
                registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                receiverRegistered = true;
            }
        }
    }

    /**
     * Mirrors onStart: removes the visibility listener and unregisters the connectivity receiver
     * if it was registered.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LifecycleHub.getInstance(this).unregisterListener(TAG);

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_DEFER_SHARE)) {
            if (receiverRegistered) {
                unregisterReceiver(connectivityReceiver);
                receiverRegistered = false;
            }
        }
    }

    @Override
    protected void onPause() {
        // Stops link updates while paused; onResume registers the observer again and re-queries.
        getContentResolver().unregisterContentObserver(resultObserver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles configuration changes such as screen size and density.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a density change inflates the views again. Every change measures the sections
        // again, recomputes the width, reloads targets (mode 2 for text/plain) and rebuilds the
        // adapter.
        super.onConfigurationChanged(newConfig);
        if (variablesReady) {

            if (lastConfiguration != null) {
                // diff returns a bit mask of the fields that changed, and the copy becomes the
                // baseline for the next change.
                int changes = lastConfiguration.diff(newConfig);
                lastConfiguration = new Configuration(newConfig);
                if ((changes & ActivityInfo.CONFIG_DENSITY) != 0) {

                    restoreLayouts();
                }
            }

            attachSizeListeners();
            attachProgressListener();

            updateLayoutWidth();

            // Text/plain with the feature on switches to mode 2 so that the PC entry stays out of
            // the list.
            String mimeType = launchIntent.getType();

            if ("text/plain".equalsIgnoreCase(mimeType)
                    && FeatureFlags.isEnabled(FeatureFlags.FEATURE_SEND_TEXT_PLAIN)) {
                sendTextPlain = true;

                loadShareTargets(2);
            } else {
                loadShareTargets(1);
            }

            if (!DeviceUtil.isTablet()) {
                setupListLayout();
            } else {
                setupGridLayout();
            }
            updateTexts();

            // While the placeholder link is still showing, query again in case the link was
            // created during the change.
            if (getResources().getString(R.string.prepare_to_create_link).equals(linkText.getText())) {
                startQueryIfNeeded();
            }
            Logger.debug("Density = " + newConfig.densityDpi, TAG);
        }
    }

    /**
     * Before setup, back behaves as normal. During progress it is ignored; otherwise it shows the
     * cancel confirmation when enabled, or closes the sheet.
     */
    @Override
    public void onBackPressed() {
        if (!variablesReady) {
            super.onBackPressed();
        } else if (!inProgress) {
            if (cancelPromptEnabled) {
                showCancelDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void startQuery() {

        Logger.info("startQuery state = " + queryState, TAG);

        // Reads the single row whose _id equals shareId; the current queryState is passed as the
        // token that onQueryCompleted receives.
        queryHandler.query(queryState, null, MediaContract.MediaFilesContract.CONTENT_URI,
                null, "_id = " + shareId, null,
                "date DESC");
    }

    /**
     * Resets session flags, binds views and creates the query handler. variablesReady is set last
     * so other callbacks see a complete setup.
     */
    private void initState() {

        prepared = false;
        // -1 enables the connectivity receiver's handling until a target or share id changes the
        // state.
        queryState = REQUEST_ON_CONNECTIVITY;
        contentTooLarge = false;
        layoutManager = new LinearLayoutManager(this);
        resources = getResources();
        contentNames = new StringBuilder();
        bindViews();
        pcLabel = getString(R.string.send_to_computer);

        rtl = resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        queryHandler = createQueryHandler(getContentResolver());
        // From here on, lifecycle and configuration callbacks run their full logic.
        variablesReady = true;
    }

    /**
     * Bind this/sub-classes view with corresponding objects.
     */
    private void bindViews() {

        // Runs from initState and again from restoreLayouts after inflation, so every listener is
        // attached to the current views.
        appListParent = (LinearLayout) findViewById(R.id.app_list_parent_layout);
        blankView = findViewById(R.id.blankView);
        blankView.setOnClickListener(clickListener);
        blankView.setOnTouchListener(blankTouchListener);

        parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
        parentLayout.setOnClickListener(clickListener);
        parentLayout.setOnTouchListener(blankTouchListener);

        captionLayout = (RelativeLayout) findViewById(R.id.share_caption_layout);
        copyLinkLayout = (RelativeLayout) findViewById(R.id.copyLink_layout);
        backgroundScroll = (NestedScrollView) findViewById(R.id.background);

        appBarLayout = (RelativeLayout) findViewById(R.id.appBarLayout);
        bottomTextLayout = (RelativeLayout) findViewById(R.id.bottom_text_layout);

        // Phones use appList with the list layout; tablets use appListView inside a PanelSlider.
        if (!DeviceUtil.isTablet()) {
            appList = (RecyclerView) findViewById(R.id.app_list);
        } else {

            appListView = (RecyclerView) findViewById(R.id.share_list);
            // Each layout pass gives the panel the current height of the list container.
            appListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    panelController.setListHeight(appListParent.getMeasuredHeight());
                }
            });

            // A new panel is created on each bind, and rootLayout is pointed at it.
            panelController = new PanelSlider(panelListener, appListParent, getResources().getDimensionPixelSize(R.dimen.share_panel_height));

            rootLayout = (CustomLinearLayout) findViewById(R.id.root);

            /* Add user interaction handling to the rootview. */
            rootLayout.setListener(panelController);
        }
        loadingLayout = (RelativeLayout) findViewById(R.id.share_list_loading_progress);

        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        linkText = (LargeTextView) findViewById(R.id.link);

        // Tapping the link text copies it only when the copy button is visible and enabled, the
        // same rule as the button itself.
        linkText.setOnClickListener(view -> Optional.ofNullable(copyLinkButton).filter(b -> b.getVisibility() == View.VISIBLE).filter(View::isEnabled).ifPresent(b -> copyLinkToClipboard(linkText.getText().toString().trim())));

        copyLinkButton = (ImageButton) findViewById(R.id.copyLink_imgBtn);
        copyLinkButton.setOnClickListener(v -> copyLinkToClipboard(linkText.getText().toString().trim()));

        titleView = (TextView) findViewById(R.id.title);
        contentText = (TextView) findViewById(R.id.share_list_content_text);
        loadingText = (TextView) findViewById(R.id.share_list_loading_text);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        contentProgress = (ProgressBar) findViewById(R.id.progress_share_content);
        linkProgress = (ProgressBar) findViewById(R.id.progress_prepare_link);
        shareListDimmed = findViewById(R.id.share_list_dimmedlayout);
        captionDimmed = findViewById(R.id.caption_dimmedlayout);
        bottomDimmed = findViewById(R.id.bottom_dimmed_layout);
        copyLinkDimmed = findViewById(R.id.copyLink_dimmedlayout);
        settingButton = (ImageButton) findViewById(R.id.share_sheet_setting_imgbtn);
        copyLinkDimmed = findViewById(R.id.copyLink_dimmedlayout);

        captionLayout.setEnabled(false);
        captionEdit = (CustomEditText) findViewById(R.id.share_caption_edit);

        // While the placeholder text is showing, state 9 dims the caption and list but leaves the
        // link row undimmed; otherwise state 10 enables everything.
        if (linkText != null && getResources().getString(R.string.prepare_to_create_link).equals(linkText.getText())) {
            setDimmedLayout(9);
        } else setDimmedLayout(10);

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_ENTER_COMMENT)) {
            captionLayout.setVisibility(View.VISIBLE);
            // Limits the caption to 100 characters and shows the max-characters message when the
            // limit is reached.
            TextWatcher watcher = ResourceUtil.createMaxLengthWatcher(appContext, 100, 8, captionEdit,
                    getString(R.string.max_characters_available, 100));
            captionEdit.addTextChangedListener(watcher);
            // Tapping the caption while it has focus opens the keyboard. On tablets the panel is
            // first moved to position 0 if the keyboard is already shown.
            captionEdit.setOnClickListener(view -> {
                if (captionEdit.hasFocus()) {
                    if (DeviceUtil.isTablet() && panelController != null && InputMethodHelper.getInstance().isKeyboardShown(inputMethodManager)) {
                        panelController.moveTo(0);
                    }
                    AnalyticsLogger.sendEventLog(AnalyticsLogger.SA_BROKER_COMMENT);
                    captionEdit.requestFocus();
                    inputMethodManager.showSoftInput(captionEdit, InputMethodManager.SHOW_FORCED);
                }
            });

            // The Done action hides the keyboard and saves the caption. It returns false so the
            // default editor action handling still runs.
            captionEdit.setOnEditorActionListener((view, actionId, keyEvent) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    captionEdit.clearFocus();
                    submitCaption();
                }
                return false;
            });

            if (DeviceUtil.isTablet() && panelController != null) {
                // One-shot: the caption height is recorded once and passed to the panel as extra
                // height.
                captionLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (panelController != null) {
                            captionMeasuredHeight = captionLayout.getMeasuredHeight();
                            panelController.setExtraHeight(captionLayout.getMeasuredHeight());
                        }
                        captionLayout.removeOnLayoutChangeListener(this);
                    }
                });
            }
        } else {
            captionLayout.setVisibility(View.GONE);
        }
        appListParent.setOnClickListener(null);

        // Restricted or hidden settings always hide the button; otherwise the feature flag can
        // show it.
        if (PrefManager.isSettingRestricted() || PrefManager.isSettingHidden()) {
            settingButton.setVisibility(View.GONE);
        } else if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_SETTING)) {
            settingButton.setVisibility(View.VISIBLE);
            settingButton.setOnClickListener(clickListener);
        }

        updateTexts();
    }

    /**
     * Builds the direct-share recipient list from the caller's extras. A non-empty list sets mode
     * 2; a single recipientdataids value used when the list is absent or empty sets mode 1.
     */
    private void readDirectShareExtras() {

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_DIRECT_SHARE)) {

            directShareIds = launchExtras.getStringArrayList("direct_share_result");

            String recipientDataId = launchExtras.getString("recipientdataids");

            // Example: no direct_share_result list but recipientdataids holding one id gives a
            // one-element list and mode 1.
            if ((directShareIds == null || directShareIds.isEmpty()) && !TextUtils.isEmpty(recipientDataId)) {
                directShareIds = new ArrayList<>();
                directShareIds.add(recipientDataId);
                directShareMode = 1;
            }

            if (directShareIds != null && !directShareIds.isEmpty()) {

                if (directShareMode == 0) {
                    directShareMode = 2;
                }
                boolean hasWifi = NetworkUtils.isWifiConnected(getApplicationContext());

                // Works out to: network mode not 0 and no Wi-Fi connection. When true,
                // onSharePolicyReady asks before uploading.
                mobileUploadAllowed = 1 != (PrefManager.getNetworkMode() == 0 ? 1 : 0) && !hasWifi;
            }
        }
    }

    private void setupWindow() {

        // Must run before setContentView; the sheet draws its own title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowStyler.getInstance(this).applyStyle(getWindow());
        DisplayUtils.setFullScreen(getWindow(), true);
        DisplayUtils.applyNavigationBar(getWindow());
    }

    /**
     * Fits as many items as parentWidth allows, with wider margins and extra padding in expanded
     * mode, clamped to 1–4 columns; appCount is two rows' worth.
     */
    private void computeAppColumns() {

        int i_width = currentActivity.getResources().getDimensionPixelSize(R.dimen.share_panel_img_item_height);
        int i_margin = currentActivity.getResources().getDimensionPixelSize(R.dimen.broker_item_margin);
        int i_extra;

        // Example without expanded mode: width 1080, item 200, margin 20 gives (1080 − 20) / 220 =
        // 4 columns and appCount 8.
        if (!LifecycleHub.getInstance(this).isExpandedMode(this)) {
            columns = (parentWidth - i_margin) / (i_width + i_margin);
        } else {
            i_extra = currentActivity.getResources().getDimensionPixelSize(R.dimen.cardHeight_toShift_onCardRemove);
            columns = (parentWidth - (2 * i_margin) - (2 * i_extra)) / (i_width + (2 * i_margin));
        }

        // Narrow widths can compute 0 columns, and GridLayoutManager needs at least one, so the
        // lower clamp matters.
        columns = Math.min(4, Math.max(1, columns));
        appCount = columns * 2;
        Logger.debug("mParentWidthSize = " + parentWidth + " App count = " + appCount, TAG);
    }

    /**
     * Builds the phone grid, then sizes blankView after the first layout so that the sheet shows
     * at most two and a half rows.
     */
    private void setupListLayout() {

        GridLayoutManager manager = new GridLayoutManager(this, columns);
        appList.setLayoutManager(manager);
        // the support RecyclerView draws no outline stroke (the Samsung library's seslSetOutlineStrokeEnabled)
        BrokerListAdapter adapter = new BrokerListAdapter(this, shareTargets, appSelectListener, parentWidth, columns);
        appList.setAdapter(adapter);

        // The list starts disabled; setDimmedLayout states 10 and 11 enable it once a link exists
        // or text-only mode applies.
        appList.setEnabled(false);

        // Remembers the cutout height so the grid calculation can subtract it.
        if (FeatureFlags.isDisplayCutoutSupported()) {
            appList.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    DisplayCutout displayCutout = insets.getDisplayCutout();
                    if (displayCutout != null) {
                        if (displayCutout.getBoundingRects() != null && displayCutout.getBoundingRects().size() > 0) {
                            cutoutHeight = displayCutout.getBoundingRects().get(0).height();
                        }
                    }
                    return insets;
                }
            });
        }

        // One-shot: the listener removes itself after the first layout, so a new one is added each
        // time this method runs.
        appList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                int gravityExtra = getResources().getDimensionPixelSize(R.dimen.share_panel_progress_bar_margin_end);

                // Average row height from the measured list. Example: 900 px with three rows gives
                // 300 px per row.
                int rowHeight = appList.getMeasuredHeight() / rowCount;
                gridHeight = gridHeight + gravityExtra;

                // One row shows rowHeight plus the margin and two rows show twice that. Three or
                // more rows show 2.5 rows minus the margin and cutout, for example round(300 ×
                // 2.5) = 750 px before those are subtracted.
                if (rowCount == 1) {
                    gridHeight = rowHeight + gravityExtra;

                } else if (rowCount == 2) {
                    gridHeight = (rowHeight * 2) + gravityExtra;

                } else {
                    gridHeight = Math.round(rowHeight * 2.5f) - gravityExtra - cutoutHeight;
                }

                DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(getWindowManager());

                // Adds up every measured section. Example: a 1400 px total on a 2400 px screen
                // leaves blankView 1000 px, which pushes the sheet to the bottom.
                int calculated = appBarHeight + copyLinkHeight + captionHeight +
                        bottomTextHeight + gridHeight + loadingHeight;

                // Caps the sheet at the screen height minus a margin so that blankView never gets
                // a negative height.
                int height = Math.min(calculated, metrics.heightPixels - gravityExtra);

                sheetHeight = metrics.heightPixels - height;

                LinearLayout.LayoutParams blankLp = (LinearLayout.LayoutParams) blankView.getLayoutParams();
                blankLp.height = sheetHeight;
                blankView.setLayoutParams(blankLp);

                appList.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * Tablet counterpart of setupListLayout, with no height calculation because the PanelSlider
     * handles sizing.
     */
    private void setupGridLayout() {

        GridLayoutManager manager = new GridLayoutManager(this, columns);
        appListView.setLayoutManager(manager);
        BrokerGridAdapter adapter = new BrokerGridAdapter(this, shareTargets, appSelectListener, parentWidth, columns);
        appListView.setAdapter(adapter);
    }

    /**
     * Shares to the only connected PC, or lets the user choose among several PCs.
     */
    private void showPcChooser() {

        // Needs prepareSharing to have run, because contactSender and contentDataList are used
        // when sending.
        if (pcItems != null) {
            final ArrayList<Integer> pcIds = new ArrayList<>();
            // With one PC, sharing starts at once using the user's own profile; no dialog is
            // shown.
            if (pcItems.size() == 1) {
                final ArrayList<ProfileData> pro = new ArrayList<>();

                final ProfileData profile = new ProfileData.Builder().
                        buildProfile(appContext, null);

                pcIds.add(pcItems.get(0).getId());
                pro.add(profile);
                contactSender.setProfiles(pro);

                final String rawData = profile.getContactId();

                // Sends the share id, item count and own profile's contact id to the chosen PC
                // ids, then opens the progress screen.
                DownloadStarter.shareToPc(currentActivity, shareId, contentDataList.size(),
                        rawData, pcIds, false);

                ActivityUtil.startShareProgress(appContext, !fromContentPicker, clipData);

            } else {

                // Hides the sheet while the chooser dialog is on screen.
                if (DeviceUtil.isTablet()) {
                    appListParent.setY(0);
                } else {
                    coordinatorLayout.setVisibility(View.GONE);
                }
                pcChooserBuilder = new AlertDialog.Builder(this);

                selectedPcIds = new ArrayList<>();
                pcChooserBuilder.setTitle(getString(R.string.select_pc));

                // Dialog labels in the same order as pcItems, so a clicked index maps directly to
                // a PC.
                final CharSequence items[] = new CharSequence[pcItems.size()];
                boolean[] checkedItems = new boolean[pcItems.size()];
                // The first PC starts ticked, matching its id already placed in selectedPcIds.
                checkedItems[0] = true;
                selectedPcIds.add(pcItems.get(0).getId());

                for (int i_index = 0; i_index < pcItems.size(); i_index++) {
                    items[i_index] = pcItems.get(i_index).getName();
                }

                // Ticking adds the PC id and unticking removes it, so selectedPcIds follows the
                // dialog's checked state.
                pcChooserBuilder.setMultiChoiceItems(items, checkedItems,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int index, boolean isChecked) {

                                if (isChecked) {
                                    selectedPcIds.add(pcItems.get(index).getId());

                                } else {
                                    int pcId = pcItems.get(index).getId();

                                    // Boxing to Integer makes remove work by value instead of
                                    // treating the id as a list index.
                                    selectedPcIds.remove(Integer.valueOf(pcId));
                                }
                            }
                        });

                // Send shares to every ticked PC. The dialog then closes, which also fires the
                // dismiss listener below.
                pcChooserBuilder.setNeutralButton(getString(R.string.action_send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {

                        final ProfileData profile = new ProfileData.Builder()
                                .buildProfile(appContext, null);

                        final ArrayList<ProfileData> pro = new ArrayList<>();
                        pro.add(profile);
                        contactSender.setProfiles(pro);

                        final String rawData = profile.getContactId();
                        DownloadStarter.shareToPc(currentActivity, shareId, contentDataList.size(),
                                rawData, selectedPcIds, false);

                        ActivityUtil.startShareProgress(appContext, !fromContentPicker, clipData);
                    }
                });

                // Any dismissal, after Send or by backing out, closes the sheet.
                pcChooserBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        finishActivity();
                    }
                });
                pcChooserBuilder.show();
            }
        }
    }

    /**
     * Passes the share link to the selected application and closes the sheet.
     */
    private void sendResultAndFinish() {

        // Builds the hand-off bundle from the link text on screen, its expiry and the supported
        // item count.
        Bundle data = new Bundle();

        data.putString("extra_share_code_url", linkText.getText().toString());
        data.putLong("expire_time", expireTime);

        // Only supported items are counted; unsupported ones were never added to the type
        // counters.
        int contentCount = imageCount + videoCount + audioCount + etcCount;
        data.putInt("extra_content_count", contentCount);

        final String activityName = selectedTarget.getActivityName();
        final String packageName = selectedTarget.getPackageName();
        // Opens the chosen app's activity with the bundle, then shows an uploading toast and
        // closes with RESULT_OK.
        ActivityUtil.startTargetApp(appContext, activityName, packageName, data);

        Toast.makeText(currentActivity, R.string.uploading, Toast.LENGTH_SHORT).show();

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_ADD_SHORTCUT)) {
            ShareNotificationManager.addShortcut(currentActivity);
        }

        setResult(RESULT_OK);
        finishActivity();
    }

    /**
     * Updates the Title and content text of Broker activity
     */
    private void updateTexts() {

        // Resets the title and content texts to their defaults; the defer-share message replaces
        // the loading text when that mode is on.
        titleView.setText(R.string.app_name);

        if (!DeviceUtil.isTablet()) {
            updateTitleSize();
        }

        // Keeps the waiting-for-Wi-Fi text after the views are rebuilt.
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_DEFER_SHARE)) {
            if (PrefManager.isDeferShareEnabled(this)) {
                loadingText.setText(R.string.wifi_off_will_be_shared_when_available);
                loadingProgress.setVisibility(View.VISIBLE);
            }
        }

        contentText.setText(R.string.broker_content_new);
        contentProgress.setVisibility(View.GONE);
        Optional.ofNullable(captionEdit).filter(e -> e.getVisibility() == View.VISIBLE).ifPresent(e -> e.setHint(R.string.broker_caption_hint));
    }

    /**
     * Converts the title dimension from pixels into a density-independent value, adjusts it for
     * the user's text size and applies it as DIP.
     */
    private void updateTitleSize() {

        float decoratedTitleSize;

        // Multi-window mode uses a separate, usually smaller, title dimension.
        if (isInMultiWindowMode()) {
            decoratedTitleSize = getResources().getDimension(
                    R.dimen.multi_window_link_share_title_text_Size)
                    / getResources().getDisplayMetrics().scaledDensity;
        } else {

            decoratedTitleSize = getResources().getDimension(
                    R.dimen.link_share_title_text_Size)
                    / getResources().getDisplayMetrics().scaledDensity;
        }

        // Example: 60 px with scaledDensity 3 gives 20 before TextSizeUtils adjusts it.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                TextSizeUtils.getAdjustedTextSize(this, decoratedTitleSize));
    }

    /**
     * Initialise Share Loading layout
     *
     * @param isShown        CustomPanel is displayed or not.
     * @param layoutIfLoding Type of layout
     */
    private void setLayoutState(boolean isShown, int layoutIfLoding) {

        // Saved for restoreLayouts. inProgress and the cancel prompt follow the shown flag, then
        // each state below can override them.
        layoutShown = isShown;
        layoutType = layoutIfLoding;
        NetworkUtils.isWifiConnected(getApplicationContext());
        PrefManager.getNetworkMode();

        inProgress = isShown;

        cancelPromptEnabled = isShown;

        // The preparing state dims the link, caption and list until a link exists.
        if (layoutIfLoding == LOADING_STATE_ON_CONTENTS) {

            contentText.setText(getString(R.string.share_content_body));
            contentProgress.setVisibility(View.VISIBLE);
            setDimmedLayout(layoutIfLoding);

        } else if (layoutIfLoding == LOADING_STATE_ON_WIFI) {
            // The Wi-Fi off, waiting, no-network and defer states all show a message with a
            // spinner and allow back without a prompt.
            loadingText.setText(getString(R.string.Wi_Fi_not_available_turn_on_Wi_Fi_or_disable_Wi_Fi_only));
            inProgress = false;
            contentText.setText(getString(R.string.broker_content_new));
            contentProgress.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);

        } else if (layoutIfLoding == LOADING_STATE_ON_MR) {
            loadingText.setText(getString(R.string.waiting_for_Wi_Fi_network_MR));
            inProgress = false;
            loadingProgress.setVisibility(View.VISIBLE);
            contentText.setText(getString(R.string.broker_content_new));
            contentProgress.setVisibility(View.GONE);

        } else if (layoutIfLoding == LOADING_STATE_ON_NETWORK) {
            loadingText.setText(getString(R.string.there_in_no_network_connection));
            inProgress = false;
            loadingProgress.setVisibility(View.VISIBLE);
            contentText.setText(getString(R.string.broker_content_new));
            contentProgress.setVisibility(View.GONE);

        } else if (layoutIfLoding == LOADING_STATE_ON_PC_CHECKING && isShown) {
            // A shown PC check displays the checking text and spinner while the PC list request is
            // pending.
            inProgress = false;
            contentText.setText(getString(R.string.checking_connected_pc));
            contentProgress.setVisibility(View.VISIBLE);

        } else if (layoutIfLoding == LOADING_STATE_ON_PC_CHECKING) {
            // A hidden PC check rebuilds the target list and removes the dimming so the user can
            // choose again.
            contentText.setText(getString(R.string.broker_content_new));
            contentProgress.setVisibility(View.GONE);

            // Reloads targets because the chooser path may have hidden or moved the list.
            loadShareTargets(1);

            if (DeviceUtil.isTablet()) {
                setupGridLayout();
            } else {
                setupListLayout();
                setDimmedLayout(10);
            }

            if (DeviceUtil.isTablet()) {
                appListParent.setY(0);
            }
        } else if (layoutIfLoding == LOADING_STATE_ON_DEFER_SHARE) {
            // Defer-share makes the loading layout visible and dims the link, caption and bottom
            // area while content waits for Wi-Fi.
            loadingText.setText(getString(R.string.wifi_off_will_be_shared_when_available));
            inProgress = false;
            loadingProgress.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);

            contentText.setText(getString(R.string.broker_content_new));
            contentProgress.setVisibility(View.GONE);
            setDimmedLayout(layoutIfLoding);

        } else if (layoutIfLoding == LOADING_STATE_ON_CONTENT_SHARE) {
            // The sharing-error state disables the cancel prompt so that back simply closes.
            loadingText.setText(getString(R.string.noti_error_while_sharing_files));
            loadingProgress.setVisibility(View.GONE);
            contentText.setText(getString(R.string.broker_content_new));
            contentProgress.setVisibility(View.GONE);
            inProgress = false;
            // Cleared here as well, because the start of the method set it from isShown.
            cancelPromptEnabled = false;
            setDimmedLayout(layoutIfLoding);
        }
    }


    /**
     * Sets which sheet parts are dimmed. 0 dims the link, caption and list; 7 and 8 dim the link,
     * caption and bottom; 9 dims everything but the link row; 10 enables all; 11 hides the link
     * and caption for text-only mode.
     */
    private void setDimmedLayout(int state) {

        Logger.debug("Dimmed Layout Type = " + state, TAG);

        // State 0 leaves the bottom area undimmed and disables the copy button, caption and list.
        if (state == 0) {
            copyLinkDimmed.setVisibility(View.VISIBLE);
            captionDimmed.setVisibility(View.VISIBLE);
            shareListDimmed.setVisibility(View.VISIBLE);
            bottomDimmed.setVisibility(View.GONE);
            shareListDimmed.setClickable(true);
            copyLinkButton.setEnabled(false);
            captionEdit.setEnabled(false);
            if (appList != null) appList.setEnabled(false);
        } else if (state == LOADING_STATE_ON_DEFER_SHARE || state == LOADING_STATE_ON_CONTENT_SHARE) {
            // Defer and error states block the link and caption while the target list stays as it
            // was.
            copyLinkDimmed.setVisibility(View.VISIBLE);
            captionDimmed.setVisibility(View.VISIBLE);
            bottomDimmed.setVisibility(View.VISIBLE);
            captionEdit.setEnabled(false);
            copyLinkButton.setEnabled(false);
            if (appList != null) appList.setEnabled(false);
        } else if (state == 9) {
            // Link not created yet: the link row shows its own placeholder, while caption, list
            // and bottom are dimmed.
            copyLinkDimmed.setVisibility(View.GONE);
            captionDimmed.setVisibility(View.VISIBLE);
            shareListDimmed.setVisibility(View.VISIBLE);
            shareListDimmed.setClickable(true);
            captionEdit.setEnabled(false);
            if (appList != null) appList.setEnabled(false);
            bottomDimmed.setVisibility(View.VISIBLE);
        } else if (state == 10) {
            // Link ready: hides the link spinner and enables the copy button, caption and list.
            copyLinkButton.setVisibility(View.VISIBLE);
            shareListDimmed.setVisibility(View.GONE);
            shareListDimmed.setClickable(false);
            captionDimmed.setVisibility(View.GONE);
            linkProgress.setVisibility(View.GONE);
            copyLinkDimmed.setVisibility(View.GONE);
            bottomDimmed.setVisibility(View.GONE);

            if (appList != null) appList.setEnabled(true);
            captionEdit.setEnabled(true);
            copyLinkButton.setEnabled(true);
        } else if (state == 11) {

            // Text-only mode has no link or caption, so those rows and the loading layout are
            // removed.
            copyLinkButton.setVisibility(View.GONE);
            shareListDimmed.setVisibility(View.GONE);
            shareListDimmed.setClickable(false);
            captionDimmed.setVisibility(View.GONE);
            copyLinkDimmed.setVisibility(View.GONE);

            if (appList != null) appList.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);

            copyLinkLayout.setVisibility(View.GONE);
            captionLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Sets PC Item shown, causing updating of UI state
     *
     * @param isShown {@code true} if the PC chooser is shown
     */
    private void setPcShown(boolean isShown) {

        // Also leaves the PC-checking state and clears pcItems.
        pcShown = isShown;
        setLayoutState(false, LOADING_STATE_ON_PC_CHECKING);
        pcItems = null;
    }

    /**
     * Displays warning when attempt is made to upload content on Mobile Data,
     *
     * @param isShown {@code true} when uploading has started with exception of active
     *                WIFI connection
     */
    private void showUploadWarning(boolean isShown) {

        // Only ever turns the warning on; false leaves the loading text unchanged.
        if (isShown) {
            loadingText.setText(resources.getString(R.string.warning_uploading_via_mobile_networks));
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels the ongoing upload.
     */
    private void cancelUpload() {

        // Cancels the share by the id the share task reported.
        DownloadStarter.cancelShare(currentActivity, shareId, true);
        Logger.info("onClick Cancel request", TAG);
    }

    /**
     * Shows dialog to confirm cancellation of on going sharing.
     */
    private void showCancelDialog() {

        // Shows the confirmation only once at a time; OK cancels the upload and closes, while
        // Resume and back only close the dialog.
        AlertDialog.Builder cancelDialogBuilder = new AlertDialog.Builder(this);

        // A confirmation already on screen means a second one is not built.
        if (cancelDialog != null && cancelDialog.isShowing()) {
            Logger.info("showConfirmDialog - confirm dialog already exist", TAG);
            return;
        }

        cancelDialogBuilder.setTitle(R.string.cancel_upload);
        cancelDialogBuilder.setMessage(R.string.cancel_upload_body_new);
        cancelDialogBuilder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // RESULT_CANCELED is returned only when the feature flag asks for it.
                if (FeatureFlags.isCancelResultRequired()) {
                    setResult(RESULT_CANCELED);
                }
                cancelUpload();
                dialog.dismiss();
                finishActivity();
            }
        });
        cancelDialogBuilder.setNegativeButton(R.string.resume, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        cancelDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.info("onCancel", TAG);
                dialog.dismiss();
            }
        });

        cancelDialog = cancelDialogBuilder.create();
        // The background is not dimmed, so the sheet stays visible behind the dialog.
        cancelDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        cancelDialog.show();
    }

    /**
     * Blocking dialog; both OK and cancel return RESULT_CANCELED and close the sheet.
     */
    private void showSimCardError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle(R.string.information)
                .setMessage(R.string.check_your_sim_card)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finishActivity();
                    }
                }).setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finishActivity();
                    }
                });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Extracts the URIs from given intent and get through
     * {@link ContentIntentHelper} for contents available in non-media.
     */
    private void collectContentUris() {

        // Each launch action reads URIs from a different place. Some branches can replace the list
        // with null, which the caller handles.
        contentUris = new ArrayList<>();

        // The content picker passes a file URI that lists one content URI per entry, parsed here.
        if (fromContentPicker) {
            Uri uriListFile = launchIntent.getParcelableExtra("uri_list_file_uri");
            if (uriListFile != null) {
                ArrayList<String> contents = ContentIntentHelper.readUriList(this, uriListFile);
                for (String content : contents) {
                    contentUris.add(Uri.parse(content));
                }
            }
        } else if ("com.samsung.android.coreapps.rshare.action.REQUESTSEND".equals(launchAction) ||
                "com.samsung.android.app.simplesharing.action.REQUEST_LINK_SEND".equalsIgnoreCase(launchAction)) {

            // Request-send actions first try a single content URI. If there is none, they unwrap a
            // nested SEND or SEND_MULTIPLE intent from EXTRA_INTENT.
            Uri uri = ContentIntentHelper.getContentUri(launchIntent);
            if (uri != null) {
                contentUris = new ArrayList<>();
                contentUris.add(uri);
            } else {

                // The wrapped intent's extras are checked by validateExtras before any value is
                // read from them.
                Intent request = launchIntent.getParcelableExtra(Intent.EXTRA_INTENT);
                if (request != null) {
                    Bundle bundle = request.getExtras();
                    ContentIntentHelper.validateExtras(bundle);
                    if (bundle != null) {

                        if (Intent.ACTION_SEND.equals(request.getAction())) {
                            // Calendar shares keep their URIs in their own bundle format, read by
                            // getCalendarUris.
                            if (bundle.getBoolean("key_from_calendar", false)) {
                                contentUris = ContentIntentHelper.getCalendarUris(bundle);
                            } else {

                                Uri stream = bundle.getParcelable(Intent.EXTRA_STREAM);
                                if (stream != null) {
                                    contentUris = new ArrayList<>();
                                    contentUris.add(stream);
                                }
                            }
                        } else if (Intent.ACTION_SEND_MULTIPLE.equals(request.getAction())) {
                            if (bundle.getBoolean("key_from_calendar", false)) {
                                contentUris = ContentIntentHelper.getCalendarUris(bundle);
                            } else {
                                // May return null when the wrapped intent has no stream list.
                                contentUris = request.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                                if (contentUris != null) {
                                    Logger.info("actionsend multiple, size : " + contentUris.size(), TAG);
                                }
                            }
                        }
                    }
                }
            }

        } else if ("com.samsung.android.app.simplesharing.action.REQUEST_SEND".equalsIgnoreCase(launchAction)) {
            // This action sends URIs as strings, parsed one by one.
            ContentIntentHelper.validateExtras(launchExtras);
            ArrayList<String> streams = launchExtras.getStringArrayList(Intent.EXTRA_STREAM);
            if (streams != null) {
                contentUris = new ArrayList<>();
                for (String s : streams) {
                    contentUris.add(Uri.parse(s));
                }
            }
        } else if ("com.samsung.android.app.simplesharing.action.REQUEST_SEND_RESHARE".equalsIgnoreCase(launchAction)) {
            Logger.info("Request reshre", TAG);
            // Reshare copies the parcelable URI list item by item.
            ArrayList<Uri> retrieved = launchExtras.getParcelableArrayList(Intent.EXTRA_STREAM);

            if (retrieved != null) {
                contentUris = new ArrayList<>();
                for (Uri item : retrieved) {
                    contentUris.add(item);
                }
            }
        } else if (Intent.ACTION_SEND.equals(launchAction)) {

            contentUris = new ArrayList<>();

            // Plain ACTION_SEND holds at most one stream; the MIME type is only logged.
            Uri stream = launchExtras.getParcelable(Intent.EXTRA_STREAM);
            if (stream != null) {
                String type = FileType.getMimeType(stream.toString());
                Logger.info("uri = [ " + stream.toString() + " ], type = " + type, TAG);
                contentUris.add(stream);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(launchAction)) {
            // Can be null when EXTRA_STREAM is missing.
            contentUris = launchIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }
    }

    /**
     * Reads user preference state and perform subsequent share activity.
     */
    public void onSharePolicyReady() {

        // Runs only while content is not ready, so repeated policy or auth callbacks after a
        // successful preparation do nothing.
        if (contentUris == null || contentDataList == null) {

            contentUris = null;
            // Direct share on mobile data with no Wi-Fi asks first; all other cases collect the
            // content straight away.
            if (directShareMode == 0 || !mobileUploadAllowed) {
                collectContentUris();
                if (contentUris != null && !contentUris.isEmpty()) {

                    // Large direct shares, over 30 items, show a blocking progress dialog while
                    // the background task runs.
                    if (directShareMode != 0 && contentUris.size() > 30) {
                        showProgressDialog();
                    }
                    createContents();
                } else {

                    String mime = launchIntent.getType();

                    // No URIs but a text/plain intent: switch to text mode, list apps without the
                    // PC entry, hide link and caption, and prepare.
                    if ("text/plain".equalsIgnoreCase(mime) && FeatureFlags.isEnabled(FeatureFlags.FEATURE_SEND_TEXT_PLAIN)) {

                        sendTextPlain = true;
                        shareTargets.clear();
                        loadShareTargets(2);

                        if (!DeviceUtil.isTablet()) {
                            setupListLayout();
                        } else {
                            setupGridLayout();
                        }
                        // Text mode never creates a link, so the link and caption rows are hidden.
                        setDimmedLayout(11);
                        prepareSharing();
                    } else {
                        Logger.error("onCreate : Uri is NULL", TAG);
                        Toast.makeText(currentActivity, R.string.toast_unsupported, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);

                        finishActivity();
                    }
                }
            } else {
                // The Upload button clears the flag and calls checkRegistered; Cancel or back
                // closes the sheet.
                showMobileDataWarning();
            }
        }
    }

    /**
     * Converts the collected content URIs {@link #contentUris} to
     * {@link ContentData} objects in background.
     */
    private void createContents() {
        // The background task builds ContentData from the URIs, and its completion runs
        // prepareSharing on the main thread.
        if (this.contentUris == null) {
            Logger.error("URI is not exist in Request INTENT", TAG);
        } else {

            // Runs on the shared high-priority image executor, not the default AsyncTask executor.
            PrepareContentsTask aTask = new PrepareContentsTask();
            aTask.executeOnExecutor(ImageExecutors.getInstance().getExecutor(ExecutorPriority.HIGH));
        }
    }

    /**
     * Starts contact selection picker activity; the picked contacts come back
     * in {@link #onActivityResult(int, int, Intent)}.
     */
    private void startContactPicker() {
        // Both pickers return through onActivityResult with PHONE_CONTACT_PICK; the built-in
        // picker allows 100 recipients and the interaction picker 10.
        Logger.info("startContactActivity", TAG);
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_DREAM_CONTACT_PICKER)) {
            Intent intent = new Intent(currentActivity, ContactsPickerActivity.class);
            try {
                intent.putExtra("maxRecipientCount", 100);
                startActivityForResult(intent, PHONE_CONTACT_PICK);
            } catch (ActivityNotFoundException e) {
                Logger.warn(e.getMessage(), TAG);
                Toast.makeText(currentActivity, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }

        } else {
            // The interaction picker is reached by an action string; a missing activity shows a
            // not-found toast.
            Intent intent = new Intent("intent.action.INTERACTION_TOPMENU");
            intent.putExtra("additional", "remote-share-phone-multi");
            intent.putExtra("has_additional", true);
            intent.putExtra("maxRecipientCount", 10);

            try {
                startActivityForResult(intent, PHONE_CONTACT_PICK);
            } catch (ActivityNotFoundException e) {
                Logger.warn(e.getMessage(), TAG);
                Toast.makeText(currentActivity, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles the contact picker result. Results that arrive before sharing is
     * prepared are kept and replayed from {@link #prepareSharing()}.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes 10, 11 and 12 are always handled at once; other results wait until
        // prepared is true.
        Logger.info("onActivityResult requestCode : " + requestCode + " resultCode: " + resultCode, TAG);
        // Only PHONE_CONTACT_PICK is handled here; other codes go to the base class.
        if (prepared || requestCode == 10 || requestCode == 12 || requestCode == 11) {
            switch (requestCode) {
                case PHONE_CONTACT_PICK:
                    contactPicked = true;
                    if (resultCode == RESULT_OK) {
                        handlePickedContacts(data);
                        Logger.info("onActivityResult : REQUEST_PICK_CONTACT - RESULT_OK", TAG);
                    } else {
                        Logger.info("onActivityResult : REQUEST_PICK_CONTACT - RESULT_CANCEL", TAG);
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        } else {
            // Only the latest early result is kept; prepareSharing replays it once the share task
            // exists.
            pendingRequestCode = requestCode;
            pendingResultCode = resultCode;
            resultIntent = data;
        }
    }

    /**
     * Turns the picker's result list into raw data ids and an optional own-profile id, loads their
     * profiles and passes them on as recipients.
     */
    private void handlePickedContacts(Intent data) {

        ArrayList<ProfileData> profiles = null;

        Bundle extras = data.getExtras();
        ArrayList<String> pickedContactsRawdataId = extras.getStringArrayList("result");
        StringBuilder rawDataIds = new StringBuilder("");
        String profileId = "";

        if (pickedContactsRawdataId != null) {

            // Mode 1 expects a single id, appended without a separator.
            if (directShareMode == 1) {
                for (String rawDataId : pickedContactsRawdataId) {
                    Logger.info("pick contact rawDataIds : " + rawDataId, TAG);
                    rawDataIds.append(rawDataId);
                }

            } else {

                for (String rawDataId : pickedContactsRawdataId) {
                    Logger.info("pick contact rawDataIds : " + rawDataId, TAG);
                    // Entries are ';'-separated; the last part is the id. Example: "a;b;123" adds
                    // "123;", while "x;profile;9" sets profileId to "9".
                    String[] splitRawDataIds = rawDataId.split(";");
                    int rawDataIdLength = splitRawDataIds.length;
                    try {
                        String rawData = splitRawDataIds[rawDataIdLength - 1];

                        // A second-to-last part equal to "profile" marks the user's own profile,
                        // which is added apart from the contacts.
                        if (rawDataIdLength < 2 || !"profile".equals(splitRawDataIds[rawDataIdLength - 2])) {
                            rawDataIds.append(rawData);
                            rawDataIds.append(";");
                        } else {
                            profileId = splitRawDataIds[rawDataIdLength - 1];
                        }
                    } catch (Exception e) {
                        Logger.exception(e, TAG);
                    }
                }
            }
            Logger.info("executePickedContactResult : rawDataIds = " + rawDataIds.toString(), TAG);

            // Get Contact info from rawdata_id
            profiles = ContactGroupProvider.getProfiles(appContext, splitRawIds(rawDataIds.toString()));

            // The user's own profile is added after the contact profiles, creating the list if no
            // contacts came back.
            if (!TextUtils.isEmpty(profileId)) {

                ProfileData userData = new ProfileData.Builder().buildProfile(appContext, profileId);
                if (profiles == null) {
                    profiles = new ArrayList<>();
                }
                profiles.add(userData);
            }
        } else {
            Logger.error("executePickedContactResult : pickContactResults is NULL", TAG);
        }

        if (profiles != null) {
            submitRecipients(profiles);
        }
    }

    /**
     * Drops a trailing ';' before splitting, so "1;2;" gives ["1", "2"] with no empty last
     * element.
     */
    private String[] splitRawIds(String rawDataIds) {

        if (rawDataIds.endsWith(";")) {
            rawDataIds = rawDataIds.substring(0, rawDataIds.length() - 1);
        }
        String[] splitRawDataIds = rawDataIds.split(";");
        return splitRawDataIds;
    }

    /**
     * Initiates sharing of content to selected contacts.
     *
     * @param data picked recipients
     */
    private void submitRecipients(ArrayList<ProfileData> data) {

        // With no recipients the sheet still closes with RESULT_OK.
        if (data == null || data.isEmpty()) {
            Logger.error("No recipient information. Please check the contact List.", TAG);
            setResult(RESULT_OK);
            finishActivity();

        } else {
            // Gives the recipients to the running share task, closes the sheet and opens the
            // progress screen.
            profiles = data;
            contactSender.setProfiles(profiles);
            finishIfAttached();
            ActivityUtil.startShareProgress(appContext, !fromContentPicker, clipData);
        }
    }

    /**
     * Collects and loads information of all shareable target applications got filered by {@link ResolveInfo}
     *
     * @return list of share targets
     */
    private List<AppInfo> loadResolvedTargets() {
        // The loop removes entries from this list with remove(0), so the list is empty afterwards.
        List<ResolveInfo> resolveInfos = AppRegistry.getInstance(getApplicationContext()).getResolveInfos();

        List<AppInfo> intents = new ArrayList<>();

        PackageManager pm = currentActivity.getPackageManager();

        // Excluded resolvers are skipped; each one left becomes an app entry of type 3.
        while (!resolveInfos.isEmpty()) {
            ResolveInfo ri = resolveInfos.remove(0);

            if (!AppRegistry.getInstance(getApplicationContext()).isExcluded(ri)) {
                // Icons and labels are loaded here from PackageManager, on the calling thread.
                AppInfo info = new AppInfo(ri.loadIcon(pm), ri.loadLabel(pm), ri.activityInfo.packageName, ri.activityInfo.name, 3);
                intents.add(info);
            }
        }
        return intents;
    }

    /**
     * Loads list of all shareable target applications in local cache
     *
     * @param mode 2 leaves out the PC entry, 3 leaves out the applications
     * @see #loadResolvedTargets()
     */
    private void loadShareTargets(int mode) {

        // Mode 1 lists apps plus the PC entry, mode 2 only apps, and mode 3 only the PC entry.
        shareTargets = new ArrayList<>();
        if (mode != 3) {

            shareTargets = loadResolvedTargets();
            AppRegistry.getInstance(getApplicationContext()).updateTargets(shareTargets);
            shareTargets = AppRegistry.getInstance(getApplicationContext()).sortTargets(shareTargets);
        }

        // The PC entry goes first and needs both the PC-share preference and the multi-device
        // feature.
        if (mode != 2) {
            if (PrefManager.isPcShareEnabled()) {
                if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_MULTI_DEVICE)) {
                    Drawable pcIcon = getDrawable(R.drawable.simple_ic_pc);
                    AppInfo intent = new AppInfo(pcIcon, pcLabel, pcLabel, pcLabel, 2);
                    // Type 2 marks the PC entry; pcLabel fills its label, package and activity so
                    // it can be matched by name.
                    shareTargets.add(0, intent);
                }
            }
        }

        // Ceiling division: 9 targets in 4 columns give 2 full rows plus 1, so rowCount is 3.
        rowCount = (shareTargets.size() % columns > 0 ? 1 : 0);
        rowCount = rowCount + (shareTargets.size() / columns);
        Logger.debug("Number of rows of apps = " + rowCount, TAG);
    }

    /**
     * Checks the share limits and starts the share task once contents are ready.
     */
    private void prepareSharing() {

        Logger.info("prepareSharing", TAG);

        // Both the size and the item-count limits must pass; otherwise the sheet closes with
        // RESULT_CANCELED.
        if (SyncScheduler.isShareAllowed(contentTooLarge, totalSize, currentActivity)
                && !SyncScheduler.isCountExceeded(currentActivity, contentUris.size())) {

            if (contentDataList != null) {
                // Starts the share task with no recipients; the task reports the share id through
                // shareCallback.
                startContactTask(null, null, 0);
                // Direct share feeds the caller's ids through handlePickedContacts as if they had
                // been picked.
                if (directShareMode != 0) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Intent i = new Intent();
                    i.putExtra("result", directShareIds);
                    handlePickedContacts(i);
                }

                if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_DEFER_SHARE)) {

                    if (PrefManager.isDeferShareEnabled(this)) {
                        setLayoutState(false, LOADING_STATE_ON_DEFER_SHARE);
                    }
                }
                // Set after the task exists so that replayed picker results find contactSender.
                prepared = true;

                // Replays a picker result that arrived while content was still being prepared.
                if (pendingRequestCode != -1) {
                    onActivityResult(pendingRequestCode, pendingResultCode, resultIntent);
                }
            }
        } else {
            // Refused by the size or count checks; contentTooLarge from buildContentData leads
            // here.
            setResult(RESULT_CANCELED);
            finishActivity();
        }
    }

    /**
     * Creates {@link ContentData} for the collected URIs and counts them by type.
     */
    private void buildContentData() {

        Logger.info("createContents", TAG);

        // Expects one ContentData per URI, null allowed; a size mismatch stops here and
        // contentDataList stays null.
        List<ContentData> dataList = ContentDataFactory.create(appContext, contentUris);
        if (contentUris.size() != dataList.size()) {
            Logger.error("Mismatch in size of created contents", TAG);
            return;
        }

        // Runs on the background thread of PrepareContentsTask.
        logContentSummary(dataList);

        boolean isFromGallery = true;
        for (int index = 0; index < contentUris.size(); ++index) {
            ContentData content = dataList.get(index);

            // Stops at the first oversized file, so the counts after it stay incomplete;
            // contentTooLarge makes prepareSharing refuse anyway.
            if (content != null && SyncScheduler.isSizeExceeded(content.getFileSize())) {
                Logger.info("file size : " + content.getFileSize() + ", The size of selected file is over 1GB", TAG);
                contentTooLarge = true;
                break;
            } else {
                isFromGallery = isGallery(isFromGallery, content);
                String authority = contentUris.get(index).getAuthority();
                countContent(content, authority);
            }
        }

        // Clip data is forwarded only when no item came through a FileProvider URI.
        if (isFromGallery) {
            clipData = launchIntent.getClipData();
        }

        finishContentSummary();
        Logger.info("setUpAndStartContact : mImageCount = " + imageCount + ", mVideoCount = " + videoCount
                + ", mAudioCount = " + audioCount + ", mEtcCount = " + etcCount
                + "Total Size = " + totalSize, TAG);
    }

    /**
     * Stays true only while each content is null or not a FileProvider URI; one FileProvider item
     * makes it false for good.
     */
    private boolean isGallery(boolean isFromGallery, ContentData content) {
        return isFromGallery && (content == null || !content.isFileProviderUri());
    }

    /**
     * Logs whether items are all on the device, all cloud-only, or a mix; for a mix it logs the
     * device share, for example 3 of 4 gives 0.75.
     */
    private void logContentSummary(List<ContentData> paramList) {

        int contentSize = paramList.size();
        int cloudFilesCount = 0;

        for (ContentData content : paramList) {
            if (content != null && content.isCloudOnly()) {
                cloudFilesCount++;
            }
        }
        if (cloudFilesCount == 0) {
            AnalyticsLogger.sendEventLog(AnalyticsLogger.SA_BROKER_DEVICE_FILE);
        } else if (cloudFilesCount == contentSize) {
            AnalyticsLogger.sendEventLog(AnalyticsLogger.SA_BROKER_CLOUD_FILE);
        } else {
            float percentage = (contentSize - cloudFilesCount) / (float) contentSize;
            AnalyticsLogger.sendEventLogWithDetail(AnalyticsLogger.SA_BROKER_DEVICE_CLOUD_FILE, String.valueOf(percentage));
        }
    }

    /**
     * Shows the unsupported-files toast; when no supported item was found, it also closes with
     * RESULT_OK.
     */
    private void finishContentSummary() {

        if (nameCount != 0) {
            trimContentNames();
            if (isSharePolicyMissing()) {
                ToastUtils.showUnsupportedFiles(currentActivity, this, contentNames.toString(), true);
                setResult(RESULT_OK);
                finishActivity();
            } else {
                ToastUtils.showUnsupportedFiles(currentActivity, this, contentNames.toString(), false);
            }
        }
    }

    /**
     * True when no item was supported, so contentDataList was never created.
     */
    private boolean isSharePolicyMissing() {
        return contentDataList == null;
    }

    /**
     * Removes the trailing ", " left by addContentName; this needs at least one name appended.
     */
    private void trimContentNames() {
        contentNames.delete(contentNames.length() - 2, contentNames.length());
    }

    /**
     * Items with no size or path are listed under a "0" + KB label, unsupported files by their
     * extension, and the rest count as shareable.
     */
    private void countContent(ContentData content, String authority) {
        String ext = String.format("%d", 0) + getString(R.string.units_kb);
        if (content != null) {
            long size = content.getFileSize();
            String path = content.getFilePath();
            // Example: a zero-byte item adds the "0KB"-style label once to contentNames and
            // increments nameCount.
            if ((size <= 0) || (TextUtils.isEmpty(path))) {
                addContentName(ext);
            } else if (ContentIntentHelper.isUnsupportedFile(path)) {
                // The part after the last '.' is used as the name shown in the toast.
                addContentName(path.substring(path.lastIndexOf(".") + 1));
            } else {
                addContentData(content, size);
            }
        } else {
            addContentName(ext);
            Logger.error("setUpAndStartContact : contentData is NULL, authority = [ " + authority + " ]", TAG);
        }
    }

    /**
     * Add a file with extension in the list of files that cannot be shared
     *
     * @param fileExt Extension
     */
    private void addContentName(String fileExt) {
        // A name already in the list is not added again, but nameCount still goes up.
        if (!contentNames.toString().contains(fileExt)) {
            contentNames.append(fileExt).append(", ");
        }
        nameCount++;
    }

    /**
     * Add {@link ContentData} of the files included in share.
     *
     * @param contentData Content Meta-data.
     * @param fileSize    File size in bytes.
     */
    private void addContentData(ContentData contentData, long fileSize) {

        // Buckets by MIME prefix; anything not image, video or audio counts as other.
        String mimeType = contentData.getMimeType();
        if (mimeType.startsWith("image")) {
            imageCount++;
        } else if (mimeType.startsWith("video")) {
            videoCount++;
        } else if (mimeType.startsWith("audio")) {
            audioCount++;
        } else {
            etcCount++;
        }

        // Adds up bytes for the share-limit check and analytics.
        totalSize += fileSize;

        // Created lazily, so null still means nothing supported was found.
        if (contentDataList == null) {
            contentDataList = new ArrayList<>();
        }
        contentDataList.add(contentData);

    }

    /**
     * Clears counts and content so that a new build does not add to an earlier run.
     */
    private void resetCounts() {

        imageCount = 0;
        videoCount = 0;
        audioCount = 0;
        etcCount = 0;
        totalSize = 0;
        nameCount = 0;
        contentDataList = null;
    }

    /**
     * Not cancelable by back or outside taps; prepareSharing dismisses it.
     */
    private void showProgressDialog() {

        progressDialog = new ProgressDialog(BrokerActivity.this);
        progressDialog.setMessage(getString(R.string.share_content_body));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(currentActivity.getResources().
                getDrawable(R.drawable.tw_progress_material, null));
        progressDialog.show();
    }

    private void showMobileDataWarning() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(BrokerActivity.this);
        alertBuilder.setMessage(getResources()
                .getString(R.string.warning_uploading_via_mobile_networks));
        alertBuilder.setPositiveButton(R.string.upload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clearing the flag lets the next onSharePolicyReady collect content instead of
                // warning again.
                mobileUploadAllowed = false;
                checkRegistered();
            }
        });
        alertBuilder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finishActivity();
            }
        });
        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                finishActivity();
            }
        });
        AlertDialog dialog = alertBuilder.create();
        // Like the cancel dialog, keeps the sheet undimmed behind it.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
    }

    /**
     * The result reader fills in the link the first time a non-empty share_code_url appears while
     * the placeholder is shown, records its expiry and enables the sheet.
     */
    private ContentQueryHandler createQueryHandler(final ContentResolver resolver) {

        return new ContentQueryHandler(resolver) {

            @Override
            protected void onQueryCompleted(int token, Object cookie, Cursor cursor) {

                super.onQueryCompleted(token, cookie, cursor);

                // An empty result is logged and closed; nothing on screen changes.
                if (cursor != null) {
                    if (!cursor.moveToFirst()) {
                        Logger.error("cursor is empty", TAG);
                        cursor.close();

                    } else {

                        int colIndex;
                        String url;

                        colIndex = cursor.getColumnIndex("share_code_url");
                        url = cursor.getString(colIndex);

                        colIndex = cursor.getColumnIndex("share_code_expire_date");
                        long expireDate = cursor.getLong(colIndex);
                        Logger.info("State = " + token + " url = " + url + " Expired = " + expireDate, TAG);

                        if (!TextUtils.isEmpty(url)) {

                            // Only replaces the placeholder, so a link already shown is never
                            // overwritten by a later query.
                            if (getResources().getString(R.string.prepare_to_create_link).equals(linkText.getText())) {
                                linkText.setText(url);
                                colIndex = cursor.getColumnIndex("expire_date");
                                expireTime = cursor.getLong(colIndex);
                                setDimmedLayout(10);
                            }
                        }

                        switch (token) {
                            // For token 2027, a status of 101 or 200 resends the share to the
                            // picked recipients' raw data ids.
                            case 2027:
                                long status = cursor.getInt(cursor.getColumnIndex("status"));
                                if (status == 101L || status == 200L) {

                                    DownloadStarter.resendShare(appContext, shareId, contentUris.size(),
                                            ContactGroupProvider.toRawDataIds(profiles), false);
                                }
                                break;
                            default:
                                break;
                        }
                        cursor.close();
                    }
                }
            }
        };
    }

    /**
     * Copies the link to the Clipboard
     *
     * @param link The selected content link
     */
    private void copyLinkToClipboard(String link) {
        // Empty text is ignored; otherwise the link is copied, a toast is shown and the event is
        // logged.
        if (!TextUtils.isEmpty(link)) {
            ResourceUtil.copyToClipboard(this, link);
            ToastUtils.show(currentActivity, getString(R.string.link_copy_to_clipboard));
            AnalyticsLogger.sendEventLog(AnalyticsLogger.SA_BROKER_COPY_LINK);
        }
    }

    /**
     * Initiates saving of user defined caption.
     */
    private void submitCaption() {
        // Saves the trimmed caption both on the running task and on the stored share.
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_ENTER_COMMENT)) {
            String caption = captionEdit.getText().toString().trim();
            contactSender.setComment(caption);
            DownloadStarter.updateComment(currentActivity, shareId, caption);
        }
    }

    /**
     * Successful authentication continues to onSharePolicyReady.
     */
    @Override
    protected void onAuthSuccess() {
        super.onAuthSuccess();
        onSharePolicyReady();
    }

    @Override
    protected void onAuthFail() {
        super.onAuthFail();
    }

    /**
     * Shows a server error and closes the sheet.
     */
    public void onLoginRequired() {
        // Shows the server error toast and closes without setting a result.
        ToastUtils.showError(getApplicationContext(), getString(R.string.noti_error_content_server));
        finish();
    }

    /**
     * Creates and starts the share task with the current content, the given recipients and the
     * clip data.
     */
    private void startContactTask(ArrayList<ProfileData> profile, ArrayList<Integer> pcId, int taskType) {
        contactSender = new ContactShareTask(appContext, contentDataList, profile, shareCallback, taskType);

        // Only task types 0 and 3 get the pending flag (true when queryState is 0) and the login
        // handler.
        if (taskType == 3 || taskType == 0) {

            contactSender.setPendingShare(queryState == 0);

            contactSender.setLoginHandler(loginHandler);
        }

        contactSender.setClipData(clipData);
        contactSender.start();
    }

    /**
     * With defer-share on, the sheet shows the waiting-for-Wi-Fi state; with it off, the loading
     * layout is hidden and its height reset so it is measured again. Both paths then rebuild
     * width, targets and grid.
     */
    private void onNetworkChanged(boolean deferShareEnabled) {

        if (deferShareEnabled) {
            loadingText.setText(R.string.wifi_off_will_be_shared_when_available);
            loadingProgress.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            setDimmedLayout(LOADING_STATE_ON_DEFER_SHARE);
        } else {
            contentProgress.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);

            // loadingHeight above 0 means the loading layout was counted in the sheet height;
            // zeroing it lets the next measurement start fresh.
            if (loadingLayout.getVisibility() == View.GONE && loadingHeight > 0) {
                loadingHeight = 0;

                if (linkText != null && getResources().getString(R.string.prepare_to_create_link).equals(linkText.getText())) {
                    setDimmedLayout(9);
                } else setDimmedLayout(10);
            }
        }

        attachProgressListener();

        contentText.setText(R.string.broker_content_new);
        updateLayoutWidth();

        // Text mode keeps the PC entry out of the rebuilt list.
        shareTargets.clear();
        loadShareTargets(sendTextPlain ? 2 : 1);

        if (!DeviceUtil.isTablet()) {
            setupListLayout();
        } else {
            setupGridLayout();
        }
    }

    /**
     * One-shot listener. The first layout pass with the loading layout visible records its height
     * plus margin and resizes blankView with the same sum setupListLayout uses.
     */
    private void attachProgressListener() {

        loadingLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Measures only once per reset: a positive loadingHeight skips it until
                // onNetworkChanged sets it back to 0.
                if (loadingHeight <= 0) {
                    if (loadingLayout.getVisibility() == View.VISIBLE) {
                        loadingHeight = loadingLayout.getMeasuredHeight();
                        loadingHeight = loadingHeight + getResources().getDimensionPixelSize(R.dimen.share_panel_app_bar_margin_bottom);

                        int margin_bottom = getResources().getDimensionPixelSize(R.dimen.share_panel_progress_bar_margin_end);
                        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(getWindowManager());
                        int calculated = appBarHeight + copyLinkHeight + captionHeight + bottomTextHeight + gridHeight + loadingHeight;
                        int height = Math.min(calculated, metrics.heightPixels - margin_bottom);
                        sheetHeight = metrics.heightPixels - height;

                        LinearLayout.LayoutParams blankLp = (LinearLayout.LayoutParams) blankView.getLayoutParams();
                        blankLp.height = sheetHeight;
                        blankView.setLayoutParams(blankLp);
                    }
                }
                // Removed after the first layout pass even when nothing was measured; onResume and
                // configuration changes attach it again.
                loadingLayout.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * Adds one-shot listeners that store each section's measured height plus its margins for the
     * sheet height sum.
     */
    private void attachSizeListeners() {

        appBarLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // App bar height includes both its top and bottom margins.
                appBarHeight = appBarLayout.getMeasuredHeight();
                appBarHeight = appBarHeight + getResources().getDimensionPixelSize(R.dimen.share_panel_app_bar_margin_bottom);
                appBarHeight = appBarHeight + getResources().getDimensionPixelSize(R.dimen.share_panel_app_bar_margin_top);
                appBarLayout.removeOnLayoutChangeListener(this);
            }
        });

        bottomTextLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                bottomTextHeight = bottomTextLayout.getMeasuredHeight();
                bottomTextHeight = bottomTextHeight + getResources().getDimensionPixelSize(R.dimen.share_panel_bottom_text_layout_margin_top);
                bottomTextLayout.removeOnLayoutChangeListener(this);
            }
        });

        captionLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                captionHeight = captionLayout.getMeasuredHeight();
                captionHeight = captionHeight + getResources().getDimensionPixelSize(R.dimen.share_panel_bottom_layout_margin_top);
                captionLayout.removeOnLayoutChangeListener(this);
            }
        });

        copyLinkLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                copyLinkHeight = copyLinkLayout.getMeasuredHeight();
                copyLinkHeight = copyLinkHeight + getResources().getDimensionPixelSize(R.dimen.share_panel_bottom_layout_margin_top);
                copyLinkLayout.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * Holds the activity weakly so that pending messages do not keep a finished activity alive.
     */
    private static class LoginRequestHandler extends Handler {
        private final WeakReference<BrokerActivity> activityRef;

        LoginRequestHandler(BrokerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BrokerActivity activity = activityRef.get();
            // Message 2016 with a non-zero arg1 asks for login and closes the sheet.
            if (activity != null && msg.what == 2016 && msg.arg1 != 0) {
                Logger.info("enhancedAccount login request in broker", TAG);
                activity.onLoginRequired();
            }
        }
    }

    /**
     * Implemented by appSelectListener and passed to both adapters, which call it when a target is
     * tapped.
     */
    public interface AppSelectListener {

        void onAppSelected(AppInfo info);
    }

    /**
     * Builds content off the main thread, then runs prepareSharing on the main thread when done.
     */
    private class PrepareContentsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A cancelled task skips the build, but onPostExecute is not called for cancelled
            // tasks.
            if (!isCancelled()) {
                resetCounts();
                buildContentData();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread, where prepareSharing can start the task and update views.
            prepareSharing();
        }
    }

    /**
     * Policy results from the base class: message 8 shows the sharing-error state, and any other
     * message continues with onSharePolicyReady.
     */
    static class SharePolicyHandler extends Handler {
        private final WeakReference<BrokerActivity> activityRef;

        SharePolicyHandler(BrokerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            BrokerActivity activity = activityRef.get();
            Logger.info("GetSharePolicyHandler: " + msg.what + ", activity: " + activity, TAG);

            if (activity != null) {

                // 8 is the same value as LOADING_STATE_ON_CONTENT_SHARE, so the error layout is
                // shown and back closes without a prompt.
                if (msg.what == 8) {
                    activity.setLayoutState(true, 8);
                } else {
                    activity.onSharePolicyReady();
                }
            }
        }
    }

    /**
     * Passes PC lookup results to handleEvent while the activity is still reachable.
     */
    static class ResultHandler extends Handler {

        private final WeakReference<BrokerActivity> activityRef;

        ResultHandler(BrokerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BrokerActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleEvent(msg);
            }

        }
    }
}
