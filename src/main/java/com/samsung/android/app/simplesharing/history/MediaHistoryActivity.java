/*
 * Shows the history of shared media in a list and lets the user look up a share code from a search
 * bar above it. onCreate checks permissions, builds a MediaHistoryLoader and then, through
 * initViews, a list, layout manager and adapter that the loader, click handler and
 * mBixbyController all share. A content observer hands media-table changes to MediaChangeHandler,
 * which reloads the loader's data on the main thread. A submitted share code goes out through
 * ShareServiceHelper, and the reply arrives as a broadcast in mShareCodeQueryReceiver. Every
 * screen switch goes through setSearchState, which decides which of the list, description text,
 * progress view, divider, button and empty layout are shown.
 */
package com.samsung.android.app.simplesharing.history;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.altamirasoft.path_animation.PathLineAnimationView;
import com.samsung.android.app.simplesharing.BaseActivity;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.contentpicker.ContentPickerActivity;
import com.samsung.android.app.simplesharing.bixby.controller.BixbyController2;
import com.samsung.android.app.simplesharing.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.provider.RecentContactsContract;
import com.samsung.android.app.simplesharing.receiver.IncomingShareReceiver;
import com.samsung.android.app.simplesharing.service.ShareServiceHelper;
import com.samsung.android.app.simplesharing.ui.BadgeUtils;
import com.samsung.android.app.simplesharing.settings.update.UpdateService;
import com.samsung.android.app.simplesharing.system.DisplayUtils;
import com.samsung.android.app.simplesharing.system.ButtonStyler;
import com.samsung.android.app.simplesharing.system.ToastHelper;
import com.samsung.android.app.simplesharing.system.FeatureFlags;
import com.samsung.android.app.simplesharing.system.NetworkUtil;
import com.samsung.android.app.simplesharing.system.FileSizeFormatter;
import com.samsung.android.app.simplesharing.system.DataUsageStats;
import com.samsung.android.app.simplesharing.system.AnalyticsLogger;
import com.samsung.android.app.simplesharing.system.PrefManager;
import com.samsung.android.app.simplesharing.system.DeviceUtils;
import com.samsung.android.app.simplesharing.system.NavigationUtil;
import com.samsung.android.app.simplesharing.system.LimitChecker;
import com.samsung.android.app.simplesharing.system.MediaStatusHelper;
import com.samsung.android.app.simplesharing.animation.NoItemAnimator;
import com.samsung.android.app.simplesharing.common.QuotaPrefs;
import com.samsung.android.support.sesl.component.widget.SeslLinearLayoutManager;
import com.samsung.android.support.sesl.component.widget.SeslRecyclerView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements BixbyController2.BixbyCallback so mBixbyController can call back into the screen. The
 * outcome of each share-code search is forwarded to that controller from mShareCodeQueryReceiver.
 */
public class MediaHistoryActivity extends BaseActivity implements BixbyController2.BixbyCallback {
    private static final String TAG = "MediaHistoryActivity";
    private SeslRecyclerView mMediaList;
    private TextView mShareCodeDescription;
    private View mProgressView;
    private ImageButton mFABButton;
    private View mDivider;
    private MediaHistoryAdapter mAdapter;
    private MediaHistoryLoader mCursorLoader;

    private SeslLinearLayoutManager mLayoutManager;
    private RelativeLayout mRootLayout;
    private Toolbar mToolbar;

    /**
     * Last accepted query text. onQueryTextChange compares each new input's length with it to tell
     * a newly typed character from a deletion, and writes it back when a character is rejected. It
     * starts empty, so the first keystroke counts as growth.
     */
    private String mSearchQuery = "";
    private SearchView mSearchView;
    private ItemSpacingDecoration mItemDecoration;

    //variables for keyboard
    private boolean mCtrlKeyPressed = false;

    /**
     * Handler that checkNewVersion wraps in a Messenger for UpdateService. It is created in
     * onCreate before any update check can start.
     */
    private Handler mUpdateMessageHandler;

    /**
     * Any message, whatever its content, makes the activity rebuild its options menu, so
     * updateMenuItems can refresh the update badge. The activity is held weakly, so a message
     * still queued after the activity is gone does nothing and keeps nothing alive.
     */
    static class InvalidateMenuHandler extends Handler {
        private final WeakReference<MediaHistoryActivity> mActivity;

