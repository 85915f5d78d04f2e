/*
 * Presents a share sheet for files or text handed in by another app, then routes the chosen target
 * to one of five flows: sending to contacts, creating a code, sending to a computer, uploading for
 * a link that another app receives, or opening the target with plain text. After onCreate,
 * continueSharing reads the incoming URIs, and a background ContentLoadTask turns them into
 * ContentData records. prepareSharing then removes the loading overlay and replays any activity
 * result that was held back. mState records which flow is running; it is passed as the token of
 * each media-table query, so the query callback knows what to show. A ContentObserver triggers
 * those queries again whenever the table changes.
 */
package com.samsung.android.app.simplesharing.linksharing.broker;

import android.app.Activity;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.BaseActivity;
import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.common.ContentQueryHandler;
import com.samsung.android.app.simplesharing.linksharing.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.contactpicker.ContactsPickerActivity;
import com.samsung.android.app.simplesharing.linksharing.content.ContentData;
import com.samsung.android.app.simplesharing.linksharing.content.ContentFactory;
import com.samsung.android.app.simplesharing.linksharing.content.ContentHelper;
import com.samsung.android.app.simplesharing.linksharing.device.DisplayUtil;
import com.samsung.android.app.simplesharing.linksharing.device.WindowStyler;
import com.samsung.android.app.simplesharing.linksharing.executor.ExecutorHolder;
import com.samsung.android.app.simplesharing.linksharing.executor.ExecutorPriority;
import com.samsung.android.app.simplesharing.linksharing.notification.ShareNotifier;
import com.samsung.android.app.simplesharing.linksharing.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.linksharing.provider.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.service.DownloadLauncher;
import com.samsung.android.app.simplesharing.linksharing.target.ShareTarget;
import com.samsung.android.app.simplesharing.linksharing.target.ShareTargetManager;
import com.samsung.android.app.simplesharing.linksharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.util.BrokerNavigator;
import com.samsung.android.app.simplesharing.linksharing.util.ContactLoader;
import com.samsung.android.app.simplesharing.linksharing.util.ContactShareTask;
import com.samsung.android.app.simplesharing.linksharing.util.DeletePolicy;
import com.samsung.android.app.simplesharing.linksharing.util.DescriptionUtil;
import com.samsung.android.app.simplesharing.linksharing.util.DeviceFeatures;
import com.samsung.android.app.simplesharing.linksharing.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.util.FileSizeFormatter;
import com.samsung.android.app.simplesharing.linksharing.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.util.ProfileStore;
import com.samsung.android.app.simplesharing.linksharing.util.SizeChecker;
import com.samsung.android.app.simplesharing.linksharing.util.TaskUtil;
import com.samsung.android.app.simplesharing.linksharing.util.TextScaler;
import com.samsung.android.app.simplesharing.linksharing.util.TimeFormatter;
import com.samsung.android.app.simplesharing.linksharing.util.ToastUtil;
import com.samsung.android.app.simplesharing.linksharing.util.UriUtil;
import com.samsung.android.app.simplesharing.linksharing.view.CustomLinearLayout;
import com.samsung.android.support.sesl.component.widget.SeslGridLayoutManager;
import com.samsung.android.support.sesl.component.widget.SeslLinearLayoutManager;
import com.samsung.android.support.sesl.component.widget.SeslRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrokerActivity extends BaseActivity {
    /**
     * onCreate refuses to start when more than this many broker tasks are counted, so the sixth
     * concurrent instance is turned away.
     */
    private static final int MAX_INSTANCE = 5;
    private static final String TAG = "BrokerActivity";
    private ProgressDialog mProgresDialog;
    private ShareTarget mSelectedShareTarget;
    private PcListAdapter mPcListAdapter;
    private InputMethodManager mInputMethodManager;
    private List<ShareTarget> mShareGridItems;
    private SharePagerAdapter mSharePagerAdapter;
    private LinearLayout mLoadingLayout;
    private LinearLayout mPcListLayout;
    private LinearLayout mCodeLayout;
    private SeslRecyclerView mShareGridView;
    private ViewPager mShareListViewPager;
    private Resources mResources;
    private ArrayList<PcItem> mPcList;
    private FrameLayout mBackground;
    private TextView mTitle;
    private TextView mWarningText;
    private TextView mContentText;
    private TextView mCodeText;
    private TextView mExpiredTimeText;
    private TextView mExpiredDescText;
    private TextView mLoadingText;
    private View mDimmedLayout;
    private Button mCodeDoneButton;
    private Button mCodeReCreateButton;
    private Button mOkButton;
    private Button mPcButton;
    private LinearLayout mPageMarkLayout;
    private ImageButton mHelpButton;
    private ImageButton mSettingsButton;
    private boolean mIsFromContentPickerIntent;
    private boolean mIsRtl;
    private int mPageCount;
    private int mCurrentPage;
    private ImageButton mPrevButton;
    private ImageButton mNextButton;
    private String mCreateCode;
    private String mSendToComputer;
    private ArrayList<ContentData> mContentDatas;
    private ArrayList<ProfileData> mProfileDatas;
    private ArrayList<Uri> mShareFiles;
    private CountDownTimer mTimer;
    private StringBuilder mFilenamelist;
    /**
     * Number of targets on one pager page. computePageSize resets it to two rows of mColumnCount,
     * which gives a value from 4 to 8.
     */
    private int mPagerItems = 8;
    private int mColumnCount = 4;
    /**
     * The image, video, audio and other counters, and mTotalFileSize, are filled by appendData on
     * the loader thread. resetContentCount clears them before each load, so a repeated load does
     * not count files twice.
     */
    private int mImageNum = 0;
    private int mVideoNum = 0;
    private int mAudioNum = 0;
    private int mEtcNum = 0;
    private int mFilenameNum = 0;
    private long mTotalFileSize = 0L;
    /**
     * Stays -1 until mShareCallback.onShareId supplies the id of the share that ContactShareTask
     * created; queryMediaTable selects the row by this id.
     */
    private long mShareId = -1L;
    /**
     * Left null unless every loaded content entry reports that no dummy file was created;
     * sendToProfiles passes it on either way.
     */
    private ClipData mClipData = null;
    private Context mContext;
    private ContentQueryHandler mContentQueryHandler;
    private boolean mIsInitialized;
    private SeslRecyclerView mPcView;
    /**
     * Flow state. -1 means nothing is chosen yet, 0 means create-code was picked, 1 means a code
     * share got its id, 2 means a new code was requested, 3 means the code is on screen, 4 means
     * an app was picked, 5 means the app share got its id, and 6 means the contact picker was
     * opened.
     */
    private int mState;
    private ArrayList<String> mShareIdList;
    private AlertDialog mConfirmDialog;
    private EditText mCaptionEditText;
    private LinearLayout mCaptionLayout;
    private TextView mCaptionErrorText;
    private boolean mOverMaxFileSize;
    /**
     * When true, onBackPressed ignores the key. showLoading sets it only while the plain sharing
     * overlay (type 0) is up, and showCodeLayout clears it.
     */
    private boolean mBackDisabled;
    /**
     * True while the loading overlay is shown (except for the error type 8); onBackPressed then
     * asks whether to cancel the upload instead of leaving.
     */
    private boolean mConfirm;
    /**
     * Ensures that the link from state 5 is handed to the selected app at most once, even if
     * several query completions arrive.
     */
    private boolean mShareLinkPending;
    private AlertDialog mReserveDialog;
    private LoginEnhancedAccountCallFailHandler mEnhancedAccountLoginHandler;
    /**
     * Set once a contact-picker result arrives and passed to ContactShareTask as its isPicked
     * argument, including for sends to computers.
     */
    private boolean mIsContactPickedResult;
    private Intent mIntent;
    private String mAction;
    private Bundle mExtras;
    private CustomLinearLayout mRootLayout;
    private int mParentWidth;
    /**
     * False until prepareSharing finishes; until then, onActivityResult stores results in
     * mRequestCode, mResultCode and mData instead of handling them.
     */
    private boolean isSetUpAppTargetFinish;
    private boolean mIsTextPlainContent = false;
    private RelativeLayout mAppListLayout;
    private int mShareLayoutHeight = 0;
    private boolean mIsPCShareList;
    /**
     * 0 means a normal share. 1 means the recipients came as one recipientdataids string. 2 means
     * they came as the direct_share_result list.
     */
    private int mDirectShareResultMode = 0;
    /**
     * Cleared by readDirectShareExtras when Wi-Fi is connected or the policy is Wi-Fi only, and by
     * the upload button of showMobileWarning.
     */
    private boolean mIsMobileWarningRequired = true;
    private boolean mIsRegisterdReceiver = false;
    private LinearLayout mShareListParentLayout;
    private ScrollView mShareListScrollView;
    private SeslRecyclerView.h mLayoutManager;
    private SharePanel mSharePanel;
    /**
     * The shown flags and mLoadingType keep the last visibility requests so that restoreLayouts
     * can replay them on views it has just inflated.
     */
    private boolean mLoadingShown;
    private boolean mWarningShown;
    private boolean mCodeLayoutShown;
    private int mLoadingType;
    private Configuration mConfiguration;
    /**
     * Holds one deferred activity result; a second early result overwrites the first, and -1 means
     * none is pending.
     */
    private int mRequestCode = -1;
    private int mResultCode;
    private Intent mData;
    /**
     * Created without a Handler. Each change under the media URI calls updateCodeState, which
     * decides from mState whether to query again.
     */
    private ContentObserver mCodeStateObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            BrokerActivity.this.updateCodeState();
        }
    };
    /**
     * Receives progress from ContactShareTask. The share id moves state 0 to 1 or 4 to 5, so the
     * next query completion follows the code flow or the link flow; any other state keeps its
     * value.
     */
    private ContactShareTask.ShareCallback mShareCallback = new ContactShareTask.ShareCallback() {
        @Override
        public void onShareId(long shareId) {
            BrokerActivity.this.mShareId = shareId;
            if (BrokerActivity.this.mState == 0) {
                BrokerActivity.this.mState = 1;
            } else if (BrokerActivity.this.mState == 4) {
                BrokerActivity.this.mState = 5;
            }
        }

        @Override
        public void onShareDone() {
            // Finishes with RESULT_OK unless the activity is already finishing or mActivity was
            // never set.
            if (BrokerActivity.this.mActivity != null && !BrokerActivity.this.isFinishing()) {
                BrokerActivity.this.setResult(-1);
                BrokerActivity.this.finish();
            }
        }
    };
    /**
     * Gets the reply to DownloadLauncher.requestPcList and passes it to handleSendResult through a
     * weak reference.
     */
    private Handler mResultHandler = new ResultHandler(this);

    /**
     * PcListAdapter reports its count here. Zero makes the send button INVISIBLE, which still
     * keeps its space in the layout, and any other value shows it.
     */
    public SendVisibilityListener sendVisibilityListener = new SendVisibilityListener() {
        @Override
        public void onVisibilityChanged(int current) {
            if (current == 0) {
                mPcButton.setVisibility(View.INVISIBLE);
            } else {
                mPcButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Routes a tapped target. The app's own package opens the contact picker (state 6). Plain text
     * is handed straight to the target. Every other target shows an overlay chosen by the delete
     * policy and the network, then starts the computer, code or app flow.
     */
    public TargetSelectListener mListener = new TargetSelectListener() {
        @Override
        public void onTargetSelected(ShareTarget shareItem) {
            BrokerActivity.this.mSelectedShareTarget = shareItem;
            // The "send to contacts" tile is built in setUpTargets with this app's package name,
            // so this comparison identifies it.
            if (BrokerActivity.this.getPackageName().equalsIgnoreCase(BrokerActivity.this.mSelectedShareTarget.getPackageName())) {
                BrokerActivity.this.startContactActivity();
                BrokerActivity.this.mState = 6;
                AnalyticsLogger.logWithSize(AnalyticsLogger.SA_BROKER_SELECT_CONTACTS, BrokerActivity.this.mTotalFileSize);
            } else if (BrokerActivity.this.mIsTextPlainContent && FeatureFlags.isEnabled(FeatureFlags.FEATURE_SEND_TEXT_PLAIN)) {
                BrokerNavigator.openWithText(BrokerActivity.this.mContext, BrokerActivity.this.mSelectedShareTarget, BrokerActivity.this.mIntent.getStringExtra("android.intent.extra.TEXT"));
                BrokerActivity.this.closeBroker();
            } else {
                // Policy 0 is treated as Wi-Fi only, as in showLoading. The overlay is skipped
                // only when the defer feature is on and Wi-Fi is off. Otherwise the type is 1 when
                // Wi-Fi is disabled, 2 when it is enabled but not connected, and 0 when it is
                // connected.
                if (DeletePolicy.getPolicy() == 0) {
                    if (!FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_DEFER_SHARE) || !NetworkUtils.isWifiOff()) {
                        int loadingTypeWifiOFF = !NetworkUtils.isWifiEnabled() ? 1 : (!NetworkUtils.isWifiConnected() ? 2 : 0);
                        BrokerActivity.this.showLoading(true, loadingTypeWifiOFF);
                    } else {
                        AppLog.debug("Defer & share mode", "BrokerActivity");
                    }
                } else if (NetworkUtils.isWifiOnly(BrokerActivity.this.mContext, false)) {
                    BrokerActivity.this.showLoading(true, 3);
                } else {
                    BrokerActivity.this.showLoading(true, 0);
                }

                // Closes the keyboard opened by the caption field before the overlay covers it.
                if (BrokerActivity.this.mInputMethodManager.isActive()) {
                    BrokerActivity.this.mInputMethodManager.hideSoftInputFromWindow(BrokerActivity.this.mCaptionEditText.getWindowToken(), 0);
                }

                // The computer tile and the create-code tile use their display labels as package
                // names (see setUpTargets), so a label match identifies them. The computer flow
                // waits for handleSendResult; it does not call sendToProfiles here.
                if (!TextUtils.isEmpty(BrokerActivity.this.mSendToComputer) && BrokerActivity.this.mSendToComputer.equalsIgnoreCase(BrokerActivity.this.mSelectedShareTarget.getPackageName())) {
                    DownloadLauncher.requestPcList(BrokerActivity.this.mActivity, BrokerActivity.this.mResultHandler);
                    BrokerActivity.this.showLoading(true, 4);
                    AnalyticsLogger.logWithSize(AnalyticsLogger.SA_BROKER_SELECT_MY_PC, BrokerActivity.this.mTotalFileSize);
                } else {
                    // State 0 makes sendToProfiles switch ContactShareTask into code mode.
                    if (BrokerActivity.this.mCreateCode.equalsIgnoreCase(BrokerActivity.this.mSelectedShareTarget.getPackageName())) {
                        BrokerActivity.this.mState = 0;
                        AnalyticsLogger.logWithSize(AnalyticsLogger.SA_BROKER_SELECT_RECREATE_CODE, BrokerActivity.this.mTotalFileSize);
                        // With Wi-Fi off in defer mode, the user is offered a reservation instead.
                        // This return also skips the content-type log and the usage record at the
                        // end.
                        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_DEFER_SHARE) && NetworkUtils.isWifiOff()) {
                            AppLog.debug("Defer & share mode", "BrokerActivity");
                            BrokerActivity.this.showReserveDialog();
                            return;
                        }
                    } else {
                        // Any other app goes through the upload, and the code-URL completion in
                        // state 5 later hands it the link.
                        BrokerActivity.this.mState = 4;
                        AnalyticsLogger.logWithDetail(AnalyticsLogger.SA_BROKER_SELECT_SELECT_APPS, BrokerActivity.this.mSelectedShareTarget.getPackageName(), BrokerActivity.this.mTotalFileSize);
                    }
                    // Mode 3 with no recipients uploads the content. For code and app flows the
                    // result comes back through onShareId and the media-table queries.
                    BrokerActivity.this.sendToProfiles(null, false, null, 3);
                }
            }

            // Reached by every branch except the early return for a reservation. recordUsage feeds
            // the ordering that applyOrder uses next time.
            AnalyticsLogger.logWithString(AnalyticsLogger.SA_BROKER_CONTENTS_TYPE, AnalyticsLogger.contentsType(BrokerActivity.this.mImageNum, BrokerActivity.this.mVideoNum, BrokerActivity.this.mAudioNum, BrokerActivity.this.mEtcNum));
            ShareTargetManager.getInstance(SimpleShareApplication.getInstance()).recordUsage(shareItem.getId());
        }
    };

    /**
     * Tablet panel callbacks. When the panel closes, the keyboard is hidden and the panel offset
     * is corrected by how much the caption area height changed.
     */
    private SharePanel.PanelCallback panelListener = new SharePanel.PanelCallback() {
        @Override
        public void onPanelStateChanged(boolean opened) {
            if (BrokerActivity.this.mSharePanel != null && !opened) {
                if (BrokerActivity.this.mInputMethodManager.isActive()) {
                    BrokerActivity.this.mInputMethodManager.hideSoftInputFromWindow(BrokerActivity.this.mCaptionEditText.getWindowToken(), 0);
                }

                // A height of zero means the one-shot caption layout listener in bindViews never
                // ran, so there is no baseline to compare against.
                if (BrokerActivity.this.mShareLayoutHeight != 0) {
                    int captionEditHeight = BrokerActivity.this.mShareLayoutHeight;
                    BrokerActivity.this.mShareLayoutHeight = BrokerActivity.this.mCaptionLayout.getMeasuredHeight();
                    if (BrokerActivity.this.mShareLayoutHeight != captionEditHeight) {
                        // Only the difference is applied. For example, a recorded height of 120
                        // that is now 180 gives setOffset(60).
                        BrokerActivity.this.mSharePanel.setOffset(BrokerActivity.this.mShareLayoutHeight - captionEditHeight);
                        BrokerActivity.this.mSharePanel.refresh();
                    }
                }
            }
        }

        @Override
        public void onClose() {
            BrokerActivity.this.closeBroker();
        }
    };

    /**
     * Shared by every button bound in bindViews. The done button logs an event and then falls
     * through to the same close path as the background and OK buttons.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.code_layout_done_button:
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_CREATE_CODE_DONE);
                    // fall through
                case R.id.background:
                case R.id.share_list_ok_button:
                    // Closing from the code screen reports RESULT_OK, because a code was created;
                    // other closes leave the result unset.
                    if (BrokerActivity.this.mCodeLayoutShown) {
                        BrokerActivity.this.setResult(-1);
                    }
                    BrokerActivity.this.closeBroker();
                    break;
                case R.id.share_list_viewpager_previous_btn:
                    // Direction 1 means the previous page and 2 means the next page in scrollPage.
                    // In right-to-left layouts the pager runs in reverse, so the two arrows swap
                    // meaning.
                    int localInt = !BrokerActivity.this.mIsRtl ? 1 : 2;
                    BrokerActivity.this.scrollPage(localInt);
                    break;
                case R.id.share_list_viewpager_next_btn:
                    localInt = !BrokerActivity.this.mIsRtl ? 2 : 1;
                    BrokerActivity.this.scrollPage(localInt);
                    break;
                case R.id.code_layout_recreate_code_button:
                    // Asks for a fresh code for the existing share. State 2 makes the next query
                    // start a new countdown, and the observer is registered again because case 3
                    // removes it once a timer runs.
                    DownloadLauncher.recreateCode(BrokerActivity.this.mActivity, BrokerActivity.this.mShareId);
                    BrokerActivity.this.mState = 2;
                    BrokerActivity.this.getContentResolver().registerContentObserver(MediaContract.MediaTable.MediaUri, true, BrokerActivity.this.mCodeStateObserver);
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_CREATE_NEW_CODE);
                    break;
                case R.id.pc_list_layout_send_button:
                    // Sending to a computer uses the device owner's own profile (loadProfile with
                    // a null id) as the only recipient, and the ports ticked in the PC list as the
                    // id list.
                    ProfileData profileData = new ProfileData.ProfileBuilder().loadProfile(BrokerActivity.this.mContext, (String) null);
                    BrokerActivity.this.mProfileDatas = new ArrayList<>();
                    BrokerActivity.this.mProfileDatas.add(profileData);
                    BrokerActivity.this.sendToProfiles(BrokerActivity.this.mProfileDatas, BrokerActivity.this.mIsContactPickedResult, BrokerActivity.this.mPcListAdapter.getCheckedIds(), 0);
                    BrokerNavigator.openNext(BrokerActivity.this.mContext, !BrokerActivity.this.mIsFromContentPickerIntent, BrokerActivity.this.mClipData);
                    break;
                case R.id.share_sheet_setting_imgbtn:
                    BrokerNavigator.openSettings(BrokerActivity.this.mContext, true);
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_SETTINGS);
                    break;
                case R.id.share_sheet_help_imgbtn:
                    // Opens the tips screen with a slide-up transition that is applied to the
                    // current activity.
                    Intent helpIntent = new Intent("com.samsung.android.app.simplesharing.intent.ACTION_VIEW_TIP_VIEW");
                    Activity activity = (Activity) BrokerActivity.this.mActivity;
                    BrokerActivity.this.mActivity.startActivity(helpIntent);
                    activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_SELECT_TIPS);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only acts before any target is chosen (state -1), redrawing the content text and the target
     * list for the new Wi-Fi state; it is registered only while started and only in defer mode.
     */
    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug("CONNECTIVITY_CHANGE onReceive - mState = " + BrokerActivity.this.mState, "BrokerActivity");
            if (BrokerActivity.this.mState == -1) {
                BrokerActivity.this.onWifiStateChanged(NetworkUtils.isWifiOff());
            }
        }
    };

    /**
     * On phones, a generic motion event with action 8 pages the target pager by the sign of axis
     * 9. A positive value goes to the previous page, a negative value to the next page, and zero
     * does nothing; the event always reaches super as well.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        if (!DeviceFeatures.isTablet()) {
            boolean condition = motionEvent.getAction() == 8;
            if (condition) {
                float scrollY = motionEvent.getAxisValue(9);
                if (scrollY > 0.0F) {
                    this.scrollPage(1);
                } else if (scrollY < 0.0F) {
                    this.scrollPage(2);
                }
            }
        }

        return super.onGenericMotionEvent(motionEvent);
    }

    /**
     * On phones, key code 93 goes to the next page and 92 to the previous page. Ctrl with key code
     * 32 in the focused caption field clears it; all other keys reach super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!DeviceFeatures.isTablet()) {
            if (keyCode == 93) {
                this.scrollPage(2);
                return true;
            }

            if (keyCode == 92) {
                this.scrollPage(1);
                return true;
            }

            if (this.mCaptionEditText != null && this.mCaptionEditText.isFocused() && keyCode == 32 && event.isCtrlPressed()) {
                this.mCaptionEditText.setText("");
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Queries only in states 1, 2, 3 and 5, where a share id for a code or a link exists. States
     * -1, 0, 4 and 6 have no such row yet, or no row to show.
     */
    private void updateCodeState() {
        if (this.mState != -1 && this.mState != 6 && this.mState != 0 && this.mState != 4) {
            this.queryMediaTable();
        }
    }

    /**
     * Handles the reply to requestPcList. Events -42 and -1 both show a toast and hide the
     * PC-check overlay, which rebuilds the target list. Event 0 stores the list and shows it, and
     * any other event is ignored.
     */
    private void handleSendResult(Message message) {
        Bundle bundle = message.getData();
        int event = bundle.getInt("extra_sent_results");
        AppLog.info("event = " + event, "BrokerActivity");
        switch (event) {
            case -42:
            case -1:
                Toast.makeText(this.mContext, this.getString(R.string.unable_to_find_connected_pc), Toast.LENGTH_LONG).show();
                this.showLoading(false, 4);
                break;
            case 0:
                this.mPcList = bundle.getParcelableArrayList("extra_pc_list");
                this.showPcList();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the phone pager. In right-to-left layouts it starts on the last adapter page, which
     * is the first page in reading order.
     */
    private void setUpPagerAdapter() {
        this.mSharePagerAdapter = new SharePagerAdapter(this.mShareGridItems, this.mPageCount, this.mIsRtl, this.mListener, this.mParentWidth, this.mColumnCount);
        this.mShareListViewPager.setAdapter(this.mSharePagerAdapter);
        if (this.mIsRtl) {
            this.mShareListViewPager.setCurrentItem(this.mSharePagerAdapter.getCount() - 1);
        }

        // This method runs again after configuration and display changes, so old listeners are
        // removed first to stop them from stacking up.
        this.mShareListViewPager.clearOnPageChangeListeners();
        this.mShareListViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Converts the adapter position to the page's reading-order index. With three
                // pages in right-to-left order, position 2 becomes index 0.
                int index = position;
                if (BrokerActivity.this.mIsRtl) {
                    index = BrokerActivity.this.mPageCount - 1 - position;
                }

                View unselectedPageViewMark = BrokerActivity.this.mPageMarkLayout.getChildAt(BrokerActivity.this.mCurrentPage);
                if (unselectedPageViewMark != null) {
                    unselectedPageViewMark.setBackgroundResource(R.drawable.share_panel_view_not_select);
                    unselectedPageViewMark.setAlpha(0.25F);
                }

                View selectedPageViewMark = BrokerActivity.this.mPageMarkLayout.getChildAt(index);
                if (selectedPageViewMark != null) {
                    selectedPageViewMark.setBackgroundResource(R.drawable.share_panel_view_select);
                    selectedPageViewMark.setAlpha(1.0F);
                }

                // mCurrentPage always holds the reading-order index of the highlighted mark, so
                // the next page change knows which mark to dim.
                BrokerActivity.this.mCurrentPage = index;
                // Builds an accessibility string such as page 2 of 3, from the reading-order index
                // plus one and the page count.
                String contentDescription = BrokerActivity.this.mResources.getString(R.string.talk_back_page_number, new Object[]{index + 1, BrokerActivity.this.mPageCount});
                BrokerActivity.this.mPageMarkLayout.setContentDescription(contentDescription);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * On tablets, all targets go into one scrolling grid with mColumnCount columns, so the page
     * count is not used.
     */
    private void setUpGridAdapter() {
        SeslGridLayoutManager seslGridLayoutManager = new SeslGridLayoutManager(this, this.mColumnCount);
        this.mShareGridView.setLayoutManager(seslGridLayoutManager);
        ShareGridAdapter shareGridAdapter = new ShareGridAdapter(this, this.mShareGridItems, this.mListener, this.mParentWidth, this.mColumnCount);
        this.mShareGridView.setAdapter(shareGridAdapter);
    }

    private void setPrevNextButton() {
        if (this.mPrevButton != null && this.mNextButton != null) {
            this.mPrevButton.setOnClickListener(this.clickListener);
            this.mNextButton.setOnClickListener(this.clickListener);
            // The arrows stay visible only when DisplayUtil reports both folded and cover open; in
            // every other case they are GONE.
            if (!DisplayUtil.isFolded() || !DisplayUtil.isCoverOpen()) {
                this.mPrevButton.setVisibility(View.GONE);
                this.mNextButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds one mark per page, with the first mark highlighted, matching mCurrentPage = 0. This
     * reading-order index is also what a right-to-left pager shows on its last adapter position.
     */
    private void setPageMarks() {
        this.mPageMarkLayout.removeAllViews();

        for (int i = 0; i < this.mPageCount; ++i) {
            ImageView imageView = new ImageView(this.mContext);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-2, -2);
            imageView.setLayoutParams(layoutParams);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.share_panel_view_select);
                imageView.setAlpha(1.0F);
            } else {
                imageView.setBackgroundResource(R.drawable.share_panel_view_not_select);
                imageView.setAlpha(0.25F);
            }

            // The casts below work only after addView, because LinearLayout replaces the plain
            // ViewGroup params with its own type when the view is added.
            this.mPageMarkLayout.addView(imageView);
            ((LinearLayout.LayoutParams) imageView.getLayoutParams()).leftMargin = this.mResources.getDimensionPixelSize(R.dimen.share_panel_page_mark_margin_size);
            ((LinearLayout.LayoutParams) imageView.getLayoutParams()).rightMargin = this.mResources.getDimensionPixelSize(R.dimen.share_panel_page_mark_margin_size);
        }

        this.mCurrentPage = 0;
    }

    /**
     * Does nothing while no list has arrived. A single computer is sent to at once using its port,
     * without showing a list. Any other count, including an empty list, opens the selectable list.
     */
    private void showPcList() {
        if (this.mPcList != null) {
            ArrayList<Integer> checkedIds = new ArrayList<>();
            if (this.mPcList.size() == 1) {
                ProfileData profileData = new ProfileData.ProfileBuilder().loadProfile(this.mContext, null);
                this.mProfileDatas = new ArrayList<>();
                this.mProfileDatas.add(profileData);
                checkedIds.add(this.mPcList.get(0).getPort());
                this.sendToProfiles(this.mProfileDatas, this.mIsContactPickedResult, checkedIds, 0);
                BrokerNavigator.openNext(this.mContext, !this.mIsFromContentPickerIntent, this.mClipData);
            } else {
                if (DeviceFeatures.isTablet()) {
                    mShareListParentLayout.setY(0);
                }
                this.mPcListAdapter = new PcListAdapter(this.mActivity, this.mPcList, this.sendVisibilityListener);
                this.mPcView = (SeslRecyclerView) this.findViewById(R.id.pc_list);
                this.mPcView.setAdapter(this.mPcListAdapter);
                this.mPcView.setLayoutManager(this.mLayoutManager);
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) this.mPcView.getLayoutParams();
                // Long lists get a fixed height instead of wrapping their content
                if (this.mPcList.size() < 6) {
                    // -2 is the framework's wrap-content value, so fewer than six computers take
                    // only the height they need.
                    linearLayoutParams.height = -2;
                } else {
                    linearLayoutParams.height = (int) this.getResources().getDimension(R.dimen.pc_list_panel_height);
                }
                // Turns off nested scrolling so the list scrolls on its own, not together with its
                // parent.
                mPcView.setNestedScrollingEnabled(false);

                this.mPcListAdapter.refreshItems();
                this.showPcLayout(true);
            }
        }
    }

    /**
     * Reloads every label from resources so that locale or font changes take effect after a
     * configuration change. The title size is adjusted only on phones.
     */
    private void updateTextSize() {
        this.mTitle.setText(R.string.app_name);
        if (!DeviceFeatures.isTablet()) {
            this.updateTitleTextSize();
        }

        // In defer mode with Wi-Fi off, the body text says the content will be shared once Wi-Fi
        // is available.
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_DEFER_SHARE) && NetworkUtils.isWifiOff()) {
            this.mContentText.setText(R.string.wifi_off_will_be_shared_when_available);
        } else {
            this.mContentText.setText(R.string.broker_content);
        }

        this.mWarningText.setText(R.string.warning_uploading_via_mobile_networks);
        this.mLoadingText.setText(R.string.share_content_body);
        this.mExpiredDescText.setText(R.string.code_layout_expired_explain_text);
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_CAPTION)) {
            this.mCaptionEditText.setHint(R.string.broker_caption_hint);
            this.mCaptionErrorText.setText(this.getString(R.string.max_characters_available, new Object[]{100}));
        }
    }

    private void updateTitleTextSize() {
        // Converts the pixel dimension to scaled units by dividing by scaledDensity; for example,
        // 48 px at a scaledDensity of 3 gives 16. TextScaler then adjusts the value before it is
        // set on the title.
        float fontSize = FeatureFlags.isMultiWindow(this)
                ? this.getResources().getDimension(R.dimen.multi_window_link_share_title_text_Size) / this.getResources().getDisplayMetrics().scaledDensity
                : this.getResources().getDimension(R.dimen.link_share_title_text_Size) / this.getResources().getDisplayMetrics().scaledDensity;
        this.mTitle.setTextSize(1, TextScaler.scale(this, fontSize));
    }

    /**
     * targets 1 means installed apps plus the built-in tiles, 2 means apps only (plain text), and
     * 3 means built-ins only. The list always starts fresh.
     */
    private void setUpTargets(int targets) {
        String title;
        this.mShareGridItems = new ArrayList<>();
        if (targets != 3) {
            this.mShareGridItems = this.loadShareTargets();
            // Excluded apps are removed and the rest are ordered by ShareTargetManager before the
            // built-in tiles are put in front.
            ShareTargetManager.getInstance(SimpleShareApplication.getInstance()).removeExcluded(this.mShareGridItems);
            this.mShareGridItems = ShareTargetManager.getInstance(SimpleShareApplication.getInstance()).applyOrder(this.mShareGridItems);
        }

        if (targets != 2) {
            Drawable drawable = this.getDrawable(R.drawable.grace_simple_sharing);
            String s = this.getString(R.string.send_to_contacts);
            // The built-in tiles take positions 0, 1 and, with multi-device support, 2. The last
            // argument gives each tile its kind, and installed apps use 3.
            ShareTarget simpleSharingItem = new ShareTarget(drawable, s, this.getPackageName(), this.getPackageName(), 0);
            this.mShareGridItems.add(0, simpleSharingItem);
            Drawable drawable1 = this.getDrawable(R.drawable.simple_ic_code);
            String s1 = this.getString(R.string.create_code);
            ShareTarget LinkItem = new ShareTarget(drawable1, s1, this.mCreateCode, this.mCreateCode, 1);
            this.mShareGridItems.add(1, LinkItem);

            if (DeletePolicy.isMultiDevice() && FeatureFlags.isEnabled(FeatureFlags.FEATURE_MULTI_DEVICE)) {
                drawable1 = this.getDrawable(R.drawable.simple_ic_pc);
                title = this.mSendToComputer;
                ShareTarget pcItem = new ShareTarget(drawable1, title, this.mSendToComputer, this.mSendToComputer, 2);
                this.mShareGridItems.add(2, pcItem);
            }
        }

        // Ceiling division: 13 targets at 8 per page gives 1 page with 5 left over, so 2 pages. An
        // empty list gives 0 pages.
        this.mPageCount = this.mShareGridItems.size() / this.mPagerItems;
        if (this.mShareGridItems.size() % this.mPagerItems != 0) {
            ++this.mPageCount;
        }
    }

    // loadingType: 0 sharing, 1 Wi-Fi off, 2 waiting for Wi-Fi, 3 no network, 4 PC check, 7 deferred, 8 error
    private void showLoading(boolean isShow, int loadingType) {
        // Stores the request so that restoreLayouts can replay it on freshly inflated views.
        this.mLoadingShown = isShow;
        this.mLoadingType = loadingType;
        boolean isWifiConnected = NetworkUtils.isWifiConnected();
        boolean isPolicyWifiOnly = DeletePolicy.getPolicy() == 0;
        // Back starts out blocked whenever the overlay is shown; each type below except 0 unblocks
        // it again.
        this.mBackDisabled = isShow;
        this.mConfirm = isShow;
        if (loadingType == 0) {
            this.mLoadingText.setText(this.getString(R.string.share_content_body));
        } else if (loadingType == 1) {
            this.mLoadingText.setText(this.getString(R.string.Wi_Fi_not_available_turn_on_Wi_Fi_or_disable_Wi_Fi_only));
            this.mBackDisabled = false;
        } else if (loadingType == 2) {
            this.mLoadingText.setText(this.getString(R.string.waiting_for_Wi_Fi_network_MR));
            this.mBackDisabled = false;
        } else if (loadingType == 3) {
            this.mLoadingText.setText(this.getString(R.string.there_in_no_network_connection));
            this.mBackDisabled = false;
        } else if (loadingType == 4 && isShow) {
            this.mBackDisabled = false;
            this.mLoadingText.setText(this.getString(R.string.checking_connected_pc));
        } else if (loadingType == 4) {
            this.setUpTargets(1);
            if (DeviceFeatures.isTablet()) {
                this.setUpGridAdapter();
            } else {
                this.mSharePagerAdapter = new SharePagerAdapter(this.mShareGridItems, this.mPageCount, this.mIsRtl, this.mListener, this.mParentWidth, this.mColumnCount);
                this.mShareListViewPager.setAdapter(this.mSharePagerAdapter);
            }

            this.mPcListLayout.setVisibility(View.GONE);
            this.mPcButton.setVisibility(View.INVISIBLE);
        } else if (loadingType == 7) {
            this.mContentText.setText(this.getString(R.string.wifi_off_will_be_shared_when_available));
            this.mBackDisabled = false;
        } else if (loadingType == 8) {
            this.mContentText.setText(this.getString(R.string.noti_error_while_sharing_files));
            this.mBackDisabled = false;
            this.mConfirm = false;
        }

        if (isShow) {
            // On tablets, the dim layer is sized to the sheet once the sheet has been measured;
            // before the first layout its height would be 0.
            if (DeviceFeatures.isTablet() && mShareListParentLayout.getMeasuredHeight() > 0) {
                RelativeLayout.LayoutParams dimmedParam = (RelativeLayout.LayoutParams) mDimmedLayout.getLayoutParams();
                dimmedParam.height = mShareListParentLayout.getMeasuredHeight() - getResources().getDimensionPixelOffset(R.dimen.share_sheet_tablet_dimmed_layout_margin);
                mDimmedLayout.setLayoutParams(dimmedParam);
            }
            this.mDimmedLayout.setVisibility(View.VISIBLE);
            if (loadingType == 8) {
                this.mLoadingLayout.setVisibility(View.GONE);
                this.mContentText.setVisibility(View.VISIBLE);
            } else {
                this.mLoadingLayout.setVisibility(View.VISIBLE);
                this.mContentText.setVisibility(View.GONE);
            }

            // Shifts the panel by the extra height of the overlay. For a 60 px spinner, an 80 px
            // loading text and a 40 px body text, the offset is max(60, 80) - 40 = 40.
            if (this.mSharePanel != null) {
                this.mContentText.measure(0, 0);
                this.mLoadingText.measure(0, 0);
                int defaultHeight = this.getResources().getDimensionPixelSize(R.dimen.progressbar_size);
                defaultHeight = Math.max(defaultHeight, this.mLoadingText.getMeasuredHeight());
                defaultHeight -= this.mContentText.getMeasuredHeight();
                mSharePanel.setOffset(defaultHeight);
            }
            // While the overlay is up, tapping outside the sheet does not close it.
            this.mBackground.setClickable(false);
        } else {
            this.mDimmedLayout.setVisibility(View.GONE);
            this.mLoadingLayout.setVisibility(View.GONE);
            this.mContentText.setVisibility(View.VISIBLE);
            this.mBackground.setClickable(true);
            // After the overlay goes away, the mobile-data warning appears only when Wi-Fi is not
            // connected and the policy is not Wi-Fi only.
            this.showWarning(!isWifiConnected && !isPolicyWifiOnly);
        }
    }

    /**
     * Swaps the app list for the code screen. The expiry description is shown until a query in
     * state 2 or 3 starts the countdown and swaps in the time text; mCodeLayoutShown drives
     * onBackPressed and restoreLayouts.
     */
    private void showCodeLayout(boolean isShow) {
        if (isShow) {
            this.mBackDisabled = false;
            this.mCodeText.setVisibility(View.VISIBLE);
            CharSequence codeAccessibleText = DescriptionUtil.describe(mCodeText.getText());
            mCodeText.setContentDescription(codeAccessibleText);
            this.mCodeReCreateButton.setVisibility(View.GONE);

            if (DeviceFeatures.isTablet()) {
                mShareListParentLayout.setY(0);
            }
            this.mAppListLayout.setVisibility(View.GONE);
            this.mCodeLayout.setVisibility(View.VISIBLE);
            this.mBackground.setClickable(true);
            this.mExpiredDescText.setVisibility(View.VISIBLE);
            this.mExpiredTimeText.setVisibility(View.GONE);
        } else {
            this.mCodeLayout.setVisibility(View.GONE);
            this.mAppListLayout.setVisibility(View.VISIBLE);
        }

        this.mCodeLayoutShown = isShow;
    }

    /**
     * Hiding the computer list also hides the PC-check overlay, which rebuilds the targets, and
     * drops mPcList so that a later restore does not show it again.
     */
    private void showPcLayout(boolean isShow) {
        this.mIsPCShareList = isShow;
        if (isShow) {
            this.mPcListLayout.setVisibility(View.VISIBLE);
            this.mCodeReCreateButton.setVisibility(View.GONE);
            this.mAppListLayout.setVisibility(View.GONE);
            this.mBackground.setClickable(true);
        } else {
            this.mPcListLayout.setVisibility(View.GONE);
            this.mAppListLayout.setVisibility(View.VISIBLE);
            this.showLoading(false, 4);
            this.mPcList = null;
        }
    }

    private void showWarning(boolean isShow) {
        // The panel offset is set to the warning's measured height plus its top margin, and only
        // while the warning is not already visible.
        if (mWarningText.getVisibility() != View.VISIBLE && mSharePanel != null) {
            mWarningText.measure(0, 0);
            int warningViewHeight = getResources().getDimensionPixelSize(R.dimen.warning_text_margin_top) + mWarningText.getMeasuredHeight();
            mSharePanel.setOffset(warningViewHeight);
        }
        this.mWarningShown = isShow;
        this.mWarningText.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void startExpireTimer(long expireDate) {
        // Milliseconds left until the code expires; callers start the timer only when the expiry
        // lies in the future.
        long expiredLong = expireDate - System.currentTimeMillis();
        // The countdown never runs longer than ten minutes
        long legacyLeftTime = expiredLong <= 600000L ? expiredLong : 600000L;
        // Only one countdown runs at a time; a previous one is cancelled before it is replaced.
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }
        // Ticks once a second to update the remaining-time text. When it finishes, it hides the
        // code and offers the recreate button.
        this.mTimer = new CountDownTimer(legacyLeftTime, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                String time = TimeFormatter.formatRemaining(millisUntilFinished);
                mExpiredTimeText.setText(BrokerActivity.this.getString(R.string.code_expiration, time));
            }

            @Override
            public void onFinish() {
                mCodeText.setVisibility(View.GONE);
                mCodeReCreateButton.setVisibility(View.VISIBLE);
                mExpiredTimeText.setText(BrokerActivity.this.getString(R.string.code_expired));
            }
        };
        this.mTimer.start();
    }

    private void cancelRequest() {
        // Cancels the upload of the share identified by mShareId.
        DownloadLauncher.cancelShare(this.mActivity, this.mShareId, true);
        AppLog.debug("onClick Cancel request", "BrokerActivity");
    }

    /**
     * Shows at most one confirmation at a time. OK cancels the upload and closes, and the resume
     * button or the back key just dismisses the dialog.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (this.mConfirmDialog != null && this.mConfirmDialog.isShowing()) {
            AppLog.debug("showConfirmDialog - confirm dialog already exist", "BrokerActivity");
        } else {
            builder.setTitle(R.string.cancel_upload);
            builder.setMessage(R.string.cancel_upload_body);
            builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reports RESULT_CANCELED only when SimpleShareApplication allows it;
                    // otherwise the caller's result is left unchanged.
                    if (SimpleShareApplication.isCancelAllowed()) {
                        BrokerActivity.this.setResult(0);
                    }

                    BrokerActivity.this.cancelRequest();
                    dialog.dismiss();
                    BrokerActivity.this.closeBroker();
                }
            });
            builder.setNegativeButton(R.string.resume, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AppLog.debug("onCancel", "BrokerActivity");
                    dialog.dismiss();
                }
            });
            this.mConfirmDialog = builder.create();
            Window window = this.mConfirmDialog.getWindow();
            window.clearFlags(2);
            this.mConfirmDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsInitialized) {
            AppLog.debug("onResume : variables not initialized", "BrokerActivity");
            return;
        }

        AnalyticsLogger.logScreen(AnalyticsLogger.SA_BROKER_SCREEN);
        if (NetworkUtils.isWifiConnected()) {
            AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_NETWORK_WIFI);
        } else {
            AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_NETWORK_MOBILE);
        }

        // Paired with the unregister call in onPause, so changes are tracked only while the
        // activity is in the foreground.
        this.getContentResolver().registerContentObserver(MediaContract.MediaTable.MediaUri, true, this.mCodeStateObserver);
        this.refreshData();
        // Queries again in case the code or link row changed while the activity was paused.
        this.updateCodeState();
    }

    /**
     * Sets the sheet width from the screen width and a ratio, then works out columns and page size
     * from it. Tablets also limit the panel height to the screen height.
     */
    private void updateLayoutSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        ViewGroup.LayoutParams listParentParams;
        if (DeviceFeatures.isTablet()) {
            this.mSharePanel.setMaxHeight(metrics.heightPixels);
            listParentParams = mShareListParentLayout.getLayoutParams();
            if (this.mCodeLayoutShown) {
                mShareListParentLayout.setY(0);
            }
        } else {
            listParentParams = mShareListParentLayout.getLayoutParams();
        }

        // The default ratios are 0.625 for a tablet layout and 1 otherwise; tablet devices use 0.6
        // and 0.8. For example, a 1080 px phone screen in tablet layout gets 675 px.
        float tabletLayoutRatio = 0.625f;
        float widthRatio = 1f;
        if (DeviceFeatures.isTablet()) {
            tabletLayoutRatio = 0.6f;
            widthRatio = 0.8f;
        }
        if (DisplayUtils.isTabletLayout(getResources())) {
            this.mParentWidth = listParentParams.width = computePanelWidth(metrics.widthPixels, tabletLayoutRatio);
        } else {
            this.mParentWidth = listParentParams.width = computePanelWidth(metrics.widthPixels, widthRatio);
        }
        computePageSize();
    }

    // Falls back to the full screen width when the ratio would leave room for fewer than two items
    private int computePanelWidth(int screenWidth, float minimumWidthRatio) {
        // The minimum width needed for two items in a row. With a 100 px item and a 10 px margin
        // it is (100 + 10) * 2 + 10 = 230, so a 1000 px screen at 0.6 gives 600, which is kept.
        int shareItemHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.share_panel_img_item_height);
        int itemMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.broker_item_margin);
        int shareItemWidth;
        // With the folded cover open, each item takes a double margin and the width is widened by
        // two shift widths.
        if (DisplayUtil.isFolded() && DisplayUtil.isCoverOpen()) {
            int minusWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.cardHeight_toShift_onCardRemove);
            shareItemWidth = (shareItemHeight + itemMargin * 2) * 2 + itemMargin * 2 + minusWidth * 2;
        } else {
            shareItemWidth = (shareItemHeight + itemMargin) * 2 + itemMargin;
        }

        int panelWidth = (int) (screenWidth * minimumWidthRatio);
        return panelWidth >= shareItemWidth ? panelWidth : screenWidth;
    }

    /**
     * Checks the intent and the instance count before any window setup; each early return leaves
     * mIsInitialized false, so later callbacks skip their work.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = getApplicationContext();
        mIntent = getIntent();

        if (mIntent == null) {
            AppLog.error("Received intent is null", TAG);
            closeBroker();
            return;
        }

        mAction = mIntent.getAction();
        mExtras = mIntent.getExtras();
        if (mAction == null || mExtras == null) {
            AppLog.error("Intent.getAction() or Intent.getExtras() is null", TAG);
            closeBroker();
            return;
        }

        int activeInstances = countInstances();
        // countInstances may also have removed another broker task before this check is made.
        if (MAX_INSTANCE < activeInstances) {
            Toast.makeText(SimpleShareApplication.getInstance(), String.format(
                Locale.getDefault(), "Cannot open more than %d Link Sharing instances. Please finish sharing from other applications.",
                MAX_INSTANCE), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // When the permission check fails, setup stops here; onPermissionGranted later calls
        // continueSharing.
        if (!PermissionChecker.checkPermission(this, 1)) {
            return;
        }

        // Window features must be requested before setContentView, so the window is configured
        // first.
        this.setupWindow();
        // With no SIM, only the information dialog is shown and no layout is loaded.
        if (ProfileStore.isSimAbsent(mContext)) {
            showSimCardDialog();
            return;
        }
        this.mGetSharePoliciesHandler = new GetSharePoliciesHandler(this);
        this.mEnhancedAccountLoginHandler = new LoginEnhancedAccountCallFailHandler(this);
        if (DeviceFeatures.isTablet()) {
            setContentView(R.layout.share_list_sheet_tablet);
        } else {
            setContentView(R.layout.share_list_sheet);
        }
        this.mIsFromContentPickerIntent = mIntent.getBooleanExtra("launch_mode_from_picker", false);
        AppLog.info("mIsFromContentPicker = " + this.mIsFromContentPickerIntent, "BrokerActivity");
        this.mInputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // The direct-share extras must be read before initialize, because that decides whether the
        // sheet is hidden later on.
        this.readDirectShareExtras();
        this.initialize();
        // The width and the per-page item count must be known before setUpTargets uses mPagerItems
        // to count pages.
        this.updateLayoutSize();
        this.setUpTargets(1);
        if (DeviceFeatures.isTablet()) {
            this.setUpGridAdapter();
            if (mRootLayout != null) {
                // Swiping is turned off when all targets fit within one page's worth of items.
                if (mShareGridItems.size() <= mPagerItems) {
                    mRootLayout.disableSwipe();
                }
                int panelHeight = this.getResources().getDimensionPixelSize(R.dimen.share_panel_item_height);
                mSharePanel.setOffset(panelHeight);
            }
        } else {
            this.setUpPagerAdapter();
            this.setPageMarks();
        }

        // Direct-share results go straight to the recipients, so the sheet itself is hidden.
        if (this.mDirectShareResultMode != 0) {
            this.mShareListParentLayout.setVisibility(View.GONE);
        }

        // Kept as a copy so that onConfigurationChanged can diff against it and detect density
        // changes.
        mConfiguration = new Configuration(getResources().getConfiguration());
    }

    // Counts running broker tasks and removes the oldest other one when not running in a task of its own
    private int countInstances() {
        // Counts tasks whose base activity is this class, including the current one, and remembers
        // the first other such task found.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTasks = am.getAppTasks();
        int taskID = this.getTaskId();
        int count = 0;
        ActivityManager.AppTask oldestInstance = null;
        for (ActivityManager.AppTask task : appTasks) {
            if (task != null && task.getTaskInfo() != null && task.getTaskInfo().baseActivity != null &&
                task.getTaskInfo().baseActivity.getClassName().equals(BrokerActivity.class.getName())) {
                ++count;
                if (task.getTaskInfo().id == taskID || oldestInstance != null) {
                    continue;
                }

                oldestInstance = task;
            }
        }
        AppLog.info("Broker activity, Number of instance = " + count, "BrokerActivity");
        // The other task is removed only when TaskUtil reports that this activity is not running
        // in its own task and at least two instances exist.
        if (!TaskUtil.isRunningInTask(mActivity) && count > 1 && oldestInstance != null) {
            oldestInstance.finishAndRemoveTask();
        }
        return count;
    }

    /**
     * Resets the flow to state -1 and binds views before anything uses them. The app list starts
     * hidden under a sharing overlay, which prepareSharing removes.
     */
    private void initialize() {
        this.isSetUpAppTargetFinish = false;
        this.mState = -1;
        this.mCodeLayoutShown = false;
        this.mShareLinkPending = true;
        this.mOverMaxFileSize = false;
        mLayoutManager = new SeslLinearLayoutManager(this);
        this.mResources = this.getResources();
        this.mFilenamelist = new StringBuilder();
        this.bindViews();
        this.mCreateCode = this.getString(R.string.create_code);
        this.mSendToComputer = this.getString(R.string.send_to_computer);
        // Layout direction 1 is right-to-left; this flag flips page arrows, the start page and the
        // mark indices.
        this.mIsRtl = this.mResources.getConfiguration().getLayoutDirection() == 1;
        this.mContentQueryHandler = this.createQueryHandler(this.getContentResolver());
        this.applyCodeLayoutTextSize();
        this.showLoading(true, 0);
        this.showCodeLayout(false);
        this.mIsInitialized = true;
    }

    /**
     * Runs from initialize and again after restoreLayouts replaces the content view, so it must
     * find and wire up every view again. Tablets get a swipeable SharePanel, and phones get the
     * pager, page marks and arrows.
     */
    private void bindViews() {
        this.mShareListParentLayout = findViewById(R.id.share_list_parent);
        if (DeviceFeatures.isTablet()) {
            this.mShareGridView = this.findViewById(R.id.share_list);
            this.mShareGridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Keeps the panel's maximum height in step with the sheet whenever the grid is
                    // laid out again.
                    BrokerActivity.this.mSharePanel.setMaxHeight(BrokerActivity.this.mShareListParentLayout.getMeasuredHeight());
                }
            });
            mSharePanel = new SharePanel(panelListener, mShareListParentLayout, getResources().getDimensionPixelSize(R.dimen.share_panel_height));
            mRootLayout = (CustomLinearLayout) findViewById(R.id.root);
            mRootLayout.setSwipeListener(mSharePanel);
        } else {
            this.mShareListScrollView = this.findViewById(R.id.share_list_scroll_view);
            this.mShareListViewPager = this.findViewById(R.id.share_list_viewpager);
            this.mPageMarkLayout = this.findViewById(R.id.share_list_page_mark);
            this.mPrevButton = this.findViewById(R.id.share_list_viewpager_previous_btn);
            this.mNextButton = this.findViewById(R.id.share_list_viewpager_next_btn);
        }

        this.mLoadingLayout = this.findViewById(R.id.share_list_loading_progress);
        this.mPcListLayout = this.findViewById(R.id.pc_list_layout);
        this.mCodeLayout = this.findViewById(R.id.code_layout);
        this.mBackground = this.findViewById(R.id.background);
        this.mAppListLayout = this.findViewById(R.id.app_list_layout);
        this.mTitle = this.findViewById(R.id.title);
        this.mWarningText = this.findViewById(R.id.share_list_warning_text);
        this.mContentText = this.findViewById(R.id.share_list_content_text);
        this.mCodeText = this.findViewById(R.id.code_layout_code_text);
        this.mExpiredTimeText = this.findViewById(R.id.code_layout_expired_time_text);
        this.mExpiredDescText = this.findViewById(R.id.code_layout_expired_description_text);
        this.mLoadingText = this.findViewById(R.id.share_list_loading_text);
        this.mDimmedLayout = this.findViewById(R.id.share_list_viewpager_dimmedlayout);
        this.mCodeDoneButton = this.findViewById(R.id.code_layout_done_button);
        this.mCodeReCreateButton = this.findViewById(R.id.code_layout_recreate_code_button);
        this.mOkButton = this.findViewById(R.id.share_list_ok_button);
        this.mPcButton = this.findViewById(R.id.pc_list_layout_send_button);
        this.mHelpButton = this.findViewById(R.id.share_sheet_help_imgbtn);
        mSettingsButton = findViewById(R.id.share_sheet_setting_imgbtn);
        this.mCaptionLayout = this.findViewById(R.id.share_caption_layout);
        this.mCaptionEditText = this.findViewById(R.id.share_caption_edit);
        this.mCaptionErrorText = this.findViewById(R.id.share_caption_error_text);
        String helpString = this.getString(R.string.tips_title_name, this.getString(R.string.app_name));
        this.mHelpButton.setContentDescription(helpString);
        this.mCodeDoneButton.setOnClickListener(this.clickListener);
        this.mCodeReCreateButton.setOnClickListener(this.clickListener);
        this.mBackground.setOnClickListener(this.clickListener);
        this.mOkButton.setOnClickListener(this.clickListener);
        this.mPcButton.setOnClickListener(this.clickListener);
        this.mHelpButton.setOnClickListener(this.clickListener);
        this.setPrevNextButton();
        this.mOkButton.setVisibility(View.GONE);
        this.mPcListLayout.setVisibility(View.GONE);
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_CAPTION)) {
            this.mCaptionLayout.setVisibility(View.VISIBLE);
            this.mCaptionEditText.getBackground().clearColorFilter();
            // Caps the caption at 100 characters; the filter writes into the error text in the
            // error color.
            this.mCaptionEditText.setFilters(FileSizeFormatter.createCaptionFilter(100, 8, this.mCaptionEditText, this.mCaptionErrorText, this.getColor(R.color.input_error_color)));
            this.mCaptionEditText.addTextChangedListener(FileSizeFormatter.createCaptionWatcher(8, this.mCaptionEditText));
            this.mCaptionErrorText.setText(this.getString(R.string.max_characters_available, new Object[]{100}));
            if (this.mShareListScrollView != null) {
                // Only on phones, where the list sits in a ScrollView: when the error line
                // appears, the list scrolls by its height so the line stays in view.
                this.mCaptionErrorText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (BrokerActivity.this.mCaptionErrorText.getVisibility() == View.VISIBLE) {
                            BrokerActivity.this.mShareListScrollView.scrollBy(0, BrokerActivity.this.mCaptionErrorText.getMeasuredHeight());
                        }
                    }
                });
            }
        }

        mCaptionEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCaptionEditText.hasFocus() == true) {
                    if (DeviceFeatures.isTablet() && mSharePanel != null) {
                        // On tablets, tapping the focused caption while the keyboard is up scrolls
                        // the panel back to its top.
                        if (mInputMethodManager.semIsInputMethodShown()) {
                            mSharePanel.scrollTo(0);
                        }
                    }
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_COMMENT);
                }
            }
        });

        if (DeviceFeatures.isTablet() && this.mSharePanel != null) {
            // Records the caption area height once, as the baseline that panelListener compares
            // against. It also offsets the panel by that height, then removes itself.
            this.mCaptionLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (mSharePanel != null) {
                        mShareLayoutHeight = mCaptionLayout.getMeasuredHeight();
                        mSharePanel.setOffset(mCaptionLayout.getMeasuredHeight());
                    }
                    mCaptionLayout.removeOnLayoutChangeListener(this);
                }
            });
        }
        // Setting even a null click listener makes the sheet clickable, so taps on it are consumed
        // and never reach the background's close handler.
        this.mShareListParentLayout.setOnClickListener(null);
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_SETTING)) {
            mSettingsButton.setVisibility(View.VISIBLE);
            mSettingsButton.setOnClickListener(clickListener);
        }
        updateTextSize();
    }

    /**
     * Only with direct share enabled. A list in direct_share_result selects mode 2; if there is no
     * list, a non-empty recipientdataids string becomes a one-item list and selects mode 1.
     */
    private void readDirectShareExtras() {
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_DIRECT_SHARE)) {
            this.mShareIdList = this.mExtras.getStringArrayList("direct_share_result");
            String recipientDataId = this.mExtras.getString("recipientdataids");
            if ((this.mShareIdList == null || this.mShareIdList.isEmpty()) && !TextUtils.isEmpty(recipientDataId)) {
                this.mShareIdList = new ArrayList<>();
                this.mShareIdList.add(recipientDataId);
                this.mDirectShareResultMode = 1;
            }

            if (this.mShareIdList != null && !this.mShareIdList.isEmpty()) {
                if (this.mDirectShareResultMode == 0) {
                    this.mDirectShareResultMode = 2;
                }

                boolean isWifiConnected = NetworkUtils.isWifiConnected();
                boolean isDirectShareWifiOnly = DeletePolicy.getPolicy() == 0;
                // The two lines give: warning required = not Wi-Fi-only policy and not Wi-Fi
                // connected. With mobile data and policy 1 it is required; with Wi-Fi connected it
                // is not.
                this.mIsMobileWarningRequired = isDirectShareWifiOnly || isWifiConnected;
                this.mIsMobileWarningRequired = !this.mIsMobileWarningRequired;
            }
        }
    }

    /**
     * Moves one page back (1) or forward (2) and stops at either end. Tablets have no pager, so
     * nothing happens there.
     */
    private void scrollPage(int direction) {
        if (this.mShareListViewPager != null) {
            int currentPage = this.mShareListViewPager.getCurrentItem();
            if (direction == 1 && currentPage > 0) {
                this.mShareListViewPager.setCurrentItem(currentPage - 1);
            } else if (direction == 2 && currentPage < this.mPageCount - 1) {
                this.mShareListViewPager.setCurrentItem(currentPage + 1);
            }
        }
    }

    private void applyCodeLayoutTextSize() {
        Resources resources = this.mContext.getResources();
        // Reads the button size in pixels, scales it with TextScaler and sets it back as a pixel
        // size.
        float textSize = (float) resources.getDimensionPixelSize(R.dimen.dialog_button);
        textSize = TextScaler.scale(this.mContext, textSize);
        this.mCodeDoneButton.setTextSize(0, textSize);
    }

    private void setupWindow() {
        this.requestWindowFeature(1);
        WindowStyler.apply(this.getWindow());
        this.getWindow().getDecorView().setSystemUiVisibility(4);
        // Any tablet device, or a phone whose resources select the tablet layout, gets the tablet
        // window layout.
        boolean isTablet = DeviceFeatures.isTablet() ? true : DisplayUtils.isTabletLayout(this.getResources());
        DisplayUtils.applyWindowLayout(this.getWindow(), isTablet);
    }

    private void computePageSize() {
        int shareItemWidth = this.mActivity.getResources().getDimensionPixelSize(R.dimen.share_panel_img_item_height);
        int itemMargin = this.mActivity.getResources().getDimensionPixelSize(R.dimen.broker_item_margin);
        if (DisplayUtil.isFolded() && DisplayUtil.isCoverOpen()) {
            int minusWidth = this.mActivity.getResources().getDimensionPixelSize(R.dimen.cardHeight_toShift_onCardRemove);
            // With the folded cover open, each column needs the item plus two margins after two
            // margins and two shift widths are taken off the width.
            this.mColumnCount = (this.mParentWidth - itemMargin * 2 - minusWidth * 2) / (shareItemWidth + itemMargin * 2);
        } else {
            // For example, a width of 1080, a 200 px item and a 20 px margin give 1060 / 220 = 4
            // columns; a width of 500 gives 480 / 220 = 2.
            this.mColumnCount = (this.mParentWidth - itemMargin) / (shareItemWidth + itemMargin);
        }

        // Columns are clamped to the range 2 to 4, and a page holds two rows of them.
        this.mColumnCount = Math.min(4, Math.max(2, this.mColumnCount));
        this.mPagerItems = this.mColumnCount * 2;
        AppLog.info("mParentWidthSize = " + this.mParentWidth + " App count = " + this.mPagerItems, "BrokerActivity");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is registered under the same key that onStop removes. On each display
        // change it recomputes the width and targets and rebuilds the grid or pager, keeping the
        // current page.
        DisplayUtil.addListener("BrokerActivity", new DisplayUtil.FeatureFlagsListener() {
            @Override
            public void onChanged() {
                BrokerActivity.this.updateLayoutSize();
                BrokerActivity.this.setUpTargets(1);
                if (!DeviceFeatures.isTablet()) {
                    if (BrokerActivity.this.mShareListViewPager != null) {
                        int currentPageItem = BrokerActivity.this.mShareListViewPager.getCurrentItem();
                        BrokerActivity.this.setUpPagerAdapter();
                        BrokerActivity.this.setPageMarks();
                        BrokerActivity.this.mShareListViewPager.setCurrentItem(currentPageItem);
                    }
                } else {
                    BrokerActivity.this.setUpGridAdapter();
                }
            }
        });
        // The flag stops double registration and matches the unregister call in onStop; the
        // receiver exists only for defer mode.
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_DEFER_SHARE) && !this.mIsRegisterdReceiver) {
            this.registerReceiver(this.mConnectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            this.mIsRegisterdReceiver = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        DisplayUtil.removeListener("BrokerActivity");
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_DEFER_SHARE) && this.mIsRegisterdReceiver) {
            this.unregisterReceiver(this.mConnectivityReceiver);
            this.mIsRegisterdReceiver = false;
        }
    }

    @Override
    protected void onPause() {
        this.getContentResolver().unregisterContentObserver(this.mCodeStateObserver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it cannot update views after the activity is destroyed.
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Skipped before setup finishes. Otherwise the layout is rebuilt for the new configuration
        // while the current page is kept.
        super.onConfigurationChanged(newConfig);
        if (this.mIsInitialized) {
            int currentPage = 0;
            if (this.mShareListViewPager != null) {
                currentPage = this.mShareListViewPager.getCurrentItem();
            }
            if (mConfiguration != null) {
                int changes = mConfiguration.diff(newConfig);
                mConfiguration = new Configuration(newConfig);
                // Only a density change replaces the whole view tree. Other changes just resize
                // and refill the existing views.
                if ((changes & ActivityInfo.CONFIG_DENSITY) != 0) {
                    restoreLayouts();
                }
            }

            this.updateLayoutSize();
            // Plain-text shares show installed apps only, as in continueSharing.
            if ("text/plain".equalsIgnoreCase(mIntent.getType()) && FeatureFlags.isEnabled(FeatureFlags.FEATURE_SEND_TEXT_PLAIN)) {
                mIsTextPlainContent = true;
                this.setUpTargets(2);
            } else {
                this.setUpTargets(1);
            }

            if (!DeviceFeatures.isTablet()) {
                this.setUpPagerAdapter();
                this.setPageMarks();
                this.mShareListViewPager.setCurrentItem(currentPage);
            } else {
                this.setUpGridAdapter();
            }

            this.updateTextSize();
            AppLog.info("Density = " + newConfig.densityDpi, "BrokerActivity");
        }
    }

    /**
     * Inflates a fresh sheet after a density change. The caption text and the ticked computers are
     * saved first, because setContentView discards the old views; the saved visibility flags are
     * then replayed on the new ones.
     */
    private void restoreLayouts() {
        String captionText = null;
        View view = !DeviceFeatures.isTablet() ?
            LayoutInflater.from(this).inflate(R.layout.share_list_sheet, null) :
            LayoutInflater.from(this).inflate(R.layout.share_list_sheet_tablet, null);
        boolean isJtl = FeatureFlags.isEnabled(FeatureFlags.FEATURE_CAPTION);
        if (isJtl) {
            captionText = this.mCaptionEditText.getText().toString();
        }

        ArrayList<Integer> checkedPCItems = new ArrayList<>();
        if (this.mIsPCShareList && this.mPcListAdapter != null) {
            checkedPCItems = this.mPcListAdapter.getCheckedIds();
        }

        this.setContentView(view);
        this.bindViews();
        AppLog.info("Restore layouts \nLOADING LAYOUT --> { isShow = " + this.mLoadingShown + ", type = " + this.mLoadingType + " }\nCODE LAYOUT --> { isShow = " + this.mCodeLayoutShown + " }\nPC LAYOUT --> { isShow = " + this.mIsPCShareList + " }\nWARNING TEXT --> { isShow = " + this.mWarningShown, "BrokerActivity");
        this.showLoading(this.mLoadingShown, this.mLoadingType);
        this.showWarning(this.mWarningShown);
        if (isJtl && !TextUtils.isEmpty(captionText)) {
            this.mCaptionEditText.setText(captionText);
        }

        this.showCodeLayout(this.mCodeLayoutShown);
        // The new code text view is empty, so the media row is queried again to refill it for the
        // current state.
        if (this.mCodeLayoutShown) {
            this.queryMediaTable();
        }

        // Rebuilds the computer list from mPcList and then reapplies the ticks saved before the
        // views were replaced.
        if (this.mIsPCShareList) {
            this.showPcLayout(this.mIsPCShareList);
            this.showPcList();
            if (this.mPcListAdapter != null) {
                this.mPcListAdapter.setCheckedIds(checkedPCItems);
                this.mPcListAdapter.refreshItems();
            }
        }
    }

    /**
     * Back is ignored while blocked. Otherwise the code screen closes with RESULT_OK, the computer
     * list returns to the targets, a running upload asks for confirmation, and anything else
     * finishes normally.
     */
    @Override
    public void onBackPressed() {
        if (!mIsInitialized) {
            super.onBackPressed();
        } else if (!mBackDisabled) {
            if (mCodeLayoutShown) {
                setResult(-1);
                super.onBackPressed();
            } else if (mPcListLayout != null && mPcListLayout.getVisibility() == View.VISIBLE) {
                showPcLayout(false);
            } else if (mConfirm) {
                showCancelDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void queryMediaTable() {
        AppLog.debug("startQuery state = " + this.mState, "BrokerActivity");
        // The current state is the query token, so the completion handles the step that asked for
        // it. For share id 42 the selection is "_id = 42", newest first.
        this.mContentQueryHandler.startQuery(this.mState, null, MediaContract.MediaTable.MediaUri, null, "_id = " + this.mShareId, null, "date DESC");
    }

    /**
     * Both pickers reply with request code 1, which onActivityResult handles. The built-in picker
     * allows 100 recipients and the external one 10; a missing external app only shows a toast.
     */
    private void startContactActivity() {
        AppLog.debug("startContactActivity", "BrokerActivity");
        Intent intent;
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_DREAM_CONTACT_PICKER)) {
            intent = new Intent(this.mActivity, ContactsPickerActivity.class);
            try {
                intent.putExtra("maxRecipientCount", 100);
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                AppLog.warn(e.getMessage(), "BrokerActivity");
                Toast.makeText(this.mActivity, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            intent = new Intent("intent.action.INTERACTION_TOPMENU");
            intent.putExtra("additional", "remote-share-phone-multi");
            intent.putExtra("has_additional", true);
            intent.putExtra("maxRecipientCount", 10);

            try {
                this.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                AppLog.warn(e.getMessage(), "BrokerActivity");
                Toast.makeText(this.mActivity, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug("onActivityResult requestCode : " + requestCode + " resultCode: " + resultCode, "BrokerActivity");
        // Results that arrive before the targets are ready are replayed from prepareSharing()
        if (!this.isSetUpAppTargetFinish && requestCode != 10 && requestCode != 12 && requestCode != 11) {
            this.mRequestCode = requestCode;
            this.mResultCode = resultCode;
            this.mData = data;
        } else {
            switch (requestCode) {
                case 1:
                    // Marks the recipients as picked, which sendToProfiles later passes to
                    // ContactShareTask.
                    this.mIsContactPickedResult = true;
                    if (resultCode == Activity.RESULT_OK) {
                        this.executePickedContactResult(data);
                        AppLog.debug("onActivityResult : REQUEST_PICK_CONTACT - RESULT_OK", "BrokerActivity");
                        break;
                    }

                    // A cancelled pick removes the overlay so the target list can be used again.
                    this.showLoading(false, 0);
                    AppLog.debug("onActivityResult : REQUEST_PICK_CONTACT - RESULT_CANCEL", "BrokerActivity");
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Builds recipient profiles from the picker's result list. In mode 1 the strings are joined as
     * they are. Otherwise each entry's last field is a raw contact id, or a profile id when the
     * field before it is "profile".
     */
    private void executePickedContactResult(Intent pickedContactResults) {
        ArrayList<String> resultList = pickedContactResults.getExtras().getStringArrayList("result");
        StringBuilder datastr = new StringBuilder("");
        ArrayList<ProfileData> profileData = null;
        String profileId = "";
        ProfileData profileData2;
        if (resultList != null) {
            if (mDirectShareResultMode == 1) {
                for (String rawData : resultList) {
                    AppLog.debug("pick contact rawDataIds : " + rawData, "BrokerActivity");
                    datastr.append(rawData);
                }
            } else {
                for (String result : resultList) {
                    AppLog.debug("pick contact rawDataIds : " + result, "BrokerActivity");

                    // For example, "a;b;123" adds "123;", and "x;profile;7" sets the profile id to
                    // 7. A lone ";" splits into an empty array, throws and is only logged.
                    String[] tempArray = result.split(";");
                    try {
                        String rawDataId = tempArray[tempArray.length - 1];
                        if (tempArray.length > 1 && "profile".equals(tempArray[tempArray.length - 2])) {
                            profileId = tempArray[tempArray.length - 1];
                        } else {
                            datastr.append(rawDataId);
                            datastr.append(";");
                        }
                    } catch (Exception e) {
                        AppLog.error(e, "BrokerActivity");
                    }
                }
            }
            AppLog.debug("executePickedContactResult : rawDataIds = " + datastr.toString(), "BrokerActivity");
            profileData = ContactLoader.loadContacts(this.mContext, this.splitRawIds(datastr.toString()));
            // Only the last profile id seen is kept, and it is added after the contacts.
            if (!TextUtils.isEmpty(profileId)) {
                profileData2 = new ProfileData.ProfileBuilder().loadProfile(this.mContext, profileId);
                if (profileData == null) {
                    profileData = new ArrayList<>();
                }

                profileData.add(profileData2);
            }
        } else {
            AppLog.error("executePickedContactResult : pickContactResults is NULL", "BrokerActivity");
        }

        // When the result list was null nothing happens, and the sheet stays open.
        if (profileData != null) {
            this.onProfilesPicked(profileData);
        }
    }

    /**
     * Drops one trailing separator before splitting, so "12;34;" gives ["12", "34"] with no empty
     * last element.
     */
    private String[] splitRawIds(String datastr) {
        if (datastr.endsWith(";")) {
            datastr = datastr.substring(0, datastr.length() - 1);
        }

        return datastr.split(";");
    }

    private void onProfilesPicked(ArrayList<ProfileData> profileData) {
        // An empty or missing recipient list still closes with RESULT_OK. Otherwise the profiles
        // are sent in mode 0 with no computer ids, and BrokerNavigator opens the next screen.
        if (profileData != null && !profileData.isEmpty()) {
            this.mProfileDatas = profileData;
            this.sendToProfiles(this.mProfileDatas, this.mIsContactPickedResult, new ArrayList<Integer>(), 0);
            BrokerNavigator.openNext(this.mContext, !this.mIsFromContentPickerIntent, this.mClipData);
        } else {
            AppLog.error("No recipient information. Please check the contact List.", "BrokerActivity");
            this.setResult(-1);
            this.closeBroker();
        }
    }

    private List<ShareTarget> loadShareTargets() {
        // Empties the list returned by queryTargets while it turns each entry into a ShareTarget
        // of kind 3, leaving out excluded entries.
        List<ResolveInfo> query = ShareTargetManager.getInstance(SimpleShareApplication.getInstance()).queryTargets();
        List<ShareTarget> shareTargets = new ArrayList<>();
        PackageManager packageManager = this.mActivity.getPackageManager();
        while (!query.isEmpty()) {
            ResolveInfo info = query.remove(0);
            if (!ShareTargetManager.getInstance(SimpleShareApplication.getInstance()).isExcluded(info)) {
                shareTargets.add(new ShareTarget(info.loadIcon(packageManager), info.loadLabel(packageManager), info.activityInfo.packageName, info.activityInfo.name, 3));
            }
        }
        return shareTargets;
    }

    /**
     * Runs on the main thread after content loading, or straight away for plain text. Content that
     * fails the size check closes with RESULT_CANCELED.
     */
    private void prepareSharing() {
        AppLog.debug("prepareSharing", "BrokerActivity");
        if (!SizeChecker.canShare(this.mOverMaxFileSize, this.mTotalFileSize, this.mActivity)) {
            this.setResult(0);
            this.closeBroker();
        } else {
            // In direct-share mode the stored ids are sent through the same path as a picker
            // result, so no picker appears.
            if (this.mDirectShareResultMode != 0) {
                if (this.mProgresDialog != null) {
                    this.mProgresDialog.dismiss();
                }

                Intent intent = new Intent();
                intent.putExtra("result", this.mShareIdList);
                this.executePickedContactResult(intent);
            }

            // Type 7 keeps the deferred-share text in defer mode with Wi-Fi off, and type 0 is
            // used otherwise.
            this.showLoading(false, FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_DEFER_SHARE) && NetworkUtils.isWifiOff() ? 7 : 0);
            // Set before replaying so that the replayed onActivityResult is handled instead of
            // being stored again.
            this.isSetUpAppTargetFinish = true;
            if (this.mRequestCode != -1) {
                this.onActivityResult(this.mRequestCode, this.mResultCode, this.mData);
            }
        }
    }

    /**
     * Runs on the loader thread. It only counts content when ContentFactory returns one entry per
     * URI, and it stops at the first file over the size limit, leaving any later files uncounted.
     */
    private void createContentDataList() {
        AppLog.debug("createContents", "BrokerActivity");
        List<ContentData> contentDatas = ContentFactory.create(this.mContext, this.mShareFiles);
        if (this.mShareFiles.size() == contentDatas.size()) {
            print(contentDatas);
            boolean shouldRequestScan = true;

            for (int i = 0; i < this.mShareFiles.size(); ++i) {
                ContentData contentData = contentDatas.get(i);
                if (contentData != null && SizeChecker.isOverLimit(contentData.getFileSize())) {
                    AppLog.debug("file size : " + contentData.getFileSize() + ", The size of selected file is over 1GB", "BrokerActivity");
                    this.mOverMaxFileSize = true;
                    break;
                }

                // Stays true only while every entry so far is null or created no dummy file; a
                // single dummy file stops the intent's ClipData from being kept.
                shouldRequestScan = shouldRequestScan && (contentData == null || !contentData.isDummyFileCreated());
                this.appendFileNames(contentData, this.mShareFiles.get(i).getAuthority());
            }

            if (shouldRequestScan) {
                this.mClipData = this.mIntent.getClipData();
            }

            this.finishWithException();
            AppLog.debug("setUpAndStartContact : mImageCount = " + this.mImageNum + ", mVideoCount = " + this.mVideoNum + ", mAudioCount = " + this.mAudioNum + ", mEtcCount = " + this.mEtcNum + "Total Size = " + this.mTotalFileSize, "BrokerActivity");
        } else {
            AppLog.error("Mismatch in size of created contents", "BrokerActivity");
        }
    }

    /**
     * Logs whether the files are local, cloud-based or mixed. For example, 4 files with 1 in the
     * cloud log a device share of 0.75.
     */
    private void print(List<ContentData> contentDatas) {
        int total = contentDatas.size();
        int numCloud = 0;

        for (ContentData contentData : contentDatas) {
            if (contentData != null && contentData.hasCloudIds()) {
                ++numCloud;
            }
        }

        if (numCloud == 0) {
            AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_DEVICE_FILE);
        } else if (numCloud == total) {
            AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_CLOUD_FILE);
        } else {
            float ratio = (float) (total - numCloud) / (float) total;
            AnalyticsLogger.logWithString(AnalyticsLogger.SA_BROKER_DEVICE_CLOUD_FILE, String.valueOf(ratio));
        }
    }

    /**
     * Runs when at least one entry could not be used. With no usable content at all it shows the
     * result and closes with RESULT_OK; otherwise it shows the names and sharing goes on.
     */
    private void finishWithException() {
        if (this.mFilenameNum != 0) {
            this.makeTotalFileName();
            if (this.isContentCanceled()) {
                String fileListString = this.mFilenamelist.toString();
                ToastUtil.showShareResult(this.mActivity, this, fileListString, true);
                this.setResult(-1);
                this.closeBroker();
            } else {
                ToastUtil.showShareResult(this.mActivity, this, this.mFilenamelist.toString(), false);
            }
        }
    }

    private boolean isContentCanceled() {
        return this.mContentDatas == null;
    }

    private void makeTotalFileName() {
        // Strips the ", " that follows the last appended name.
        this.mFilenamelist.delete(this.mFilenamelist.length() - 2, this.mFilenamelist.length());
    }

    /**
     * An entry with no data, or with a zero size or empty path, is listed as a zero-kilobyte name.
     * A special file is listed by the text after its last dot, so "/x/a.ext" gives "ext"; every
     * other entry is counted as content.
     */
    private void appendFileNames(ContentData contentData, String authority) {
        String fileSizeText = String.format("%d", 0) + this.getString(R.string.units_kb);
        if (contentData == null) {
            this.appendFilename(fileSizeText);
            AppLog.error("setUpAndStartContact : contentData is NULL, authority = [ " + authority + " ]", "BrokerActivity");
        } else {
            long size = contentData.getFileSize();
            String path = contentData.getFilePath();
            if (size > 0L && !TextUtils.isEmpty(path)) {
                if (UriUtil.isSpecialFile(path)) {
                    this.appendFilename(path.substring(path.lastIndexOf(".") + 1));
                } else {
                    this.appendData(contentData, size);
                }
            } else {
                this.appendFilename(fileSizeText);
            }
        }
    }

    private void appendFilename(String filename) {
        // Names are de-duplicated by substring match, but the count always rises. For example, two
        // null entries add the text once while mFilenameNum becomes 2.
        if (!this.mFilenamelist.toString().contains(filename)) {
            this.mFilenamelist.append(filename).append(", ");
        }

        ++this.mFilenameNum;
    }

    private void appendData(ContentData contentData, long size) {
        String mimeType = contentData.getMimeType();
        // Sorts the entry by its MIME type prefix, then adds its size and the entry itself. A
        // non-null mContentDatas therefore means at least one usable file.
        if (mimeType.startsWith("image")) {
            ++this.mImageNum;
        } else if (mimeType.startsWith("video")) {
            ++this.mVideoNum;
        } else if (mimeType.startsWith("audio")) {
            ++this.mAudioNum;
        } else {
            ++this.mEtcNum;
        }

        this.mTotalFileSize += size;
        if (this.mContentDatas == null) {
            this.mContentDatas = new ArrayList<>();
        }

        this.mContentDatas.add(contentData);
    }

    private void resetContentCount() {
        this.mImageNum = 0;
        this.mVideoNum = 0;
        this.mAudioNum = 0;
        this.mEtcNum = 0;
        this.mTotalFileSize = 0L;
        this.mFilenameNum = 0;
        // Resetting the list to null is what isContentCanceled reads as having no usable content.
        this.mContentDatas = null;
    }

    private void showProgress() {
        // Cannot be dismissed by the user; prepareSharing dismisses it after a large direct-share
        // load.
        this.mProgresDialog = new ProgressDialog(this);
        this.mProgresDialog.setMessage(this.getString(R.string.share_content_body));
        this.mProgresDialog.setCancelable(false);
        this.mProgresDialog.setCanceledOnTouchOutside(false);
        this.mProgresDialog.setIndeterminateDrawable(this.mActivity.getResources().getDrawable(R.drawable.tw_progress_material, null));
        this.mProgresDialog.show();
    }

    /**
     * Asks before uploading a direct share over mobile data. Upload clears the requirement and
     * calls refreshData, while cancel or back closes the sheet.
     */
    private void showMobileWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Resources resource = this.getResources();
        builder.setMessage(resource.getString(R.string.warning_uploading_via_mobile_networks));
        builder.setPositiveButton(R.string.upload, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BrokerActivity.this.mIsMobileWarningRequired = false;
                BrokerActivity.this.refreshData();
            }
        });
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BrokerActivity.this.closeBroker();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                BrokerActivity.this.closeBroker();
            }
        });
        AlertDialog errorDialog = builder.create();
        Window window = errorDialog.getWindow();
        window.clearFlags(2);
        errorDialog.show();
    }

    private ContentQueryHandler createQueryHandler(ContentResolver contentResolver) {
        // The token is the state at the time of the query. Each case reads the code, code URL and
        // expiry columns from the first row, and an empty cursor is closed and ignored.
        return new ContentQueryHandler(contentResolver) {
            @Override
            protected void onQueryComplete(int currentState, Object cookie, Cursor cursor) {
                super.onQueryComplete(currentState, cookie, cursor);
                if (cursor != null) {
                    if (!cursor.moveToFirst()) {
                        AppLog.error("cursor is empty", "BrokerActivity");
                        cursor.close();
                    } else {
                        String shareCode = cursor.getString(cursor.getColumnIndex("share_code"));
                        String shareCodeUrl = cursor.getString(cursor.getColumnIndex("share_code_url"));
                        long shareCodeExpire = cursor.getLong(cursor.getColumnIndex("share_code_expire_date"));
                        long shareExpire = cursor.getLong(cursor.getColumnIndex("expire_date"));
                        AppLog.debug("State = " + currentState + " Code = " + shareCode + " Expired = " + shareCodeExpire, "BrokerActivity");
                        switch (currentState) {
                            case 1:
                                // A new code is shown with tap and long-press copying. State 3
                                // makes the next change notification start its countdown.
                                if (shareCode != null) {
                                    BrokerActivity.this.mCodeText.setText(FileSizeFormatter.formatCode(shareCode));
                                    BrokerActivity.this.mCodeText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            BrokerActivity.this.copyCode(shareCode);
                                        }
                                    });
                                    BrokerActivity.this.mCodeText.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {
                                            BrokerActivity.this.copyCode(shareCode);
                                            return true;
                                        }
                                    });
                                    if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_ADD_SHORTCUT)) {
                                        ShareNotifier.addShortcut(BrokerActivity.this.mActivity);
                                    }

                                    BrokerActivity.this.showCodeLayout(true);
                                    BrokerActivity.this.mState = 3;
                                    AnalyticsLogger.logScreen(AnalyticsLogger.SA_CREATE_CODE_SCREEN);
                                }
                                break;
                            case 2:
                                // A recreated code is shown only if it has not expired yet. The
                                // old timer is dropped before the countdown starts again from the
                                // new expiry.
                                if (shareCodeExpire > System.currentTimeMillis()) {
                                    BrokerActivity.this.showCodeLayout(true);
                                    BrokerActivity.this.mCodeText.setText(FileSizeFormatter.formatCode(shareCode));
                                    if (BrokerActivity.this.mTimer != null) {
                                        BrokerActivity.this.mTimer.cancel();
                                        BrokerActivity.this.mTimer = null;
                                    }

                                    BrokerActivity.this.mExpiredDescText.setVisibility(View.GONE);
                                    BrokerActivity.this.mExpiredTimeText.setVisibility(View.VISIBLE);
                                    BrokerActivity.this.startExpireTimer(shareCodeExpire);
                                }
                                break;
                            case 3:
                                if (shareCode != null) {
                                    BrokerActivity.this.mCodeText.setText(FileSizeFormatter.formatCode(shareCode));
                                    BrokerActivity.this.mCodeText.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            BrokerActivity.this.copyCode(shareCode);
                                        }
                                    });
                                    BrokerActivity.this.mCodeText.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {
                                            BrokerActivity.this.copyCode(shareCode);
                                            return true;
                                        }
                                    });
                                    BrokerActivity.this.showCodeLayout(true);
                                }

                                // Once a countdown runs, the observer is removed so that further
                                // table changes do not restart it; the recreate button registers
                                // it again.
                                if (shareCodeExpire > System.currentTimeMillis()) {
                                    BrokerActivity.this.mExpiredDescText.setVisibility(View.GONE);
                                    BrokerActivity.this.mExpiredTimeText.setVisibility(View.VISIBLE);
                                    BrokerActivity.this.startExpireTimer(shareCodeExpire);
                                    BrokerActivity.this.getContentResolver().unregisterContentObserver(BrokerActivity.this.mCodeStateObserver);
                                }
                                break;
                            case 5:
                                // The unlocked check skips the work cheaply, and the check inside
                                // the lock makes sure only one completion clears the flag and
                                // sends the link.
                                if (shareCodeUrl != null && BrokerActivity.this.mShareLinkPending) {
                                    // The link is handed to the selected app only once
                                    synchronized (BrokerActivity.this) {
                                        if (!BrokerActivity.this.mShareLinkPending) {
                                            break;
                                        }

                                        BrokerActivity.this.mShareLinkPending = false;
                                    }

                                    Bundle params = new Bundle();
                                    params.putString("extra_share_code_url", shareCodeUrl);
                                    params.putLong("expire_time", shareExpire);
                                    // The content count sent along is the sum of the four type
                                    // counters filled by appendData.
                                    params.putInt("extra_content_count", BrokerActivity.this.mImageNum + BrokerActivity.this.mVideoNum + BrokerActivity.this.mAudioNum + BrokerActivity.this.mEtcNum);
                                    BrokerNavigator.openWithBundle(BrokerActivity.this.mContext, BrokerActivity.this.mSelectedShareTarget, params);
                                    Toast.makeText(BrokerActivity.this.mActivity, R.string.uploading, Toast.LENGTH_SHORT).show();
                                    if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_ADD_SHORTCUT)) {
                                        ShareNotifier.addShortcut(BrokerActivity.this.mActivity);
                                    }

                                    BrokerActivity.this.setResult(-1);
                                    BrokerActivity.this.closeBroker();
                                }
                                break;
                            default:
                                break;
                        }
                        // Reached after every case, including the early break out of the lock, so
                        // each non-empty cursor is closed.
                        cursor.close();
                    }
                }
            }
        };
    }

    private void copyCode(String code) {
        FileSizeFormatter.copyToClipboard((CharSequence) code);
        ToastUtil.showToast(this.mActivity, this.getString(R.string.number_copy_to_clipboard));
        AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_COPY_CODE);
    }

    /**
     * Continues setup once the permission requested through BaseActivity has been granted.
     */
    @Override
    protected void onPermissionGranted() {
        super.onPermissionGranted();
        this.continueSharing();
    }

    /**
     * Does the work only while either the URIs or the loaded content is missing, so calls after a
     * successful load do nothing. A direct share over mobile data asks first.
     */
    public void continueSharing() {
        if (this.mShareFiles == null || this.mContentDatas == null) {
            this.mShareFiles = null;
            if (this.mDirectShareResultMode != 0 && this.mIsMobileWarningRequired) {
                this.showMobileWarning();
            } else {
                this.readShareUris();

                if (this.mShareFiles != null && !this.mShareFiles.isEmpty()) {
                    // Direct shares of more than 30 files block the screen with a progress dialog
                    // until prepareSharing dismisses it.
                    if (this.mDirectShareResultMode != 0 && this.mShareFiles.size() > 30) {
                        this.showProgress();
                    }

                    this.loadContents();
                } else if ("text/plain".equalsIgnoreCase(this.mIntent.getType()) && FeatureFlags.isEnabled(FeatureFlags.FEATURE_SEND_TEXT_PLAIN)) {
                    this.mIsTextPlainContent = true;
                    this.mShareGridItems.clear();
                    this.setUpTargets(2);
                    if (!DeviceFeatures.isTablet()) {
                        this.setUpPagerAdapter();
                        this.setPageMarks();
                    } else {
                        this.setUpGridAdapter();
                    }

                    this.prepareSharing();
                } else {
                    // With neither files nor supported text, the sheet closes with
                    // RESULT_CANCELED.
                    AppLog.error("onCreate : Uri is NULL", TAG);
                    Toast.makeText(this.mActivity, R.string.toast_unsupported, Toast.LENGTH_SHORT).show();
                    this.setResult(0);
                    this.closeBroker();
                }
            }
        }
    }

    /**
     * Collects the URIs to share from wherever the launching action puts them. The result can stay
     * an empty list, or become null when a list extra is missing.
     */
    private void readShareUris() {
        this.mShareFiles = new ArrayList<>();
        // A picker launch passes a URI to a file that lists the selected URIs, which UriUtil reads
        // one string at a time.
        if (this.mIsFromContentPickerIntent) {
            Uri uri = this.mIntent.getParcelableExtra("uri_list_file_uri");
            if (uri != null) {
                for (String uriStr : (ArrayList<String>) UriUtil.readUriList(uri)) {
                    this.mShareFiles.add(Uri.parse(uriStr));
                }
            }
        } else {
            // The first two actions checked here take the URI from the intent itself or, failing
            // that, from the stream extras of a nested intent.
            if (!"com.samsung.android.coreapps.rshare.action.REQUESTSEND".equals(this.mAction) && !"com.samsung.android.app.simplesharing.action.REQUEST_LINK_SEND".equalsIgnoreCase(this.mAction)) {
                if ("com.samsung.android.app.simplesharing.action.REQUEST_SEND".equalsIgnoreCase(this.mAction)) {
                    UriUtil.normalizeExtras(this.mExtras);
                    ArrayList<String> requestSendUriList = this.mExtras.getStringArrayList("android.intent.extra.STREAM");
                    if (requestSendUriList != null) {
                        this.mShareFiles = new ArrayList<>();
                        for (String uriStr : requestSendUriList) {
                            this.mShareFiles.add(Uri.parse(uriStr));
                        }
                    }
                } else if ("com.samsung.android.app.simplesharing.action.REQUEST_SEND_RESHARE".equalsIgnoreCase(this.mAction)) {
                    AppLog.debug("Request reshre", "BrokerActivity");
                    ArrayList<Uri> uriStringList = this.mExtras.getParcelableArrayList("android.intent.extra.STREAM");
                    if (uriStringList != null) {
                        this.mShareFiles = new ArrayList<>();
                        for (Uri uri : uriStringList) {
                            this.mShareFiles.add(uri);
                        }
                    }
                } else if ("android.intent.action.SEND".equals(this.mAction)) {
                    this.mShareFiles = new ArrayList<>();
                    Uri uri = this.mExtras.getParcelable("android.intent.extra.STREAM");
                    if (uri != null) {
                        String type = ContentHelper.getMimeType(uri.toString());
                        AppLog.debug("uri = [ " + uri.toString() + " ], type = " + type, "BrokerActivity");
                        this.mShareFiles.add(uri);
                    }
                } else if ("android.intent.action.SEND_MULTIPLE".equals(this.mAction)) {
                    // Taken directly from the extra, so mShareFiles is null when the extra is
                    // missing.
                    this.mShareFiles = this.mIntent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                }
            } else {
                Uri intentUri = UriUtil.getUriFromIntent(mIntent);
                if (intentUri != null) {
                    this.mShareFiles = new ArrayList<>();
                    this.mShareFiles.add(intentUri);
                } else {
                    Intent intent = this.mIntent.getParcelableExtra("android.intent.extra.INTENT");
                    if (intent != null) {
                        Bundle bundle = intent.getExtras();
                        UriUtil.normalizeExtras(bundle);
                        if (bundle != null) {
                            if ("android.intent.action.SEND".equals(intent.getAction())) {
                                // A nested send intent flagged as coming from the calendar gets
                                // its URIs from UriUtil.readCalendarUris instead of the stream
                                // extra.
                                boolean isCalendarIntent = bundle.getBoolean("key_from_calendar", false);
                                if (isCalendarIntent) {
                                    this.mShareFiles = UriUtil.readCalendarUris(bundle);
                                } else {
                                    Uri uri = bundle.getParcelable("android.intent.extra.STREAM");
                                    if (uri != null) {
                                        this.mShareFiles = new ArrayList<>();
                                        this.mShareFiles.add(uri);
                                    }
                                }
                            } else if ("android.intent.action.SEND_MULTIPLE".equals(intent.getAction())) {
                                boolean isCalendarIntent = bundle.getBoolean("key_from_calendar", false);
                                if (isCalendarIntent) {
                                    this.mShareFiles = UriUtil.readCalendarUris(bundle);
                                } else {
                                    this.mShareFiles = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                                    if (this.mShareFiles != null) {
                                        AppLog.debug("actionsend multiple, size : " + this.mShareFiles.size(), "BrokerActivity");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads content on the high-priority executor; when it completes, prepareSharing runs on the
     * main thread.
     */
    private void loadContents() {
        if (this.mShareFiles == null) {
            AppLog.error("URI is not exist in Request INTENT", "BrokerActivity");
        } else {
            (new ContentLoadTask()).executeOnExecutor(ExecutorHolder.getInstance().getExecutor(ExecutorPriority.HIGH), new Void[0]);
        }
    }

    /**
     * Both the button and the back key close the sheet with RESULT_CANCELED.
     */
    private void showSimCardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
        builder.setTitle(R.string.information).setMessage(R.string.check_your_sim_card).setPositiveButton(17039370, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(0);
                closeBroker();
            }
        }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                setResult(0);
                closeBroker();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Called by LoginEnhancedAccountCallFailHandler; it finishes without setting a result.
     */
    public void showServerError() {
        ToastUtil.showToast(this.getString(R.string.noti_error_content_server));
        finish();
    }

    /**
     * Starts a ContactShareTask with the loaded content and the caption. Mode 3 is the upload for
     * a code or link, where state 0 selects code mode and login failures reach
     * mEnhancedAccountLoginHandler; mode 0 serves contacts and computers.
     */
    private void sendToProfiles(final ArrayList<ProfileData> profiles, boolean isPicked, ArrayList<Integer> idList, int mode) {
        ContactShareTask shareTask = new ContactShareTask(mContext, mContentDatas, profiles, mShareCallback, isPicked, idList, mode);
        shareTask.setCaption(mCaptionEditText.getText().toString());
        if (mode == 3) {
            shareTask.setCodeMode(mState == 0);
            shareTask.setHandler(mEnhancedAccountLoginHandler);
        }
        shareTask.setClipData(mClipData);
        shareTask.start();
    }

    /**
     * Shows at most one reservation dialog. OK starts the upload and closes with RESULT_OK, while
     * the cancel button and the back key close with RESULT_CANCELED.
     */
    private void showReserveDialog() {
        if (this.mReserveDialog != null && this.mReserveDialog.isShowing()) {
            AppLog.debug("showReserveDialog - mReserveDialog already exist", "BrokerActivity");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
            builder.setTitle(R.string.reserve_sharing);
            builder.setMessage(R.string.reserve_sharing_body);
            builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BrokerActivity.this.reserveSharing();
                    BrokerActivity.this.setResult(-1);
                    BrokerActivity.this.closeBroker();
                }
            });
            builder.setNegativeButton(17039360, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BrokerActivity.this.setResult(0);
                    BrokerActivity.this.closeBroker();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    BrokerActivity.this.setResult(0);
                    BrokerActivity.this.closeBroker();
                }
            });
            this.mReserveDialog = builder.create();
            Window window = this.mReserveDialog.getWindow();
            window.clearFlags(2);
            this.mReserveDialog.show();
        }
    }

    private void reserveSharing() {
        // mState is still 0 from the create-code tap, so this starts the upload in code mode.
        this.sendToProfiles(null, false, null, 3);
        AnalyticsLogger.logWithString(AnalyticsLogger.SA_BROKER_CONTENTS_TYPE, AnalyticsLogger.contentsType(this.mImageNum, this.mVideoNum, this.mAudioNum, this.mEtcNum));
    }

    /**
     * Shows the deferred or normal body text and rebuilds the target list for the current content
     * kind.
     */
    private void onWifiStateChanged(boolean state) {
        if (state) {
            this.mContentText.setText(R.string.wifi_off_will_be_shared_when_available);
        } else {
            this.mContentText.setText(R.string.broker_content);
        }

        this.updateLayoutSize();
        this.mShareGridItems.clear();
        this.setUpTargets(mIsTextPlainContent ? 2 : 1);
        if (!DeviceFeatures.isTablet()) {
            this.setUpPagerAdapter();
            this.setPageMarks();
            int currentPageItem = this.mShareListViewPager.getCurrentItem();
            this.mShareListViewPager.setCurrentItem(currentPageItem);
        } else {
            this.setUpGridAdapter();
        }
    }

    /**
     * Holds the activity weakly so that queued messages do not keep it alive. Message 2016 with a
     * non-zero arg1 shows the server error, which also finishes the activity.
     */
    private static class LoginEnhancedAccountCallFailHandler extends Handler {
        private final WeakReference<BrokerActivity> mActivity;

        LoginEnhancedAccountCallFailHandler(BrokerActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BrokerActivity activity = this.mActivity.get();
            if (activity != null && msg.what == 2016 && msg.arg1 != 0) {
                AppLog.debug("enhancedAccount login request in broker", "BrokerActivity");
                activity.showServerError();
            }
        }
    }

    public interface TargetSelectListener {
        void onTargetSelected(ShareTarget shareItem);
    }

    /**
     * Resets the counters and builds the content list off the main thread; a task cancelled before
     * it starts does no work. onPostExecute always calls prepareSharing.
     */
    private class ContentLoadTask extends AsyncTask<Void, Void, Void> {
        private ContentLoadTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!this.isCancelled()) {
                BrokerActivity.this.resetContentCount();
                BrokerActivity.this.createContentDataList();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            BrokerActivity.this.prepareSharing();
        }
    }

    /**
     * Message 8 shows the error overlay, and every other message continues sharing; messages that
     * arrive after the activity is gone are dropped.
     */
    static class GetSharePoliciesHandler extends Handler {
        private final WeakReference<BrokerActivity> mActivity;

        GetSharePoliciesHandler(BrokerActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BrokerActivity activity = this.mActivity.get();
            AppLog.debug("GetSharePolicyHandler: " + msg.what + ", activity: " + activity, "BrokerActivity");
            if (activity != null) {
                if (msg.what == 8) {
                    activity.showLoading(true, 8);
                } else {
                    activity.continueSharing();
                }
            }
        }
    }

    /**
     * Delivers computer-list replies to handleSendResult while the activity is still reachable.
     */
    static class ResultHandler extends Handler {
        private final WeakReference<BrokerActivity> mActivity;

        ResultHandler(BrokerActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BrokerActivity activity = this.mActivity.get();
            if (activity != null) {
                activity.handleSendResult(msg);
            }
        }
    }
}
