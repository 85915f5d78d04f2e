/*
 * Shows the shared-media history as a swipeable RecyclerView list, with HistoryAdapter holding the
 * items and HistoryItemReader loading them and reporting back through mActivityListener. onCreate
 * checks permission and builds the loader, then initViews wires up the list, adapter, layout
 * manager, swipe helper and spacing; without permission it returns before any of that.
 * Media-provider changes arrive on a ContentObserver with no handler and are passed through
 * ObserverHandler to the main thread, where items are reloaded and the observer is registered
 * once; onStop unregisters it. Configuration changes re-inflate the layout and move the existing
 * list into it, which keeps the adapter and scroll position.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.history;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.ContactsContract;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.linksharing.common.ui.badge.MenuBadgeHelper;
import com.samsung.android.app.simplesharing.linksharing.common.util.ActivityUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaDataUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.common.util.ToastUtils;
import com.samsung.android.app.simplesharing.linksharing.ui.BaseActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.settings.update.UpdateService;
import com.samsung.android.app.simplesharing.linksharing.working.notification.receiver.NotificationUpdater;
import com.samsung.android.app.simplesharing.linksharing.working.sync.SyncScheduler;
import com.samsung.android.sdk.enhancedfeatures.rshare.a.c.a.b;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shows the list of media files that the user has shared.
 */
public class MediaHistoryActivity extends BaseActivity {

    private final String TAG = "MediaHistoryActivity";
    private Context mContext;

    private RecyclerView mMediaList;
    protected Intent mIntent;
    private HistoryItemReader mMediaLoader;
    /**
     * Set while a Ctrl key is held down; cleared on Ctrl release or on the next onKeyUp of any
     * key.
     */
    private boolean mCtrlKeyPressed = false;
    private LinearLayoutManager mLayoutManager;
    /**
     * Wrapped in a Messenger by checkNewVersion, so any message sent back to it makes the activity
     * rebuild its options menu.
     */
    private Handler mInvalidateHandler = new InvalidateMenuHandler(this);

