/*
 * Shows the user's media sharing history as a scrolling list and lets them look up a share code
 * through a search bar above it. Creation checks permissions, builds a HistoryDataManager and a
 * MediaHistoryAdapter, and wires them to the list in setupViews. A content observer and
 * RefreshHandler reload the data whenever the media table changes. A search runs through a
 * SearchState machine: submitting a code registers a broadcast receiver, starts a query, and the
 * receiver's result moves the state on. setSearchState is the single place that switches between
 * the list view and the search result views.
 */
package com.samsung.android.app.simplesharing.linksharing.history;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.altamirasoft.path_animation.PathLineAnimationView;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.BaseActivity;
import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.animation.NoItemViewAnimator;
import com.samsung.android.app.simplesharing.linksharing.badge.MenuBadgeHelper;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.common.SharingHelper;
import com.samsung.android.app.simplesharing.linksharing.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.linksharing.provider.contract.MediaTable;
import com.samsung.android.app.simplesharing.linksharing.service.DownloadLauncher;
import com.samsung.android.app.simplesharing.linksharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.util.BrokerNavigator;
import com.samsung.android.app.simplesharing.linksharing.util.DeletePolicy;
import com.samsung.android.app.simplesharing.linksharing.util.DeviceFeatures;
import com.samsung.android.app.simplesharing.linksharing.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.util.FileSizeFormatter;
import com.samsung.android.app.simplesharing.linksharing.util.MediaDataHelper;
import com.samsung.android.app.simplesharing.linksharing.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.util.SizeChecker;
import com.samsung.android.app.simplesharing.linksharing.util.ToastUtil;
import com.samsung.android.app.simplesharing.linksharing.receiver.IncomingShareReceiver;
import com.samsung.android.app.simplesharing.linksharing.settings.update.UpdateService;
import com.samsung.android.support.sesl.component.widget.SeslLinearLayoutManager;
import com.samsung.android.support.sesl.component.widget.SeslRecyclerView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class MediaHistoryActivity extends BaseActivity {

    private static final String TAG = "MediaHistoryActivity";

    /**
     * Intent the activity was started with, kept from onCreate so its recall and external-app
     * extras can be read there.
     */
    protected Intent mLaunchIntent;

    /**
     * Handed to both HistoryDataManager and MediaHistoryAdapter; its callback only logs and does
     * not close the activity.
     */
    private MediaHistoryActivity.FinishListener mFinishActivityListener = new MediaHistoryActivity
            .FinishListener() {
        @Override
        public void onFinish() {
            AppLog.verbose("mFinishActivityListener.onFinish..", TAG);
        }
    };

    /**
     * Lets HistoryDataManager show or hide the empty-list layout by translating its boolean into
     * VISIBLE or GONE.
     */
    private MediaHistoryActivity.NoItemVisibilityListener mNoItemVisibilityListener = new MediaHistoryActivity
            .NoItemVisibilityListener() {
        @Override
        public void onNoItemVisibilityChanged(boolean visible) {
            setNoItemVisibility(visible ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Tracks whether a Ctrl key is currently down, so onKeyUp can treat F as Ctrl+F; it is set and
     * cleared in dispatchKeyEvent and also cleared after any key-up the switch does not return
     * from.
     */
    private boolean mCtrlKeyPressed = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isKeyHandled = true;

        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    mCtrlKeyPressed = true;
                    mSearchView.setFocusable(true);
                    AppLog.info("mCtrlKeyPressed true", TAG);
                } else {
                    mCtrlKeyPressed = false;
                    mSearchView.setFocusable(false);
                    AppLog.info("mCtrlKeyPressed false", TAG);
                }
                break;

            default:
                isKeyHandled = super.dispatchKeyEvent(event);
                break;
        }
        return isKeyHandled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isKeyHandled = true;

        if (mMediaList.getVisibility() == View.VISIBLE) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_F:
                    if (mCtrlKeyPressed) {
                        // search view gets the focus if the ctrl+F key is pressed
                        mSearchView.requestFocus();
                        AppLog.info("onKeyUp - KeyEvent.KEYCODE_F, mCtrlKeyPressed = " + mCtrlKeyPressed, TAG);
                    }
                    break;
                case KeyEvent.KEYCODE_PAGE_UP:
                    mMediaList.scrollBy(0, -mMediaList.getHeight());
                    return isKeyHandled;
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    mMediaList.scrollBy(0, mMediaList.getHeight());
                    return isKeyHandled;
                case KeyEvent.KEYCODE_MOVE_HOME:
                    mMediaList.a(0);
                    return isKeyHandled;
                case KeyEvent.KEYCODE_MOVE_END:
                    mMediaList.a(mAdapter.a() - 1);
                    return isKeyHandled;
                default:
                    break;
            }
        }

        if (mCtrlKeyPressed) {
            mCtrlKeyPressed = false;
        }

        isKeyHandled = super.onKeyUp(keyCode, event);
        return isKeyHandled;
    }

    /**
     * The adapter to user data
     */
    private MediaHistoryAdapter mAdapter;


    private SeslRecyclerView mMediaList;
    private RelativeLayout mRootLayout;

    private HistoryDataManager mHistoryDataMgr;

    private boolean mObserverRegistered;

    private SearchView mSearchView;
    private View mProgressView;

    /**
     * Last accepted query with spaces removed (or the trimmed text set back into the view);
     * onQueryTextChange compares new input against its length to detect a newly typed character.
     */
    private String mSearchQuery = "";

    private TextView mShareCodeDescription;
    private ImageButton mFabButton;
    private HeaderSpacingDecoration mItemDecoration;
    private SeslLinearLayoutManager mLayoutManager;

    private Toolbar mToolbar;
    private View mToolbarDivider;
    private LinearLayout mNoItemLayout;
    private TextView mNoItemGuideText;

    /**
     * Copy of the last applied configuration; onConfigurationChanged diffs the new configuration
     * against it to decide whether to rebuild the list.
     */
    private Configuration mConfiguration;

    private Handler mInvalidateHandler = new InvalidateHandler(this);

    /**
     * Receives messages through a Messenger passed to UpdateService and refreshes the options menu
     * on any message, so the settings badge reflects the latest update state. The weak reference
     * means a pending message cannot keep a finished activity alive.
     */
    static class InvalidateHandler extends Handler {
        private final WeakReference<MediaHistoryActivity> mActivityRef;

        InvalidateHandler(MediaHistoryActivity activity) {
            mActivityRef = new WeakReference<MediaHistoryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaHistoryActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Wraps the superclass layout call in a try block and logs, instead of throwing, any
     * IndexOutOfBoundsException raised inside it.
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
                AppLog.verbose("meet a IOOBE in RecyclerView", TAG);
            }
        }
    }


    /**
     * Current search mode; NO_FOCUS means the history list is shown, and every other value means
     * the search UI covers it.
     */
    private MediaHistoryActivity.SearchState mSearchState = MediaHistoryActivity.SearchState.NO_FOCUS;
    /**
     * Cached so the empty-list visibility can be reapplied after setupViews inflates a fresh
     * layout, and so the layout listener knows whether to position the empty view.
     */
    private int mNoItemVisibility = View.GONE;
    /**
     * When the adapter adds an item, the list is moved via mMediaList.c(0) and the empty-list
     * layout is hidden, because the list now has content.
     */
    private MediaHistoryAdapter.MediaAddListener mAddNewItemListener = new MediaHistoryAdapter.MediaAddListener() {
        @Override
        public void onAdd(HistoryItem item) {
            AppLog.verbose("mAddNewItemListener.onAdd : mediaId = " + item.getMediaId(), TAG);

            if (mMediaList != null) {
                mMediaList.c(0);
            }

            setNoItemVisibility(View.GONE);
        }
    };

    /**
     * FOCUS shows the guide text, PROGRESS shows the spinner, and the RESULT_FAIL and
     * RESULT_NO_CONTENTS values each show their own message. RESULT_SUCCESS only schedules the
     * search reset.
     */
    private enum SearchState {
        NO_FOCUS,
        FOCUS,
        PROGRESS,
        RESULT_FAIL,
        RESULT_SUCCESS,
        RESULT_NO_CONTENTS;
    }

    private enum SearchAnimation {
        SEARCH_IN,
        SEARCH_OUT;
    }

    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity; observer callbacks are funnelled through it before the data is reloaded.
     */
    private Handler refreshHandler = new RefreshHandler(this);

    static class RefreshHandler extends Handler {
        private final WeakReference<MediaHistoryActivity> mActivityRef;

        RefreshHandler(MediaHistoryActivity activity) {
            mActivityRef = new WeakReference<MediaHistoryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaHistoryActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.onHistoryChanged(msg);
            }
        }
    }

    /**
     * Built with no handler, so onChange is not delivered on the activity's thread; it forwards to
     * refreshHandler instead. Removing pending messages first collapses a burst of table changes
     * into a single reload.
     */
    private ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            refreshHandler.removeMessages(0);
            refreshHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Reloads the history data and registers the content observer on the first call after creation
     * or after onStop unregistered it. The first message comes from logScreenView, so observing
     * starts only once that path has run.
     */
    private void onHistoryChanged(Message msg) {
        mHistoryDataMgr.reload();
        if (!mObserverRegistered) {
            getContentResolver().registerContentObserver(MediaTable.CONTENT_URI, true, contentObserver);
            mObserverRegistered = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        AppLog.info("onCreate versionName = [ " + SimpleShareApplication.versionName + " ], versionCode = [ " + SimpleShareApplication.versionCode + " ]", TAG);

        if (!DeletePolicy.isPolicyApplied()) {
            DeletePolicy.setPolicyApplied(true);
        }

        // Initialize Media Data
        MediaDataHelper.initialize(context);

        mLaunchIntent = getIntent();
        if (PermissionChecker.checkPermissions(this, 0)) {
            mHistoryDataMgr = new HistoryDataManager(getApplicationContext(), mFinishActivityListener, mNoItemVisibilityListener);

            if (mLaunchIntent != null) {
                boolean recall = mLaunchIntent.getBooleanExtra("recall", false);
                if (recall) {
                    Intent intent = new Intent(getApplicationContext(), IncomingShareReceiver.class);
                    intent.setAction("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_SHARE_MEDIA");
                    intent.putExtra("extra_media_id", 0L);
                    intent.putExtra("extra_alert", 0);
                    getApplicationContext().sendBroadcast(intent);
                }

                Bundle extras = mLaunchIntent.getExtras();
                if (extras != null) {
                    boolean isExternalApp = extras.getBoolean("extra_external", false);
                    String appName = extras.getString("extra_app_name", null);
                    if (isExternalApp && "contact".equalsIgnoreCase(appName)) {
                        int status = extras.getInt("extra_media_status", 0);
                        String toastText = (status == 0) ? getString(R.string.unshared_noti_info) : getString(R.string.expired_noti_info);
                        ToastUtil.show(this, toastText);

                        AppLog.info("onCreate : from contact recalled or expired item selected", TAG);
                    }
                }
            }

            // Must come after mHistoryDataMgr is created, because setupViews(true) hands its items
            // and content resolver to the new adapter.
            setupViews(true);

            DisplayUtils.applyDisplayMode(getWindow(), DisplayUtils.getDisplayMode(getResources()));

            mConfiguration = new Configuration(getResources().getConfiguration());
            SizeChecker.check(context);

            if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)) {
                if (DeletePolicy.getUpdateState() != 1) {
                    checkNewVersion();
                }
            }

        }
    }

    /**
     * Inflates the layout and looks up every view again, so it serves both first creation (setList
     * true) and rebuildList (setList false). With setList false the existing mMediaList, adapter
     * and layout manager are kept, and rebuildList moves them into the new layout. The item
     * decoration is created once and only respaced later, so it is never added to the list twice.
     */
    private void setupViews(boolean setList) {
        setContentView(R.layout.media_history_layout);

        mRootLayout = (RelativeLayout) findViewById(R.id.rootHistoryView);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(mToolbar);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // Newer UI draws the status bar background itself with a fixed colour instead of a
        // translucent status bar.
        if (!SimpleShareApplication.isLegacyUi()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_bg_color_v21, null));
        }

        mShareCodeDescription = (TextView) findViewById(R.id.share_code_description_view);

        // The floating button exists only behind this feature flag. Elsewhere every use of
        // mFabButton checks it for null.
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_DREAM_SENDING_SCENARIO)) {
            mFabButton = (ImageButton) findViewById(R.id.fabbutton);
            mFabButton.setVisibility(View.VISIBLE);
            mFabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showExpiryInfo(context);
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_HISTORY_FAB_BUTTON);
                }
            });
        }

        mToolbarDivider = (View) findViewById(R.id.toolbar_divder);
        mNoItemLayout = (LinearLayout) findViewById(R.id.no_item_layout);
        // The empty-list image, title and guide text are animated together, and the current cached
        // visibility is applied right away so a rebuilt layout matches the old one.
        PathLineAnimationView noItemImage = (PathLineAnimationView) mNoItemLayout.findViewById(R.id.no_item_imageview);
        TextView noItemText = (TextView) mNoItemLayout.findViewById(R.id.no_item_textview);
        mNoItemGuideText = (TextView) mNoItemLayout.findViewById(R.id.no_item_guide_text);

        NoItemViewAnimator.animate(noItemImage, noItemText, mNoItemGuideText);

        setNoItemVisibility(mNoItemVisibility);

        if (setList) {
            mMediaList = (SeslRecyclerView) findViewById(R.id.media_list);
            mHistoryDataMgr.setContentResolver(getContentResolver());

            mLayoutManager = new SafeLinearLayoutManager(this);
            // The layout manager is the crash-tolerant subclass above; the same instance is kept
            // for the life of the activity, and rebuildList reads and restores its position.
            mLayoutManager.b(1);

            mAdapter = new MediaHistoryAdapter(this, mHistoryDataMgr.getHistoryItems(), mFinishActivityListener, mLayoutManager, mMediaList);
            mAdapter.setDisplayMode(DisplayUtils.getDisplayMode(getResources()));
            mAdapter.setMediaAddListener(mAddNewItemListener);
            mHistoryDataMgr.setAdapter(mAdapter);

            mMediaList.setAdapter(mAdapter);
            mMediaList.setLayoutManager(mLayoutManager);
            // On every scroll the toolbar divider is shown when mLayoutManager.m() is non-zero and
            // made invisible (still taking space) when it is zero.
            mMediaList.a(new SeslRecyclerView.n() {
                @Override
                public void a(SeslRecyclerView recyclerView, int dx, int dy) {
                    super.a(recyclerView, dx, dy);
                    int index = mLayoutManager.m();
                    mToolbarDivider.setVisibility(index != 0 ? View.VISIBLE : View.INVISIBLE);

                }
            });
            mMediaList.b(true);
        }

        int yspace = getResources().getDimensionPixelSize(R.dimen.media_header_decoration_yspace);
        int xspace;


        // On large screens the side margin is an eighth of the screen width, so a 1600 px wide
        // screen gives 200 px on each side. Other screens use a fixed dimension resource.
        if (DeviceFeatures.isLargeScreen()) {
            mAdapter.setDisplayMode(DisplayUtils.getDisplayMode(getResources()));

            Point p = DisplayUtils.getScreenSize(context);
            xspace = (int) (p.x * 0.125);
            AppLog.debug("Screen size details: " + p.x + " y: " + p.y + " x offset: " + xspace, TAG);
        } else {
            xspace = getResources().getDimensionPixelSize(R.dimen.media_header_decoration_xspace);
        }

        if (mItemDecoration != null) {
            mItemDecoration.setSpacing(xspace, yspace);
        } else {
            mItemDecoration = new HeaderSpacingDecoration(xspace, yspace);
            mMediaList.a(mItemDecoration);
        }

        // Incoming search view
        mSearchView = (SearchView) findViewById(R.id.share_code_search_view);
        mProgressView = (View) findViewById(R.id.share_code_progress);

        // Expanding the search view and then clearing focus leaves the text field always visible
        // but idle until the user taps it.
        mSearchView.setIconified(false);
        mSearchView.clearFocus();

        // disable change keypad to emoji
        int EditTextId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        EditText search_edit_text = (EditText) mSearchView.findViewById(EditTextId);
        if (search_edit_text != null) {
            search_edit_text.setPrivateImeOptions("disableEmoticonInput=true");
        }

        mSearchView.setOnQueryTextListener(mQueryListener);
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MediaHistoryActivity.SearchState state = null;
                MediaHistoryActivity.SearchAnimation animation = null;

                // Gaining focus enters FOCUS and slides the bar up. When focus moves to the search
                // close button, the handler returns early so clearing the text does not leave
                // search mode; any other loss of focus returns to NO_FOCUS and slides the bar
                // back.
                if (hasFocus) {
                    state = MediaHistoryActivity.SearchState.FOCUS;
                    animation = MediaHistoryActivity.SearchAnimation.SEARCH_IN;
                } else {
                    int id = getResources().getIdentifier("android:id/search_close_btn", "ID", null);
                    ImageView closeButton = (ImageView) mSearchView.findViewById(id);

                    if (closeButton == null || !closeButton.isFocused()) {
                        state = MediaHistoryActivity.SearchState.NO_FOCUS;
                        animation = MediaHistoryActivity.SearchAnimation.SEARCH_OUT;
                    } else {
                        return;
                    }
                }

                setSearchState(state);
                animateSearchBar(animation);
            }
        });

        // Runs only while the empty-list view is showing outside search. It fits the view into the
        // gap between the list bottom and the button bottom. For example, a 800 px gap and a 600
        // px view give a downward shift of 100 px. A 1000 px view gives a scale of 0.8 with the
        // guide text hidden. Scale is reset to 1 first so a smaller earlier scale does not persist
        // once more room is available.
        mRootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mNoItemLayout != null && mMediaList != null && mFabButton != null
                        && mNoItemVisibility == View.VISIBLE && mSearchState == MediaHistoryActivity.SearchState.NO_FOCUS) {
                    mNoItemLayout.setScaleX(1.0f);
                    mNoItemLayout.setScaleY(1.0f);

                    int mnt = mNoItemLayout.getMeasuredHeight();

                    int bt = mMediaList.getBottom();
                    int fab = mFabButton.getBottom();

                    int ht = fab - bt;

                    if (ht > mnt) {
                        MediaHistoryActivity.this.mNoItemLayout.setTranslationY((ht - mnt) / 2.0f);
                        MediaHistoryActivity.this.mNoItemLayout.setVisibility(View.VISIBLE);
                        MediaHistoryActivity.this.mNoItemGuideText.setVisibility(View.VISIBLE);
                    } else {
                        MediaHistoryActivity.this.mNoItemLayout.setTranslationY(0.0f);
                        float scale = ht * 1.f / mnt;
                        MediaHistoryActivity.this.mNoItemLayout.setScaleX(scale);
                        MediaHistoryActivity.this.mNoItemLayout.setScaleY(scale);
                        MediaHistoryActivity.this.mNoItemGuideText.setVisibility(View.GONE);
                    }
                }
            }
        });

        if (setList) {
            AppLog.debug("resetFocusFromSearch", TAG);
            resetSearch();
        }
    }

    /**
     * Re-inflates the layout while keeping the live list, so its adapter, items and scroll
     * position survive a density or large-screen configuration change. The first visible position
     * and its pixel offset are captured before the views are replaced and reapplied afterwards.
     * The query text and search state are read first because setupViews replaces the search view.
     */
    private void rebuildList() {
        String queryText = mSearchView.getQuery().toString();
        MediaHistoryActivity.SearchState previousState = mSearchState;

        int index = this.mLayoutManager.l();

        View v = this.mMediaList.getChildAt(0);
        // Offset of the first child relative to the list's top padding; it is 0 when the list has
        // no children.
        int top = (v == null) ? 0 : (v.getTop() - mMediaList.getPaddingTop());

        setupViews(false);

        SeslRecyclerView mediaList = (SeslRecyclerView) findViewById(R.id.media_list);

        // The freshly inflated list is removed and the kept mMediaList is inserted at the same
        // child index, so it keeps the layout's ordering and position rules.
        ViewGroup parent = (ViewGroup) mediaList.getParent();
        int id = parent.indexOfChild(mediaList);
        parent.removeView(mediaList);

        ViewGroup mainView = (ViewGroup) mMediaList.getParent();
        mainView.removeView(mMediaList);

        parent.addView(mMediaList, id);
        mMediaList.removeAllViewsInLayout();
        mMediaList.setAdapter(mAdapter);
        mMediaList.invalidate();

        if(mAdapter != null)
        {
            mAdapter.refresh();
        }

        this.mLayoutManager.b(index, top);

        if (!TextUtils.isEmpty(queryText)) {
            mSearchView.setQuery(queryText, false);
        }

        mSearchState = null;
        setSearchState(previousState);
    }

    /**
     * Slides the search view and toolbar together over 200 ms. SEARCH_IN moves them up by the
     * action bar height, and SEARCH_OUT moves them back to 0. If the action bar reports zero
     * height, a density-based fallback is used; for example, density 2.0 on the newer UI gives -96
     * px.
     */
    private void animateSearchBar(final MediaHistoryActivity.SearchAnimation animation) {
        float toY = 0.0f;

        if (MediaHistoryActivity.SearchAnimation.SEARCH_IN == animation) {
            if (getActionBar() != null) {
                toY = -getActionBar().getHeight();
            }

            if (toY == 0) {
                if (!SimpleShareApplication.isLegacyUi()) {
                    toY = -48.0f * DisplayUtils.getDensity(context);
                } else {
                    toY = -45.0f * DisplayUtils.getDensity(context);
                }
            }
        }

        ObjectAnimator slideSearch = new ObjectAnimator();
        slideSearch.setDuration(200);
        slideSearch.setFloatValues(toY);
        slideSearch.setTarget(mSearchView);
        slideSearch.setProperty(View.TRANSLATION_Y);

        ObjectAnimator slideToolbar = new ObjectAnimator();
        slideToolbar.setDuration(200);
        slideToolbar.setFloatValues(toY);
        slideToolbar.setTarget(mToolbar);
        slideToolbar.setProperty(View.TRANSLATION_Y);

        PathInterpolator interpolator = new PathInterpolator(0.33f, 0.00f, 0.20f, 0.10f);

        slideSearch.setInterpolator(interpolator);
        slideToolbar.setInterpolator(interpolator);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(slideSearch).with(slideToolbar);
        animSet.start();
    }

    /**
     * Adds horizontal spacing on both sides and vertical spacing below every item. Only the first
     * item also gets spacing above, so neighbouring items are separated by one vertical gap.
     */
    private static class HeaderSpacingDecoration extends SeslRecyclerView.g {
        private int horizontalSpacing;
        private int verticalSpacing;

        public HeaderSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        @Override
        public void a(Rect outRect, View view, SeslRecyclerView parent, SeslRecyclerView.v state) {
            outRect.bottom = verticalSpacing;
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;

            // Add top margin only for the first item
            if (parent.f(view) == 0) {
                outRect.top = verticalSpacing;
            }
        }

        /**
         * Lets rebuildList and configuration changes update margins on the decoration already
         * attached to the list, without attaching another one.
         */
        public void setSpacing(int horizontalSpacing, int verticalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    /**
     * Returns true only when the package manager finds the named package; a NameNotFoundException
     * leaves the result false.
     */
    public boolean isVocInstalled() {
        boolean isInstalled = false;

        try
        {
            PackageManager pm = getPackageManager();
            pm.getApplicationInfo("com.samsung.android.voc", PackageManager.GET_META_DATA);
            isInstalled = true;
        }
        catch(PackageManager.NameNotFoundException e)
        {
        }

        return isInstalled;
    }

    /**
     * Settings and Contact us are shown only while the history list is visible, which means
     * outside search mode. Contact us also requires the package checked above. When that package
     * is present, every item is forced into the overflow menu. With the about-page feature on, the
     * settings item gets a badge when the update state is 1 and the badge is cleared otherwise.
     */
    private void updateMenu(Menu menu) {
        MenuItem menuSettings = (MenuItem) menu.findItem(R.id.menu_settings);
        MenuItem menuContactUs = (MenuItem) menu.findItem(R.id.menu_contact_us);

        boolean visibleOption = mMediaList.getVisibility() == View.VISIBLE;
        boolean visibleContactUs = isVocInstalled();

        menuSettings.setVisible(visibleOption);
        menuContactUs.setVisible(visibleOption && visibleContactUs);

        if (visibleContactUs) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)) {
            boolean isUpdateAvailable = DeletePolicy.getUpdateState() == 1;
            if (isUpdateAvailable) {
                MenuBadgeHelper.setBadge(menuSettings, getString(R.string.app_update_badge_text));
            } else {
                MenuBadgeHelper.setBadge(menuSettings, null);
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        AppLog.verbose("onSearchRequested", TAG);
        return super.onSearchRequested();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.media_history_menu, menu);

        updateMenu(menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateMenu(menu);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                openSettings();
                break;
            case R.id.menu_contact_us:
                BrokerNavigator.startContactUs(context);
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_HISTORY_CONTACT_US);
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkRegistered();

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)) {
            invalidateOptionsMenu();
        }

        if (mAdapter != null) {
            mAdapter.resume();
        }
    }

    /**
     * Queues a history reload, which also starts the content observer, then refreshes the adapter
     * and logs the screen. It runs after authentication succeeds.
     */
    private void logScreenView() {
        refreshHandler.sendEmptyMessage(0);
        if (mAdapter != null) {
            mAdapter.refresh();
        }
        AnalyticsLogger.logScreen(AnalyticsLogger.SA_HISTORY_SCREEN);

    }

    @Override
    protected void onStop() {
        AppLog.info("onStop unregisterContentObserver", TAG);

        if (mObserverRegistered) {
            getContentResolver().unregisterContentObserver(contentObserver);
            mObserverRegistered = false;
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AppLog.info("onDestroy", TAG);

        // The data manager is closed only when it holds a cursor; both it and the adapter may be
        // null if permissions were refused in onCreate.
        if (mHistoryDataMgr != null) {
            if (mHistoryDataMgr.getCursor() != null) {
                mHistoryDataMgr.close();
            }
        }

        if (mAdapter != null) {
            mAdapter.release();
        }

        if (mReceiverRegistered) {
            unregisterReceiver(mShareCodeQueryReceiver);
            mReceiverRegistered = false;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (MediaHistoryActivity.SearchState.NO_FOCUS == mSearchState) {
            super.onBackPressed();
        } else {
            resetSearch();

            AnalyticsLogger.logScreen(AnalyticsLogger.SA_HISTORY_SCREEN);
        }
    }

    /**
     * The state is set to NO_FOCUS before the query is cleared and focus is dropped, so the list
     * and button are visible again before the focus listener runs.
     */
    private void resetSearch() {
        setSearchState(MediaHistoryActivity.SearchState.NO_FOCUS);
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
        mMediaList.requestFocus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayUtils.applyDisplayMode(getWindow(), DisplayUtils.getDisplayMode(getResources()));

        if (mConfiguration != null) {
            int diff = mConfiguration.diff(newConfig);
            mConfiguration = new Configuration(newConfig);

            // screen density changed
            if ((diff & 0x1000) != 0) {
                rebuildList();
                return;
            }

            if (DeviceFeatures.isLargeScreen()) {
                rebuildList();
                return;
            }
        } else {
            if (DeviceFeatures.isLargeScreen()) {
                rebuildList();
                return;
            }
        }
    }

    private SearchView.OnQueryTextListener mQueryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (!NetworkUtils.isNetworkUnavailable(context, true)) {
                String code = query.replace(" ", "");
                if (!FileSizeFormatter.isValidShareCode(code)) {
                    ToastUtil.show(context, getString(R.string.share_code_search_no_result), Gravity.BOTTOM);
                } else {
                    if (!mReceiverRegistered) {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.samsung.android.app.simplesharing.action.ACTION_COMPLETE_SHARE_CODE_QUERY");

                        registerReceiver(mShareCodeQueryReceiver, filter);
                        mReceiverRegistered = true;
                    }

                    mRequestedShareCode = code.toUpperCase();

                    AppLog.info("onNewIntent : onQueryTextSubmit : mRequestedShareCode = [ " + mRequestedShareCode + " ]", TAG);
                    setSearchState(MediaHistoryActivity.SearchState.PROGRESS);
                    DownloadLauncher.requestShareCodeQuery(context, mRequestedShareCode, null, null, null);
                }
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // When one more character arrives after spaces are removed and it fails the share-code
            // character check, a toast is shown and the previous text is restored. Otherwise input
            // is capped. For example, "ABCD EFGHI" strips to nine characters and, because it
            // contained a space, is cut to its first nine raw characters, "ABCD EFGH". A
            // space-free nine-character input is cut to eight. Empty input logs a clear event.
            String newQuery = newText.replace(" ", "");
            if (newQuery.length() > mSearchQuery.length() &&
                    !FileSizeFormatter.isValidShareCodeChar(newQuery.charAt(newQuery.length() - 1))) {
                ToastUtil.show(context, getString(R.string.share_code_search_no_result));
                mSearchView.setQuery(mSearchQuery, false);
            } else {
                if (newQuery.length() > 8 || (newText.length() > 8 + " ".length())) {
                    newQuery = newText.substring(0, (!newQuery.equals(newText)) ? 9 : 8);
                    mSearchView.setQuery(newQuery, false);
                } else if (newQuery.length() == 0) {
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_HISTORY_SEARCH_CLEAR);
                }

                mSearchQuery = newQuery;
            }
            return false;
        }
    };

    /**
     * Acts only when the state actually changes, so repeated calls with the same state do nothing.
     * Each state sets the visibility of the list, divider, progress view, description, empty view
     * and button as a group, which keeps the screen consistent.
     */
    private void setSearchState(MediaHistoryActivity.SearchState state) {
        if (mSearchState != state) {
            AppLog.info("setSearchState : state = " + state, TAG);

            mSearchState = state;

            switch (mSearchState) {
                case NO_FOCUS:
                    mMediaList.setVisibility(View.VISIBLE);
                    mShareCodeDescription.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.GONE);
                    mToolbarDivider.setVisibility(View.VISIBLE);
                    if (mFabButton != null) {
                        mFabButton.setVisibility(View.VISIBLE);
                    }

                    // The empty-list view reappears only when the adapter reports no media, and
                    // the menu is rebuilt because its items depend on the list being visible.
                    setNoItemVisibility(mAdapter.getMediaCount() <= 0 ? View.VISIBLE : View.GONE);

                    invalidateOptionsMenu();
                    break;
                case FOCUS:
                case RESULT_NO_CONTENTS:
                case RESULT_FAIL:
                case PROGRESS:
                    mMediaList.setVisibility(View.GONE);
                    mToolbarDivider.setVisibility(View.GONE);

                    if (mSearchState == MediaHistoryActivity.SearchState.PROGRESS) {
                        mProgressView.setVisibility(View.VISIBLE);
                        mShareCodeDescription.setVisibility(View.GONE);
                    } else {
                        mProgressView.setVisibility(View.GONE);
                        mShareCodeDescription.setVisibility(View.VISIBLE);

                        int id = R.string.share_code_search_guide;
                        if (state == MediaHistoryActivity.SearchState.RESULT_FAIL) {
                            id = R.string.share_code_search_no_result;
                        } else if (state == MediaHistoryActivity.SearchState.RESULT_NO_CONTENTS) {
                            id = R.string.history_query_result_no_contents;
                        }

                        mShareCodeDescription.setText(id);
                        // Gravity is applied in a posted runnable because the line count is only
                        // known after the new text has been laid out.
                        mShareCodeDescription.post(new Runnable() {
                            @Override
                            public void run() {
                                alignTextGravity(mShareCodeDescription);
                            }
                        });
                    }

                    setNoItemVisibility(View.GONE);
                    if (mFabButton != null) {
                        mFabButton.setVisibility(View.GONE);
                    }

                    if (state == MediaHistoryActivity.SearchState.FOCUS) {
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_HISTORY_ENTER_CODE);
                        AnalyticsLogger.logScreen(AnalyticsLogger.SA_HISTORY_SEARCH_SCREEN);
                    }
                    break;
                case RESULT_SUCCESS:
                    scheduleSearchReset();
                    break;
            }
        }
    }

    /**
     * Multi-line text is aligned to the start edge, while a single line is centred.
     */
    private void alignTextGravity(TextView view) {
        if (view.getLineCount() > 1) {
            view.setGravity(Gravity.START);
        } else {
            view.setGravity(Gravity.CENTER);
        }
    }

    /**
     * After 700 ms the query is cleared and focus dropped on the UI thread; through the focus
     * listener this can bring the screen back to the history list. The spinner is hidden straight
     * away. Each call creates its own Timer.
     */
    private void scheduleSearchReset() {
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSearchView.setQuery("", false);
                        mSearchView.clearFocus();
                    }
                });
            }
        };

        timer.schedule(task, (long) (500 + 200));

        mProgressView.setVisibility(View.GONE);
    }

    /**
     * Stores the value even before the view exists, so setupViews can apply it when the layout is
     * inflated.
     */
    private void setNoItemVisibility(int value) {
        mNoItemVisibility = value;

        if (mNoItemLayout != null) {
            mNoItemLayout.setVisibility(value);
        }
    }

    /**
     * Upper-cased code from the last submitted search; incoming results are matched against it,
     * ignoring case.
     */
    private String mRequestedShareCode = null;

    private boolean mReceiverRegistered = false;
    private BroadcastReceiver mShareCodeQueryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String shareCode = intent.getStringExtra("extra_share_code");
            long mediaId = intent.getLongExtra("extra_media_id", -1L);

            AppLog.info("mShareCodeQueryReceiver : onReceive, mediaId = " + mediaId + ", shareCode = " + shareCode, TAG);

            MediaHistoryActivity.SearchState searchState = MediaHistoryActivity.SearchState.RESULT_FAIL;

            boolean noContents = intent.getBooleanExtra("extra_no_contents", false);

            if (noContents) {
                if (mRequestedShareCode != null && mRequestedShareCode.equalsIgnoreCase(shareCode)) {
                    AppLog.info("mShareCodeQueryReceiver : RESULT_NO_CONTENT", TAG);
                    searchState = MediaHistoryActivity.SearchState.RESULT_NO_CONTENTS;
                }
            } else if (mediaId < 0) {
                AppLog.error("mShareCodeQueryReceiver onReceive : ERROR", TAG);
            } else {
                if (mRequestedShareCode != null && mRequestedShareCode.equalsIgnoreCase(shareCode)) {
                    // found
                    boolean received = true;

                    BrokerNavigator.startMediaViewer(MediaHistoryActivity.this.context, received, mediaId, false, 3, 0);

                    searchState = MediaHistoryActivity.SearchState.RESULT_SUCCESS;
                } else {
                    AppLog.error("mShareCodeQueryReceiver onReceive : UNKNOWN mRequestedShareCode = " + mRequestedShareCode, TAG);
                }
            }

            setSearchState(searchState);

            String trackLog = searchState == MediaHistoryActivity.SearchState.RESULT_SUCCESS ?
                    AnalyticsLogger.SA_HISTORY_SEARCH_FOUND : AnalyticsLogger.SA_HISTORY_SEARCH_NOT_FOUND;
            AnalyticsLogger.logEvent(trackLog);
        }
    };

    /**
     * Callback HistoryDataManager and the adapter receive for finishing; the activity's own
     * implementation only logs.
     */
    public interface FinishListener {
        void onFinish();
    }

    /**
     * Callback HistoryDataManager uses to tell the activity whether the empty-list view should
     * show.
     */
    public interface NoItemVisibilityListener {
        void onNoItemVisibilityChanged(boolean visible);
    }

    /**
     * Reads two values from the sharing quota and subtracts now from expiry. A result of zero or
     * less shows the limit-reached toast; for example, expiry 100 and now 40 leave 60, so the
     * sending screen opens with both values.
     */
    private void showExpiryInfo(Context context) {
        com.samsung.android.sdk.enhancedfeatures.rshare.a.c.a.b sizeInfo = SharingHelper.getQuota(getApplicationContext());

        long expiry = sizeInfo.b();
        long now = sizeInfo.a();

        long todayExpiry = expiry - now;
        if (todayExpiry <= 0) {
            ToastUtil.showLimitReached(context);
        } else {
            BrokerNavigator.startSending(context, now, expiry);
        }
    }

    @Override
    protected void onAuthSuccess() {
        super.onAuthSuccess();

        logScreenView();
    }

    private void checkNewVersion() {
        // Starts the update service only if it is not already running and the network is
        // available. The Messenger lets the service reach InvalidateHandler, which refreshes the
        // menu badge.
        if (!UpdateService.isRunning() && !NetworkUtils.isNetworkUnavailable(this, false)) {
            AppLog.info("checkNewVersion - startUpdateService ", TAG);

            Intent intent = new Intent(this, UpdateService.class);
            intent.putExtra("extra_client_callback", new Messenger(mInvalidateHandler));
            intent.putExtra("extra_from_setting_activity", false);
            startService(intent);
        }
    }

    /**
     * Opens settings through the navigator and logs the event; it is used by the settings menu
     * item.
     */
    public void openSettings() {
        BrokerNavigator.startSettings(context, false);
        AnalyticsLogger.logEvent(AnalyticsLogger.SA_HISTORY_SETTINGS);
    }
}