        InvalidateMenuHandler(MediaHistoryActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaHistoryActivity activity = this.mActivity.get();
            // The activity has already been collected, so the message is dropped.
            if (activity == null) {
                return;
            }
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Callback passed to the cursor loader and the adapter.
     */
    public interface FinishListener {
        /**
         * Do finish action
         */
        void onFinish();
    }

    /**
     * mFinishActivityListener is passed to cursor loader and adapter;
     * here it only logs the call.
     */
    private FinishListener mFinishActivityListener = new FinishListener() {
        @Override
        public void onFinish() {
            Logger.debug("mFinishActivityListener.onFinish..", TAG);
        }
    };

    public interface VisibilityListener {
        /**
         * Called when the no-item layout should be shown or hidden.
         * @param visible whether the no-item layout is shown
         */
        void onVisibilityChanged(boolean visible);
    }
    /**
     * Lets the loader report an empty or non-empty result. True shows the empty-list layout and
     * its guide text; false removes them with GONE so they take no space.
     */
    private VisibilityListener mVisibilityListener = new VisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                setNoItemVisibility(View.VISIBLE);
            } else {
                setNoItemVisibility(View.GONE);
            }
        }
    };

    protected Intent mIntent;

    /**
     * Keyed by media id; onDestroy clears the map and drops the reference.
     */
    private HashMap<Long, MediaItem> mMediaItems = new HashMap<>();
    /**
     * Current search screen state. onBackPressed reads it to decide whether Back leaves search or
     * leaves the activity. It starts at NO_FOCUS, the state that shows the list.
     */
    private SearchState mSearchState = SearchState.NO_FOCUS;

    /**
     * Mirrors the last value given to setNoItemVisibility. The root layout listener repositions
     * the empty layout only while this is VISIBLE, so the field tracks the intended state even
     * before the views are bound.
     */
    private int mNoItemVisibility = View.GONE;
    private LinearLayout mNoItemLayout;
    private TextView mNoItemGuideText;

    /**
     * Runs when the adapter reports a new item. The list is given position 0 and the empty layout
     * is hidden, because the list now has at least one item.
     */
    private MediaHistoryAdapter.OnItemAddedListener mAddNewItemListener =
            new MediaHistoryAdapter.OnItemAddedListener() {
                @Override
                public void onItemAdded(MediaItem item) {
                    Logger.debug("mAddNewItemListener.onAdd : mediaId = " + item.getMediaId(),
                            MediaHistoryActivity.TAG);
                    // The list exists only after initViews has run with an adapter, so an earlier
                    // callback is guarded against.
                    if (mMediaList != null) {
                        mMediaList.c(0);
                    }
                    setNoItemVisibility(View.GONE);
                }
            };
    /**
     * Moves media-change work onto the looper of the thread that constructs the activity. The weak
     * reference keeps a queued message from holding on to a destroyed activity.
     */
    static class MediaChangeHandler extends Handler {
        private final WeakReference<MediaHistoryActivity> mActivity;

        MediaChangeHandler(MediaHistoryActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaHistoryActivity activity = this.mActivity.get();
            if (activity == null) {
                return;
            }
            activity.handleMediaChange(msg);
        }
    }
    /**
     * Created during field initialisation, before onCreate, so it is ready as soon as the observer
     * can fire.
     */
    private Handler mMediaChangeHandler = new MediaChangeHandler(this);

    /**
     * No handler is given, so onChange arrives on a binder thread and only posts to
     * mMediaChangeHandler. Removing any pending message first collapses a burst of changes into
     * one reload. For example, five rapid inserts leave one queued message and one call to
     * handleMediaChange.
     */
    private ContentObserver mMediaObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            mMediaChangeHandler.removeMessages(0);
            mMediaChangeHandler.sendEmptyMessage(0);
        }
    };
    /**
     * True while mMediaObserver is registered. handleMediaChange sets it and onStop clears it, so
     * the observer is never registered twice at once.
     */
    private boolean mContentObserverRegistered;

    /**
     * Upper-cased share code of the query in flight. A reply whose code does not match it,
     * ignoring case, is not treated as the result of this search.
     */
    private String mRequestedShareCode = null;
    /**
     * True while mShareCodeQueryReceiver is registered. It stops repeated submissions from
     * registering the receiver twice, and stops onDestroy from unregistering a receiver that was
     * never registered.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Handles the reply to a share-code query. The state starts as RESULT_FAIL and moves to
     * RESULT_NO_CONTENTS or RESULT_SUCCESS only when the reply carries the requested code. A media
     * id missing from the extras (read as -1) or a code that does not match leaves it a failure.
     * The outcome then goes to the controller, setSearchState, usage stats and analytics, in that
     * order.
     */
    private BroadcastReceiver mShareCodeQueryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String shareCode = intent.getStringExtra("extra_share_code");
            long mediaId = intent.getLongExtra("extra_media_id", -1L);

            Logger.info("mShareCodeQueryReceiver : onReceive, mediaId = "
                    + mediaId + ", shareCode = " + shareCode, TAG);

            SearchState state = SearchState.RESULT_FAIL;
            boolean isNoContents = intent.getBooleanExtra("extra_no_contents", false);

            // The no-contents flag is checked before the media id, so such a reply is judged by
            // its code alone whatever id it carries. A no-contents reply for a different code
            // stays RESULT_FAIL.
            if (isNoContents) {
                if (mRequestedShareCode != null &&
                        mRequestedShareCode.equalsIgnoreCase(shareCode)) {
                    Logger.info("mShareCodeQueryReceiver : RESULT_NO_CONTENT", TAG);
                    state = SearchState.RESULT_NO_CONTENTS;
                }
            } else if (mediaId < 0) {
                Logger.error("mShareCodeQueryReceiver onReceive : ERROR", TAG);
            } else if (mRequestedShareCode != null &&
                    mRequestedShareCode.equalsIgnoreCase(shareCode)) {

                // On a match, the status screen for that media id opens from here, before the
                // search state changes.
                NavigationUtil.openMediaStatus(mContext, mediaId, false, true, false, 3);

                state = SearchState.RESULT_SUCCESS;
            } else {
                Logger.error("mShareCodeQueryReceiver onReceive : UNKNOWN mRequestedShareCode = "
                        + mRequestedShareCode, TAG);
            }

            if (mBixbyController != null) {
                mBixbyController.onSearchResult(state == SearchState.RESULT_SUCCESS);
            }

            // RESULT_SUCCESS only schedules the search bar to clear; every other result switches
            // the visible views at once.
            setSearchState(state);

            DataUsageStats.increase(state == SearchState.RESULT_SUCCESS ? 5 : 4);

            AnalyticsLogger.sendEvent(
                    state == SearchState.RESULT_SUCCESS
                    ? AnalyticsLogger.SA_HISTORY_SEARCH_FOUND
                    : AnalyticsLogger.SA_HISTORY_SEARCH_NOT_FOUND
            );
        }
    };

    private SearchView.OnQueryTextListener mQueryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submission needs a network connection; when NetworkUtil reports none, nothing else
            // happens. Spaces are removed before validation, so "AB CD" is checked as "ABCD".
            if (!NetworkUtil.isNetworkUnavailable(mContext, true)) {
                String shareCode = query.replace(" ", "");

                if (FileSizeFormatter.isValidShareCode(shareCode)) {
                    // The receiver is registered on the first valid submission and kept until
                    // onDestroy. From Android 13 it is registered as not exported, so broadcasts from
                    // other apps are not delivered to it.
                    if (!mReceiverRegistered) {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.samsung.android.app.simplesharing.action.ACTION_COMPLETE_SHARE_CODE_QUERY");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            registerReceiver(mShareCodeQueryReceiver, filter,
                                    Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            registerReceiver(mShareCodeQueryReceiver, filter);
                        }
                        mReceiverRegistered = true;
                    }

                    // Stored upper-cased; the receiver compares codes ignoring case anyway.
                    mRequestedShareCode = shareCode.toUpperCase();
                    Logger.info("onNewIntent : onQueryTextSubmit : mRequestedShareCode = [ "
                            + mRequestedShareCode + " ]", TAG);

                    // The progress view replaces the list until the reply broadcast arrives.
                    setSearchState(SearchState.PROGRESS);

                    ShareServiceHelper.requestShareCodeQuery(mContext, mRequestedShareCode, null, null, null);
                } else {
                    ToastHelper.show(mContext, getString(R.string.share_code_search_no_result));
                }
            }
            // Returning false lets the SearchView carry out its default submit action as well.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // A change counts as a new character when the spaceless text is longer than
            // mSearchQuery. If isValidShareCodeChar rejects the last character, a toast is shown
            // and the previous text is restored. For example, with mSearchQuery "AB", typing a
            // rejected character after it puts the field back to "AB".
            String shareCode = newText.replace(" ", "");
            // Reject a newly typed character that is not allowed in a share code.
            if (shareCode.length() > mSearchQuery.length()
                    && !FileSizeFormatter.isValidShareCodeChar(shareCode.charAt(shareCode.length() - 1))) {
                ToastHelper.show(mContext, getString(R.string.share_code_search_no_result));
                mSearchView.setQuery(mSearchQuery, false);
                return false;
            // Trim input longer than eight characters (nine when it contains spaces).
            } else if (shareCode.length() > 8 ||
                    newText.length() > 8 + " ".length()) {
                // numOfSpace is the cut length: 8 when the text has no spaces and 9 when it has
                // any. For example, "ABCD EFGHI" becomes "ABCDEFGHI", which is 9 characters and
                // differs from the input, so the input is cut to its first 9 characters, "ABCD
                // EFGH".
                int numOfSpace;
                numOfSpace = shareCode.equals(newText) ? 8 : 8 + 1;
                shareCode = newText.substring(0, numOfSpace);
                // The cut text, which may still contain its space, is what mSearchQuery receives
                // below.
                mSearchView.setQuery(shareCode, false);
            } else {
                // An edit that leaves the field empty is logged as the user clearing the search.
                if (shareCode.length() == 0) {
                    AnalyticsLogger.sendEvent(AnalyticsLogger.SA_HISTORY_SEARCH_CLEAR);
                }
            }

            mSearchQuery = shareCode;
            return false;
        }
    };
    /**
     * Copy of the configuration last handled. onConfigurationChanged compares the new
     * configuration with it to detect density changes.
     */
    private Configuration mLastConfig;

    /**
     * Created only in onCreate, when permissions were granted and the feature flag is on, so every
     * use checks it for null.
     */
    private BixbyController2 mBixbyController;

    /**
     * Ctrl key events are consumed here and never reach the superclass. Pressing Ctrl makes the
     * search view focusable and releasing it makes it unfocusable. mCtrlKeyPressed records the
     * same state for the Ctrl+F shortcut in onKeyUp.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();

        switch (keyCode) {
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    mCtrlKeyPressed = true;
                    mSearchView.setFocusable(true);
                    Logger.info("mCtrlKeyPressed true", TAG);
                } else {
                    mCtrlKeyPressed = false;
                    mSearchView.setFocusable(false);
                    Logger.info("mCtrlKeyPressed false", TAG);
                }
                break;
            default:
                result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * Shortcuts act only while the list is showing. Ctrl+F moves focus to the search view and then
     * falls through to the superclass. Page and Home/End keys return true directly without it.
     * Page Up and Page Down scroll by one list height, for example 1200 pixels on a list 1200
     * pixels tall. Home passes 0 and End passes the last adapter position to the list.
     */
    @Override
    public boolean onKeyUp(int keycode, KeyEvent event) {
        boolean result = true;
        if (mMediaList.getVisibility() == View.VISIBLE) {
            switch (keycode) {
                case KeyEvent.KEYCODE_F:
                    if (mCtrlKeyPressed) {
                        mSearchView.requestFocus();
                        Logger.info("onKeyUp - KeyEvent.KEYCODE_F, mCtrlKeyPressed = "
                                + mCtrlKeyPressed, TAG);
                    }
                    break;
                case KeyEvent.KEYCODE_PAGE_UP:
                    mMediaList.scrollBy(0, -mMediaList.getHeight());
                    return result;
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    mMediaList.scrollBy(0, mMediaList.getHeight());
                    return result;
                case KeyEvent.KEYCODE_MOVE_HOME:
                    mMediaList.a(0);
                    return result;
                case KeyEvent.KEYCODE_MOVE_END:
                    mMediaList.a(mAdapter.getItemCount() - 1);
                    return result;
                default:
                    break;
            }
        }
        // Any other key release that reaches here clears the Ctrl flag, so a second shortcut needs
        // a new Ctrl down event.
        if (mCtrlKeyPressed) {
            mCtrlKeyPressed = false;
        }
        result = super.onKeyUp(keycode, event);

        return result;
    }

    /**
     * Reloads the cursor first, then registers mMediaObserver if it is not already registered.
     * Registration waits for the first message to arrive, such as the one resetScreen sends, and
     * has to happen again after each onStop, because onStop unregisters the observer.
     */
    private void handleMediaChange(android.os.Message msg) {
        // Load cursor again and refresh
        mCursorLoader.load();
        if (!mContentObserverRegistered) {
            getContentResolver().registerContentObserver(
                    RecentContactsContract.MediaStoreTable.CONTENT_URI,
                    true,
                    mMediaObserver);
            mContentObserverRegistered = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // Created before checkNewVersion can pass it to UpdateService.
        mUpdateMessageHandler = new InvalidateMenuHandler(this);

        Logger.info("onCreate versionName = [ "
                + SimpleShareApplication.sVersionName
                + " ], versionCode = [ "
                + SimpleShareApplication.sVersionCode
                + " ]", TAG);

        // Records that the history screen has been opened at least once.
        if (!PrefManager.isHistoryLaunched()) {
            PrefManager.setHistoryLaunched(true);
        }

        MediaStatusHelper.refresh(mContext);

        mIntent = getIntent();
        // When the permission check fails nothing below runs, leaving the loader, adapter and
        // views unset.
        if (PermissionChecker.checkPermissions(this, 0)) {
            mCursorLoader = new MediaHistoryLoader(getApplicationContext(),
                    mFinishActivityListener,
                    mVisibilityListener);

            if (mIntent != null) {
                // A "recall" launch broadcasts the incoming-share action to IncomingShareReceiver,
                // named explicitly, with media id 0 and alert 0.
                boolean downloadIntent = mIntent.getBooleanExtra("recall", false);
                if (downloadIntent) {
                    Intent recalldownloadIntent = new Intent(getApplicationContext(),
                            IncomingShareReceiver.class);
                    recalldownloadIntent
                            .setAction("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_SHARE_MEDIA");
                    recalldownloadIntent
                            .putExtra("extra_media_id", 0L);
                    recalldownloadIntent
                            .putExtra("extra_alert", 0);
                    getApplicationContext().sendBroadcast(recalldownloadIntent);
                }
                Bundle extras = mIntent.getExtras();
                if (extras != null) {
                    boolean fromSource =
                            extras.getBoolean("extra_external", false);
                    String source = extras.getString("extra_app_name", null);

                    // Applies only to launches marked external from the app named "contact". Media
                    // status 0 shows the unshared notice; any other status shows the expired
                    // notice.
                    if (fromSource && "contact".equalsIgnoreCase(source)) {
                        int mediaStatus = extras
                                .getInt("extra_media_status", 0);
                        if (mediaStatus == 0) {
                            Toast.makeText(this, R.string.unshared_noti_info,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, R.string.expired_noti_info,
                                    Toast.LENGTH_SHORT).show();
                        }
                        Logger.info("onCreate : from contact recalled or expired item selected", TAG);
                    }
                }
            }

            // Views are built after the loader exists, because initViews gives the loader its
            // content resolver and its adapter.
            initViews(true);

            DisplayUtils.applyScreenMode(getWindow(), DisplayUtils.getScreenMode(getResources()));

            // A copy is kept because later configurations are compared against it.
            mLastConfig = new Configuration(getResources().getConfiguration());

            LimitChecker.check(mContext);

            // Check if update is available
            if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)) {
                // An update check starts only when the stored update status is not 1. Status 1 is
                // also the value that makes updateMenuItems show the badge.
                if (PrefManager.getUpdateStatus() != 1) {
                    checkNewVersion();
                }
            }

            // Initialize bixby controller
            if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BIXBY_SUPPORTED)) {
                // Created last, because it needs the adapter and layout manager made in initViews.
                mBixbyController = new BixbyController2(this, mAdapter, mLayoutManager);
            }
        }
    }

    /**
     * Inflates the layout and binds the views. With initAdapter true it also creates the list,
     * layout manager and adapter and links them to the loader. reloadMediaList passes false, so
     * the existing adapter and list survive a re-inflation while every other view is rebound from
     * the new layout. Decoration spacing is recomputed on every call.
     */
    private void initViews(boolean initAdapter) {
        setContentView(R.layout.media_history_layout);

        mRootLayout = (RelativeLayout) findViewById(R.id.rootHistoryView);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(mToolbar);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        // On phones from Lollipop on, the status bar gets its colour from a resource. On older
        // releases the toolbar is made taller by the status bar height and padded so its content
        // sits below the bar.
        if (!SimpleShareApplication.isTabletDevice()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window w = getWindow();
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                int color = getResources().getColor(R.color.status_bar_bg_color_v21);
                w.setStatusBarColor(color);
            } else {
                int size = (int) mContext.getResources().getDimension(R.dimen.actionbar_height);
                size += ButtonStyler.getStatusBarHeight(mContext);
                LinearLayout.LayoutParams layoutParameters =
                        (LinearLayout.LayoutParams) mToolbar.getLayoutParams();
                layoutParameters.height = size;
                mToolbar.setLayoutParams(layoutParameters);
                mToolbar.setPadding(0, ButtonStyler.getStatusBarHeight(mContext), 0, 0);
            }
        }

        mShareCodeDescription = (TextView) findViewById(R.id.share_code_description_view);

        // The floating button is looked up and shown only when the sending feature flag is on;
        // otherwise it is not bound here.
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_DREAM_SENDING_SCENARIO)) {
            mFABButton = (ImageButton) findViewById(R.id.fabbutton);
            mFABButton.setVisibility(View.VISIBLE);
            mFABButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startContentPicker(mContext);
                    AnalyticsLogger.sendEvent(AnalyticsLogger.SA_HISTORY_FAB_BUTTON);
                }
            });
        }
        mDivider = findViewById(R.id.toolbar_divder);

        mNoItemLayout = (LinearLayout) findViewById(R.id.no_item_layout);
        PathLineAnimationView anim =
                (PathLineAnimationView)mNoItemLayout.findViewById(R.id.no_item_imageview);
        TextView noItemText = (TextView)mNoItemLayout.findViewById(R.id.no_item_textview);
        mNoItemGuideText = (TextView)mNoItemLayout.findViewById(R.id.no_item_guide_text);
        NoItemAnimator.setup(anim, noItemText, mNoItemGuideText);
        // The empty layout starts hidden; setSearchState or the loader's visibility callback
        // decides later.
        setNoItemVisibility(View.GONE);
        if (initAdapter) {
            mMediaList = new SeslRecyclerView(mContext);
            mMediaList = (SeslRecyclerView) findViewById(R.id.media_list);
            // The loader and adapter are linked both ways: the adapter starts from the loader's
            // data, and the loader is given the adapter.
            mCursorLoader.setContentResolver(getContentResolver());
            mLayoutManager = new SafeLinearLayoutManager(this);
            mLayoutManager.b(1);
            mAdapter = new MediaHistoryAdapter(this,
                    mCursorLoader.getData(), mFinishActivityListener, mLayoutManager, mMediaList);
            mAdapter.setScreenSize(DisplayUtils.getScreenMode(getResources()));
            mAdapter.setClickHandler(
                    new MediaItemClickHandler(mContext, mMediaList, mLayoutManager, mAdapter));
            mAdapter.setOnItemAddedListener(mAddNewItemListener);
            mCursorLoader.setAdapter(mAdapter);

            mMediaList.setAdapter(mAdapter);
            mMediaList.setLayoutManager(mLayoutManager);
            // On every scroll the divider under the toolbar is shown unless firstPos, read from
            // the layout manager, is 0, in which case it becomes invisible.
            mMediaList.a(new SeslRecyclerView.n() {
                @Override
                public void a(SeslRecyclerView recyclerView, int dx, int dy) {
                    super.a(recyclerView, dx, dy);

                    int firstPos = mLayoutManager.n();
                    mDivider.setVisibility(firstPos != 0 ? View.VISIBLE : View.INVISIBLE);
                }
            });
            mMediaList.b(true);
        }

        // Spacing example: on a large screen 1600 pixels wide, the horizontal offset is 1600 ×
        // 0.125 = 200 pixels on each side. On other screens it comes from a fixed dimension.
        int yOffset = getResources().getDimensionPixelSize(R.dimen.media_header_decoration_yspace);
        int xOffset;
        if (DeviceUtils.isLargeScreen()) {
            mAdapter.setScreenSize(DisplayUtils.getScreenMode(getResources()));
            Point screenSize = DisplayUtils.getScreenSize(mContext);
            xOffset = (int) (screenSize.x * 0.125);
            Logger.verbose("Screen size details: " + screenSize.x +
                    " y: " + screenSize.y + " x offset: " + xOffset, TAG);
        } else {
            xOffset = getResources().getDimensionPixelSize(R.dimen.media_header_decoration_xspace);
        }

        // The decoration is added to the list only once. Later calls change its spacing in place,
        // because reloads reuse the same list.
        if (mItemDecoration != null) {
            mItemDecoration.setSpacing(xOffset, yOffset);
        } else {
            mItemDecoration = new ItemSpacingDecoration(xOffset, yOffset);
            mMediaList.a(mItemDecoration);
        }

        mSearchView = (SearchView)findViewById(R.id.share_code_search_view);
        mProgressView = (View)findViewById(R.id.share_code_progress);

        // Expanding the search view and then clearing its focus keeps the text field visible
        // without entering search mode at start.
        mSearchView.setIconified(false);
        mSearchView.clearFocus();

        mSearchView.setOnQueryTextListener(mQueryListener);

        // Gaining focus enters FOCUS and slides the bars up; losing focus returns to NO_FOCUS and
        // slides them back. The one exception is when focus has moved to the close button: the
        // listener then returns early, so clearing the text does not leave search mode.
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SearchState searchState;
                SearchDirection searchDirection;

                if (hasFocus) {
                    searchState = SearchState.FOCUS;
                    searchDirection = SearchDirection.SEARCH_IN;
                } else {
                    final int resourceId = getResources()
                            .getIdentifier("android:id/search_close_btn", "ID", null);
                    ImageView closeBtn = (ImageView)mSearchView.findViewById(resourceId);
                    if (closeBtn == null || !closeBtn.isFocused()) {
                        searchState = SearchState.NO_FOCUS;
                        searchDirection = SearchDirection.SEARCH_OUT;
                    } else {
                        return;
                    }
                }
                setSearchState(searchState);
                animateSearchBar(searchDirection);
            }
        });

        // Runs after each layout of the root while the empty layout is meant to be visible, and
        // centres it in the gap between the list's bottom and the button's bottom. For example, a
        // button bottom of 1800, a list bottom of 1000 and a layout 500 tall leave 300 spare, so
        // the layout moves down 150. A layout 800 or taller is hidden along with its guide text.
        mRootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                if (mNoItemLayout != null
                        && mMediaList != null
                        && mFABButton != null
                        && mNoItemVisibility == View.VISIBLE) {

                    int height = mNoItemLayout.getMeasuredHeight();
                    int mediaListBottom = mMediaList.getBottom();
                    int fabBottom = mFABButton.getBottom();
                    int displayHeight = fabBottom - mediaListBottom;

                    // Center the no-item layout in the space left, or hide it if it does not fit
                    if (displayHeight > height) {
                        int spare = (displayHeight - height);
                        mNoItemLayout.setTranslationY((float)spare/2);
                        mNoItemLayout.setVisibility(View.VISIBLE);
                        mNoItemGuideText.setVisibility(View.VISIBLE);
                    } else {
                        mNoItemLayout.setVisibility(View.GONE);
                        mNoItemGuideText.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Only the first build resets search focus; a reload restores the previous search state
        // instead.
        if (initAdapter) {
            Logger.verbose("resetFocusFromSearch","MediaHistoryActivity");
            resetFocusFromSearch();
        }
    }

    /**
     * Rebuilds the layout while keeping the existing list, adapter and scroll position. The query
     * and search state are saved first, because initViews rebinds a fresh search view and the
     * other views.
     */
    private void reloadMediaList() {
        String queryText = mSearchView.getQuery().toString();
        SearchState lastState = mSearchState;

        int firstVisibleItemPos, topOffset;
        // The scroll position is the layout manager's position plus the first child's top relative
        // to the list padding. For example, a child at top 40 with padding 16 gives an offset of
        // 24.
        firstVisibleItemPos = mLayoutManager.m();
        View view = mMediaList.getChildAt(0);
        topOffset = (view == null) ? 0 : view.getTop() - mMediaList.getPaddingTop();

        initViews(false);
        // The newly inflated list is taken out, and the old mMediaList is placed at the same index
        // in its parent, so the adapter, layout manager and decoration attached to it are kept.
        SeslRecyclerView newMediaList = (SeslRecyclerView) findViewById(R.id.media_list);

        ViewGroup parent = (ViewGroup) newMediaList.getParent();
        int index = parent.indexOfChild(newMediaList);
        parent.removeView(newMediaList);

        ViewGroup removedParent = (ViewGroup) mMediaList.getParent();
        removedParent.removeView(mMediaList);

        parent.addView(mMediaList, index);
        // Old child views are removed before the adapter is set again, so rows are built afresh
        // rather than kept from the old layout.
        mMediaList.removeAllViewsInLayout();

        mMediaList.setAdapter(mAdapter);
        mMediaList.invalidate();
        if (mAdapter != null) {
            mAdapter.reload();
        }
        // The position and offset saved before the rebuild are handed back to the layout manager.
        mLayoutManager.b(firstVisibleItemPos, topOffset);

        // Only a non-empty query is written back into the new search view; the saved state is then
        // applied to the rebound views.
        if (!TextUtils.isEmpty(queryText)) {
            mSearchView.setQuery(queryText, false);
        }
        setSearchState(lastState);
    }

    /**
     * Slides the search view and the toolbar together over 200 ms. SEARCH_IN moves both up by 48
     * times the value from DisplayUtils.getDensity on phones, or 45 times it on tablets; with a
     * value of 3.0 on a phone that is -144. SEARCH_OUT animates both back to 0.
     */
    private void animateSearchBar(SearchDirection searchDirection) {
        float searchbarTarget = 0.0f;
        float toolbarTarget = searchbarTarget;

        if (SearchDirection.SEARCH_IN == searchDirection) {
            if (!SimpleShareApplication.isTabletDevice()) {
                searchbarTarget = -48 * DisplayUtils.getDensity(mContext);
            } else {
                searchbarTarget = -45 * DisplayUtils.getDensity(mContext);
            }
            toolbarTarget = searchbarTarget;
        }

        // For animation
        ObjectAnimator searchAnimation = new ObjectAnimator();
        searchAnimation.setDuration(200);
        searchAnimation.setFloatValues(searchbarTarget);
        searchAnimation.setTarget(mSearchView);
        searchAnimation.setProperty(View.TRANSLATION_Y);

        ObjectAnimator toolbarAnimation = new ObjectAnimator();
        toolbarAnimation.setDuration(200);
        toolbarAnimation.setFloatValues(toolbarTarget);
        toolbarAnimation.setTarget(mToolbar);
        toolbarAnimation.setProperty(View.TRANSLATION_Y);

        // Both animations share the path interpolator only where FeatureFlags reports support;
        // otherwise the animator's default applies.
        if (FeatureFlags.isInterpolatorSupported()) {
            //Set Interpolator
            PathInterpolator interpolator = new PathInterpolator(0.33f, 0f, 0.2f, 0.1f);
            searchAnimation.setInterpolator(interpolator);
            toolbarAnimation.setInterpolator(interpolator);
        }

        AnimatorSet searchSet = new AnimatorSet();

        // Played together so the two views move as one.
        searchSet.play(searchAnimation).with(toolbarAnimation);

        searchSet.start();
    }

    /**
     * Reports whether one specific package is installed by asking the package manager for its
     * application info. A NameNotFoundException means the package is absent.
     */
    public boolean isContactUsAvailable() {
        PackageManager packageManger;
        packageManger = getPackageManager();
        try {
            packageManger.getApplicationInfo("com.samsung.android.voc",
                    PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * Shared by onCreateOptionsMenu and onPrepareOptionsMenu. Settings is shown only while the
     * list is visible; contact-us also needs its package installed. When that package exists,
     * every item is moved to the overflow menu. With the about-page flag on, update status 1 puts
     * the badge on the settings item and any other status removes it.
     */
    private void updateMenuItems(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_settings);
        MenuItem contactUsMenuItem = menu.findItem(R.id.menu_contact_us);
        boolean isListVisible = mMediaList.getVisibility() == View.VISIBLE;
        boolean isContactUsAvailable = isContactUsAvailable();
        menuItem.setVisible(isListVisible);
        contactUsMenuItem.setVisible(isListVisible && isContactUsAvailable);

        if (isContactUsAvailable) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setShowAsActionFlags(
                        MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)) {
            if (PrefManager.getUpdateStatus() == 1) {
                String updatePhrase = getResources()
                        .getString(R.string.app_update_badge_text);
                BadgeUtils.setBadge(menuItem, updatePhrase);
            } else {
                BadgeUtils.setBadge(menuItem, null);
            }
        }

    }

    @Override
    public boolean onSearchRequested() {
        Logger.debug("onSearchRequested", TAG);
        return super.onSearchRequested();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.media_history_menu, menu);

        updateMenuItems(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateMenuItems(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Always returns true, so the selection counts as handled even for items passed on to the
     * superclass. Contact-us starts its view intent only when some activity resolves it, but the
     * analytics event is sent either way.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                openSettings();
                break;
            case R.id.menu_contact_us:
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("voc://view/contactUs"));
                intent.putExtra("packageName", getPackageName());
                intent.putExtra("appId", "YOUR_APP_ID");
                intent.putExtra("appName", getString(R.string.app_name));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                AnalyticsLogger.sendEvent(AnalyticsLogger.SA_HISTORY_CONTACT_US);
                break;
            default:
                super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBixbyController != null) {
            mBixbyController.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkRegistered();
        // refresh options menu
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)) {
            // Invalidating the menu runs onPrepareOptionsMenu again, so the update badge matches
            // the latest status when the screen returns.
            invalidateOptionsMenu();
        }
        if (mBixbyController != null) {
            mBixbyController.onResume();
        }
    }

    /**
     * Clears the search focus and reloads the media list.
     */
    private void resetScreen() {
        // reset screen
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
        // The empty message makes handleMediaChange reload the cursor and register the observer if
        // needed.
        mMediaChangeHandler.sendEmptyMessage(0);
        if (mAdapter != null) {
            mAdapter.reload();
        }

        AnalyticsLogger.sendScreen(AnalyticsLogger.SA_HISTORY_SCREEN);
    }

    /**
     * Unregisters the observer so it does not reach a stopped activity. Its flag is reset, so
     * handleMediaChange registers it again.
     */
    @Override
    protected void onStop() {
        Logger.info("onStop unregisterContentObserver", TAG);
        if (mContentObserverRegistered) {
            getContentResolver().unregisterContentObserver(mMediaObserver);
            mContentObserverRegistered = false;
        }

        super.onStop();
    }

    /**
     * The loader is released only when it holds a cursor. Countdown timers kept by the adapter,
     * keyed by media id, are cancelled and the map is cleared, so none fires after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        Logger.info("onDestroy", TAG);

        if (mCursorLoader != null && mCursorLoader.getCursor() != null) {
            mCursorLoader.release();
        }
        if (mMediaItems != null) {
            mMediaItems.clear();
            mMediaItems = null;
        }
        if (mAdapter != null) {
            HashMap<Long, CountDownTimer> timerMap = mAdapter.getTimers();
            if (!timerMap.isEmpty()) {
                for (Long mediaId : timerMap.keySet()) {
                    Logger.info("cancel timer. media id : " + mediaId, TAG);
                    CountDownTimer timer = timerMap.get(mediaId);
                    if (timer != null) {
                        timer.cancel();
                    }
                }
                timerMap.clear();
            }
        }
        if (mReceiverRegistered) {
            unregisterReceiver(mShareCodeQueryReceiver);
            mReceiverRegistered = false;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While any search state is active, Back returns to the list instead of leaving the
        // activity.
        if (SearchState.NO_FOCUS != mSearchState) {
            resetFocusFromSearch();
            AnalyticsLogger.sendScreen(AnalyticsLogger.SA_HISTORY_SCREEN);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns to the list: state NO_FOCUS, an empty query, no search focus, and focus moved to the
     * list.
     */
    private void resetFocusFromSearch() {
        setSearchState(SearchState.NO_FOCUS);
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
        mMediaList.requestFocus();
    }

    /**
     * Every call reapplies the screen mode and stores a copy of the new configuration. The list is
     * rebuilt when the density changed or, on a large screen, on any change. With no stored
     * configuration, only the large-screen case rebuilds.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayUtils.applyScreenMode(getWindow(), DisplayUtils.getScreenMode(getResources()));

        if (mLastConfig != null) {
            int diff = mLastConfig.diff(newConfig);
            mLastConfig = new Configuration(newConfig);

            if ((diff & ActivityInfo.CONFIG_DENSITY) != 0) {
                reloadMediaList();
            } else if (DeviceUtils.isLargeScreen()) {
                reloadMediaList();
            }
        } else if (DeviceUtils.isLargeScreen()) {
            reloadMediaList();
        }
    }

    /**
     * States related to search view
     */
    private static enum SearchState {
        NO_FOCUS, FOCUS, PROGRESS, RESULT_FAIL, RESULT_SUCCESS, RESULT_NO_CONTENTS
    }

    /**
     * Directions related to search view
     */
    private static enum SearchDirection {
        SEARCH_IN, SEARCH_OUT
    }
    /**
     * Records the state and shows the matching views. NO_FOCUS shows the list and button, plus the
     * empty layout only when the adapter's visible count is 0. FOCUS shows the guide text, and
     * PROGRESS shows only the progress view. RESULT_FAIL and RESULT_NO_CONTENTS show a message in
     * the description view. RESULT_SUCCESS changes no view here except through
     * scheduleSearchReset.
     */
    private void setSearchState(SearchState state) {
        Logger.info("setSearchState : state = " + state, TAG);
        mSearchState = state;

        switch (state) {
            case NO_FOCUS:
                mMediaList.setVisibility(View.VISIBLE);
                mShareCodeDescription.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
                mDivider.setVisibility(View.VISIBLE);
                if (mFABButton != null) {
                    mFABButton.setVisibility(View.VISIBLE);
                }
                final int noItemVisibility = (mAdapter.getVisibleCount() > 0 ?
                        View.GONE : View.VISIBLE);
                setNoItemVisibility(noItemVisibility);
                break;
            case FOCUS:
                mMediaList.setVisibility(View.GONE);
                mShareCodeDescription.setVisibility(View.VISIBLE);
                mProgressView.setVisibility(View.GONE);
                mShareCodeDescription.setText(R.string.share_code_search_guide);

                // Posted so the line count is read after the new text has been laid out, rather
                // than from the previous text.
                mShareCodeDescription.post(new Runnable() {
                    @Override
                    public void run() {
                        updateHintGravity(mShareCodeDescription);
                    }
                });

                mDivider.setVisibility(View.GONE);
                setNoItemVisibility(View.GONE);
                if (mFABButton != null) {
                    mFABButton.setVisibility(View.GONE);
                }
                AnalyticsLogger.sendEvent(AnalyticsLogger.SA_HISTORY_ENTER_CODE);
                AnalyticsLogger.sendScreen(AnalyticsLogger.SA_HISTORY_SEARCH_SCREEN);
                break;
            case PROGRESS:
                mMediaList.setVisibility(View.GONE);
                mShareCodeDescription.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
                setNoItemVisibility(View.GONE);
                if (mFABButton != null) {
                    mFABButton.setVisibility(View.GONE);
                }
                break;
            case RESULT_FAIL:
                mMediaList.setVisibility(View.GONE);
                mShareCodeDescription.setVisibility(View.VISIBLE);
                mDivider.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
                mShareCodeDescription.setText(R.string.share_code_search_no_result);

                mShareCodeDescription.post(new Runnable() {
                    @Override
                    public void run() {
                        updateHintGravity(mShareCodeDescription);
                    }
                });

                setNoItemVisibility(View.GONE);
                if (mFABButton != null) {
                    mFABButton.setVisibility(View.GONE);
                }
                break;
            case RESULT_SUCCESS:
                scheduleSearchReset();
                break;
            case RESULT_NO_CONTENTS:
                mMediaList.setVisibility(View.GONE);
                mShareCodeDescription.setVisibility(View.VISIBLE);
                mDivider.setVisibility(View.GONE);
                mProgressView.setVisibility(View.GONE);
                mShareCodeDescription.setText(R.string.history_query_result_no_contents);

                mShareCodeDescription.post(new Runnable() {
                    @Override
                    public void run() {
                        updateHintGravity(mShareCodeDescription);
                    }
                });

                setNoItemVisibility(View.GONE);
                if (mFABButton != null) {
                    mFABButton.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * More than one line aligns the text to the start; otherwise it is centred, which includes the
     * 0 that getLineCount reports before any layout.
     */
    private void updateHintGravity(TextView guideText) {
        // Change alignment of text which could represent message in multiple lines.
        if (guideText.getLineCount() > 1) {
            guideText.setGravity(Gravity.START);
        } else {
            guideText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Clears the search view after a short delay and hides the progress view.
     */
    private void scheduleSearchReset() {
        // The reset runs 700 ms later on a Timer thread, so the view changes are posted back to
        // the UI thread. Clearing the query and focus lets the focus listener return the screen to
        // NO_FOCUS.
        final Timer resetTimer = new Timer();
        TimerTask resetTask = new TimerTask() {
            @Override
            public void run() {
                resetTimer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSearchView.setQuery("", false);
                        mSearchView.clearFocus();
                    }
                });
            }
        };

        resetTimer.schedule(resetTask, 700);
        // The progress view is hidden at once, while the search bar waits for the delay.
        mProgressView.setVisibility(View.GONE);
    }

    /**
     * Stores the visibility first so the layout listener sees it, then applies it to the empty
     * layout and its guide text when they are bound.
     */
    private void setNoItemVisibility(int visibility) {
        mNoItemVisibility = visibility;
        if (mNoItemLayout != null) {
            mNoItemLayout.setVisibility(visibility);
        }
        if (mNoItemGuideText != null) {
            mNoItemGuideText.setVisibility(visibility);
        }
    }

    /**
     * Opens the content picker with the remaining quota, where availableSize is totalQuota minus
     * curQuota. For example, 500 used out of 500 leaves 0, so a quota toast is shown and no picker
     * starts.
     */
    private void startContentPicker(Context context) {
        Intent intent = new Intent(context, ContentPickerActivity.class);
        com.samsung.android.sdk.enhancedfeatures.rshare.a.c.a.b quotaInfo
                = QuotaPrefs.getQuotaInfo(getApplicationContext());
        long curQuota = quotaInfo.a();
        long totalQuota = quotaInfo.b();
        long availableSize = totalQuota - curQuota;
        if (availableSize <= 0) {
            ToastHelper.showQuotaExceeded(context);
            return;
        }
        intent.putExtra("extra_available_quota", availableSize);
        // If no activity handles the picker intent, the exception is only logged.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException happened. There is nothing that we can do from now.
            Logger.debug(Log.getStackTraceString(e), TAG);
        }
    }

    /**
     * After authentication succeeds, resetScreen clears search focus and reloads the data.
     */
    @Override
    protected void onAuthSuccess() {
        super.onAuthSuccess();
        resetScreen();
    }

    /**
     * After the service is enabled, resetScreen reloads the data the same way.
     */
    @Override
    protected void onServiceEnableSuccess() {
        super.onServiceEnableSuccess();
        resetScreen();
    }

    /**
     * Starts UpdateService unless it is already running or the network is unavailable. The
     * Messenger wraps mUpdateMessageHandler, so any message the service sends back rebuilds the
     * options menu and its update badge.
     */
    private void checkNewVersion() {
        boolean isServiceRunning = UpdateService.isRunning();
        if (isServiceRunning) {
            return;
        }

        if (NetworkUtil.isNetworkUnavailable(this, false)) {
            return;
        }

        Logger.info("checkNewVersion - startUpdateService ", TAG);
        Intent serviceIntent = new Intent(this, UpdateService.class);
        serviceIntent.putExtra("extra_client_callback", new Messenger(mUpdateMessageHandler));
        serviceIntent.putExtra("extra_from_setting_activity", false);
        startService(serviceIntent);
    }

    @Override
    public void openSettings() {
        NavigationUtil.openSettings(mContext, false);
        AnalyticsLogger.sendEvent(AnalyticsLogger.SA_HISTORY_SETTINGS);
    }

    /**
     * Adds spacing around list items. Every item gets the vertical value below it and the
     * horizontal value on both sides; the top value is added only for the view for which parent.f
     * returns 0. setSpacing lets initViews change the values in place on a reused decoration.
     */
    private static class ItemSpacingDecoration extends SeslRecyclerView.g {
        private int horizontalSpacing;
        private int verticalSpacing;
        /**
         * Decoration for space around items.
         * @param horizontalSpacing left and right space of items
         * @param verticalSpacing vertical space between items
         */
        public ItemSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        @Override
        public void a(Rect outRect, View view, SeslRecyclerView parent, SeslRecyclerView.v state) {
            outRect.bottom = verticalSpacing;
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;

            if (parent.f(view) == 0) {
                outRect.top = verticalSpacing;
            }
        }

        public void setSpacing(int horizontalSpacing, int verticalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    /**
     * Layout manager whose override of a catches an IndexOutOfBoundsException thrown by the
     * superclass and only logs it, so that pass ends without the exception reaching the caller.
     */
    private static class SafeLinearLayoutManager extends SeslLinearLayoutManager {

        public SafeLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void a(SeslRecyclerView.p recycler, SeslRecyclerView.v state) {
            try {
                super.a(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Logger.debug("meet a IOOBE in RecyclerView", TAG);
            }
        }
    }
}