    private HistoryAdapter mAdapter;
    private MediaItemDecoration mMediaItemDecoration;
    private Configuration mLastConfiguration;
    private Toolbar mToolbar;
    private AppBarLayout mAppBarLayout;
    private ImageButton mFab;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * Bridge from HistoryItemReader to the UI; every adapter call is guarded because the loader
     * may report before initViews has created mAdapter.
     */
    private HistoryItemReader.MediaLoaderListener mActivityListener = new HistoryItemReader.MediaLoaderListener() {
        @Override
        public void onFinish() {
            Logger.info("mActivityListener.onFinish..", TAG);
        }

        @Override
        public void onNoItemVisibilityChanged(boolean isToVisible) {
            setNoItemVisibility(isToVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onItemsLoaded(ArrayList<HistoryItem> items) {
            if (mAdapter != null) {
                mAdapter.setItems(items);
            }
        }

        @Override
        public ArrayList<HistoryItem> getCurrentItems() {
            if (mAdapter != null) {
                return mAdapter.getItems();
            }
            return new ArrayList<>();
        }

        @Override
        public void onItemRemoved(HistoryItem removed) {
            if (mAdapter != null) {
                mAdapter.removeItem(removed);
            }
        }
    };
    // No item layout
    private ConstraintLayout mNoItemLayout;
    private int mNoItemVisibility = View.GONE;
    /**
     * Swipe-only helper: drag directions are 0 and both LEFT and RIGHT swipes are enabled, so any
     * horizontal swipe removes the row.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0,
            ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            // Returning false rejects every move, so rows can't be reordered.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            Logger.debug("swipedir :" + swipeDir, TAG);
            // Removes by the holder's current adapter position, then notifies a full data change
            // so every remaining row is rebound.
            mAdapter.removeItemAt(viewHolder.getAdapterPosition(), viewHolder.itemView);
            mMediaList.getAdapter().notifyDataSetChanged();

        }
    };
    private TextView mNoItemGuideText;
    /**
     * When the adapter adds an item, the list scrolls to position 0 and the empty-state layout is
     * hidden, since the list is no longer empty.
     */
    private HistoryAdapter.AddItemListener mAddNewItemListener = new HistoryAdapter.AddItemListener() {
        @Override
        public void onItemAdded(HistoryItem item) {
            Logger.info("mAddNewItemListener.onAdd : mediaId = " + item.getMediaId(), TAG);
            if (mMediaList != null) {
                mMediaList.smoothScrollToPosition(0);
            }

            setNoItemVisibility(View.GONE);
        }
    };
    private Handler mObserverHandler = new ObserverHandler(this);
    /**
     * Guards registerMediaObserver so the media observer is registered at most once between onStop
     * calls.
     */
    private boolean mObserverRegistered;

    /**
     * The null handler means onChange runs off the main thread. Removing any pending message
     * before sending a new one collapses a burst of provider changes into a single reload.
     */
    private ContentObserver mMediaObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            mObserverHandler.removeMessages(0);
            mObserverHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Ctrl presses and releases are consumed here and never passed to super, so views never see
     * them; all other keys go through the normal path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    mCtrlKeyPressed = true;
                    Logger.print("mCtrlKeyPressed true", TAG);
                } else {
                    mCtrlKeyPressed = false;
                    Logger.print("mCtrlKeyPressed false", TAG);
                }
                return true;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Paging keys only act while the list is visible. Page down scrolls by one list height, so
        // a 1200 px list moves 1200 px; home and end jump to the first and last adapter positions.
        if (mMediaList.getVisibility() == View.VISIBLE) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    mMediaList.scrollBy(0, mMediaList.getHeight());
                    return true;

                case KeyEvent.KEYCODE_PAGE_UP:
                    mMediaList.scrollBy(0, -mMediaList.getHeight());
                    return true;

                case KeyEvent.KEYCODE_MOVE_HOME:
                    mMediaList.scrollToPosition(0);
                    return true;

                case KeyEvent.KEYCODE_MOVE_END:
                    mMediaList.scrollToPosition(mAdapter.getItemCount() - 1);
                    return true;

                default:
                    break;
            }
        }
        // Any key release clears the Ctrl flag, even when the key was handled above.
        if (mCtrlKeyPressed) {
            mCtrlKeyPressed = false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Applies vertical spacing to each row. Left and right offsets are always 0.
     */
    private static class MediaItemDecoration extends RecyclerView.ItemDecoration {

        private int horizontalSpace;
        private int verticalSpace;

        public MediaItemDecoration(int horizontalSpace, int verticalSpace) {
            this.horizontalSpace = horizontalSpace;
            this.verticalSpace = verticalSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With verticalSpace 16, the first row gets 16 above and 16 below, and each later row
            // gets 16 below. The gap between rows then matches the space above the first row.
            outRect.bottom = verticalSpace;
            outRect.left = 0;
            outRect.right = 0;

            // Add top margin only for the first item
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.top = verticalSpace;
            }
        }

        /**
         * New values take effect on the next layout pass, when RecyclerView asks for offsets
         * again.
         */
        public void setSpacing(int horizontalSpace, int verticalSpace) {
            this.horizontalSpace = horizontalSpace;
            this.verticalSpace = verticalSpace;
        }
    }

    /**
     * Runs on the main thread through ObserverHandler. It always reloads items, but registers for
     * the media content URI and its descendants only when not already registered.
     */
    private void registerMediaObserver(Message msg) {
        mMediaLoader.loadItems();
        if (!mObserverRegistered) {
            getContentResolver().registerContentObserver(MediaContract.MediaFilesContract.CONTENT_URI, true,
                    mMediaObserver);
            mObserverRegistered = true;
        }
    }

    /**
     * Holds the activity weakly so a queued message doesn't keep a destroyed activity in memory;
     * if the activity is gone, the message is dropped.
     */
    static class ObserverHandler extends Handler {
        private final WeakReference<MediaHistoryActivity> activityRef;

        ObserverHandler(MediaHistoryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaHistoryActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.registerMediaObserver(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        Logger.print("onCreate versionName = [ " + FeatureFlags.VERSION_NAME + " ], versionCode = [ "
                + FeatureFlags.VERSION_CODE + " ]", TAG);

        // Marks first launch as done on the first run; later runs skip the write.
        if (!PrefManager.isFirstLaunchDone()) {
            PrefManager.setFirstLaunchDone(true);
        }

        // MediaDataUtil is initialised before the permission check, so it happens even when
        // onCreate returns early.
        MediaDataUtil.init(mContext);
        mIntent = getIntent();

        // On failure the loader, views and observers are never set up. Later callbacks guard
        // against a null loader and adapter.
        if (!PermissionChecker.checkPermission(this, 0)) {
            return;
        }
        // The loader must exist before initViews(true), which calls mMediaLoader.init.
        mMediaLoader = new HistoryItemReader(getApplicationContext(), mActivityListener);

        if (mIntent != null) {
            boolean isRecall = mIntent.getBooleanExtra("recall", false);
            // A "recall" launch updates notifications with 0L and false before the list is built.
            if (isRecall) {
                NotificationUpdater nu = new NotificationUpdater(mContext);
                nu.update(0L, false);
            }

            Bundle extras = mIntent.getExtras();
            if (extras != null) {
                boolean isExternal = extras.getBoolean("extra_external", false);
                String appName = extras.getString("extra_app_name", null);
                // For an external launch from "contact", status 0 shows the unshared message and
                // any other status shows the expired message.
                if (isExternal && "contact".equalsIgnoreCase(appName)) {
                    int mediaStatus = extras.getInt("extra_media_status", 0);
                    String info = (mediaStatus == 0) ? getString(R.string.unshared_noti_info)
                            : getString(R.string.expired_noti_info);
                    ToastUtils.showToast(this, info);
                    Logger.print("onCreate : from contact recalled or expired item selected", TAG);
                }
            }
        }

        initViews(true);
        DisplayUtils.applyWindowFlags(getWindow(), DisplayUtils.getDisplayMode(getResources()));
        // A copy of the starting configuration, so onConfigurationChanged can diff each new
        // configuration against the previous one.
        mLastConfiguration = new Configuration(getResources().getConfiguration());

        SyncScheduler.startSync(mContext, null);

        // The update check is skipped when the stored update state is 1, the same state that puts
        // a badge on the settings menu item.
        if (FeatureFlags.isFeatureEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)
                && PrefManager.getUpdateState() != 1) {
            checkNewVersion();
        }

        // Registered last, after initViews has created mAdapter and mMediaLoader, which the
        // observer's onChange uses.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, mContactsObserver);
    }

    /**
     * Rebuilds the whole list from the loader's items whenever the contacts provider reports a
     * change.
     */
    private final ContentObserver mContactsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mAdapter.setItems(mMediaLoader.getAllItems());
        }
    };

    /**
     * With isCreating true it builds the list, loader, adapter and layout manager. With false it
     * only re-inflates the layout and refreshes toolbar, empty state and spacing, and reuses the
     * existing list objects, which rebuildList then moves into the new layout.
     */
    private void initViews(boolean isCreating) {
        setContentView(R.layout.media_history_layout);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }

        if (!FeatureFlags.isLegacyDevice()) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_bg_color_v21, null));
        }

        if (FeatureFlags.isFeatureEnabled(FeatureFlags.FEATURE_DREAM_SENDING_SCENARIO)) {
            mFab = findViewById(R.id.fabbutton);
            mFab.setVisibility(View.VISIBLE);
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showExpiryInfo(mContext);
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_HISTORY_FAB_BUTTON);
                }
            });
        }

        mNoItemLayout = findViewById(R.id.no_item_layout);
        mAppBarLayout = findViewById(R.id.media_history_appbar);
        mNoItemGuideText = mNoItemLayout.findViewById(R.id.no_item_guide_text);

        // Restores the last requested empty-state visibility onto the freshly inflated layout,
        // which would otherwise show its XML default.
        setNoItemVisibility(mNoItemVisibility);

        if (isCreating) {
            mMediaList = findViewById(R.id.media_list);
            mMediaLoader.init(getContentResolver());
            mLayoutManager = new SafeLinearLayoutManager(this);
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);

            mAdapter = new HistoryAdapter(this, mMediaLoader.getItems(), new HistoryAdapter.FinishListener() {
                @Override
                public void onFinish() {
                    Logger.info("mActivityListener.onFinish from adapter", TAG);
                }
            }, mLayoutManager, mMediaList);

            mAdapter.setItemListener(
                    new HistoryItemListener(mContext, mMediaList, mLayoutManager, mAdapter));
            mAdapter.setDisplayFlag(DisplayUtils.getDisplayMode(getResources()));
            mAdapter.setAddItemListener(mAddNewItemListener);

            mMediaList.setAdapter(mAdapter);
            mMediaList.setLayoutManager(mLayoutManager);
            mItemTouchHelper = new ItemTouchHelper(simpleCallback);
            mItemTouchHelper.attachToRecyclerView(mMediaList);

            final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mNoItemLayout.getLayoutParams();
            final ViewTreeObserver observer = mAppBarLayout.getViewTreeObserver();
            // Runs once, after the app bar has been measured, and passes half its measured height
            // (300 px gives 150) to the empty layout's scrolling behavior as its overlay top. The
            // listener then removes itself if the observer is still alive.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    AppBarLayout.ScrollingViewBehavior behavior = (AppBarLayout.ScrollingViewBehavior) params.getBehavior();
                    behavior.setOverlayTop(mAppBarLayout.getMeasuredHeight() / 2);
                    if (observer.isAlive()) {
                        observer.removeOnGlobalLayoutListener(this);
                    }

                }
            });
        }

        final int verticalSpace = this.getResources().getDimensionPixelSize(R.dimen.media_header_decoration_yspace);
        final int horizontalSpace;
        if (DeviceUtil.isTablet()) {
            mAdapter.setDisplayFlag(DisplayUtils.getDisplayMode(getResources()));
            Point screenSize = DisplayUtils.getScreenSize(mContext);
            // On tablets the horizontal space is one eighth of the screen width: 1600 px gives 200
            // px.
            horizontalSpace = (int) (screenSize.x * 0.125);
            Logger.debug(
                    "Screen size details: " + screenSize.x + " y: " + screenSize.y + " x offset: " + horizontalSpace,
                    TAG);
        } else {
            horizontalSpace = this.getResources().getDimensionPixelSize(R.dimen.media_header_decoration_xspace);
        }

        // The decoration is added only once. Later calls update the existing one so offsets don't
        // stack across rebuilds.
        if (mMediaItemDecoration != null) {
            mMediaItemDecoration.setSpacing(horizontalSpace, verticalSpace);
        } else {
            mMediaItemDecoration = new MediaItemDecoration(horizontalSpace, verticalSpace);
            mMediaList.addItemDecoration(mMediaItemDecoration);
        }
    }

    /**
     * Re-inflates the layout for a new configuration while keeping the same RecyclerView, adapter,
     * layout manager and decoration, and restores the scroll position afterwards.
     */
    private void rebuildList() {
        int pos = mLayoutManager.findFirstVisibleItemPosition();
        View view = mMediaList.getChildAt(0);
        // Saves the first visible row and its pixel offset from the top padding. A row at position
        // 5 with top -40 and padding 8 is restored as position 5 at offset -48.
        int offset = (view == null) ? 0 : view.getTop() - mMediaList.getPaddingTop();

        // do not re-init media loader
        initViews(false);

        // The freshly inflated list is only a placeholder: it is taken out and the existing
        // mMediaList goes into the same parent at the same index.
        RecyclerView tmpMediaList = findViewById(R.id.media_list);
        ViewGroup parent = (ViewGroup) tmpMediaList.getParent();
        int index = parent.indexOfChild(tmpMediaList);
        parent.removeView(tmpMediaList);

        ((ViewGroup) mMediaList.getParent()).removeView(mMediaList);

        parent.addView(mMediaList, index);

        // Drops stale child views and re-sets the adapter so rows are rebound under the new
        // configuration. The existing swipe helper stays attached to the moved list.
        mMediaList.removeAllViewsInLayout();
        mMediaList.setAdapter(mAdapter);
        mItemTouchHelper.attachToRecyclerView(mMediaList);
        mMediaList.invalidate();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        mLayoutManager.scrollToPositionWithOffset(pos, offset);
    }

    /**
     * Logs an IndexOutOfBoundsException from a layout pass instead of letting it crash the
     * activity; that pass's layout is abandoned.
     */
    private static class SafeLinearLayoutManager extends LinearLayoutManager {

        public SafeLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Logger.info("meet a IOOBE in RecyclerView", "MediaHistoryActivity");
            }
        }
    }

    /**
     * True when the package named in the call is installed; NameNotFoundException means false.
     */
    public boolean isContactUsAvailable() {
        boolean isAvailable;
        try {
            getPackageManager().getApplicationInfo("com.samsung.android.voc",
                    PackageManager.GET_META_DATA);
            isAvailable = true;
        } catch (PackageManager.NameNotFoundException e) {
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Called on both create and prepare, so visibility and badge follow the current state each
     * time the menu is shown. Settings shows only while the list is visible; contact-us also needs
     * the package to be installed.
     */
    private void updateMenuItems(Menu menu) {
        MenuItem mi = menu.findItem(R.id.menu_settings);
        MenuItem mi2 = menu.findItem(R.id.menu_contact_us);
        boolean isTesting = mMediaList != null && mMediaList.getVisibility() == View.VISIBLE;
        boolean isAvailable = isContactUsAvailable();
        mi.setVisible(isTesting);
        mi2.setVisible(isTesting && isAvailable);
        // When contact-us is available, every item is forced into the overflow menu.
        if (isAvailable) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        if (FeatureFlags.isFeatureEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)) {
            // Update state 1 puts the update badge on settings; any other state clears it.
            if (PrefManager.getUpdateState() == 1) {
                MenuBadgeHelper.getInstance(this).setBadge(mi, getString(R.string.app_update_badge_text));
            } else {
                MenuBadgeHelper.getInstance(this).setBadge(mi, null);
            }

        }
    }

    @Override
    public boolean onSearchRequested() {
        Logger.info("onSearchRequested", "MediaHistoryActivity");
        return super.onSearchRequested();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.media_history_menu, menu);
        updateMenuItems(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateMenuItems(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            AnalyticsLogger.logEvent(AnalyticsLogger.SA_HISTORY_MORE_OPTIONS);
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                openSettings();
                break;
            case R.id.menu_contact_us:
                ActivityUtil.openContactUs(mContext);
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_HISTORY_CONTACT_US);
                break;

            default:
                super.onOptionsItemSelected(item);
                break;

        }
        // Always reports the selection as handled, even for ids passed to super.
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

        // Rebuilds the menu on resume so the settings badge reflects any update state changed
        // while away.
        if (FeatureFlags.isFeatureEnabled(FeatureFlags.FEATURE_SETTING_ABOUT_PAGE)) {
            invalidateOptionsMenu();
        }
        if (mAdapter != null) {
            mAdapter.refresh();
        }
    }

    /**
     * Reload the history list screen
     */
    private void refreshHistoryScreen() {

        // Queues a reload through ObserverHandler, which also re-registers the media observer if
        // onStop removed it.
        mObserverHandler.sendEmptyMessage(0);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        AnalyticsLogger.logScreen(AnalyticsLogger.SA_HISTORY_SCREEN);
    }

    /**
     * Holds the activity weakly so a callback from the update service can't keep a destroyed
     * activity in memory.
     */
    static class InvalidateMenuHandler extends Handler {

        private final WeakReference<MediaHistoryActivity> activityRef;

        InvalidateMenuHandler(MediaHistoryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaHistoryActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    protected void onStop() {
        Logger.print("onStop unregisterContentObserver", TAG);
        // Unregisters only if registered. After this, provider changes are missed until another
        // message reaches ObserverHandler.
        if (mObserverRegistered) {
            getContentResolver().unregisterContentObserver(mMediaObserver);
            mObserverRegistered = false;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.print("onDestroy", TAG);

        // Both may be null when onCreate returned at the permission check.
        if (mMediaLoader != null) {
            mMediaLoader.release();
        }

        if (mAdapter != null) {
            mAdapter.release();
        }

        getContentResolver().unregisterContentObserver(mContactsObserver);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayUtils.applyWindowFlags(getWindow(), DisplayUtils.getDisplayMode(getResources()));
        // With no saved configuration, only tablets rebuild. Otherwise the new configuration is
        // saved for the next diff and the list is rebuilt on a density change, or on any change on
        // a tablet.
        if (mLastConfiguration == null) {
            if (DeviceUtil.isTablet()) {
                rebuildList();
            }
        } else {
            int diff = mLastConfiguration.diff(newConfig);
            mLastConfiguration = new Configuration(newConfig);
            if ((diff & ActivityInfo.CONFIG_DENSITY) != 0) {
                rebuildList();
            } else if (DeviceUtil.isTablet()) {
                rebuildList();
            }

        }
    }

    /**
     * controls the visibility of no item layout
     *
     * @param visibility one of {@link View#VISIBLE}, {@link View#INVISIBLE}, or {@link View#GONE}.
     */
    private void setNoItemVisibility(int visibility) {
        // The value is remembered even before the layout exists, so initViews can apply it once
        // mNoItemLayout is found.
        mNoItemVisibility = visibility;
        if (mNoItemLayout != null) {
            mNoItemLayout.setVisibility(visibility);
        }
    }

    private void showExpiryInfo(Context context) {
        // A positive expTime minus currTime opens the sharing info screen with both values. Zero
        // or negative shows the expired toast instead.
        b expInfo = SyncScheduler.getSyncInfo(getApplicationContext());
        long expTime = expInfo.b();
        long currTime = expInfo.a();
        long diff = expTime - currTime;
        if (diff > 0) {
            ActivityUtil.openSharingInfo(context, currTime, expTime);
        } else {
            ToastUtils.showExpiredMessage(context);
        }
    }

    @Override
    protected void onAuthSuccess() {
        super.onAuthSuccess();
        // After authentication succeeds, the history is reloaded and the screen view is logged.
        refreshHistoryScreen();
    }

    private void checkNewVersion() {
        // Starts UpdateService only when it isn't already running and the network is available.
        // The Messenger lets the service message mInvalidateHandler, which rebuilds the menu.
        if (!UpdateService.isRunning()) {
            if (!NetworkUtils.isNetworkUnavailable(this, false)) {
                Logger.print("checkNewVersion - startUpdateService ", TAG);

                Intent updateIntent = new Intent(this, UpdateService.class);
                updateIntent.putExtra("extra_client_callback", new Messenger(mInvalidateHandler));
                updateIntent.putExtra("extra_from_setting_activity", false);
                startService(updateIntent);
            }
        }
    }

    /**
     * Opens settings with false and logs the menu event; also reached from the settings menu item.
     */
    public void openSettings() {
        ActivityUtil.openSettings(mContext, false);
        AnalyticsLogger.logEvent(AnalyticsLogger.SA_HISTORY_SETTINGS);
    }
}
