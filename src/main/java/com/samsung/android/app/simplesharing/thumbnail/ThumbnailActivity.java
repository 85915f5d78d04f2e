/*
 * Drives the screen that shows one shared media item as a grid of thumbnails under a header of
 * receivers, expiry and size, for both received (in-box) and sent (out-box) items. A ContentLoader
 * is built in onCreate and owns the item's data; its ContentsListener callbacks and a
 * TransferProgressMonitor push changes back into the adapters, the progress bar, the options menu
 * and the share-code box. A single viewMode field switches the grid between plain browsing and two
 * selection modes, and nearly every UI refresh reads it. initViews must run first, because almost
 * every other method dereferences the views and adapters it creates. It also runs again on a
 * density change, with the selection and progress state carried across.
 */
package com.samsung.android.app.simplesharing.thumbnail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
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

import com.samsung.android.app.simplesharing.ContentLoader;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.auth.AuthChecker;
import com.samsung.android.app.simplesharing.bixby.controller.BixbyController3;
import com.samsung.android.app.simplesharing.bridge.LogoutManager;
import com.samsung.android.app.simplesharing.bridge.listener.SimpleShareTransferListener;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.common.TransferProgressMonitor;
import com.samsung.android.app.simplesharing.contact.ProfileData;
import com.samsung.android.app.simplesharing.content.ContentBase;
import com.samsung.android.app.simplesharing.content.ContentFactory;
import com.samsung.android.app.simplesharing.content.ContentType;
import com.samsung.android.app.simplesharing.content.ContentUtils;
import com.samsung.android.app.simplesharing.detail.DetailActivity;
import com.samsung.android.app.simplesharing.notification.HeadUpNotifier;
import com.samsung.android.app.simplesharing.provider.RecentContactsContract;
import com.samsung.android.app.simplesharing.receiver.ServiceEnabledReceiver;
import com.samsung.android.app.simplesharing.selection.listener.LongPressSelectionListener;
import com.samsung.android.app.simplesharing.selection.listener.MultiSelectionListener;
import com.samsung.android.app.simplesharing.service.ShareServiceHelper;
import com.samsung.android.app.simplesharing.settings.FastScrollCompat;
import com.samsung.android.app.simplesharing.system.AccessibilityTextUtils;
import com.samsung.android.app.simplesharing.system.AnalyticsLogger;
import com.samsung.android.app.simplesharing.system.AppInitializer;
import com.samsung.android.app.simplesharing.system.AppUtils;
import com.samsung.android.app.simplesharing.system.ButtonStyler;
import com.samsung.android.app.simplesharing.system.ContactHelper;
import com.samsung.android.app.simplesharing.system.DeviceUtils;
import com.samsung.android.app.simplesharing.system.DisplayUtils;
import com.samsung.android.app.simplesharing.system.FeatureFlags;
import com.samsung.android.app.simplesharing.system.FileSizeFormatter;
import com.samsung.android.app.simplesharing.system.FontUtils;
import com.samsung.android.app.simplesharing.system.IntentDataUtils;
import com.samsung.android.app.simplesharing.system.MediaStatusHelper;
import com.samsung.android.app.simplesharing.system.NavigationUtil;
import com.samsung.android.app.simplesharing.system.NetworkUtil;
import com.samsung.android.app.simplesharing.system.TimeFormatter;
import com.samsung.android.app.simplesharing.system.ToastHelper;
import com.samsung.android.app.simplesharing.view.ContentView;
import com.samsung.android.app.simplesharing.view.CustomButton;
import com.samsung.android.app.simplesharing.view.HeaderGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ThumbnailActivity
        extends AppCompatActivity
        implements BixbyController3.BixbyListener {

    /**
     * View modes stored in viewMode and pushed to the adapter by applyMode. The two selection
     * modes differ in what they lead to: the download button versus the share menu item, and in
     * share mode only shareable items can be toggled.
     */
    private static final int VIEW_MODE_NORMAL = 0;
    private static final int VIEW_MODE_SELECTION_FOR_DOWNLOAD = 1;
    private static final int VIEW_MODE_SELECTION_FOR_SHARE = 2;
    /**
     * Compared against mContentLoader.mShareType, not against viewMode. The other share type
     * tested by value throughout the class is 0, which is the only one with a receiver list and a
     * scroll helper.
     */
    private static final int SHARE_CODE = 3;

    /**
     * Read by the adapter, the menu, the bottom button and every click handler. It is changed only
     * through applyMode, so the adapter's own mode always matches it.
     */
    public int viewMode = VIEW_MODE_NORMAL;
    protected Context mContext;
    private ThumbnailGridAdapter mAdapter;
    private HeaderGridView mHeaderGridView;
    private ReceiverAdapter mReceiverAdapter;
    private Button mDownloadButton;
    private View mProgressLayout;
    private AlertDialog mDeleteConfirmDialog;
    private AlertDialog mCancelUploadConfirmDialog;
    private AlertDialog mCancelDownloadConfirmDialog;

    /**
     * Scratch copy of the adapter's selected positions, filled just before it is written to a
     * Bundle or read back from one. It is not kept in sync with the adapter between those moments.
     */
    private ArrayList<Integer> mSelectedList = null;
    private boolean mNaviUp = false;
    private boolean mFromNotification = false;
    private boolean mFromHistory = false;
    private boolean mIsRestricted = false;
    /**
     * Guards against opening DetailActivity twice from fast taps. It is cleared when the launch
     * starts and set again in onResumeLoad or when the launch throws.
     */
    private boolean mIsClickEnabled = true;
    /**
     * Time of the last accepted click in mOnClickListener, taken from the elapsed-realtime clock
     * so that changes to the wall clock cannot affect the 500 ms debounce.
     */
    private long mLastClickTime = 0L;
    private String mSelectedCountFormatString;
    private String mNothingSelectTalkback;
    private String mSelectAllTalkback;
    private String mDeselectAllTalkback;
    private String mSelectAllBox;
    private String mSelectAllBoxTalkback;
    private String mDeselectAllBoxTalkback;
    private CustomButton mCancelButton;
    /**
     * Copied from the loader in onCreate. IN_BOX means the item was received and can be
     * downloaded; OUT_BOX means it was sent and can be uploaded, deleted or resent.
     */
    private ContentLoader.BoxType mBoxType = ContentLoader.BoxType.IN_BOX;
    private CheckBox mSelectAllCheckBox;
    private TextView mSelectAllItem;
    private TransferProgressMonitor mTransferProgressMonitor;
    private RecyclerView mReceiverList;
    /**
     * One listener shared by the bottom button, the cancel button, the done button, the refresh
     * icon, the file-size text, the share-code box and its refresh button. It branches on the
     * clicked view's id.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Debounce: a click less than 500 ms after the last accepted one is dropped, and the
            // stamp is not advanced. So with clicks at 1000, 1300 and 1550 ms, the second is
            // ignored and the third passes.
            long curTime = SystemClock.elapsedRealtime();
            if (curTime - mLastClickTime < 500L) {
                Logger.warn("onClick : double clicked", TAG);
                return;
            }
            mLastClickTime = curTime;
            int id = v.getId();
            switch (id) {
                case R.id.menu_done: {
                    // Done in the selection bar downloads the current selection, because
                    // downloadContents(null) reads viewMode before the mode is reset. Only after
                    // that is the grid returned to normal mode with nothing selected.
                    downloadContents(null);
                    if (VIEW_MODE_SELECTION_FOR_DOWNLOAD == viewMode) {
                        setMode(VIEW_MODE_NORMAL);
                        mAdapter.selectAll(false);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case R.id.contents_bottom_btn: {
                    // For a sent item the bottom button opens the media instead of downloading.
                    // Note that updateBottomButton normally hides this layout for OUT_BOX.
                    if (ContentLoader.BoxType.OUT_BOX == mBoxType) {
                        ContentUtils.openMedia(mContext, mContentLoader.mMediaId, false);
                    } else if (viewMode == VIEW_MODE_NORMAL
                            && mAdapter.getCount() > 1) {
                        setMode(VIEW_MODE_SELECTION_FOR_DOWNLOAD);
                        mAdapter.notifyDataSetChanged();
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_DOWNLOAD_MODE);
                    } else {
                        // Reached when one item or fewer exists, or when already in a selection
                        // mode. In normal mode downloadContents takes every position; in
                        // download-selection mode it takes the selected ones, and the grid then
                        // goes back to normal.
                        downloadContents(null);
                        if (VIEW_MODE_SELECTION_FOR_DOWNLOAD == viewMode) {
                            setMode(VIEW_MODE_NORMAL);
                            mAdapter.selectAll(false);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case R.id.contents_x_button: {
                    updateSelectedCount();
                    // pause the transfer while the confirm dialog is shown
                    sendCancelRequest(CANCEL_CONFIRM);
                    // The transfer was paused just above, so both dialogs' negative button and
                    // cancel listener must resume it. Only the positive button ends the transfer.
                    if (ContentLoader.BoxType.OUT_BOX == mBoxType) {
                        mCancelUploadConfirmDialog.show();
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_CANCEL_UPLOAD);
                    } else {
                        mCancelDownloadConfirmDialog.show();
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_CANCEL_DOWNLOAD);
                    }
                    break;
                }
                case R.id.shared_refresh_icon:
                case R.id.file_size_view: {
                    // A blocked network aborts the refresh before any view changes, so the refresh
                    // icon stays clickable.
                    if (NetworkUtil.isNetworkBlocked(mContext, true)) {
                        return;
                    }
                    Logger.debug("shared_refresh_icon : mViewerManager.mContentsToken : " + mContentLoader.mContentsToken, TAG);
                    // mHandler is a ShareCodeHandler, so the outcome comes back as a Message. what
                    // == 0 reloads the contents and grid, and any other value shows a no-result
                    // toast; both paths rebuild the header.
                    ShareServiceHelper.refreshSharedContent(mContext, null, mContentLoader.mContentsToken, mHandler, null);
                    // The icon is swapped for a spinner. The two are not swapped back here;
                    // reloadGrid rebuilds the header, and updatePartialUploadViews hides the
                    // spinner again.
                    mRefreshIcon.setVisibility(View.GONE);
                    mRefreshProgressBar.setVisibility(View.VISIBLE);
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_SHARED_REFRESH);
                    break;
                }
                case R.id.floating_share_code_box: {
                    // Copying is skipped when there is no code, or when the countdown has already
                    // replaced the text with the expired string. Comparing the displayed text is
                    // how expiry is detected here.
                    if (TextUtils.isEmpty(mContentLoader.mShareCode)
                            || getString(R.string.code_expired).equals(mShareCodeTxtView.getText())) {
                        return;
                    }
                    FileSizeFormatter.copyToClipboard((CharSequence) mContentLoader.mShareCode);
                    ToastHelper.show(getString(R.string.number_copy_to_clipboard));
                    break;
                }
                case R.id.floating_share_code_refresh: {
                    // regenerateShareCode returns false only when the network is blocked, so the
                    // event is logged only when a request was actually sent.
                    if (regenerateShareCode()) {
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_RECREATE_CODE);
                    }
                    break;
                }
                case R.id.profile_image_layout: {
                    NavigationUtil.openProfile(mContext, mProfileData);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };
    private LinearLayout mNavigationBar;
    private TextView mSelectedCount;
    private LinearLayout mShareCodeLayout;
    private TextView mShareCodeTxtView;
    private ImageButton mShareCodeRefreshButton;
    private ImageButton mRefreshIcon;
    private ProgressBar mRefreshProgressBar;
    private TextView mFileSizeText;
    private TextView mRefreshCaption;
    private SimpleShareTransferListener mServiceCallback;
    private ServiceEnabledReceiver mServiceEnabledReceiver;
    private BixbyController3 mBixbyController;
    private TextView mContentsProgressTxtView;
    private ProgressBar mContentsProgressBar;
    private TextView mProgressFileCount;
    private TextView mProgressPercent;
    private CountDownTimer mCounter;
    private ProgressDialog mProgressDialog;
    /**
     * Created on the thread that constructs the activity, normally the main thread, so
     * handleMessage runs there and can touch views directly.
     */
    private final Handler mHandler = new ShareCodeHandler();

    /**
     * Called by ThumbnailGridAdapter to patch a single visible cell in place, without a full
     * notifyDataSetChanged. Positions it receives are adapter positions, which must be shifted
     * past the header row.
     */
    private final GridItemUpdater mUpdateItemChecked = new GridItemUpdater() {
        @Override
        public void updateCheckedItem(int position) {
            int first = mHeaderGridView.getFirstVisiblePosition();
            int last = mHeaderGridView.getLastVisiblePosition();

            // The header fills the first row, so grid position = adapter position + column count.
            // With 4 columns, first visible 4 and adapter position 5: grid position 9, child index
            // 9 - 4 = 5. Cells that are off screen are skipped and will be bound normally when
            // they scroll in.
            position = position + mHeaderGridView.getNumColumns();
            if (position >= first && position <= last) {
                View view = mHeaderGridView.getChildAt(position - first);
                if (view != null) {
                    ImageView downloadedCheckImage = (ImageView) view.findViewById(R.id.downloaded_icon);
                    if (downloadedCheckImage != null) {
                        downloadedCheckImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void updateItemContent(int position, ContentBase content) {
            int first = mHeaderGridView.getFirstVisiblePosition();
            int last = mHeaderGridView.getLastVisiblePosition();

            // Same adapter-to-grid shift and visibility test as updateCheckedItem; here the cell's
            // ContentView is rebound to the new content instead.
            position = position + mHeaderGridView.getNumColumns();
            if (position >= first && position <= last) {
                View view = mHeaderGridView.getChildAt(position - first);
                if (view != null) {
                    ContentView contentView = (ContentView) view.findViewById(R.id.content_view);
                    if (contentView != null) {
                        contentView.setContent(content);
                    }
                }
            }
        }
    };
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    private View mHeader;
    /**
     * Callbacks from ContentLoader as loading, download checks, profile lookups and transfers
     * progress. notifyDataSetChanged is routed through runOnUiThread, so it runs on the main
     * thread whichever thread delivers the callback.
     */
    private final ContentLoader.ContentsListener mContentsListener = new ContentLoader.ContentsListener() {
        @Override
        public void onContentsLoadingFinish() {
            Logger.debug("onContentsLoadingFinish", TAG);
            logReceivedContents();
            // The list is handed to the adapter before the notify is posted, so the redraw sees
            // the new contents.
            mAdapter.setContents(mContentLoader.mContentList);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onCheckDownloadedFinish() {
            Logger.debug("onCheckDownloadedFinish", TAG);
            // Downloaded flags change which items are shareable, so the menu is rebuilt afterwards
            // to re-run updateMenuItems.
            mAdapter.updateDownloadedState();
            invalidateOptionsMenu();
        }

        @Override
        public void onProfileLoadingFinish() {
            Logger.debug("onProfileLoadingFinish", TAG);
            int shareType = mContentLoader.mShareType;
            // Only share type 0 shows the receiver list; initHeader hides that list for other
            // types unless receivers were already loaded.
            if (shareType == 0) {
                mReceiverAdapter.setReceivers(mContentLoader.mReceivers);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mReceiverAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onRequestSent() {
            // Once a request has gone out, the share code may now exist, so the floating code box
            // is re-evaluated.
            updateShareCodeBox();
        }

        @Override
        public void onProgressChange() {
            Logger.debug("ReceivedContentsActivity : onProgressChange", TAG);
            // Marks the contents as loaded, which updateProgressBar's status-200 branch and
            // updateShareCodeBox both read. It then refreshes downloaded flags, the menu and
            // progress monitoring, and closes any delete or refresh progress dialog.
            mContentLoader.onProgressChanged();
            mContentsLoaded = true;
            mAdapter.updateDownloadedState();
            invalidateOptionsMenu();
            requestProgressUpdates();
            dismissProgressDialog();
        }

        @Override
        public void onFinish() {
            // The loader reports that the item is gone, so the screen navigates back and closes
            // itself.
            NavigationUtil.navigateBack(mContext, true);
            finish();
        }
    };

    private GridScrollHelper mGridScrollHelper;
    private ProfileData mProfileData;
    private ContentLoader mContentLoader;
    /**
     * True between a progress change and the next status-200 report. For sent items it decides
     * whether the list is reloaded and the expiry reset, and it keeps an elapsed share code from
     * showing as expired while the contents are loaded.
     */
    private boolean mContentsLoaded;
    private static final int REQUEST_CODE_ESU_AUTH = 10;
    private static final int REQUEST_CODE_ESU_SYNC_PROCESSING = 11;
    private static final int REQUEST_CODE_ESU_SST = 12;
    /**
     * Passed to AuthChecker on every resume and set to true after the first check, so later
     * resumes are told a check has already run.
     */
    private boolean mAuthChecked = false;
    /**
     * Set by the long-click handler, which has already toggled the pressed item. The
     * multi-selection listener then skips the matching first onItemSelected so that item is not
     * toggled a second time.
     */
    private boolean mLongPressActionModeStarted;
    private boolean mAnimEnabled = true;
    /**
     * Tracks whether mPressedView is currently shrunk, so the release animation is played only
     * once after a press.
     */
    private boolean mIsPressed = false;
    private View mPressedView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate : start", TAG);
        Logger.debug("ThumbnailActivity : onCreate : START", "Performance_SimpleSharing");
        mContext = this;
        HeadUpNotifier.dismiss(mContext);
        // The theme must be chosen before initViews calls setContentView, otherwise the views are
        // inflated with the default style. Button shapes take priority, with a large-font variant
        // of each theme.
        if (ButtonStyler.isShowButtonShapesEnabled(mContext)) {
            setTheme(FontUtils.isLargeFont(mContext) ? R.style.ThumbnailThemeShowButtonLargeFont
                    : R.style.ThumbnailThemeShowButton);
        } else if (FontUtils.isLargeFont(mContext)) {
            setTheme(R.style.ThumbnailThemeLargeFont);
        }
        // The loader reads the launching intent and any saved state; every later step depends on
        // its fields, so an invalid loader ends the activity at once.
        mContentLoader = new ContentLoader();
        mContentLoader.init(this, savedInstanceState);
        if (!mContentLoader.isValid()) {
            Logger.error("invalid media item", TAG);
            NavigationUtil.navigateBack(mContext, true);
            finish();
        } else if (mContentLoader.mReceivedIntent != null && mContentLoader.mReceivedIntent.getExtras() != null) {
            mContentLoader.setContentsListener(mContentsListener);
            mBoxType = mContentLoader.mBoxType;
            mContentsLoaded = false;
            initStrings();
            Bundle extras = mContentLoader.mReceivedIntent.getExtras();
            // navi_up and from_noti come from the launching intent's extras. The history flag and
            // the restriction flag come from the loader; the restriction flag hides share, delete
            // and resend in updateMenuItems.
            mNaviUp = extras.getBoolean("navi_up", false);
            mFromNotification = extras.getBoolean("from_noti", false);
            mFromHistory = mContentLoader.isFromHistory();
            mIsRestricted = mContentLoader.isRestricted();
            Logger.debug("onCreate : isNaviUp = [ " + mNaviUp + " ]", TAG);
            if (!ContentLoader.isEmptyMode) {
                logReceivedContents();
            }
            // Builds every view, adapter and dialog. It must come after initStrings, because
            // updateSelectedCount uses those strings once a selection mode is restored.
            initViews(savedInstanceState);
            DisplayUtils.applyStatusBar(getWindow(), DisplayUtils.getStatusBarColor(getResources()));
            // A copy of the current configuration is kept, so onConfigurationChanged can diff
            // against it and spot a density change.
            mLastConfiguration = new Configuration(getResources().getConfiguration());
            AppInitializer.initialize(mContext);
            // The controller is created only when its feature flag is on. Every later use checks
            // it for null.
            if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BIXBY_SUPPORTED)) {
                mBixbyController = new BixbyController3(this, mContentLoader);
            }
            Logger.debug("onCreate : END", TAG);
            Logger.debug("ThumbnailActivity : onCreate : END", "Performance_SimpleSharing");
        } else {
            Logger.error("mReceivedIntent or mReceivedIntent.getExtras is null", TAG);
        }
    }

    /**
     * Builds one of the two transfer-cancel confirmations on the shared builder. Every setter used
     * here is called again for each dialog, so nothing carries over from the previous dialog made
     * with the same builder.
     */
    private AlertDialog createDialog(AlertDialog.Builder alertBuilder, boolean isUpload) {
        String title = null;
        int message = 0;
        if (isUpload) {
            title = getString(R.string.cancel_upload);
            message = R.string.cancel_upload_body;
        } else {
            title = null;
            message = R.string.cancel_download;
        }
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);
        // OK cancels the transfer; cancelTransfer may already have finished the activity. A
        // share-code upload with partial upload enabled also deletes the partial upload when a
        // token exists, then finishes. finishActivity's isFinishing check makes the second finish
        // harmless.
        alertBuilder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                cancelTransfer();
                // a canceled share-code upload with partial upload support finishes the activity
                if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_PARTIAL_UPLOAD)
                        && mContentLoader.mShareType == SHARE_CODE
                        && ContentLoader.BoxType.OUT_BOX == mBoxType) {
                    if (!TextUtils.isEmpty(mContentLoader.mContentsToken)) {
                        cancelPartialUpload();
                    }
                    finishActivity();
                }
            }
        });
        // Resume and a back-press dismissal both undo the pause that was sent when the cancel
        // button was pressed. Without them the transfer would stay paused after the dialog closes.
        alertBuilder.setNegativeButton(R.string.resume, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendCancelRequest(CANCEL_RESUME);
                dialog.dismiss();
            }
        });
        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sendCancelRequest(CANCEL_RESUME);
                dialog.dismiss();
            }
        });
        return alertBuilder.create();
    }

    /**
     * Inflates a fresh header for the grid. reloadGrid calls it again to rebuild the header after
     * data changes, so each call replaces mHeader and the views found inside it.
     */
    private void initHeader() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHeader = inflater.inflate(R.layout.thumbnail_view_common_header, null);
        mHeader.setVisibility(View.VISIBLE);

        mReceiverList = (RecyclerView) mHeader.findViewById(R.id.receiver_list);

        TextView descView = (TextView) mHeader.findViewById(R.id.description_view);
        // The receiver row is shown for share type 0, or when receivers are already known.
        // Otherwise a description says the files were shared by link, in singular or plural form
        // by content count.
        if (mContentLoader.mShareType == 0
                || !mContentLoader.mReceivers.isEmpty()) {
            descView.setVisibility(View.GONE);

            mReceiverList.setFocusable(false);
            mReceiverList.setFocusableInTouchMode(false);
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(
                    ThumbnailActivity.this);
            mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mReceiverList.setLayoutManager(mLinearLayoutManager);
            // In empty mode the loader's receiver list is replaced with an empty one before the
            // adapter is built, so later setReceivers calls start from an empty list.
            if (ContentLoader.isEmptyMode) {
                mContentLoader.mReceivers = new ArrayList<>();
                mReceiverAdapter = new ReceiverAdapter(mContext);
            } else {
                mReceiverAdapter = new ReceiverAdapter(mContext, mContentLoader.mReceivers);
            }
            mReceiverList.setAdapter(mReceiverAdapter);
        } else {
            mReceiverList.setVisibility(View.GONE);
            int resId;
            if (mContentLoader.mContentCount > 1) {
                resId = R.string.files_shared_using_link;
            } else {
                resId = R.string.file_shared_using_link;
            }
            descView.setText(getString(resId));
        }
        ImageView msgBoxIcon = (ImageView) mHeader.findViewById(R.id.media_box_icon);
        mFileSizeText = (TextView) mHeader.findViewById(R.id.file_size_view);

        msgBoxIcon.setImageResource(ContentLoader.BoxType.IN_BOX == mBoxType ?
                R.drawable.phone_logs_ic_received : R.drawable.phone_logs_ic_sent);

        // An expired item shows the after-expiration text; otherwise the expires-at text. Both
        // take the same formatted expiry time.
        int expirationStr = mContentLoader.mExpired ? R.string.after_expiration : R.string.expires_at;
        String expireTime = TimeFormatter.formatExpireTime(mContext, mContentLoader.mExpireTime);

        TextView expireTimeView = (TextView) mHeader.findViewById(R.id.expired_time_view);
        expireTimeView.setText(getString(expirationStr, expireTime));
        // An expiry time of 0 hides the line completely, whatever text was set.
        expireTimeView.setVisibility(mContentLoader.mExpireTime == 0L ? View.GONE : View.VISIBLE);

        // Looked up in the activity layout, not in mHeader, so rebuilding the header by reloadGrid
        // keeps the same caption view.
        mRefreshCaption = (TextView) findViewById(R.id.shared_refresh_text);

        mRefreshIcon = (ImageButton) mHeader.findViewById(R.id.shared_refresh_icon);
        mRefreshProgressBar = (ProgressBar) mHeader.findViewById(R.id.shared_refresh_progressbar);
        mRefreshIcon.setOnClickListener(mOnClickListener);

        // Must run after mRefreshCaption, mRefreshIcon, mRefreshProgressBar and mFileSizeText are
        // all assigned, since it sets each of their visibilities.
        updatePartialUploadViews();
    }

    /**
     * Decides whether the header offers a refresh for a partly uploaded received item or shows the
     * caption instead. It then grows the toolbar when the caption first appears, and writes the
     * file-size text.
     */
    private void updatePartialUploadViews() {
        boolean beforeVisibility = false;
        int afterVisibility = View.GONE;
        boolean needRefresh = false;
        // Captured before any change, so the toolbar adjustment below happens only when the
        // caption becomes visible now, not on every call while it is already shown.
        beforeVisibility = mRefreshCaption.getVisibility() == View.VISIBLE;
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_PARTIAL_UPLOAD)) {
            // A refresh is offered only for a received item with some but not all files uploaded:
            // 3 of 5 gives true, while 0 of 5 or 5 of 5 gives false.
            needRefresh =
                    ContentLoader.BoxType.IN_BOX == mBoxType
                            && mContentLoader.mUploadedCount > 0
                            && mContentLoader.mUploadedCount != mContentLoader.mContentCount;
            afterVisibility = needRefresh ? View.VISIBLE : View.GONE;
            mRefreshCaption.setVisibility(afterVisibility);
            mRefreshIcon.setVisibility(afterVisibility);
            mRefreshProgressBar.setVisibility(View.GONE);
            // Only when a refresh is offered does tapping the size text trigger it, through the
            // same listener branch as the refresh icon.
            if (needRefresh) {
                mFileSizeText.setOnClickListener(mOnClickListener);
            } else {
                showCaption();
            }
        } else {
            showCaption();
        }
        // The caption's height is only known after layout, so a one-shot layout listener adjusts
        // the toolbar and then removes itself.
        if (mRefreshCaption.getVisibility() == View.VISIBLE && beforeVisibility != (mRefreshCaption.getVisibility() == View.VISIBLE)) {
            mRefreshCaption.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
                    if (collapsingToolbarLayout != null) {
                        ViewGroup.MarginLayoutParams toolBarLayoutparams =
                                (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
                        // The toolbar grows by the caption height, capped at the current scrim
                        // trigger. Example: height 56, caption 40, trigger 100 gives height 96;
                        // with a top margin of 24 the candidate trigger is 120. It is applied only
                        // when smaller than the current one, so 100 is kept here.
                        toolBarLayoutparams.height =
                                toolBarLayoutparams.height
                                        + Math.min(
                                        mRefreshCaption.getMeasuredHeight(),
                                        collapsingToolbarLayout.getScrimVisibleHeightTrigger());
                        int scrimVisibleHeightTrigger =
                                toolBarLayoutparams.height + toolBarLayoutparams.topMargin;
                        if (collapsingToolbarLayout.getScrimVisibleHeightTrigger() > scrimVisibleHeightTrigger) {
                            collapsingToolbarLayout
                                    .setScrimVisibleHeightTrigger(scrimVisibleHeightTrigger);
                        }
                    }
                    // Removing the listener keeps later layouts from adding the caption height
                    // again.
                    mRefreshCaption.removeOnLayoutChangeListener(this);
                }
            });
        }
        // Uses the uploaded count as well as the total, so the text can reflect a partial upload.
        mFileSizeText.setText(FileSizeFormatter.formatFileSize(mContext, mContentLoader.mContentCount,
                mContentLoader.mUploadedCount, mContentLoader.mTotalFileSize));
    }

    /**
     * Shows the loader's caption only when the caption feature is on and the caption is non-empty.
     * It never hides the caption, so a caption made visible earlier stays until
     * updatePartialUploadViews hides it.
     */
    private void showCaption() {

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_CAPTION)
                && !TextUtils.isEmpty(mContentLoader.mCaption)) {
            mRefreshCaption.setText(mContentLoader.mCaption);
            mRefreshCaption.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the delete and the two cancel dialogs once per initViews. All three come from one
     * builder, and the later factory calls overwrite every field the earlier ones set.
     */
    private void createDialogs() {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext,
                R.style.CommonDialogTheme_Thumbnail);
        mDeleteConfirmDialog = createDeleteConfirmDialog(dialogBuilder);
        mCancelUploadConfirmDialog = createDialog(dialogBuilder, true);
        mCancelDownloadConfirmDialog = createDialog(dialogBuilder, false);
    }

    /**
     * Confirms deleting the sent item. OK asks the service to delete the media, then shows the
     * deleting progress dialog, which stays until onProgressChange or the handler dismisses it.
     */
    private AlertDialog createDeleteConfirmDialog(AlertDialog.Builder dialogBuilder) {
        dialogBuilder.setTitle(R.string.delete_confirm_title);
        dialogBuilder.setMessage(mContext.getResources().getString(R.string.delete_unshare_body));
        dialogBuilder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ShareServiceHelper.deleteMedia(mContext, mContentLoader.mMediaId,
                                false, null);
                        dialog.dismiss();
                        showProgressDialog(PROGRESS_ACTION_DELETE);
                    }
                });
        dialogBuilder.setNegativeButton(
                android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                arg0.dismiss();
            }
        });
        return dialogBuilder.create();
    }

    /**
     * Shows or hides the transfer progress block and its cancel button. The cancel button is
     * INVISIBLE rather than GONE while progress is indeterminate, so the layout keeps its space;
     * restoreState reads that state back.
     */
    private void setProgressVisible(boolean isVisible, boolean isIndeterminate) {

        if (isVisible) {

            mProgressLayout.setVisibility(View.VISIBLE);
            mCancelButton.setVisibility(
                    isIndeterminate ? View.INVISIBLE : View.VISIBLE);
        } else {

            mProgressLayout.setVisibility(View.GONE);
            mCancelButton.setVisibility(View.GONE);
            // On hide, the monitor's state and the progress views are zeroed, so a later transfer
            // starts from 0 rather than from the last percentage.
            if (mTransferProgressMonitor != null) {
                mTransferProgressMonitor.reset(0L);
            }
            ButtonStyler.updateProgressViews(mProgressFileCount, mContentsProgressBar, 0L, 0L, 0);
        }
        // Progress visibility decides both the bottom button and the delete and share menu items,
        // so both are refreshed on every call.
        updateBottomButton();
        invalidateOptionsMenu();
    }

    /**
     * Asks the service to cancel this item's transfer, as an upload for OUT_BOX. A sent item
     * closes the screen when partial upload is off or the share type is 0; other sent items stay
     * open for the caller to decide.
     */
    private void cancelTransfer() {

        long mediaId = mContentLoader.mMediaId;
        ShareServiceHelper.cancelTransfer(mContext, mediaId, ContentLoader.BoxType.OUT_BOX == mBoxType);
        if (ContentLoader.BoxType.OUT_BOX == mBoxType && (!FeatureFlags.isEnabled(FeatureFlags.FEATURE_PARTIAL_UPLOAD) || mContentLoader.mShareType == 0)) {
            finishActivity();
        }
        Logger.debug("onClickCancel request", TAG);
    }

    /**
     * Closes any progress dialog, then asks the service to delete the media. The true argument
     * differs from the delete dialog's call, which passes false.
     */
    private void cancelPartialUpload() {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            dismissProgressDialog();
        }
        long mediaId = mContentLoader.mMediaId;
        ShareServiceHelper.deleteMedia(mContext, mediaId, true, null);
    }

    /**
     * CANCEL_CONFIRM pauses the transfer while the user decides; CANCEL_RESUME restarts it with
     * the share type and direction. Any other flag does nothing.
     */
    private void sendCancelRequest(int cancelFlag) {
        if (cancelFlag == CANCEL_CONFIRM) {
            ShareServiceHelper.pauseTransfer(mContext, mContentLoader.mMediaId,
                    ContentLoader.BoxType.OUT_BOX == mBoxType, true);
        } else if (cancelFlag == CANCEL_RESUME) {
            ShareServiceHelper.resumeTransfer(mContext, mContentLoader.mMediaId,
                    mContentLoader.mShareType, ContentLoader.BoxType.OUT_BOX == mBoxType);
        }
    }

    /**
     * Applies one progress or status bundle from TransferProgressMonitor to the progress views.
     * The media status then picks whether the block is shown, hidden, reloaded or the screen is
     * closed.
     */
    private void updateProgressBar(Bundle progressBundle) {

        // The latest bundle is kept on the layout, so restoreState can replay it after the views
        // are rebuilt.
        mProgressLayout.setTag(progressBundle);
        // Gets file size, media status and percentage from the progress bundle
        long totalFileSize = progressBundle.getLong("extra_total_file_size");
        long transferredSize = progressBundle.getLong("extra_downloaded_file_size");
        long expireTime = progressBundle.getLong("extra_media_expire_date_mills");
        int mediaStatus = progressBundle.getInt("extra_media_status");
        int progressPercentage = progressBundle.getInt("extra_percentage");
        boolean isIndeterminate = progressBundle.getBoolean("extra_progress_indetermin");

        // Read before updateProgressViews changes the bar, so it is the previous progress. The
        // label below shows the larger of that and the new percentage.
        int progress = mContentsProgressBar.getProgress();
        int visibility = isIndeterminate ? View.INVISIBLE : View.VISIBLE;
        mContentsProgressBar.setIndeterminate(isIndeterminate);
        mProgressFileCount.setVisibility(visibility);
        if (visibility == View.VISIBLE) {

            ButtonStyler.updateProgressViews(mProgressFileCount, mContentsProgressBar, totalFileSize, transferredSize, progressPercentage);
        }
        mContentsProgressTxtView.setText(getResources().getString(ContentLoader.BoxType.OUT_BOX == mBoxType ?
                R.string.uploading : R.string.downloading));

        mProgressPercent.setVisibility(visibility);
        if (visibility == View.VISIBLE) {

            // The shown percentage never goes backwards: with the bar at 40 and a bundle reporting
            // 35, the text stays 40%.
            mProgressPercent.setText(String.format("%d%%", progressPercentage > progress ? progressPercentage : progress));
        }
        Logger.debug("mediaStatus = " + mediaStatus + ", percent : " + progressPercentage, TAG);
        // Status 100 with bytes moved: the block is shown if hidden, and the cancel button follows
        // determinacy.
        if (mediaStatus == 100 && transferredSize != 0L) {

            if (mProgressLayout.getVisibility() == View.GONE) {

                setProgressVisible(true, isIndeterminate);
            }
            mCancelButton.setVisibility(visibility);
        } else if ((mediaStatus == 0 && ContentLoader.BoxType.OUT_BOX == mBoxType) ||
                (mediaStatus == 100 && transferredSize == 0L)) {

            // Status 0 for a sent item, or status 100 before any bytes have moved, shows the
            // preparing text instead of the uploading or downloading one.
            mContentsProgressTxtView.setText(getResources().getString(ContentLoader.BoxType.OUT_BOX == mBoxType ?
                    R.string.noti_upload_prepare : R.string.preparing_to_download));
            setProgressVisible(true, isIndeterminate);
        } else if (mediaStatus == 300) {

            // Status 300 keeps the block visible with a status text that depends only on
            // direction.
            mContentsProgressTxtView.setText(getResources().getString(FileSizeFormatter.statusText(ContentLoader.BoxType.OUT_BOX == mBoxType)));
            setProgressVisible(true, isIndeterminate);
        } else if (mediaStatus == 101) {

            // Status 101 hides progress for received items but keeps it shown for sent ones.
            if (ContentLoader.BoxType.IN_BOX == mBoxType) {

                setProgressVisible(false, isIndeterminate);
            } else {

                setProgressVisible(true, isIndeterminate);
            }
        } else if (mediaStatus == 201) {
            // Status 201 hides the progress block.
            setProgressVisible(false, isIndeterminate);
        } else if (mediaStatus == 200) {

            // Status 200 hides progress. For a sent item whose contents were loaded, the list is
            // reloaded and the expiry reset from the bundle, and the header is rebuilt either way.
            setProgressVisible(false, isIndeterminate);
            if (ContentLoader.BoxType.OUT_BOX == mBoxType) {
                if (mContentsLoaded) {
                    mContentLoader.reloadContents();
                    setExpireTime(expireTime);
                }
                reloadGrid();
            }
            // Cleared for both directions, so a repeated status 200 does not reload again until
            // the next progress change.
            mContentsLoaded = false;
        } else if (mediaStatus == 600 && ContentLoader.BoxType.OUT_BOX == mBoxType) {

            // Status 600 closes the screen, but only for sent items; received items fall through
            // to the final else.
            finishActivity();
        } else if (mediaStatus == 401) {

            // Status 401 only logs, leaving the progress views as they were.
            Logger.error("updateProgressBar : mediaStatus == Media.STATUS_UNEXPECTED_ERROR", TAG);
        } else {

            // Any other status, including 600 for a received item, hides progress.
            setProgressVisible(false, isIndeterminate);
        }
    }

    /**
     * The header must be removed before initHeader replaces mHeader, or the old view would stay
     * attached to the grid.
     */
    private void reloadGrid() {

        mHeaderGridView.removeHeaderView(mHeader);
        initHeader();
        mHeaderGridView.addHeaderView(mHeader);
    }

    private static final int PROGRESS_ACTION_DELETE = 0;
    private static final int PROGRESS_ACTION_RESHARE = 1;

    /**
     * Shows a blocking spinner for a delete or a reshare refresh. Any previous dialog is closed
     * first, so at most one exists, and none is shown while the activity is finishing.
     */
    private void showProgressDialog(int progressType) {

        Logger.debug("showProgressDialog", TAG);
        dismissProgressDialog();
        if (!isFinishing()) {
            mProgressDialog = new ProgressDialog(mContext, R.style.CommonDialogTheme_Thumbnail);
            if (PROGRESS_ACTION_DELETE == progressType) {
                mProgressDialog.setMessage(mContext.getResources().getString(R.string.dialog_deleting));
            } else if (PROGRESS_ACTION_RESHARE == progressType) {
                mProgressDialog.setTitle(R.string.action_refresh);
                mProgressDialog.setMessage(mContext.getResources().getString(R.string.dialog_processing));
            }
            // Neither back nor an outside tap closes it; only dismissProgressDialog does.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.tw_progress_material, null));
            mProgressDialog.show();
        }
    }

    /**
     * Nulling the field lets cancelPartialUpload's null check and showProgressDialog's reset treat
     * the dialog as gone.
     */
    private void dismissProgressDialog() {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Several paths can end the screen on one event: a cancel, status 600 or a failed sign-in. The
     * isFinishing check keeps finish from being called twice.
     */
    private void finishActivity() {

        Logger.debug("finishActivity", TAG);
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Back first leaves a selection mode and clears the selection; only in normal mode does it
        // leave the activity.
        if (viewMode != VIEW_MODE_NORMAL) {

            setMode(VIEW_MODE_NORMAL);
            mAdapter.selectAll(false);
            mAdapter.notifyDataSetChanged();
        } else {

            super.onBackPressed();
        }
    }

    /**
     * Releases the sign-up result receiver registered by checkServiceAndLoad. It is reached from
     * the transfer listener's callbacks and from onDestroy; nulling the field keeps a second call
     * from unregistering twice.
     */
    protected void onContentsLoadingFinish() {

        if (mServiceEnabledReceiver != null) {

            unregisterReceiver(mServiceEnabledReceiver);
            mServiceEnabledReceiver = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Selection and mode use the same keys that initViews reads back, so a recreated activity
        // restores them.
        mSelectedList = mAdapter.getSelectedPositions();
        Logger.debug("selected items:: " + mSelectedList.size(), TAG);
        outState.putIntegerArrayList("selected_list", mSelectedList);
        outState.putInt("view_mode", viewMode);
        mContentLoader.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {

        super.onStart();
        // The loader is started, resumed and stopped from the matching lifecycle methods, so it
        // follows this activity's visibility.
        mContentLoader.start();
    }

    @Override
    protected void onPause() {

        super.onPause();
        if (mBixbyController != null) {
            mBixbyController.pause();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // An authorized result loads the screen; otherwise sign-in or service setup is started
        // instead. Any onResumeLoad happens inside the callback, not before this method returns.
        AuthChecker.check(this, mAuthChecked, new AuthChecker.AuthCallback() {
            @Override
            public void onResult(boolean authorized) {
                if (authorized) {
                    onResumeLoad();
                } else {
                    checkServiceAndLoad();
                }
            }
        });
        // Set after the call, so only the first check runs with false.
        mAuthChecked = true;
        if (mBixbyController != null) {
            mBixbyController.resume();
        }
        // Runs whatever the auth result is, after the check has been started.
        mContentLoader.resume();
    }

    /**
     * Reloads the item and closes the screen if it is no longer valid, for example when it was
     * removed while the screen was in the background.
     */
    private void onResumeLoad() {

        mContentLoader.refresh();
        if (!mContentLoader.isValid()) {

            NavigationUtil.navigateBack(mContext, true);
            finish();
        } else {

            // Re-enables the grid tap that was blocked when DetailActivity was launched.
            mIsClickEnabled = true;
            Logger.debug("ThumbnailActivity : onResume : START", "Performance_SimpleSharing");
            invalidateOptionsMenu();
            // Makes sure progress is being watched for this item whenever the screen comes back.
            requestProgressUpdates();
            Logger.debug("ThumbnailActivity : onResume : END", "Performance_SimpleSharing");
            mContentLoader.onReady();
            AnalyticsLogger.logScreen(ContentLoader.BoxType.OUT_BOX == mBoxType ? AnalyticsLogger.SA_THUMBNAIL_SENDER_SCREEN : AnalyticsLogger.SA_THUMBNAIL_RECEIVER_SCREEN);
        }
    }

    @Override
    public void onStop() {
        mContentLoader.stop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The three request codes are handled alike: success clears the cached auth when account
        // sign-in is used, so the next resume checks again; any other result closes the screen.
        switch (requestCode) {

            case REQUEST_CODE_ESU_AUTH:
            case REQUEST_CODE_ESU_SYNC_PROCESSING:
            case REQUEST_CODE_ESU_SST:

                Logger.debug("onActivityResult : REQUEST_CODE_ESU_AUTH, resultCode = " + resultCode, TAG);
                if (RESULT_OK == resultCode) {

                    Logger.debug("onActivityResult : REQUEST_CODE_ESU_AUTH RESULT_OK, resultCode = " + resultCode, TAG);

                    if (SimpleShareApplication.useAccountSignIn()) {
                        AuthChecker.clearAuth();
                    }
                } else {
                    finishActivity();
                }
                break;
            default:
                Logger.error("onActivityResult : Unsupported requestCode [ " + requestCode + "]", TAG);
                break;
        }
    }

    @Override
    protected void onDestroy() {

        onContentsLoadingFinish();
        // Pairs with LogoutManager.login, which was given the same TAG in checkServiceAndLoad.
        LogoutManager.unregister(TAG);
        // The share-code countdown would otherwise keep ticking and updating the view of a
        // destroyed activity.
        if (mCounter != null) {
            mCounter.cancel();
            mCounter = null;
        }
        super.onDestroy();
    }

    private Configuration mLastConfiguration;

    /**
     * Handles configuration changes the activity declares itself. A density change rebuilds all
     * views; every change updates columns, nested scrolling and the status bar.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Logger.debug("ThumbnailActivity : onConfigurationChanged", TAG);
        int diffs = 0;
        // Diffing needs a previous configuration. Before one is stored, diffs stays 0 and nothing
        // is rebuilt.
        if (mLastConfiguration != null) {

            diffs = mLastConfiguration.diff(newConfig);
            mLastConfiguration = new Configuration(newConfig);
        }
        // density changed: rebuild the views
        if ((diffs & ActivityInfo.CONFIG_DENSITY) != 0) {
            restoreState();
        }
        // Column count follows orientation, so it is recomputed on every change, not only on
        // density changes.
        updateColumnCount();
        // Share-code items get a rebuilt header, since its layout depends on the new
        // configuration.
        if (SHARE_CODE == mContentLoader.mShareType) {
            reloadGrid();
        }
        setNestedScrolling(false);
        super.onConfigurationChanged(newConfig);
        DisplayUtils.applyStatusBar(getWindow(), DisplayUtils.getStatusBarColor(getResources()));
    }

    /**
     * Nested scrolling with the app bar is turned on only when supported and when there are more
     * items than the thumbnail_max_count resource, the screen is large, or the caller forces it
     * during a drag selection.
     */
    private void setNestedScrolling(boolean showAllImages) {
        boolean mNeedNestedScroll = false;
        int mType = getResources().getInteger(R.integer.thumbnail_max_count);
        if (FeatureFlags.isSupported()
                && (mAdapter.getCount() > mType || FeatureFlags.isLargeScreen(this) || showAllImages)) {
            mNeedNestedScroll = true;
        }
        Logger.debug("setNestedScrollingEnabled " + mNeedNestedScroll, TAG);
        // Can be called before initGridView assigns the grid; the decision is then only logged.
        if (mHeaderGridView == null) {
            return;
        }
        mHeaderGridView.setNestedScrollingEnabled(mNeedNestedScroll);
    }

    /**
     * Rebuilds all views after a density change while keeping selection, mode and progress. The
     * old state must be read before initViews replaces every view and the adapter.
     */
    private void restoreState() {

        // isSelectImages records whether progress was shown, and the cancel button's INVISIBLE
        // state records indeterminate progress, so both can be passed back to setProgressVisible.
        boolean isSelectImages = mProgressLayout.getVisibility() == View.VISIBLE;
        boolean isdisableCancelButton = mCancelButton.getVisibility() == View.INVISIBLE;
        Bundle saveBundle = (Bundle) mProgressLayout.getTag();
        Bundle bundle = new Bundle();
        bundle.putInt("view_mode", viewMode);
        mSelectedList = mAdapter.getSelectedPositions();
        bundle.putIntegerArrayList("selected_list", mSelectedList);
        // The fresh adapter gets its selection and mode from the bundle, just as it would from a
        // saved instance state.
        initViews(bundle);

        // Add items and refresh their downloaded state
        mAdapter.setContents(mContentLoader.mContentList);
        mAdapter.updateDownloadedState();
        mAdapter.notifyDataSetChanged();
        if (mContentLoader.mShareType == 0) {
            mReceiverAdapter.setReceivers(mContentLoader.mReceivers);
            mReceiverAdapter.notifyDataSetChanged();
        }
        // Re-applies the old progress visibility, then replays the last bundle so the numbers and
        // the text return too.
        setProgressVisible(isSelectImages, isdisableCancelButton);
        if (mProgressLayout.getVisibility() == View.VISIBLE && saveBundle != null) {
            updateProgressBar(saveBundle);
        }
        // Alpha is reset to fully opaque on the rebuilt receiver list.
        mReceiverList.setAlpha(1.0f);
        updateShareCodeBox();
    }

    private static final String TAG = "ThumbnailActivity";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.thumbnail_menu, menu);
        updateMenuItems(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets visibility of share, delete, resend, reshare and create-code from box type, expiry,
     * restriction, progress and selection. Share and delete start out hidden while a transfer
     * shows or the item is restricted.
     */
    private void updateMenuItems(Menu menu) {

        MenuItem shareItem = menu.findItem(R.id.menu_share);

        MenuItem deleteItem = menu.findItem(R.id.menu_delete);
        MenuItem resendItem = menu.findItem(R.id.menu_resend);
        MenuItem reshareItem = menu.findItem(R.id.menu_reshare);
        MenuItem createCodeItem = menu.findItem(R.id.menu_create_code);
        // Delete is also hidden outside normal mode, whereas share stays possible while selecting.
        boolean showDelete = !mIsRestricted && mProgressLayout.getVisibility() != View.VISIBLE && viewMode == VIEW_MODE_NORMAL;

        boolean showShare = !mIsRestricted && mProgressLayout.getVisibility() != View.VISIBLE;
        shareItem.setVisible(showShare);
        deleteItem.setVisible(showDelete);
        resendItem.setVisible(showDelete);
        reshareItem.setVisible(false);
        createCodeItem.setVisible(false);

        // Sent items never offer share. An expired one offers only reshare; a share-code item
        // whose code is gone but whose token remains offers create-code; an item with no token
        // offers neither delete nor resend.
        if (ContentLoader.BoxType.OUT_BOX == mBoxType) {
            shareItem.setVisible(false);

            if (mContentLoader.mExpired) {
                deleteItem.setVisible(false);
                resendItem.setVisible(false);
                reshareItem.setVisible(true);
            } else if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_REGENERATING_SHARE_CODE)
                    && (SHARE_CODE == mContentLoader.mShareType)
                    && (TextUtils.isEmpty(mContentLoader.mShareCode))
                    && !TextUtils.isEmpty(mContentLoader.mContentsToken)) {
                // Resend is pushed into the overflow so the create-code action gets the visible
                // slot.
                createCodeItem.setVisible(true);
                resendItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            } else if (TextUtils.isEmpty(mContentLoader.mContentsToken)) {
                deleteItem.setVisible(false);
                resendItem.setVisible(false);
            }
        } else {
            // Received items never offer delete or resend.
            deleteItem.setVisible(false);
            resendItem.setVisible(false);

            if (showShare) {
                boolean existsShareableContent = false;
                // Share is hidden when no item is shareable, whatever the mode.
                for (ContentBase c : mContentLoader.mContentList) {
                    if (c.isShareable()) {
                        existsShareableContent = true;
                        break;
                    }
                }
                if (!existsShareableContent) {
                    shareItem.setVisible(false);
                    return;
                }

                // While selecting, share needs at least one selected item, and every selected item
                // must already be downloaded.
                if (viewMode != VIEW_MODE_NORMAL) {
                    if (mAdapter.getSelectedCount() == 0) {
                        shareItem.setVisible(false);
                        return;
                    } else {
                        for (ContentBase c : mContentLoader.mContentList) {
                            if (c.isSelected() && !c.isDownloaded()) {
                                shareItem.setVisible(false);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Actions that need the server are refused when the network is blocked; returning true
        // consumes the click.
        int id = item.getItemId();
        if (id == R.id.menu_delete || id == R.id.menu_resend || id == R.id.menu_resend || id == R.id.menu_reshare || id == R.id.menu_create_code) {

            if (NetworkUtil.isNetworkBlocked(mContext, true)) {

                return true;
            }
        }

        switch (item.getItemId()) {

            case android.R.id.home: {

                Logger.debug("onOptionsItemSelected : Navi up", TAG);
                // Up goes back normally, but opens the history screen when the screen was opened
                // from a notification or from history.
                if (!mFromNotification && !mFromHistory) {
                    onBackPressed();
                } else {
                    openMediaHistory();
                }
                return true;
            }
            case R.id.menu_share: {
                // With several items the first tap enters share-selection mode; a second tap, or a
                // single item, shares at once and returns to normal mode.
                if (viewMode == VIEW_MODE_NORMAL
                        && mAdapter.getCount() > 1) {
                    setMode(VIEW_MODE_SELECTION_FOR_SHARE);
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_GOTO_SHARE_MODE);
                } else {
                    shareSelected();
                    setMode(VIEW_MODE_NORMAL);
                }
                mAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.menu_delete: {

                // Share type 0 always confirms deletion. A share-code item confirms only when it
                // has a share-code URL; otherwise only a warning is logged.
                if (mContentLoader.mShareType == 0) {

                    mDeleteConfirmDialog.show();
                } else if (SHARE_CODE == mContentLoader.mShareType) {

                    if (!TextUtils.isEmpty(mContentLoader.mShareCodeUrl)) {

                        mDeleteConfirmDialog.show();
                    } else {
                        Logger.warn("mOnClickListener : Constants.SHARE_CODE == mShareType && mShareCode is NULL", TAG);
                    }
                } else {
                    Logger.warn("mOnClickListener : Unknown ShareType", TAG);
                }
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_DELETE);
                break;
            }
            case R.id.menu_resend: {

                // Resend is delegated to another screen by implicit action, with the media id, the
                // share-code URL, the expiry and the count. A missing handler is only logged.
                Intent resendIntent = new Intent("com.samsung.android.app.simplesharing.action.REQUEST_RESEND");
                resendIntent.putExtra("extra_media_id", mContentLoader.mMediaId);
                resendIntent.putExtra("extra_share_code_url", mContentLoader.mShareCodeUrl);
                resendIntent.putExtra("expire_time", mContentLoader.mExpireTime);
                resendIntent.putExtra("extra_content_count", mContentLoader.mContentCount);
                try {
                    mContext.startActivity(resendIntent);
                } catch (ActivityNotFoundException e) {
                    Logger.error("ActivityNotFoundException resend", TAG);
                }
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_RESEND);
                break;
            }
            case R.id.menu_reshare:

                // Reshare goes through IntentDataUtils with the media id; progress is reported
                // back through the same monitor.
                IntentDataUtils.reshareContent(mContext, mContentLoader.mMediaId);
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_RESHARE);
                break;
            case R.id.menu_create_code: {
                if (regenerateShareCode()) {
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_CREATE_CODE);
                }
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a title from the item's recipients. The stored recipient ids are separated by ';'.
     * With more than one, the title formats the found name with the number of others: "a;b;c"
     * gives the name plus 2. Returns null on no row or on any exception, including a null cursor.
     */
    private String getSenderName() {
        String recipient_ids = "media.recipient_ids";
        String[] cols = {recipient_ids};
        String whereClause = "_id = " + mContentLoader.mMediaId;
        String senderName = null;
        String[] recipient_Ids = null;

        try (Cursor contactCurosr = mContext.getContentResolver().query(RecentContactsContract.MediaStoreTable.uri,
                cols, whereClause, null, null)) {
            // Only the first matching row is read; try-with-resources closes the cursor on every
            // path.
            if (contactCurosr.moveToFirst()) {
                int colIndex = contactCurosr.getColumnIndex("recipient_ids");
                String ids = contactCurosr.getString(colIndex);
                // split never returns null, so the following check only matters for length; an
                // empty id string still yields one element.
                recipient_Ids = ids.split(";");
                if (recipient_Ids != null && recipient_Ids.length > 0) {
                    senderName = ContactHelper.findContact(ids, mContentLoader.mContactKey).getName();
                    if (recipient_Ids.length > 1) {
                        senderName = String.format(getResources().getString(R.string.sent_details_title),
                                senderName, recipient_Ids.length - 1);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error("getSenderName name is null", TAG);
        }
        return senderName;
    }

    /**
     * Creates the whole UI in a fixed order: layout, toolbar, selection bar, adapter, header,
     * progress views, dialogs, mode, restored selection, grid, sender title and transfer listener.
     * Each step reads views assigned by the ones before it.
     */
    private void initViews(Bundle savedInstanceState) {

        boolean isUpdateTitle = false;
        // Replaces any existing content, which is how restoreState discards the old views.
        setContentView(R.layout.thumbnail_appbar_layout);
        initToolbar();
        initNavigationBar();
        if (ContentLoader.isEmptyMode) {
            mAdapter = new ThumbnailGridAdapter(mContext);
        } else {
            mAdapter = new ThumbnailGridAdapter(mContext, mContentLoader.mContentList);
        }
        mAdapter.setAction(mContentLoader.mAction);
        mAdapter.setItemUpdater(mUpdateItemChecked);
        mAdapter.setUploadedCount(mContentLoader.mUploadedCount);

        initHeader();
        initProgressViews();
        // Starts with progress hidden. This also sets the bottom button and menu, which needs the
        // adapter and selection bar created above.
        setProgressVisible(false, false);
        createDialogs();
        setMode(VIEW_MODE_NORMAL);

        // Restored mode is applied without the single-item auto-select, so the restored selection
        // is not overridden.
        if (savedInstanceState != null) {
            mSelectedList = savedInstanceState.getIntegerArrayList("selected_list");
            if (mSelectedList != null && !mSelectedList.isEmpty()) {
                mAdapter.setSelectedPositions(mSelectedList);
                Logger.debug("selcted items:: " + mSelectedList.size(), TAG);
            }
            int mode = savedInstanceState.getInt("view_mode", VIEW_MODE_NORMAL);
            applyMode(mode, false);
        }
        // After initHeader, because the grid adds mHeader as its header view.
        initGridView();
        MediaStatusHelper.updateStatus(mContext, mContentLoader.mMediaId, mContentLoader.mShareType);
        // A sender name already known from the loader updates the title now; otherwise one is
        // looked up and the title is left alone.
        if (mContentLoader.mSenderName == null) {
            mContentLoader.mSenderName = getSenderName();
        } else {
            isUpdateTitle = true;
        }
        if (isUpdateTitle) {
            updateActionBar();
        }
        // Listener for sign-in and service requests. A finished request only drops the result
        // receiver; a canceled one also closes the screen.
        mServiceCallback = new SimpleShareTransferListener() {
            @Override
            public void onRequestFinish() {
                onContentsLoadingFinish();
            }

            @Override
            public void onRequestCanceled() {
                onContentsLoadingFinish();
                ThumbnailActivity.this.finishActivity();
            }
        };
    }

    /**
     * Wires the header grid: header row, columns, fast scroll, tap, long-press, scroll and key
     * handling, plus multi-selection when the platform extension API exists.
     */
    private void initGridView() {
        mHeaderGridView = (HeaderGridView) findViewById(R.id.grid_view);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // Added before setAdapter; the header row shifts every adapter position by one row, which
        // the handlers below undo.
        mHeaderGridView.addHeaderView(mHeader);
        updateColumnCount();
        // Fast scroll uses an extension API that may be absent; a missing method is caught so the
        // grid still works without it.
        if (SimpleShareApplication.isSemApiAvailable()) {
            try {
                FastScrollCompat.enableFastScroll(mHeaderGridView, true);
                FastScrollCompat.enableFastScrollAlwaysVisible(mHeaderGridView, true);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
        // Initial state: nested scrolling only when there are many items or the screen is large.
        setNestedScrolling(false);

        mHeaderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Grid positions count the header row; subtracting one row of columns gives the
                // adapter index. With 4 columns, grid position 6 is item 2, and positions 0 to 3
                // are header cells and are ignored.
                position = position - (mHeaderGridView.getNumColumns());
                if (position < 0) {
                    Logger.debug("mHeaderGridView : asking for an invalid position", TAG);
                    return;
                }
                if (viewMode == VIEW_MODE_NORMAL) {
                    ContentBase c = (ContentBase) mAdapter.getItem(position);
                    ContentType ct = c.getType();
                    if (ContentLoader.BoxType.IN_BOX == mBoxType
                            && IntentDataUtils.isSupportedType(ct)) {
                        if (c.isDownloaded()) {
                            ContentUtils.openContent(mContext, c);
                        } else {
                            downloadContents(c);
                        }
                    } else if (ContentLoader.BoxType.OUT_BOX == mBoxType
                            && ContentFactory.isBlocked(c.getContentUri())) {
                        ToastHelper.showToast(mContext,
                                mContext.getString(R.string.file_cant_be_opened));
                    } else {
                        // Only one DetailActivity launch is allowed until the screen resumes, so
                        // double taps open one viewer.
                        if (mIsClickEnabled) {
                            mIsClickEnabled = false;
                            Intent detailIntent = new Intent(ThumbnailActivity.this, DetailActivity.class);
                            String receivedIntentAction = mContentLoader.mAction;
                            detailIntent.setAction(receivedIntentAction);
                            detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            detailIntent.putExtra("extra_media_id", mContentLoader.mMediaId);
                            detailIntent.putExtra("remote_share_current_index", position);
                            try {
                                startActivity(detailIntent);
                            } catch (ActivityNotFoundException e) {
                                Logger.exception(e, TAG);
                                // A failed launch never leaves the screen, so taps are re-enabled
                                // here rather than in onResumeLoad.
                                mIsClickEnabled = true;
                            }
                            AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_VIEW_ITEM_SELECTED);
                        } else {
                            Logger.warn("mHeaderGridView double clicked, ignore", TAG);
                        }
                    }
                } else {
                    // In a selection mode a tap animates the cell and toggles that item.
                    shakeView(view);
                    toggleItemSelection(position);
                }
            }
        });

        // Long-press selection is offered only for received items, since only they can be
        // downloaded.
        if (ContentLoader.BoxType.IN_BOX == mBoxType) {
            mHeaderGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    // Restricted mode ignores the press but still consumes it, since true is
                    // returned at the end.
                    if (!ContentLoader.isRestrictedMode) {
                        position = position - mHeaderGridView.getNumColumns();
                        if (position < 0) {
                            Logger.debug("mHeaderGridView : asking for an invalid position", TAG);
                            return false;
                        }

                        // The pressed cell is kept so the multi-selection listener can restore its
                        // scale when the gesture ends.
                        mPressedView = view;
                        animateItemPress(true, mPressedView);
                        mLongPressActionModeStarted = true;
                        setNestedScrolling(true);
                        // A press in normal mode starts download selection with only this item
                        // selected, but only when the download button is showing. Already in a
                        // selection mode, it just toggles the item.
                        if (viewMode == VIEW_MODE_NORMAL
                                && mBottomOneButtonLayout.getVisibility() == View.VISIBLE) {
                            applyMode(VIEW_MODE_SELECTION_FOR_DOWNLOAD, false);
                            mAdapter.toggleSelection(position);
                            mAdapter.notifyDataSetChanged();
                            mSelectAllCheckBox.setChecked(mAdapter.isAllSelected());
                            updateBottomButton();
                            updateActionBar();
                            AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_LONGPRESS_ITEM);
                        } else if (VIEW_MODE_SELECTION_FOR_DOWNLOAD == viewMode
                                || VIEW_MODE_SELECTION_FOR_SHARE == viewMode) {
                            toggleItemSelection(position);
                        }
                    }
                    // Consumed in every case, so no tap follows the long-press.
                    return true;
                }
            });
        }
        mHeaderGridView.setAdapter(mAdapter);
        // The scroll helper exists only for share type 0, so every use of it is behind the same
        // check.
        if (mContentLoader.mShareType == 0) {
            mGridScrollHelper = new GridScrollHelper(mContext, mHeaderGridView, mReceiverList, true, false);
        }

        mHeaderGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (mContentLoader.mShareType == 0) {
                    mGridScrollHelper.onGridScrolled();
                }
            }
        });

        // Keyboard navigation: page-down collapses the app bar but returns false so the grid still
        // pages. Home selects the first cell; End collapses the bar and selects the last item.
        mHeaderGridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_PAGE_DOWN:
                            if (event.hasNoModifiers()) {
                                mAppBarLayout.setExpanded(false, true);
                                return false;
                            }
                            break;
                        case KeyEvent.KEYCODE_MOVE_HOME:
                            if (event.hasNoModifiers()) {
                                mHeaderGridView.setSelection(0);
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_MOVE_END:
                            if (event.hasNoModifiers()) {
                                mAppBarLayout.setExpanded(false, true);
                                mHeaderGridView.setSelection(mAdapter.getCount() + mHeaderGridView.getNumColumns() - 1);
                                return true;
                            }
                    }
                }
                return false;
            }
        });

        // Both selection gestures rely on the same optional extension API as fast scroll. Drag
        // selection is also limited to received items.
        if (SimpleShareApplication.isSemApiAvailable()) {
            initMultiSelection();
            if (ContentLoader.BoxType.IN_BOX == mBoxType) {
                initDragSelection();
            }
        }
    }

    /**
     * Long-press-and-drag selection: the item under the start point is anchored, and each item the
     * finger crosses is selected, or unselected when crossed again.
     */
    private void initMultiSelection() {
        FastScrollCompat.enableLongPressMultiSelection(mHeaderGridView, true);
        FastScrollCompat.setLongPressMultiSelectionListener(mHeaderGridView, new LongPressSelectionListener() {
            // Adapter index of the item where the gesture began, shifted past the header row.
            int mAdjustPosition = 0;
            // Items this gesture has selected, so crossing one again can undo it; cleared at the
            // end of each gesture.
            private final TreeSet<Integer> mSelectedPosition = new TreeSet<>();

            @Override
            public void onLongPressMultiSelectionStarted(int x, int y) {
                Logger.debug("onLongPressMultiSelectionStarted startX = " + x + " startY = " + y, TAG);
                int startPosition = mHeaderGridView.pointToPosition(x, y);
                // pointToPosition gives a grid position, so a row of columns is subtracted; a
                // start on the header gives a negative value.
                mAdjustPosition = startPosition - mHeaderGridView.getNumColumns();
                Logger.debug("onLongPressMultiSelectionStarted startPosition = " + startPosition +
                        "adjustPosition = " + mAdjustPosition, TAG);
            }

            @Override
            public void onLongPressMultiSelectionEnded(int x, int y) {
                Logger.debug("onLongPressMultiSelectionEnded endX = " + x + " endY = " + y, TAG);
                int endPosition = mHeaderGridView.pointToPosition(x, y);

                Logger.debug("onLongPressMultiSelectionStarted startPosition = " + endPosition +
                        "adjustPosition = " + (endPosition - mHeaderGridView.getNumColumns()), TAG);
                // Nested scrolling turned on by the long-press is turned back to its normal state,
                // and any pressed cell is released.
                setNestedScrolling(false);
                mSelectedPosition.clear();
                if (mIsPressed) {
                    animateItemPress(false, mPressedView);
                }
            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
                int convertedPosition = position - mHeaderGridView.getNumColumns();
                Logger.debug("onItemSelected, position = " + position + " convertedPos = " + convertedPosition, TAG);
                // The long-click handler already toggled the first item, so its matching first
                // callback is skipped.
                if (mLongPressActionModeStarted) {
                    mLongPressActionModeStarted = false;
                    Logger.debug("onItemSelected mLongPressActionModeStarted first item selected should return", TAG);
                    return;
                }

                if (mIsPressed) {
                    animateItemPress(false, mPressedView);
                }
                if (convertedPosition < 0) {
                    Logger.debug("onItemSelected convertedPos < 0 return", TAG);
                    return;
                }
                // The anchor is selected and tracked on the first real move, so it stays in the
                // set even though the long-press already handled it.
                if (mAdjustPosition >= 0
                        && !((ContentBase) mAdapter.getItem(mAdjustPosition)).isSelected()) {
                    Logger.debug("firstContent added", TAG);
                    mSelectedPosition.add(mAdjustPosition);
                    toggleItemSelection(mAdjustPosition);
                }

                ContentBase content = (ContentBase) mAdapter.getItem(convertedPosition);
                Logger.debug("content.isSelected = " + content.isSelected(), TAG);
                // A second crossing of a tracked item untracks and deselects it; a new item is
                // tracked and selected. Items already selected by other means are not toggled
                // again.
                if (mSelectedPosition.contains(convertedPosition)) {
                    mSelectedPosition.remove(convertedPosition);
                    Logger.debug("mSelectedPosition contains convertedPos = " + convertedPosition, TAG);
                    if (content.isSelected()) {
                        toggleItemSelection(convertedPosition);
                    }
                } else {
                    mSelectedPosition.add(convertedPosition);
                    Logger.debug("mSelectedPosition convertedPos = " + convertedPosition, TAG);
                    if (!content.isSelected()) {
                        toggleItemSelection(convertedPosition);
                    }
                }
            }
        });
    }

    /**
     * Rectangle drag selection: start and end points are stored, and every item whose row and
     * column lie inside the rectangle is toggled when the drag ends.
     */
    private void initDragSelection() {
        FastScrollCompat.enableDragMultiSelection(mHeaderGridView, true);
        FastScrollCompat.setMultiSelectionListener(mHeaderGridView, new MultiSelectionListener() {
            private int mStartX;
            private int mStartY;
            private int mEndX;
            private int mEndY;
            private boolean mStarted;

            @Override
            public void onMultiSelectionStarted(int x, int y) {
                // A drag from normal mode enters download selection, for more than one item only.
                if (viewMode == VIEW_MODE_NORMAL
                        && mAdapter.getCount() > 1) {
                    setMode(VIEW_MODE_SELECTION_FOR_DOWNLOAD);
                    mAdapter.notifyDataSetChanged();
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_DOWNLOAD_MODE);
                }
                mStartX = x;
                mStartY = y;
                Logger.debug("onMultiSelectionStarted : mStartX =" + mStartX
                        + " mStartY = " + mStartY, TAG);
                mStarted = true;
                setNestedScrolling(true);
            }

            @Override
            public void onMultiSelectionEnded(int x, int y) {
                // Ends only a drag this listener started, so a stray end event does nothing.
                if (mStarted) {
                    mStarted = false;
                    Logger.debug("onMultiSelectionEnded : mEndX = " + mEndX + " mEndY = " + mEndY, TAG);
                    mEndX = x;
                    mEndY = y;
                    applySelection();
                    setNestedScrolling(false);
                }
            }

            // Orders the corners, turns both into adapter indexes, and walks the index range,
            // keeping only columns between the two corner columns. Toggling means an item already
            // selected inside the rectangle becomes unselected.
            private void applySelection() {
                int t;
                if (mStartX > mEndX) {
                    t = mStartX;
                    mStartX = mEndX;
                    mEndX = t;
                }
                if (mStartY > mEndY) {
                    t = mStartY;
                    mStartY = mEndY;
                    mEndY = t;
                }

                // After ordering, start is the top-left corner and end the bottom-right, so the
                // index range runs forward.
                int startPosition = mHeaderGridView.pointToPosition(mStartX, mStartY);
                int endPosition = mHeaderGridView.pointToPosition(mEndX, mEndY);
                int start = resolveIndex(startPosition, mStartX, mStartY);
                int end = resolveIndex(endPosition, mEndX, mEndY);
                int cols = mHeaderGridView.getNumColumns();
                // Example with 4 columns, start 1 and end 10: columns 1 to 2, so items 1, 2, 5, 6,
                // 9 and 10 are toggled.
                int srcCol = start % cols;
                int destCol = end % cols;
                // select only the items inside the dragged rectangle
                for (int i = start; i <= end; i++) {
                    int selectedCol = i % cols;
                    if (selectedCol < srcCol || selectedCol > destCol) {
                        continue;
                    }
                    toggleItemSelection(i);
                }
            }

            // Turns a grid position at (x, y) into an adapter index. A position of 0 means the
            // point is over the header, so the column is used as the index. An invalid position
            // falls back to the cell found at the point, snapped to the column under x. Any other
            // position is shifted past the header row.
            private int resolveIndex(int position, int x, int y) {
                int cols = mHeaderGridView.getNumColumns();
                int columnWidth = mHeaderGridView.getWidth() / cols;
                // Example: width 400 and 4 columns give 100 px columns, so x = 250 gives index 2.
                if (position == 0) {
                    position = x / columnWidth;
                } else if (position == AdapterView.INVALID_POSITION) {
                    // Example: 4 columns, 100 px wide, the fallback finds 13: 13 - 4 = 9, the row
                    // start 9 - 1 = 8, plus column 150 / 100 = 1, giving 9.
                    position = FastScrollCompat.findPositionAt(mHeaderGridView, x, y) - cols;
                    position = position - (position % cols) + (x / columnWidth);
                } else {
                    position = position - cols;
                }
                return position;
            }
        });
    }

    /**
     * Toggles one item and refreshes the visible cells, the title and the bottom button.
     * Out-of-range indexes, such as a negative one from a header hit, are only logged.
     */
    private void toggleItemSelection(int position) {

        if (position >= 0 && position < mAdapter.getCount()) {

            ContentBase content = (ContentBase) mAdapter.getItem(position);
            // In share-selection mode non-shareable items cannot be selected; other modes allow
            // any item.
            if (VIEW_MODE_SELECTION_FOR_SHARE != viewMode
                    || content.isShareable()) {
                mAdapter.toggleSelection(position);
                refreshCheckboxes();
                updateActionBar();
                updateBottomButton();
                AnalyticsLogger.logEventValue(AnalyticsLogger.SA_THUMBNAIL_SELECT_ITEM,
                        AnalyticsLogger.toLogValue(content.isSelected()));
            }
        } else {
            Logger.error("changeCheckboxSelected invalid position return", TAG);
        }
    }

    /**
     * Redraws selection on every visible cell without a full adapter refresh. Children lacking a
     * content view or a checkbox are skipped.
     */
    private void refreshCheckboxes() {

        int first = mHeaderGridView.getFirstVisiblePosition();
        for (int i = 0; i < mHeaderGridView.getChildCount(); i++) {
            View child = mHeaderGridView.getChildAt(i);
            if (child == null) {
                continue;
            }
            ContentView contentView = (ContentView) child.findViewById(R.id.content_view);
            CheckBox check = (CheckBox) child.findViewById(R.id.image_checkbox);
            if (contentView == null || check == null) {
                continue;
            }
            // Child i of the grid is grid position first + i, shifted back by one header row to
            // the adapter index.
            int position = first + i - mHeaderGridView.getNumColumns();
            ContentBase content = (ContentBase) mAdapter.getItem(position);
            contentView.setContentViewMode(content.isSelected()
                    ? ContentView.ViewMode.SELECTED : ContentView.ViewMode.NORMAL);
            contentView.setContent(content);
            check.setChecked(content.isSelected());
        }
    }

    /**
     * Chooses 7 columns in landscape, 5 on a tablet in portrait, otherwise 4, and sizes the
     * adapter's cells to match.
     */
    private void updateColumnCount() {
        // Guards calls made before onCreate has set mContext.
        if (mContext == null) {
            return;
        }
        int cols;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            cols = 7;
        } else if (DeviceUtils.isTablet()) {
            cols = 5;
        } else {
            cols = 4;
        }
        mHeaderGridView.setNumColumns(cols);
        mAdapter.setColumnWidth(DisplayUtils.getColumnWidth(cols, mContext));
    }

    /**
     * Selection-count and accessibility strings used by updateSelectedCount. Several hold the same
     * resource, so their order matters only through which fields are read.
     */
    private void initStrings() {
        mSelectedCountFormatString = getApplicationContext().getString(R.string.action_item_select_count);
        mNothingSelectTalkback = getApplicationContext().getString(R.string.talk_back_nothing_select);
        mSelectAllTalkback = getApplicationContext().getString(R.string.talk_back_double_tap_select_all);
        mDeselectAllTalkback = getApplicationContext().getString(R.string.talk_back_double_tap_deselect_all);
        mSelectAllBox = getApplicationContext().getString(R.string.talk_back_double_tap_select_all);
        mSelectAllBoxTalkback = getApplicationContext().getString(R.string.talk_back_double_tap_select_all);
        mDeselectAllBoxTalkback = getApplicationContext().getString(R.string.talk_back_double_tap_deselect_all);
    }

    /**
     * Flags for sendCancelRequest: pause while asking, resume when the user backs out.
     */
    private static final int CANCEL_CONFIRM = 0;
    private static final int CANCEL_RESUME = 1;

    /**
     * Finds the progress block, the bottom button and the floating share-code box, and attaches
     * the shared click listener to them.
     */
    private void initProgressViews() {

        mProgressLayout = findViewById(R.id.contents_progress_layout);
        mContentsProgressTxtView = (TextView) findViewById(R.id.contents_progress_text);
        mContentsProgressBar = (ProgressBar) findViewById(R.id.contents_progressbar);
        mProgressFileCount = (TextView) findViewById(R.id.contents_progress_filecount);
        mProgressPercent = (TextView) findViewById(R.id.contents_progress_percent);
        mCancelButton = (CustomButton) findViewById(R.id.contents_x_button);
        mDownloadButton = (Button) findViewById(R.id.contents_bottom_btn);
        mBottomOneButtonLayout = findViewById(R.id.bottom_one_button_layout);
        mCancelButton.setOnClickListener(mOnClickListener);
        mDownloadButton.setOnClickListener(mOnClickListener);

        mShareCodeLayout = (LinearLayout) findViewById(R.id.floating_share_code_layout);
        mShareCodeTxtView = (TextView) findViewById(R.id.floating_share_code_box);
        mShareCodeTxtView.setOnClickListener(mOnClickListener);
        // A long-press on the code box copies the code just like a tap, and the click debounce
        // applies to both.
        mShareCodeTxtView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnClickListener.onClick(mShareCodeTxtView);
                return true;
            }
        });

        mShareCodeRefreshButton = (ImageButton) findViewById(R.id.floating_share_code_refresh);
        mShareCodeRefreshButton.setOnClickListener(mOnClickListener);

    }

    private View mBottomOneButtonLayout;

    /**
     * Shows the download button only for received items outside share selection and while no
     * transfer is shown. In download selection it reads "download all" when every item is selected
     * and hides when nothing is selected.
     */
    private void updateBottomButton() {

        // An active transfer always hides the button, whatever the mode.
        if (mProgressLayout.getVisibility() == View.VISIBLE) {

            mBottomOneButtonLayout.setVisibility(View.GONE);
        } else if (ContentLoader.BoxType.OUT_BOX == mBoxType ||
                VIEW_MODE_SELECTION_FOR_SHARE == viewMode) {

            mBottomOneButtonLayout.setVisibility(View.GONE);
        } else {

            mBottomOneButtonLayout.setVisibility(View.VISIBLE);
            if (VIEW_MODE_NORMAL == viewMode) {
                mDownloadButton.setText(R.string.action_download);
                mDownloadButton.setEnabled(true);
                mDownloadButton.setAlpha(1.0f);
            } else if (VIEW_MODE_SELECTION_FOR_DOWNLOAD == viewMode) {
                // The select-all checkbox may not exist yet during early setup; it is then treated
                // as unchecked.
                boolean isAllDownload = mSelectAllCheckBox != null ? mSelectAllCheckBox.isChecked() : false;
                if (isAllDownload && mAdapter.getSelectedCount() == mContentLoader.mContentCount) {
                    mDownloadButton.setText(R.string.downalod_all);
                    mDownloadButton.setAlpha(1.0f);
                } else {
                    mDownloadButton.setText(R.string.action_download);
                    boolean enabled = mAdapter.getSelectedCount() > 0;
                    mDownloadButton.setEnabled(enabled);
                    if (!enabled) {
                        mBottomOneButtonLayout.setVisibility(View.INVISIBLE);
                    } else {
                        mDownloadButton.setText(R.string.action_download);
                        mDownloadButton.setAlpha(1.0f);
                    }
                }
                mDownloadButton.setEnabled(mAdapter.getSelectedCount() > 0);
            }
        }
    }

    /**
     * Creates the monitor on first use, then watches this item's upload or download. Calling it
     * again just re-issues the watch for the current media id.
     */
    private void requestProgressUpdates() {

        if (mTransferProgressMonitor == null) {

            createProgressMonitor();
        }
        if (ContentLoader.BoxType.OUT_BOX == mBoxType) {

            mTransferProgressMonitor.monitorUpload(mContentLoader.mMediaId);
        } else {

            mTransferProgressMonitor.monitorDownload(mContentLoader.mMediaId);
        }
    }

    /**
     * Starts the monitor once and routes its progress and status bundles into updateProgressBar.
     */
    private void createProgressMonitor() {

        mTransferProgressMonitor = new TransferProgressMonitor();
        mTransferProgressMonitor.start();

        mTransferProgressMonitor.setListener(new TransferProgressMonitor.ProgressListener() {
            @Override
            public void onProgress(long mediaId, Bundle progress) {

                // Bundles for other media ids are ignored, since one monitor can report several
                // transfers.
                if (mediaId == mContentLoader.mMediaId) {

                    updateProgressBar(progress);
                }
            }

            @Override
            public void onStatus(long mediaId, Bundle status) {

                if (mediaId == mContentLoader.mMediaId) {

                    updateProgressBar(status);
                }
            }
        });
    }

    /**
     * Lets the scroll helper re-sync when the window gains focus, again only for share type 0,
     * which is when the helper exists.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (hasFocus && mContentLoader.mShareType == 0) {
            mGridScrollHelper.onWindowFocused();
        }
    }

    /**
     * Lets the grid adapter ask the activity to patch one visible cell by adapter position;
     * implemented by mUpdateItemChecked.
     */
    public interface GridItemUpdater {
        public void updateCheckedItem(int position);

        public void updateItemContent(int position, ContentBase content);
    }

    /**
     * Receives the result of a shared-content refresh. what == 0 reloads contents, header, adapter
     * and title; any other value shows a no-result toast and rebuilds the header, which brings the
     * refresh icon back.
     */
    class ShareCodeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The adapter update and title refresh are posted, so they run after the rebuilt
            // header is in place.
            if (msg.what == 0) {
                mContentLoader.reloadContents();
                reloadGrid();
                mAdapter.setContents(mContentLoader.mContentList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateActionBar();
                        mAdapter.notifyDataSetChanged();
                    }
                });
                logReceivedContents();
            } else {
                ToastHelper.showToast(mContext, getString(R.string.share_code_search_no_result));
                reloadGrid();
            }
            // Closes any progress dialog on both paths.
            dismissProgressDialog();
        }
    }

    /**
     * Sets up the toolbar as the action bar with the custom back icon, then binds the title
     * thumbnail.
     */
    private void initToolbar() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
        // The top margin equals the status-bar inset, so the toolbar sits below the status bar
        // drawn by DisplayUtils.applyStatusBar.
        params.topMargin = ButtonStyler.getStatusBarInset(mContext);

        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_toolbar_thumbnail);
            getSupportActionBar().setHomeActionContentDescription(R.string.navigate_up);
        }
        initTitleContent();
    }

    /**
     * Picks the first image, video or audio with a thumbnail for the large title view, falling
     * back to the first item. An empty or missing list leaves the title view unbound.
     */
    private void initTitleContent() {
        final List<ContentBase> mContentList = mContentLoader.mContentList;
        if (mContentList == null || mContentList.isEmpty()) {
            return;
        }
        ContentBase item = null;
        for (ContentBase content : mContentList) {
            if ((content.getType() == ContentType.IMAGE
                    || content.getType() == ContentType.VIDEO
                    || content.getType() == ContentType.AUDIO)
                    && content.getThumbnail() != null) {
                item = content;
                break;
            }
        }
        ContentView contentView = (ContentView) findViewById(R.id.thumbnail_title_content_view);
        if (item == null) {
            item = mContentList.get(0);
        }
        contentView.bindContent(item, ContentView.ContentSize.BIG);
    }

    /**
     * Shows the back arrow only in normal mode and the selection bar only in selection modes, then
     * refreshes the count and the menu.
     */
    private void updateActionBar() {

        ActionBar bar = getSupportActionBar();
        // mNaviUp is overwritten from the mode here, so the navi_up extra read in onCreate is only
        // kept until the first call.
        mNaviUp = VIEW_MODE_NORMAL == viewMode;
        if (bar == null) {
            Logger.warn("updateActionBar : ActionBar is NULL", TAG);
        } else {
            bar.setDisplayHomeAsUpEnabled(mNaviUp);
            mNavigationBar.setVisibility(viewMode == VIEW_MODE_NORMAL ?
                    View.GONE : View.VISIBLE);

            if (viewMode != VIEW_MODE_NORMAL) {
                updateSelectedCount();
            }

            invalidateOptionsMenu();
        }
    }

    /**
     * Shares every item in normal mode or the selected ones in a selection mode; adapter indexes
     * are passed as longs.
     */
    private void shareSelected() {
        ArrayList<Integer> selected;
        if (VIEW_MODE_NORMAL == viewMode) {
            selected = mAdapter.getAllPositions();
        } else {
            selected = mAdapter.getSelectedPositions();
        }
        ArrayList<Long> selectedItems = new ArrayList<>();
        if (selected != null) {
            for (Integer item : selected) {
                selectedItems.add(item.longValue());
            }
        }
        IntentDataUtils.shareContents(mContext, selectedItems);
        AnalyticsLogger.logEventValue(AnalyticsLogger.SA_THUMBNAIL_ACTION_SHARE, selectedItems.size());
    }

    /**
     * Wires the selection bar: done downloads, and the select-all checkbox selects or clears every
     * item.
     */
    private void initNavigationBar() {

        mNavigationBar = (LinearLayout) findViewById(R.id.navigation_bar);
        View parent = mNavigationBar;

        ((Button) parent.findViewById(R.id.menu_done)).setOnClickListener(mOnClickListener);

        mSelectAllCheckBox = (CheckBox) parent.findViewById(R.id.select_all_checkbox);
        mSelectAllItem = (TextView) parent.findViewById(R.id.all);
        mSelectedCount = (TextView) parent.findViewById(R.id.selected_text);

        // The checkbox has already changed state when the click arrives, so its new value is the
        // one applied.
        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isSelectAll = mSelectAllCheckBox.isChecked();
                mAdapter.selectAll(isSelectAll);
                refreshCheckboxes();
                updateSelectedCount();
                updateBottomButton();
                invalidateOptionsMenu();
                AnalyticsLogger.logEventValue(AnalyticsLogger.SA_THUMBNAIL_SELECT_ALL,
                        AnalyticsLogger.toLogValue(isSelectAll));
            }
        });
    }

    /**
     * Syncs the select-all checkbox with the adapter, then writes the count text and the
     * accessibility descriptions. With nothing selected the text asks the user to select files
     * instead of showing 0.
     */
    private void updateSelectedCount() {
        int itemsSelectedCount = mAdapter.getSelectedCount();
        mSelectAllCheckBox.setChecked(mAdapter.isAllSelected());
        if (mSelectAllCheckBox.isChecked()) {
            mSelectAllItem.setContentDescription(String.format(mSelectedCountFormatString + mDeselectAllTalkback, itemsSelectedCount));
            mSelectAllCheckBox.setContentDescription(String.format(mSelectedCountFormatString + mDeselectAllBoxTalkback, itemsSelectedCount));
        }
        if (itemsSelectedCount == 0) {
            mSelectedCount.setText(R.string.ab_select_files);
            mSelectAllItem.setContentDescription(mNothingSelectTalkback + " " + mSelectAllTalkback);
            mSelectAllCheckBox.setContentDescription(mNothingSelectTalkback + mSelectAllBox);
        } else {
            mSelectedCount.setText(String.valueOf(itemsSelectedCount));
            if (!mSelectAllCheckBox.isChecked()) {
                mSelectAllItem.setContentDescription(String.format(mSelectedCountFormatString + mSelectAllTalkback, itemsSelectedCount));
                mSelectAllCheckBox.setContentDescription(String.format(mSelectedCountFormatString + mSelectAllBoxTalkback, itemsSelectedCount));
            }
        }
    }

    /**
     * Mode change from user actions; it allows the single-item auto-select in applyMode.
     */
    private void setMode(int mode) {
        applyMode(mode, true);
    }

    /**
     * Stores the mode in both viewMode and the adapter. Normal mode clears the selection. A
     * selection mode entered with auto-select allowed and exactly one item selects that item at
     * once, so the download or share button works with no further tap.
     */
    private void applyMode(int mode, boolean animationEnabled) {
        viewMode = mode;
        mAdapter.setViewMode(mode);
        if (VIEW_MODE_NORMAL == mode) {
            mAdapter.selectAll(false);
        } else {
            // a single item is selected right away
            if (animationEnabled && mAdapter.getCount() == 1) {
                if (VIEW_MODE_SELECTION_FOR_DOWNLOAD == mode
                        || VIEW_MODE_SELECTION_FOR_SHARE == mode) {
                    mAdapter.selectAll(true);
                    updateSelectedCount();
                }
            }
        }
        updateBottomButton();
        updateActionBar();
    }

    /**
     * Verbose log of every item's type, name, URL, content URI and downloaded flag.
     */
    private void logReceivedContents() {
        Logger.verbose("============================= Received Content : start =============================", TAG);
        for (ContentBase content : mContentLoader.mContentList) {
            Uri uri = content.getContentUri();
            Logger.verbose("type = [ " + content.getType()
                    + " ], fileName = [ " + content.getFileName() + "]"
                    + ", url = [ " + content.getUrl() + " ], mContentUri = [ "
                    + (uri == null ? "NULL" : uri.toString()) + " ]"
                    + "isDownloaded = [ " + content.isDownloaded() + " ]", TAG);
        }
        Logger.verbose("============================= Received Content : end =============================", TAG);
    }

    /**
     * Opens the history screen by action, reusing an existing instance through the single-top and
     * clear-top flags. A screen opened from a notification or from history closes itself first.
     */
    private void openMediaHistory() {
        Intent historyIntent = new Intent("com.samsung.android.coreapps.rshare.intent.ACTION_VIEW_MEDIA_HISTORY");
        historyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (mFromNotification || mFromHistory) {
            finishActivity();
        }
        try {
            startActivity(historyIntent);
        } catch (ActivityNotFoundException e) {
            Logger.debug(e.getMessage(), TAG);
        }
    }

    /**
     * Stores the new expiry and clears the expired flag only when it is in the future; a past time
     * leaves the flag unchanged.
     */
    private void setExpireTime(long expireTime) {
        long currentTime = System.currentTimeMillis();
        mContentLoader.mExpireTime = expireTime;
        if (currentTime < mContentLoader.mExpireTime) {
            mContentLoader.mExpired = false;
        }
    }

    /**
     * The floating box shows only for a sent, unexpired share-code item with a non-empty code. A
     * remaining time starts a one-second countdown; no time left shows the code only while
     * contents are loaded or a transfer is shown, and otherwise marks it expired.
     */
    private void updateShareCodeBox() {
        if (ContentLoader.BoxType.OUT_BOX == mBoxType
                && SHARE_CODE == mContentLoader.mShareType
                && !mContentLoader.mExpired
                && !TextUtils.isEmpty(mContentLoader.mShareCode)) {
            // Milliseconds left; 90000 gives a countdown ticking about once per second for 90
            // seconds.
            long time = mContentLoader.mShareCodeExpireTime - System.currentTimeMillis();
            Logger.debug("updateFloatingShareCode. shareCodeRemainingTime : " + time, TAG);

            mShareCodeLayout.setVisibility(View.VISIBLE);

            mShareCodeRefreshButton.setVisibility(View.GONE);
            if (time > 0L) {
                // A running countdown is kept, so repeated calls do not restart it.
                // regenerateShareCode and onDestroy cancel it and null the field.
                if (mCounter == null) {
                    mCounter = new CountDownTimer(time, 1000L) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            mShareCodeTxtView.setText(FileSizeFormatter.formatShareCode(mContentLoader.mShareCode)
                                    + TimeFormatter.formatRemaining(millisUntilFinished));
                            mShareCodeTxtView.setContentDescription(AccessibilityTextUtils.formatForTalkback(mContentLoader.mShareCode) + TimeFormatter.formatRemaining(millisUntilFinished));
                        }

                        @Override
                        public void onFinish() {
                            mShareCodeTxtView.setText(mContext.getString(R.string.code_expired));
                            mShareCodeTxtView.setContentDescription(getString(R.string.code_expired));
                            setShareCodeRefreshVisibility(View.VISIBLE);
                        }
                    };
                    mCounter.start();
                }

            } else {
                // Even with no time left the code is still shown while contents are loaded or a
                // transfer is in progress.
                if (mContentsLoaded || mProgressLayout.getVisibility() == View.VISIBLE) {
                    mShareCodeTxtView.setText(FileSizeFormatter.formatShareCode(mContentLoader.mShareCode));
                    mShareCodeTxtView.setContentDescription(AccessibilityTextUtils.formatForTalkback(mContentLoader.mShareCode));
                } else {
                    mShareCodeTxtView.setText(R.string.code_expired);
                    mShareCodeTxtView.setContentDescription(getString(R.string.code_expired));
                    setShareCodeRefreshVisibility(View.VISIBLE);
                }
            }
        } else {
            mShareCodeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The code-refresh button can appear only when the regeneration feature is on; otherwise this
     * does nothing.
     */
    private void setShareCodeRefreshVisibility(int visibility) {
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_REGENERATING_SHARE_CODE)) {
            mShareCodeRefreshButton.setVisibility(visibility);
        }
    }

    /**
     * Asks the service for a new share code; returns false when the network is blocked.
     */
    private boolean regenerateShareCode() {
        // The countdown is stopped even when the network turns out to be blocked, so the old code
        // no longer counts down.
        if (mCounter != null) {
            mCounter.cancel();
            mCounter = null;
        }
        if (NetworkUtil.isNetworkBlocked(mContext, true)) {

            return false;
        }
        ShareServiceHelper.recreateShareCode(mContext, mContentLoader.mMediaId);
        return true;
    }

    /**
     * Used when the auth check fails. With account sign-in the sign-in screen opens; otherwise the
     * service is installed, logged in or authorized as needed, with results coming back to
     * mServiceCallback.
     */
    private void checkServiceAndLoad() {
        if (SimpleShareApplication.useAccountSignIn()) {
            NavigationUtil.openSignIn(this);
        } else {
            if (AppUtils.isEasySignupAvailable(mContext)) {
                // Registered before any request so the result broadcast cannot be missed.
                // onContentsLoadingFinish unregisters it.
                onContentsLoadingFinish();
                mServiceEnabledReceiver = new ServiceEnabledReceiver(mServiceCallback);
                registerReceiver(mServiceEnabledReceiver, new IntentFilter(
                        "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT"));
            }
            int easySignupMode = AppUtils.getAccountStatus(mContext);
            // A missing service triggers a sign-in request by account status; with the service
            // present, login comes before authorization.
            if (!AppUtils.isServiceInstalled(mContext)) {
                AppUtils.requestSignIn(easySignupMode, this);
            } else {
                if (!LogoutManager.isLoggedIn()) {
                    LogoutManager.login(mServiceCallback, this, TAG);
                } else if (!LogoutManager.isAuthorized()) {
                    LogoutManager.requestAuth(mServiceCallback);
                }
            }
        }
    }

    /**
     * Requests a download of one item, all items, or the selection. downloadAll tells the loader
     * whether the whole set is meant.
     */
    @Override
    public void downloadContents(ContentBase content) {
        boolean isDownloadAll = viewMode == VIEW_MODE_NORMAL;
        ArrayList<Integer> positions = null;
        long totalSize = 0;
        boolean downloadAll = false;

        if (content != null) {
            positions = new ArrayList<>();
            positions.add(content.getIndex());
            totalSize = content.getSize();
            // A single item counts as "all" only when it is the only item.
            downloadAll = mAdapter.getCount() == 1;
        } else {
            if (isDownloadAll) {
                positions = mAdapter.getAllPositions();
            } else {
                positions = mAdapter.getSelectedPositions();
            }
            totalSize = mAdapter.getTotalSize(isDownloadAll);
            // Without a specific item, normal mode always means all; in selection mode it means
            // all only when every item is selected. With 5 items, 5 selected is true and 3
            // selected is false.
            downloadAll = isDownloadAll || positions.size() == mAdapter.getCount();
        }
        mContentLoader.requestDownload(positions, totalSize, downloadAll, null);
        AnalyticsLogger.logEventValue(AnalyticsLogger.SA_THUMBNAIL_ACTION_DOWNLOAD, totalSize);
    }

    /**
     * Scales a cell to 95% around its centre over 100 ms, or back to full size, and tracks the
     * pressed state in mIsPressed. A null view or disabled animation does nothing.
     */
    private void animateItemPress(boolean animate, View itemView) {

        if (itemView != null && mAnimEnabled) {
            if (animate) {
                mIsPressed = true;
                ScaleAnimation animation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f
                        , Animation.RELATIVE_TO_SELF, 0.5f
                        , Animation.RELATIVE_TO_SELF, 0.5f);
                // fillAfter keeps the cell shrunk after the animation ends, until the release
                // animation restores it.
                animation.setFillAfter(true);
                animation.setDuration(100);
                itemView.startAnimation(animation);
            } else {

                mIsPressed = false;
                ScaleAnimation animation = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f
                        , Animation.RELATIVE_TO_SELF, 0.5f
                        , Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(100);
                animation.setFillAfter(true);
                itemView.startAnimation(animation);
            }
        }
    }

    /**
     * Plays the shrink-and-grow feedback on a cell tapped in a selection mode; a null view is
     * ignored.
     */
    private void shakeView(View mShakeView) {

        if (mShakeView != null && mAnimEnabled) {

            Animation animation = AnimationUtils.loadAnimation(mContext,
                    R.anim.shrink_and_grow_animation);
            mShakeView.startAnimation(animation);
        }
    }
}
