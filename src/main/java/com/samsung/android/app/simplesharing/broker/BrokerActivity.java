/*
 * Runs a share sheet. It reads the items to share from the launching intent, builds content
 * records for them on a background executor, and lists installed target apps after built-in
 * targets for contacts, a share code and, when enabled, a PC. It then hands the chosen target to
 * ShareSender or a navigation helper. Control runs from onCreate through initState and
 * buildShareTargets to a handler-driven loadContents, then collectUris, ContentsTask and
 * prepareSharing; after that, taps on targets enter targetSelectListener. One integer, queryState,
 * is advanced by the send callback, the recreate button and query results, and is passed as the
 * token of an asynchronous MediaStoreTable query, so each change notification is handled according
 * to the current step. Phones page targets with a ViewPager and page marks, tablets use a grid
 * inside a resizable SharePanel, and both are rebuilt from parentWidth and columnCount whenever
 * the window state or configuration changes.
 */
package com.samsung.android.app.simplesharing.broker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import com.samsung.android.app.simplesharing.BaseActivity;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.bixby.controller.BixbyController;
import com.samsung.android.app.simplesharing.common.AsyncContentHelper;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.contact.ProfileData;
import com.samsung.android.app.simplesharing.contactpicker.ContactsPickerActivity;
import com.samsung.android.app.simplesharing.content.ContentData;
import com.samsung.android.app.simplesharing.content.ContentFactory;
import com.samsung.android.app.simplesharing.content.ContentUtils;
import com.samsung.android.app.simplesharing.executor.ExecutorPriority;
import com.samsung.android.app.simplesharing.executor.ExecutorProvider;
import com.samsung.android.app.simplesharing.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.provider.table.MediaStoreTable;
import com.samsung.android.app.simplesharing.service.ShareServiceHelper;
import com.samsung.android.app.simplesharing.settings.ActivityStateHelper;
import com.samsung.android.app.simplesharing.settings.WindowHelper;
import com.samsung.android.app.simplesharing.shareitem.ShareItem;
import com.samsung.android.app.simplesharing.shareitem.ShareItemRepository;
import com.samsung.android.app.simplesharing.shortcut.HeadUpNotifier;
import com.samsung.android.app.simplesharing.system.AccessibilityTextUtils;
import com.samsung.android.app.simplesharing.system.AnalyticsLogger;
import com.samsung.android.app.simplesharing.system.AppUtils;
import com.samsung.android.app.simplesharing.system.ContactHelper;
import com.samsung.android.app.simplesharing.system.DataUsageStats;
import com.samsung.android.app.simplesharing.system.DeviceUtils;
import com.samsung.android.app.simplesharing.system.DisplayUtils;
import com.samsung.android.app.simplesharing.system.DpUtils;
import com.samsung.android.app.simplesharing.system.FeatureFlags;
import com.samsung.android.app.simplesharing.system.FileSizeFormatter;
import com.samsung.android.app.simplesharing.system.IntentDataUtils;
import com.samsung.android.app.simplesharing.system.LegalUrlUtil;
import com.samsung.android.app.simplesharing.system.LimitChecker;
import com.samsung.android.app.simplesharing.system.NavigationUtil;
import com.samsung.android.app.simplesharing.system.NetworkUtil;
import com.samsung.android.app.simplesharing.system.PrefManager;
import com.samsung.android.app.simplesharing.system.ShareSender;
import com.samsung.android.app.simplesharing.system.TimeFormatter;
import com.samsung.android.app.simplesharing.system.ToastHelper;
import com.samsung.android.app.simplesharing.view.CustomLinearLayout;
import com.samsung.android.support.sesl.component.widget.SeslLinearLayoutManager;
import com.samsung.android.support.sesl.component.widget.SeslRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The inherited context and handler fields are assigned in onCreate; every other method that reads
 * them runs after that.
 */
public class BrokerActivity extends BaseActivity {

    /**
     * Used as the log tag and as the key under which onStart registers, and onStop removes, the
     * ActivityStateHelper callback.
     */
    private static final String CLASS_NAME = "BrokerActivity";
    /**
     * Compared with each app task's base activity class in countBrokerInstances, so it must equal
     * this class's fully qualified name or no instance is counted.
     */
    private static final String BROKER_ACTIVITY_CLASS_NAME = "com.samsung.android.app.simplesharing.broker.BrokerActivity";
    /**
     * In direct-share mode, more URIs than this shows a blocking progress dialog while contents
     * are built: 31 URIs show it, 30 do not.
     */
    private static final int DIRECT_SHARE_ITEM_NO_WARNING_LIMIT = 30;
    /**
     * onCreate closes when countBrokerInstances returns more than this. Up to five broker tasks,
     * this one included, can coexist, and a sixth launch shows a toast and finishes.
     */
    private static final int MAX_INSTANCE = 5;

    /**
     * onActivityResult handles this request code itself and passes every other code to the
     * superclass.
     */
    private static final int REQUEST_PICK_CONTACT = 0x0001;

    // States of the share code query
    private static final int INITIAL_VALUE = -1;
    /**
     * Set when the create-code target is chosen. onRequestCreated moves it to AFTER_CREATE_CODE
     * once shareId is known, and refreshShareCode does not query while it holds.
     */
    private static final int BEFORE_CREATE_CODE = 0;
    /**
     * Token whose query result first displays the code, attaches the copy listeners and moves the
     * state on to AFTER_CODE_DONE.
     */
    private static final int AFTER_CREATE_CODE = 1;
    /**
     * Set by the recreate button. The next query result shows the new code only if its expiry lies
     * in the future, and restarts the countdown.
     */
    private static final int AFTER_RECREATE_CODE = 2;
    /**
     * Reached after the first code is shown. Later results in this state start the expiry
     * countdown and stop observing the table once the expiry is in the future.
     */
    private static final int AFTER_CODE_DONE = 3;
    /**
     * Set when an ordinary app target is chosen. onRequestCreated turns it into AFTER_REQUEST_SEND
     * + 1 (5), the token whose result forwards the link to that app.
     */
    private static final int AFTER_REQUEST_SEND = 4;
    /**
     * Held while the contact picker is open, so table changes do not start a share-code query
     * meanwhile.
     */
    private static final int BEFORE_PICK_CONTACT = 6;

    /**
     * Mode passed to buildShareTargets everywhere except text-only sharing. Any mode other than 3
     * queries installed targets, and any mode other than 2 prepends the built-in items, so mode 1
     * does both.
     */
    private static final int SHARED_COUNTS = 1;

    /**
     * Loading types pick the message and back-key handling in setLoadingState. Only SEARCHING_PC
     * does extra work when loading ends: it rebuilds the target list.
     */
    private static final int LOADING_TYPE_SHARING = 0;
    private static final int LOADING_TYPE_NETWORK_WIFI_OFF = 1;
    private static final int LOADING_TYPE_WAITING_WIFI = 2;
    private static final int LOADING_TYPE_NETWORK_UNAVAILABLE = 3;
    private static final int LOADING_TYPE_SEARCHING_PC = 4;

    /**
     * Logical page directions. The arrow buttons swap them in RTL, while wheel and key paging use
     * them as they are.
     */
    private static final int MOVE_PREVIOUS = 1;
    private static final int MOVE_NEXT = 2;

    /**
     * OFF for ordinary launches. RECIPIENT_IDS when recipients arrived as one id string, RESULTS
     * when they arrived as a result list. Both non-off modes send to those recipients as soon as
     * the contents are ready.
     */
    private static final int DIRECT_SHARE_MODE_OFF = 0;
    private static final int DIRECT_SHARE_MODE_RECIPIENT_IDS = 1;
    private static final int DIRECT_SHARE_MODE_RESULTS = 2;

    /**
     * Targets shown by the pager or grid, built-in items first. buildShareTargets replaces the
     * whole list rather than editing it.
     */
    private List<ShareItem> shareTargets;

    private LinearLayout shareListParent;
    private SeslRecyclerView shareListView;

    private ViewPager pager;

    private ShareItemPagerAdapter pagerAdapter;
    private InputMethodManager inputMethodManager;

    private LinearLayout pageMarkLayout;

    private ImageButton previousButton;
    private ImageButton nextButton;

    private LinearLayout loadingProgress;
    private CustomLinearLayout rootLayout;
    private LinearLayout pcListLayout;
    private SeslRecyclerView pcListView;
    private PcListAdapter pcAdapter;
    private LinearLayout codeLayout;

    private FrameLayout background;
    private RelativeLayout appListLayout;

    private TextView titleText;
    private TextView warningText;
    private TextView contentText;
    private TextView codeText;
    private TextView loadingText;
    private TextView expiredTimeText;
    private TextView expiredDescriptionText;
    private View dimmedLayout;

    private Button codeDoneButton;
    private Button recreateCodeButton;
    private Button okButton;
    private Button pcSendButton;

    private ImageButton helpButton;
    private ImageButton settingButton;
    private Configuration lastConfiguration;
    private ScrollView scrollView;

    private CountDownTimer expireTimer;
    private AlertDialog confirmDialog;

    private ProgressDialog progressDialog;

    private SharePanel sharePanel;

    /**
     * Recipient entries taken from the intent. prepareSharing feeds them to handlePickedContacts
     * as though they had come back from the contact picker.
     */
    private ArrayList<String> directShareResults;
    private int directShareMode = 0;
    /**
     * Names or file extensions of items that could not be shared, separated by ", ", built by
     * appendContentName and shown in one toast.
     */
    private StringBuilder contentNames;

    private Context appContext;
    private Intent intent;
    private String action;
    private Bundle extras;
    /**
     * Stays null unless no created content is a cloud file. In that case createContents copies the
     * launching intent's clip data, and every sender receives it.
     */
    private ClipData clipData = null;

    private ArrayList<Uri> uris;
    private ArrayList<ProfileData> profiles;
    private ArrayList<ContentData> contents;
    private ShareItem selectedTarget;
    /**
     * Asynchronous query helper whose completion callback acts on the token that was current when
     * startQuery ran, not on the state at completion time.
     */
    private AsyncContentHelper queryHandler;
    /**
     * Request id reported by onRequestCreated. It stays -1 until then and is used in the query
     * selection and in the recreate and cancel calls.
     */
    private long shareId = -1L;

    private boolean isRtl;
    /**
     * Set only as the last step of initState. Lifecycle callbacks skip their work while it is
     * false, which covers every early return in onCreate.
     */
    private boolean initialized;
    private int queryState;

    /**
     * Per-type counts and the summed size of supported items. resetCounts clears them before each
     * build, and they feed analytics, the limit check and the link extras.
     */
    private int imageCount = 0;
    private int videoCount = 0;
    private int audioCount = 0;
    private int etcCount = 0;

    /**
     * Panel width in pixels from updateParentWidth, handed to every adapter. columnCount and
     * appsPerPage derive from it and hold 4 and 8 until first computed.
     */
    private int parentWidth;
    private int columnCount = 4;
    private int appsPerPage = 8;

    /**
     * Number of unsupported-item reports, duplicates included. showContentNames does nothing while
     * it is zero.
     */
    private int nameCount = 0;
    private long totalSize = 0L;
    /**
     * Localized create-code label. It also serves as the package name and key of the create-code
     * target, which is how onSelect recognises that target.
     */
    private String createCodeLabel;

    private SeslRecyclerView.h pcLayoutManager;

    /**
     * pageCount is the number of pager pages. currentPage is the index of the highlighted page
     * mark, which runs opposite to the pager position in RTL.
     */
    private int pageCount;
    private int currentPage;

    /**
     * While true, onBackPressed ignores the back key. setLoadingState sets it for the plain
     * sharing spinner, and clears it for network messages and the PC search.
     */
    private boolean backEnabled;
    /**
     * Flags mirroring which overlays are visible, so restoreLayouts can reapply them to freshly
     * inflated views.
     */
    private boolean codeShown;
    private boolean loadingShown;
    private boolean pcListShown;
    private boolean warningShown;

    /**
     * Last loading type passed to setLoadingState, replayed by restoreLayouts together with
     * loadingShown.
     */
    private int loadingType;
    private Resources resources;
    /**
     * readyToShare stays false until prepareSharing accepts the contents, and activity results
     * arriving earlier are stored instead of handled. contactPicked becomes true on the first
     * picker result and is passed to ShareSender.
     */
    private boolean readyToShare;
    private boolean contactPicked;

    /**
     * True when the launch extra says so. URIs are then read from files named in the intent, and
     * the after-send navigation receives the negated value.
     */
    private boolean launchFromPicker;

    private LoginHandler resultHandler;

    /**
     * -1 means no deferred result. Otherwise this field and the next two hold the last activity
     * result that arrived before readyToShare, and prepareSharing replays it; a later result
     * overwrites an earlier one.
     */
    private int requestCode = -1;
    private int savedResultCode;
    private Intent savedResultData;

    /**
     * When true and the earlier checks in onBackPressed pass, back opens the cancel-upload dialog.
     * It is set whenever any loading state is shown.
     */
    private boolean confirmOnBack;

    /**
     * Starts true and is cleared under a lock the first time a state-5 result forwards the link,
     * so the forwarding runs at most once.
     */
    private boolean uploadPending;
    /**
     * PCs found by the last search. setPcListShown(false) clears it, and showPcList ignores a null
     * value.
     */
    private ArrayList<PcItem> pcList;

    private BixbyController bixbyHandler;

    /**
     * Set by createContents when an item exceeds the size limit, and passed to
     * LimitChecker.checkSharable, which decides whether sharing goes on.
     */
    private boolean sizeExceeded;

    private LinearLayout captionLayout;
    private EditText captionEdit;
    private TextView captionErrorText;

    /**
     * Read only in direct-share mode. readDirectShareExtras clears it on Wi-Fi or in network mode
     * 0, and otherwise loadContents asks before uploading.
     */
    private boolean warnMobileData = true;
    /**
     * Set by loadContents when no URI arrived and the intent type is plain text. Target taps then
     * pass the clip text straight to the app.
     */
    private boolean textOnlyShare = false;

    /**
     * Registered in onResume and by the recreate button, removed in onPause and once a live code
     * expiry is known. Each change notification re-runs the query through refreshShareCode.
     */
    private ContentObserver shareCodeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            refreshShareCode();
        }
    };

    /**
     * Callback shared by every ShareSender created in this class: one event reports the request
     * id, the other reports completion.
     */
    private ShareSender.SendCallback sendListener = new ShareSender.SendCallback() {
        @Override
        public void onRequestCreated(long id) {
            // Stores the id and advances the pending step: state 0 becomes 1 (show the new code)
            // and state 4 becomes 5 (forward the link). Any other state keeps its value.
            shareId = id;
            if (queryState == BEFORE_CREATE_CODE) {
                queryState = AFTER_CREATE_CODE;
            } else if (queryState == AFTER_REQUEST_SEND) {
                queryState = AFTER_REQUEST_SEND + 1;
            }
        }

        @Override
        public void onFinished() {
            // Closes with RESULT_OK unless the activity is already finishing.
            if (context != null && !isFinishing()) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    };

    /**
     * Receives PC search results. The handler holds the activity only through a weak reference.
     */
    private Handler pcResultHandler = new PcResultHandler(this);

    public PcCountListener pcCountListener = new PcCountListener() {
        @Override
        public void onCountChanged(int count) {
            // Hides the PC send button while nothing is selected, so an empty selection cannot be
            // sent.
            if (count == 0) {
                pcSendButton.setVisibility(View.INVISIBLE);
            } else {
                pcSendButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Called by the pager and grid adapters and by bixbyHandler when a target is picked. It stores
     * selectedTarget, which the later link-forwarding query result reads.
     */
    public TargetSelectListener targetSelectListener = new TargetSelectListener() {
        @Override
        public void onSelect(ShareItem item) {
            selectedTarget = item;

            // The target carrying this app's own package opens the contact picker. State 6 then
            // keeps table changes from triggering queries until a recipient comes back.
            if (getPackageName().equalsIgnoreCase(selectedTarget.getPackageName())) {
                startContactPicker();
                queryState = BEFORE_PICK_CONTACT;
                AnalyticsLogger.logEventWithValue(AnalyticsLogger.SA_BROKER_SELECT_CONTACTS, totalSize);

            } else if (textOnlyShare && FeatureFlags.isEnabled(FeatureFlags.FEATURE_SEND_TEXT_PLAIN)) {
                // Text-only sharing passes the first clip item's text directly to the chosen app
                // and closes, without uploading anything.
                NavigationUtil.shareText(appContext, selectedTarget,
                        intent.getClipData().getItemAt(0).getText().toString());
                finishActivity();

            } else {
                // Network mode 0 is treated as Wi-Fi only. Wi-Fi off or not connected shows a
                // waiting message instead of the spinner, but the send below is started in every
                // case.
                if (PrefManager.getNetworkMode() == 0) {
                    if (!NetworkUtil.isWifiEnabled()) {
                        setLoadingState(true, LOADING_TYPE_NETWORK_WIFI_OFF);
                    } else if (!NetworkUtil.isWifiConnected()) {
                        setLoadingState(true, LOADING_TYPE_WAITING_WIFI);
                    } else {
                        setLoadingState(true, LOADING_TYPE_SHARING);
                    }

                } else {
                    // Other modes check only for a connection, with false passed through as it
                    // stands.
                    if (NetworkUtil.isNetworkDisconnected(appContext, false)) {
                        setLoadingState(true, LOADING_TYPE_NETWORK_UNAVAILABLE);
                    } else {
                        setLoadingState(true, LOADING_TYPE_SHARING);
                    }
                }

                // Hides the keyboard opened by the caption field before the loading view takes
                // over.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(captionEdit.getWindowToken(), 0);
                }

                // The PC target first asks the service for PCs. The actual send happens later, in
                // showPcList or through the PC send button.
                if ("myPc".equalsIgnoreCase(selectedTarget.getPackageName())) {
                    ShareServiceHelper.requestPcList(context, pcResultHandler);
                    setLoadingState(true, LOADING_TYPE_SEARCHING_PC);

                    AnalyticsLogger.logEventWithValue(AnalyticsLogger.SA_BROKER_SELECT_MY_PC, totalSize);

                } else {
                    // The create-code target is recognised by its package name, the localized
                    // label. Choosing it asks ShareSender to create a code; any other app takes
                    // the link path at state 4.
                    if (createCodeLabel.equalsIgnoreCase(selectedTarget.getPackageName())) {
                        queryState = BEFORE_CREATE_CODE;
                        AnalyticsLogger.logEventWithValue(AnalyticsLogger.SA_BROKER_SELECT_RECREATE_CODE, totalSize);
                    } else {
                        queryState = AFTER_REQUEST_SEND;
                        AnalyticsLogger.logEventWithDetailAndValue(AnalyticsLogger.SA_BROKER_SELECT_SELECT_APPS,
                                selectedTarget.getPackageName(), totalSize);
                    }

                    // queryState is set before send, so setCreateCode reads the right value and
                    // onRequestCreated advances from the right state.
                    ShareSender sender = new ShareSender(appContext, contents, null, sendListener,
                            false, null, 3);
                    sender.setCaption(captionEdit.getText().toString());
                    sender.setCreateCode(queryState == BEFORE_CREATE_CODE);
                    sender.setResultHandler(resultHandler);
                    sender.setClipData(clipData);
                    sender.send();
                }
            }

            // Content-type logging and the usage count run for every branch, including the contact
            // picker and text-only shares.
            AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_BROKER_CONTENTS_TYPE,
                    AnalyticsLogger.getContentsType(imageCount, videoCount, audioCount, etcCount));

            // Increments the stored pick count for the target's key in the repository.
            ShareItemRepository.getInstance(SimpleShareApplication.getAppContext()).increaseCount(item.getKey());
        }
    };

    /**
     * One click handler for the buttons wired in bindViews; the view id selects the action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Done logs its event and then falls through, so Done, OK and the background all
                // close the sheet, with RESULT_OK only when a code was shown.
                case R.id.code_layout_done_button:
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_CREATE_CODE_DONE);
                case R.id.share_list_ok_button:
                case R.id.background:
                    if (codeShown) {
                        setResult(RESULT_OK);
                    }
                    finishActivity();
                    break;

                // In RTL the previous arrow moves to the next pager position and the next arrow to
                // the previous one, because pages run in reverse.
                case R.id.share_list_viewpager_previous_btn:
                    int direction;
                    if (!isRtl) {
                        direction = MOVE_PREVIOUS;
                    } else {
                        direction = MOVE_NEXT;
                    }
                    movePage(direction);
                    break;

                case R.id.share_list_viewpager_next_btn:
                    if (!isRtl) {
                        direction = MOVE_NEXT;
                    } else {
                        direction = MOVE_PREVIOUS;
                    }
                    movePage(direction);
                    break;

                case R.id.code_layout_recreate_code_button:
                    // Recreating reuses shareId. The observer is registered again because showing
                    // a live code had removed it, and state 2 makes the next result restart the
                    // countdown.
                    ShareServiceHelper.recreateCode(context, shareId);
                    queryState = AFTER_RECREATE_CODE;
                    getContentResolver().registerContentObserver(MediaStoreTable.CONTENT_URI, true, shareCodeObserver);
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_CREATE_NEW_CODE);
                    break;

                case R.id.pc_list_layout_send_button:
                    // Sends to the PCs selected in the list, with the user's own profile, built
                    // from a null id, as the only recipient entry.
                    ProfileData data = new ProfileData.ProfileDataBuilder().build(appContext, null);
                    profiles = new ArrayList<ProfileData>();
                    profiles.add(data);

                    DataUsageStats.reset();

                    ShareSender sender = new ShareSender(appContext, contents, profiles, sendListener,
                            contactPicked, pcAdapter.getSelectedIds(), 0);
                    sender.setCaption(captionEdit.getText().toString());
                    sender.setClipData(clipData);
                    sender.send();

                    // Follow-up navigation receives the inverse of launchFromPicker and the clip
                    // data, as every send path here does.
                    NavigationUtil.startAfterSend(appContext, !launchFromPicker, clipData);
                    break;

                case R.id.share_sheet_setting_imgbtn:
                    NavigationUtil.startSettings(appContext, true);
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_SETTINGS);
                    break;

                case R.id.share_sheet_help_imgbtn:
                    // Opens the tips screen with a slide animation. context is this activity, so
                    // the cast holds.
                    final String action = "com.samsung.android.app.simplesharing.intent.ACTION_VIEW_TIP_VIEW";
                    Intent i = new Intent(action);
                    Activity activity = (Activity) context;
                    context.startActivity(i);
                    activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_SELECT_TIPS);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public boolean onGenericMotionEvent(final MotionEvent event) {
        // On phones the mouse wheel pages the pager: a positive vertical axis value goes back and
        // a negative one goes forward. The event still reaches the superclass.
        if (!DeviceUtils.isTablet() && event.getAction() == MotionEvent.ACTION_SCROLL) {
            final float axisValue = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            if (axisValue > 0) {
                movePage(MOVE_PREVIOUS);
            } else if (axisValue < 0) {
                movePage(MOVE_NEXT);
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (!DeviceUtils.isTablet()) {

            // Phones only: key code 93 moves forward and 92 moves back, and Ctrl+D clears the
            // caption while it has focus. Other keys go to the superclass.
            if (keyCode == 93) {
                movePage(MOVE_NEXT);
                return true;
            }
            if (keyCode == 92) {
                movePage(MOVE_PREVIOUS);
                return true;
            }
            if ((null != captionEdit) && captionEdit.isFocused()) {
                if (KeyEvent.KEYCODE_D == keyCode && event.isCtrlPressed()) {
                    captionEdit.setText("");
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void refreshShareCode() {
        // Queries only in states 1, 2, 3 and 5. The excluded states either come before a request
        // id exists or wait on the contact picker.
        if ((queryState != INITIAL_VALUE)
                && (queryState != BEFORE_PICK_CONTACT)
                && (queryState != BEFORE_CREATE_CODE)
                && (queryState != AFTER_REQUEST_SEND)) {

            startQuery();
        }
    }

    private void handlePcSearchResult(Message msg) {
        // Events -1 and -42 end the search with a toast and rebuild the target list, and 0 carries
        // the PC list. Any other event changes nothing, so the searching message stays.
        Bundle bundle = msg.getData();
        int event = bundle.getInt("extra_sent_results");
        Logger.debug("event = " + event, CLASS_NAME);

        switch (event) {
            case -1:
            case -42:
                Toast.makeText(appContext, getString(R.string.unable_to_find_connected_pc), Toast.LENGTH_LONG).show();
                setLoadingState(false, LOADING_TYPE_SEARCHING_PC);
                break;
            case 0:
                pcList = bundle.getParcelableArrayList("extra_pc_list");
                showPcList();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When onCreate returned early, no views exist, so analytics, the observer and the refresh
        // are all skipped.
        if (!initialized) {
            Logger.info("onResume : variables not initialized", CLASS_NAME);
            return;
        }

        AnalyticsLogger.logScreen(AnalyticsLogger.SA_BROKER_SCREEN);
        AnalyticsLogger
                .logEvent(NetworkUtil.isWifiConnected() ? AnalyticsLogger.SA_BROKER_NETWORK_WIFI
                        : AnalyticsLogger.SA_BROKER_NETWORK_MOBILE);
        // Registered here and removed in onPause, so codes update only while the screen is in
        // front. The refresh below picks up changes made while paused.
        getContentResolver()
                .registerContentObserver(MediaStoreTable.CONTENT_URI, true, shareCodeObserver);
        checkRegistered();

        if (null != bixbyHandler) {
            bixbyHandler.resume();
        }

        refreshShareCode();
    }

    /**
     * Computes parentWidth from the display width, writes it to the panel's layout params and
     * recomputes the columns. Scales: phone portrait 1.0, phone landscape 0.625, tablet portrait
     * 0.8, tablet landscape 0.6; a 2000 px tablet in landscape gets 1200 px.
     */
    private void updateParentWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        ViewGroup.LayoutParams parentParam;
        if (DeviceUtils.isTablet()) {
            sharePanel.setScreenHeight(metrics.heightPixels);
            parentParam = shareListParent.getLayoutParams();
            // On tablets, a visible code layout puts the panel back at the top.
            if (codeShown) {
                shareListParent.setY(0);
            }
        } else {
            parentParam = shareListParent.getLayoutParams();
        }

        float landTabletExpScale = 1.0f;
        float landTabletScale = 0.625f;
        if (DeviceUtils.isTablet()) {
            landTabletScale = 0.6f;
            landTabletExpScale = 0.8f;
        }

        if (DisplayUtils.isLandscape(getResources())) {
            parentWidth = parentParam.width = computeWidth(metrics.widthPixels, landTabletScale);
        } else {
            parentWidth = parentParam.width = computeWidth(metrics.widthPixels, landTabletExpScale);
        }

        computeColumns();
    }

    /**
     * Calculates a dynamic parent width of Share Panel
     */
    private int computeWidth(int screenWidth, float widthScale) {
        // Returns screenWidth * widthScale unless that is narrower than two items with margins, in
        // which case the full width is used. With item 200 and margin 20 the minimum is 20 + 2 *
        // 220 = 460, so 1080 * 0.625 = 675 is kept, while 700 * 0.625 = 437 falls back to 700.
        int panelItemHeight = context.getResources().getDimensionPixelSize(R.dimen.share_panel_img_item_height);
        int itemMargin = context.getResources().getDimensionPixelSize(R.dimen.broker_item_margin);
        int minWidth;
        // Desktop pointer mode doubles the margins and adds two side insets, matching the column
        // formula in computeColumns.
        if (ActivityStateHelper.isDesktopMode() && ActivityStateHelper.isPointerMode()) {
            minWidth = (itemMargin * 2) + (panelItemHeight + (itemMargin * 2)) * 2 +
                    ((int) context.getResources().
                            getDimensionPixelSize(R.dimen.cardHeight_toShift_onCardRemove) *
                            2);
        } else {
            minWidth = (itemMargin) + (panelItemHeight + (itemMargin)) * 2;
        }
        int targetWidth = (int) (screenWidth * widthScale);
        return ((targetWidth >= minWidth) ? targetWidth : screenWidth);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // context is set first because almost every helper called below reads it.
        context = this;
        appContext = getApplicationContext();
        intent = getIntent();
        // Without an intent, an action or extras there is nothing to share, so the activity closes
        // before any layout is set.
        if (intent == null) {
            Logger.error("Received intent is null", CLASS_NAME);
            finishActivity();
            return;
        } else {
            action = intent.getAction();
            extras = intent.getExtras();
        }

        if (action == null || extras == null) {
            Logger.error("Intent.getAction() or Intent.getExtras() is null", CLASS_NAME);
            finishActivity();
            return;
        }

        // Counting may also finish an older broker task when multi-instance is unsupported.
        int numberOfInstances = countBrokerInstances();
        if (numberOfInstances > MAX_INSTANCE) {
            Toast.makeText(SimpleShareApplication.getAppContext(), String.format(Locale.getDefault(), "Cannot open more than %d Link Sharing instances. Please finish sharing from other applications.", MAX_INSTANCE), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // A failed permission check stops onCreate here. initialized stays false, so the other
        // callbacks do nothing.
        if (!PermissionChecker.checkPermission(this, 1)) {
            return;
        }

        // Window features must be requested before setContentView, so the window is configured
        // ahead of the layout.
        setupWindow();

        // A failed SIM check shows a dialog whose buttons and cancel close the activity; the
        // layout is never set.
        if (LegalUrlUtil.needsSimCheck(appContext)) {
            showSimError();
            return;
        }

        // Both handlers hold the activity weakly, so a message still queued after the activity
        // closes finds a null reference and does nothing.
        handler = new RefreshHandler(this);
        resultHandler = new LoginHandler(this);

        if (DeviceUtils.isTablet()) {
            setContentView(R.layout.share_list_sheet_tablet);
        } else {
            setContentView(R.layout.share_list_sheet);
        }

        launchFromPicker = intent.getBooleanExtra("launch_mode_from_picker", false);
        Logger.debug("mIsFromContentPicker = " + launchFromPicker, CLASS_NAME);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Order matters: the direct-share mode must be known before content loading, initState
        // binds the views that updateParentWidth measures, and buildShareTargets needs appsPerPage
        // from updateParentWidth.
        readDirectShareExtras();
        initState();
        updateParentWidth();
        buildShareTargets(SHARED_COUNTS);

        if (DeviceUtils.isTablet()) {
            setupRecycler();

            // On tablets, touch on the root is disabled when all targets fit in one page of the
            // grid; otherwise the panel grows by one item row.
            if (rootLayout != null) {
                if (shareTargets.size() <= appsPerPage) {
                    rootLayout.disableTouch();
                } else {
                    sharePanel.addHeight(
                            getResources().getDimensionPixelSize(R.dimen.share_panel_item_height));
                }
            }
        } else {
            setupPager();
            setupPageMarks();
        }

        // Direct-share launches already name their recipients, so the target list is hidden.
        if (directShareMode != DIRECT_SHARE_MODE_OFF) {
            shareListParent.setVisibility(View.GONE);
        }

        // Kept as a copy so onConfigurationChanged can diff the next configuration against it.
        lastConfiguration = new Configuration(getResources().getConfiguration());

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BIXBY_SUPPORTED)) {
            bixbyHandler = new BixbyController(this, shareTargets, targetSelectListener);
        }
    }

    /**
     * Counts app tasks whose base activity is this class, this one included. Without
     * multi-instance support and with more than one task, the first other task is finished and
     * removed, but it still counts in the returned value: two tasks return 2.
     */
    private int countBrokerInstances() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = manager.getAppTasks();
        ActivityManager.AppTask duplicateTask = null;
        int taskID = getTaskId();
        int count = 0;
        for (ActivityManager.AppTask task : tasks) {
            if (task != null && task.getTaskInfo() != null && task.getTaskInfo().baseActivity != null && task.getTaskInfo().baseActivity.getClassName().equals(BROKER_ACTIVITY_CLASS_NAME)) {
                if (task.getTaskInfo().id == taskID) {
                    count++;
                } else {
                    count++;
                    if (duplicateTask == null) {
                        duplicateTask = task;
                    }
                }
            }
        }
        Logger.debug("Broker activity, Number of instance = " + count, CLASS_NAME);

        if (!AppUtils.isMultiInstanceSupported(context)) {
            if (count > 1 && duplicateTask != null) {
                duplicateTask.finishAndRemoveTask();
            }
        }

        return count;
    }

    /**
     * Re-inflates the layout after a density change. The caption text and selected PC ids are read
     * before setContentView because the old views are then discarded; bindViews and the state
     * setters rebuild the overlays from the saved flags.
     */
    private void restoreLayouts() {
        View view = null;
        if (!DeviceUtils.isTablet()) {
            view = LayoutInflater.from(this).inflate(R.layout.share_list_sheet, null);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.share_list_sheet_tablet, null);
        }

        String captionText = null;
        boolean showCaption = FeatureFlags.isEnabled(FeatureFlags.FEATURE_CAPTION);
        if (showCaption) {
            captionText = captionEdit.getText().toString();
        }
        ArrayList<Integer> pcIdList = new ArrayList<Integer>();
        if (pcListShown && pcAdapter != null) {
            pcIdList = pcAdapter.getSelectedIds();
        }

        setContentView(view);
        bindViews();

        Logger.debug("Restore layouts \n" + "LOADING LAYOUT --> { isShow = " + loadingShown + ", type = " + loadingType + " }\n"
                + "CODE LAYOUT --> { isShow = " + codeShown + " }\n"
                + "PC LAYOUT --> { isShow = " + pcListShown + " }\n"
                + "WARNING TEXT --> { isShow = " + warningShown, CLASS_NAME);

        setLoadingState(loadingShown, loadingType);
        setWarningShown(warningShown);
        if (showCaption && !TextUtils.isEmpty(captionText)) {
            captionEdit.setText(captionText);
        }
        // A code that was showing is queried again, so the new code view gets its text and copy
        // listeners back.
        setCodeLayout(codeShown);
        if (codeShown) {
            startQuery();
        }

        // showPcList creates a fresh adapter, so the saved selection is applied to it afterwards.
        if (pcListShown) {
            setPcListShown(pcListShown);
            showPcList();
            if (pcAdapter != null) {
                pcAdapter.setSelectedIds(pcIdList);
                pcAdapter.j();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On window-state changes the callback recomputes width, targets and adapters while
        // keeping the pager's current item. onStop removes it under the same key.
        ActivityStateHelper.register(CLASS_NAME, new ActivityStateHelper.ActivityStateCallback() {
            @Override
            public void onStateChanged() {
                updateParentWidth();
                buildShareTargets(SHARED_COUNTS);
                if (!DeviceUtils.isTablet()) {
                    if (pager != null) {
                        int currentIndex = pager.getCurrentItem();
                        setupPager();
                        setupPageMarks();
                        pager.setCurrentItem(currentIndex);
                    }
                } else {
                    setupRecycler();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityStateHelper.unregister(CLASS_NAME);
    }

    @Override
    protected void onPause() {
        // Observation stops before the superclass pauses, so no notification starts a query while
        // the screen is hidden.
        getContentResolver().unregisterContentObserver(shareCodeObserver);
        super.onPause();

        if (null != bixbyHandler) {
            bixbyHandler.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled so that countdown ticks stop writing to views after destroy.
        if (expireTimer != null) {
            expireTimer.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (initialized) {
            // The page is read before the adapter is replaced so it can be restored afterwards.
            int currentPage = 0;
            if (pager != null) {
                currentPage = pager.getCurrentItem();
            }
            if (lastConfiguration != null) {
                // The diff against the previous configuration decides whether views must be
                // re-inflated. lastConfiguration is then replaced, so the next change diffs
                // against this one.
                int mask = lastConfiguration.diff(newConfig);
                lastConfiguration = new Configuration(newConfig);

                if ((mask & Configuration.CONFIG_DENSITY) != 0) {
                    restoreLayouts();
                }
            }
            // Width, columns and pages are recomputed on every change; rotation, for example,
            // switches the width scale.
            updateParentWidth();
            buildShareTargets(SHARED_COUNTS);
            if (!DeviceUtils.isTablet()) {
                setupPager();
                setupPageMarks();
                pager.setCurrentItem(currentPage);
            } else {
                setupRecycler();
            }
            Logger.debug("Density = " + newConfig.densityDpi, CLASS_NAME);
        }
    }

    @Override
    public void onBackPressed() {
        // Checked in order: uninitialized takes the default; backEnabled swallows the key; a shown
        // code closes with RESULT_OK; a visible PC list closes only the list; confirmOnBack asks
        // first; otherwise the default runs.
        if (!initialized) {
            super.onBackPressed();
            return;
        }

        if (backEnabled) {
            return;
        }

        if (codeShown) {
            setResult(RESULT_OK);
            super.onBackPressed();
            return;
        }

        if (pcListLayout != null && pcListLayout.getVisibility() == View.VISIBLE) {
            setPcListShown(false);
            return;
        }

        if (confirmOnBack) {
            showCancelDialog();
            return;
        }

        super.onBackPressed();
        return;
    }

    private void startQuery() {
        // Queries the row of shareId, newest first. queryState is the token, so onQueryComplete
        // knows which step the result belongs to.
        Logger.info("startQuery state = " + queryState, "BrokerActivity");

        String selection = "_id = " + shareId;
        queryHandler.startQuery(queryState, null, MediaStoreTable.CONTENT_URI, null, selection, null, "date DESC");
    }

    /**
     * Resets per-launch state, binds views, shows the sharing spinner and hides the code layout.
     * initialized is set last, so lifecycle methods only see a finished setup.
     */
    private void initState() {
        readyToShare = false;
        queryState = INITIAL_VALUE;
        codeShown = false;
        uploadPending = true;
        sizeExceeded = false;
        pcLayoutManager = new SeslLinearLayoutManager(this);
        resources = getResources();
        contentNames = new StringBuilder();
        bindViews();

        createCodeLabel = getString(R.string.create_code);

        // Read once here; it drives the arrow direction, the start page and the page-mark mapping.
        isRtl = (resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);

        queryHandler = createQueryHandler(getContentResolver());

        applyCodeDoneTextSize();
        setLoadingState(true, LOADING_TYPE_SHARING);
        setCodeLayout(false);

        initialized = true;
    }

    /**
     * Looks up the views of the current layout, attaches listeners and applies the caption and
     * setting features. restoreLayouts calls it again and every view field is replaced; fields
     * that belong only to the other device layout stay null.
     */
    private void bindViews() {
        shareListParent = (LinearLayout) findViewById(R.id.share_list_parent);

        if (DeviceUtils.isTablet()) {
            shareListView = (SeslRecyclerView) findViewById(R.id.share_list);
            // The tablet panel starts at the base panel height, and later setters add to it.
            sharePanel = new SharePanel(this, shareListParent,
                    (int) getResources()
                            .getDimensionPixelSize(R.dimen.share_panel_height));

            rootLayout = (CustomLinearLayout) findViewById(R.id.root);
                rootLayout.setListener(sharePanel);

        } else {

            scrollView = (ScrollView) findViewById(R.id.share_list_scroll_view);
            pager = (ViewPager) findViewById(R.id.share_list_viewpager);

            pageMarkLayout = (LinearLayout) findViewById(R.id.share_list_page_mark);
            previousButton = (ImageButton) findViewById(R.id.share_list_viewpager_previous_btn);
            nextButton = (ImageButton) findViewById(R.id.share_list_viewpager_next_btn);
        }

        loadingProgress = (LinearLayout) findViewById(R.id.share_list_loading_progress);
        pcListLayout = (LinearLayout) findViewById(R.id.pc_list_layout);
        codeLayout = (LinearLayout) findViewById(R.id.code_layout);
        background = (FrameLayout) findViewById(R.id.background);
        appListLayout = (RelativeLayout) findViewById(R.id.app_list_layout);

        titleText = (TextView) findViewById(R.id.title);
        warningText = (TextView) findViewById(R.id.share_list_warning_text);
        contentText = (TextView) findViewById(R.id.share_list_content_text);
        codeText = (TextView) findViewById(R.id.code_layout_code_text);
        expiredTimeText = (TextView) findViewById(R.id.code_layout_expired_time_text);
        expiredDescriptionText = (TextView) findViewById(R.id.code_layout_expired_description_text);
        loadingText = (TextView) findViewById(R.id.share_list_loading_text);
        dimmedLayout = (View) findViewById(R.id.share_list_viewpager_dimmedlayout);

        codeDoneButton = (Button) findViewById(R.id.code_layout_done_button);
        recreateCodeButton = (Button) findViewById(R.id.code_layout_recreate_code_button);
        okButton = (Button) findViewById(R.id.share_list_ok_button);
        pcSendButton = (Button) findViewById(R.id.pc_list_layout_send_button);

        helpButton = (ImageButton) findViewById(R.id.share_sheet_help_imgbtn);
        settingButton = (ImageButton) findViewById(R.id.share_sheet_setting_imgbtn);

        captionLayout = (LinearLayout) findViewById(R.id.share_caption_layout);
        captionEdit = (EditText) findViewById(R.id.share_caption_edit);
        captionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean z) {
                if (z) {
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_COMMENT);
                }
            }
        });
        captionErrorText = (TextView) findViewById(R.id.share_caption_error_text);

        String str = getString(R.string.tips_title_name, getString(R.string.app_name));
        helpButton.setContentDescription(str);

        codeDoneButton.setOnClickListener(clickListener);
        recreateCodeButton.setOnClickListener(clickListener);
        background.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        pcSendButton.setOnClickListener(clickListener);
        helpButton.setOnClickListener(clickListener);

        setupPagerButtons();

        // The OK button and the PC list start hidden on every binding.
        okButton.setVisibility(View.GONE);
        pcListLayout.setVisibility(View.GONE);

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_CAPTION)) {
            captionLayout.setVisibility(View.VISIBLE);
            captionEdit.getBackground().clearColorFilter();
            // Filters and watcher come from FileSizeFormatter with the values shown. The error
            // text reports 100 as the maximum number of characters.
            captionEdit.setFilters(FileSizeFormatter.createInputFilters(100, 10, captionEdit,
                    captionErrorText, getColor(R.color.input_error_color)));
            captionEdit.addTextChangedListener(FileSizeFormatter.createTextWatcher(10, captionEdit));
            captionErrorText.setText(getString(R.string.max_characters_available, 100));

            if (scrollView != null) {
                // When the error text is visible after a layout pass, the scroll view scrolls down
                // by its height.
                captionErrorText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (captionErrorText.getVisibility() == View.VISIBLE) {
                            scrollView.scrollBy(0, captionErrorText.getMeasuredHeight());
                        }
                    }
                });
            }
        }

        // Setting a click listener, even null, makes the panel clickable, so it consumes its own
        // taps.
        shareListParent.setOnClickListener(null);

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_SETTING)) {
            settingButton.setVisibility(View.VISIBLE);
            settingButton.setOnClickListener(clickListener);
        }

        setTexts();
    }

    /**
     * A non-empty "direct_share_result" list gives RESULTS mode. Otherwise a non-empty
     * "recipientdataids" string is wrapped in a one-item list and gives RECIPIENT_IDS. In either
     * mode warnMobileData ends true only when the network mode is not 0 and Wi-Fi is not
     * connected.
     */
    private void readDirectShareExtras() {
        if (!FeatureFlags.isEnabled(FeatureFlags.FEATURE_DIRECT_SHARE)) {
            return;
        }

        directShareResults = extras.getStringArrayList("direct_share_result");

        String dataId = extras.getString("recipientdataids");
        if ((directShareResults == null || directShareResults.isEmpty()) && !TextUtils.isEmpty(dataId)) {
            directShareResults = new ArrayList<String>();
            directShareResults.add(dataId);
            directShareMode = DIRECT_SHARE_MODE_RECIPIENT_IDS;
        }

        if (directShareResults != null && !directShareResults.isEmpty()) {
            if (directShareMode == DIRECT_SHARE_MODE_OFF) {
                directShareMode = DIRECT_SHARE_MODE_RESULTS;
            }
            boolean isWifi = NetworkUtil.isWifiConnected();
            warnMobileData = !((PrefManager.getNetworkMode() == 0) || isWifi);
        }
    }

    /**
     * Moves one page within 0..pageCount-1: with 3 pages, next on page 2 or previous on page 0
     * does nothing. Without a pager, as on tablets, nothing happens.
     */
    private void movePage(int direction) {
        if (pager != null) {
            int currentPage = pager.getCurrentItem();

            if (direction == MOVE_PREVIOUS && currentPage > 0) {
                pager.setCurrentItem(currentPage - 1);
            } else if (direction == MOVE_NEXT && currentPage < pageCount - 1) {
                pager.setCurrentItem(currentPage + 1);
            }
        }
    }

    /**
     * Scales the Done button text from the dialog button dimension through DpUtils, applied in
     * pixels.
     */
    private void applyCodeDoneTextSize() {

        final Context context = appContext;
        float codeDoneSize =
                context.getResources().getDimensionPixelSize(R.dimen.dialog_button);

        codeDoneButton.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                DpUtils.getScaledTextSize(context, codeDoneSize));
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowHelper.applyWindowAttributes(getWindow());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        DisplayUtils
                .applyWindowStyle(getWindow(), DeviceUtils.isTablet() || DisplayUtils.isLandscape(getResources()));
    }

    /**
     * Columns are (width - margin) / (item + margin), or the wider desktop-pointer variant, then
     * clamped to 2..4. Width 1080, item 200, margin 20 gives 1060 / 220 = 4, so 8 apps per page;
     * width 460 gives 2.
     */
    private void computeColumns() {
        int panelItemHeight = context.getResources().getDimensionPixelSize(R.dimen.share_panel_img_item_height);
        int itemMargin = context.getResources().getDimensionPixelSize(R.dimen.broker_item_margin);
        if (ActivityStateHelper.isDesktopMode() && ActivityStateHelper.isPointerMode()) {
            int margin = context.getResources().getDimensionPixelSize(R.dimen.cardHeight_toShift_onCardRemove);
            columnCount = (parentWidth - (itemMargin * 2) - (margin * 2)) / (panelItemHeight + (itemMargin * 2));
        } else {
            columnCount = (parentWidth - itemMargin) / (panelItemHeight + itemMargin);
        }
        // Between 2 and 4 columns, two rows per page
        columnCount = Math.min(4, Math.max(2, columnCount));
        appsPerPage = columnCount * 2;

        Logger.debug("mParentWidthSize = " + parentWidth + " App count = " + appsPerPage, CLASS_NAME);
    }

    /**
     * Creates a new adapter from the current targets and page count. Callers run setupPageMarks
     * afterwards, because the page count may have changed.
     */
    private void setupPager() {

        pagerAdapter = new ShareItemPagerAdapter(shareTargets, pageCount,
                isRtl, targetSelectListener, parentWidth, columnCount);
        pager.setAdapter(pagerAdapter);

        // In RTL the pager starts at its last position, which maps to page mark 0.
        if (isRtl) {
            pager.setCurrentItem(pagerAdapter.getCount() - 1);
        }

        // Clearing first leaves exactly one listener when setupPager runs again.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps the pager position to a page-mark index: in RTL with 3 pages, position 2 is
                // mark 0.
                int realPosition;
                if (isRtl) {
                    realPosition = pageCount - 1 - position;
                } else {
                    realPosition = position;
                }

                View oldPage = pageMarkLayout.getChildAt(currentPage);
                if (oldPage != null) {
                    oldPage.setBackgroundResource(R.drawable.share_panel_view_not_select);
                    oldPage.setAlpha(0.25f);
                }

                View currentPageView = pageMarkLayout.getChildAt(realPosition);
                if (currentPageView != null) {
                    currentPageView.setBackgroundResource(R.drawable.share_panel_view_select);
                    currentPageView.setAlpha(1.0f);
                }

                currentPage = realPosition;
                pageMarkLayout.setContentDescription(resources.getString(R.string.talk_back_page_number, realPosition + 1, pageCount));
            }
        });
    }

    /**
     * Tablet grid: every rebuild creates a new layout manager and adapter using the current column
     * count.
     */
    private void setupRecycler() {

        com.samsung.android.support.sesl.component.widget.t manager =
                new com.samsung.android.support.sesl.component.widget.t(this, columnCount);
        shareListView.setLayoutManager(manager);

        PcListAdapterGrid adapter = new PcListAdapterGrid(
                this, shareTargets, targetSelectListener, parentWidth, columnCount);
        shareListView.setAdapter(adapter);
    }

    /**
     * The arrows exist only in the phone layout and stay visible only in desktop pointer mode.
     */
    private void setupPagerButtons() {
        if (previousButton == null || nextButton == null) {
            return;
        }

        previousButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);

        if (!ActivityStateHelper.isDesktopMode() || !ActivityStateHelper.isPointerMode()) {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one dot per page with the first highlighted, then resets currentPage to 0 to match.
     */
    private void setupPageMarks() {
        pageMarkLayout.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            ImageView image = new ImageView(appContext);
            image.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            if (i == 0) {
                image.setBackgroundResource(R.drawable.share_panel_view_select);
                image.setAlpha(1.0f);
            } else {
                image.setBackgroundResource(R.drawable.share_panel_view_not_select);
                image.setAlpha(0.25f);
            }

            // Margins are set after addView, because the dot then holds LinearLayout params and
            // the cast succeeds.
            pageMarkLayout.addView(image);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
            params.leftMargin = resources
                    .getDimensionPixelSize(R.dimen.share_panel_page_mark_margin_size);
            params.rightMargin = resources
                    .getDimensionPixelSize(R.dimen.share_panel_page_mark_margin_size);
        }
        currentPage = 0;
    }

    /**
     * With exactly one PC the send starts at once, to that PC with the user's own profile. With
     * more, the list lets the user choose; it wraps its content below 6 entries and uses a fixed
     * height otherwise. A null list does nothing.
     */
    private void showPcList() {
        if (pcList != null) {
            ArrayList<Integer> pcSelectedList = new ArrayList<Integer>();
            if (pcList.size() == 1) {
                ProfileData data = new ProfileData.ProfileDataBuilder().build(appContext, null);
                profiles = new ArrayList<ProfileData>();
                profiles.add(data);

                DataUsageStats.reset();

                pcSelectedList.add(pcList.get(0).getId());
                ShareSender sender = new ShareSender(appContext, contents, profiles, sendListener,
                        contactPicked, pcSelectedList, 0);
                sender.setCaption(captionEdit.getText().toString());
                sender.setClipData(clipData);
                sender.send();

                NavigationUtil.startAfterSend(appContext, !launchFromPicker, clipData);

                return;
            }
            if (DeviceUtils.isTablet()) {
                shareListParent.setY(0);
            }

            pcAdapter = new PcListAdapter(context, pcList, pcCountListener);
            pcListView = (SeslRecyclerView) this.findViewById(R.id.pc_list);
            pcListView.setAdapter(pcAdapter);
            pcListView.setLayoutManager(pcLayoutManager);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pcListView.getLayoutParams();
            if (pcList.size() < 6) {
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                params.height = (int) getResources().getDimension(R.dimen.pc_list_panel_height);
            }

            pcListView.setNestedScrollingEnabled(false);

            pcAdapter.j();

            setPcListShown(true);
        }
    }

    private void setTexts() {
        titleText.setText(R.string.app_name);
        contentText.setText(R.string.broker_content);
        warningText.setText(R.string.warning_uploading_via_mobile_networks);
        loadingText.setText(R.string.share_content_body);
        expiredDescriptionText.setText(R.string.code_layout_expired_explain_text);
        captionEdit.setHint(R.string.broker_caption_hint);
    }

    /**
     * Any mode other than 3 queries, refreshes and sorts installed targets. Any mode other than 2
     * then inserts contacts at 0, create code at 1, and the PC target at 2 when enabled. pageCount
     * rounds up: 11 targets at 8 per page gives 1 + 1 = 2.
     */
    private void buildShareTargets(int mode) {
        shareTargets = new ArrayList<ShareItem>();

        if (mode != AFTER_CODE_DONE) {
            shareTargets = queryShareTargets();
            ShareItemRepository.getInstance(SimpleShareApplication.getAppContext()).updateItems(shareTargets);
            shareTargets =
                    ShareItemRepository.getInstance(SimpleShareApplication.getAppContext()).sortItems(shareTargets);
        }

        if (mode != 2) {

            Drawable drawable = getDrawable(R.drawable.grace_simple_sharing);
            String label = getString(R.string.send_to_contacts);
            String packageName = getPackageName();
            shareTargets.add(0, new ShareItem(drawable, label, packageName, packageName));

            drawable = getDrawable(R.drawable.simple_ic_code);
            shareTargets.add(1, new ShareItem(drawable, getString(R.string.create_code),
                    createCodeLabel, createCodeLabel));

            if (PrefManager.isPcConnectEnabled()) {
                if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_MULTI_DEVICE)) {
                    drawable = getDrawable(R.drawable.simple_ic_pc);
                    shareTargets.add(2, new ShareItem(drawable, "myPc", "myPc", "myPc"));
                }
            }
        }

        pageCount = shareTargets.size() / appsPerPage;
        if (shareTargets.size() % appsPerPage != 0) {
            pageCount++;
        }
    }

    /**
     * Stores the state and type for restoreLayouts and sets the message. Both back flags follow
     * isLoading; each message type except the sharing spinner then clears backEnabled, so back
     * reaches the cancel dialog.
     */
    private void setLoadingState(boolean isLoading, int type) {
        loadingShown = isLoading;
        loadingType = type;
        boolean isWifi = NetworkUtil.isWifiConnected();
        boolean isWifiOnly = PrefManager.getNetworkMode() == 0;
        backEnabled = isLoading;
        confirmOnBack = isLoading;

        if (type == LOADING_TYPE_SHARING) {
            loadingText.setText(getString(R.string.share_content_body));
        } else if (type == LOADING_TYPE_NETWORK_WIFI_OFF) {

            loadingText.setText(getString(R.string.Wi_Fi_not_available_turn_on_Wi_Fi_or_disable_Wi_Fi_only));
            backEnabled = false;
        } else if (type == LOADING_TYPE_WAITING_WIFI) {

            loadingText.setText(getString(R.string.waiting_for_Wi_Fi_network_MR));
            backEnabled = false;
        } else if (type == LOADING_TYPE_NETWORK_UNAVAILABLE) {
            loadingText.setText(getString(R.string.there_in_no_network_connection));
            backEnabled = false;

        } else if ((type == LOADING_TYPE_SEARCHING_PC) && isLoading) {
            backEnabled = false;
            loadingText.setText(getString(R.string.checking_connected_pc));

        } else if (type == LOADING_TYPE_SEARCHING_PC) {
            // Ending a PC search rebuilds the targets and adapters, then hides the PC list and its
            // send button.
            buildShareTargets(1);

            if (DeviceUtils.isTablet()) {
                setupRecycler();
            } else {
                pagerAdapter = new ShareItemPagerAdapter(
                        shareTargets, pageCount, isRtl, targetSelectListener, parentWidth, columnCount);
                pager.setAdapter(pagerAdapter);
            }

            pcListLayout.setVisibility(View.GONE);
            pcSendButton.setVisibility(View.INVISIBLE);
        }

        if (isLoading) {
            dimmedLayout.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
            // The tablet panel grows by the larger of the progress size and the loading text
            // height, minus the content text that gets hidden: max(48, 60) - 40 adds 20 px.
            if (sharePanel != null) {
                contentText.measure(0, 0);
                loadingText.measure(0, 0);
                int progressDimension = getResources()
                        .getDimensionPixelSize(R.dimen.progressbar_size);
                int currentProgressWidth =
                        ((progressDimension < loadingText.getMeasuredHeight()) ?
                                loadingText.getMeasuredHeight() :
                                progressDimension) - contentText
                                .getMeasuredHeight();
                sharePanel.addHeight(currentProgressWidth);
            }
            contentText.setVisibility(View.GONE);
            background.setClickable(false);
        } else {
            dimmedLayout.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            background.setClickable(true);
            // Once loading ends, the mobile-data warning shows only when neither Wi-Fi-only mode
            // nor a Wi-Fi connection applies.
            setWarningShown(!(isWifiOnly || isWifi));
        }
    }

    /**
     * Swaps the target list for the code layout. Showing the code lets back close the sheet, hides
     * recreate until the countdown ends, and shows the expiry description until a countdown
     * starts.
     */
    private void setCodeLayout(boolean isShown) {
        if (isShown) {
            backEnabled = false;
            codeText.setVisibility(View.VISIBLE);
            codeText.setContentDescription(
                    AccessibilityTextUtils.getSpokenText(codeText.getText()));
            recreateCodeButton.setVisibility(View.GONE);
            if (DeviceUtils.isTablet()) {
                shareListParent.setY(0);

            }
            appListLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            background.setClickable(true);
            expiredDescriptionText.setVisibility(View.VISIBLE);
            expiredTimeText.setVisibility(View.GONE);
        } else {
            codeLayout.setVisibility(View.GONE);
            appListLayout.setVisibility(View.VISIBLE);
        }

        codeShown = isShown;

    }

    /**
     * Hiding the list also ends the PC-search loading state, which rebuilds the targets, and drops
     * pcList.
     */
    private void setPcListShown(boolean isShown) {
        pcListShown = isShown;
        if (isShown) {
            pcListLayout.setVisibility(View.VISIBLE);
            recreateCodeButton.setVisibility(View.GONE);
            appListLayout.setVisibility(View.GONE);

            background.setClickable(true);
        } else {
            pcListLayout.setVisibility(View.GONE);
            appListLayout.setVisibility(View.VISIBLE);
            setLoadingState(false, LOADING_TYPE_SEARCHING_PC);
            pcList = null;
        }
    }

    /**
     * Each time the warning is shown, the tablet panel grows by the top margin plus the measured
     * text height.
     */
    private void setWarningShown(boolean isShown) {
        warningShown = isShown;
        warningText.setVisibility(isShown ? View.VISIBLE : View.GONE);

        if (isShown) {
            if (sharePanel != null) {
                warningText.measure(0, 0);
                int height = getResources()
                        .getDimensionPixelSize(R.dimen.warning_text_margin_top) +
                        warningText.getMeasuredHeight();

                sharePanel.addHeight(height);
            }
        }
    }

    /**
     * Cancels any previous countdown so only one runs, then counts from expireTime minus now in
     * one-second ticks, writing the formatted remaining time. At the end it hides the code and
     * shows the recreate button.
     */
    private void startExpireTimer(long expireTime) {
        if (expireTimer != null) {
            expireTimer.cancel();
        }
        long milliSeconds = expireTime - System.currentTimeMillis();
        expireTimer = new CountDownTimer(milliSeconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String expireTimeString = TimeFormatter.formatTime(millisUntilFinished);
                expiredTimeText.setText(getString(R.string.code_expiration, expireTimeString));
            }

            @Override
            public void onFinish() {
                codeText.setVisibility(View.GONE);
                recreateCodeButton.setVisibility(View.VISIBLE);
                expiredTimeText.setText(getString(R.string.code_expired));
            }
        };
        expireTimer.start();
    }

    private void cancelShare() {
        // Cancels the request identified by shareId through the service helper.
        ShareServiceHelper.cancelRequest(context, shareId, true);
        Logger.info("onClick Cancel request", CLASS_NAME);
    }

    /**
     * Shows at most one confirmation. OK records cancel reason 8, reports RESULT_CANCELED only
     * when started for result, cancels the request and closes; Resume or cancel only dismisses.
     * The dim behind the dialog is cleared.
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (confirmDialog != null && confirmDialog.isShowing()) {
            Logger.info("showConfirmDialog - confirm dialog already exist", CLASS_NAME);
        } else {
            builder.setTitle(R.string.cancel_upload);
            builder.setMessage(R.string.cancel_upload_body);
            builder.setPositiveButton(R.string.action_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DataUsageStats.setCancelReason(8);
                            if (SimpleShareApplication.isStartedForResult()) {
                                setResult(Activity.RESULT_CANCELED);
                            }
                            cancelShare();
                            dialog.dismiss();
                            finishActivity();

                        }
                    });
            builder.setNegativeButton(R.string.resume,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Logger.info("onCancel", CLASS_NAME);
                    dialog.dismiss();
                }
            });
            confirmDialog = builder.create();
            confirmDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            confirmDialog.show();
        }
    }

    private void showSimError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.information)
                .setMessage(R.string.check_your_sim_card)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Result 0 is RESULT_CANCELED, returned whether the user confirms or
                        // cancels.
                        setResult(0);
                        finishActivity();
                    }
                }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                setResult(0);
                finishActivity();
            }
        });
        builder.create().show();
    }

    /**
     * Fills uris according to how the activity was launched. Picker launches read URI strings from
     * a file, two forwarding actions use a stream URI or a nested send intent, REQUEST_SEND parses
     * URI strings, RESHARE copies parcelable URIs, and the platform send actions use their stream
     * extras. Cloud info gathered on the way is applied last; uris may end empty or null.
     */
    private void collectUris() {
        uris = new ArrayList<Uri>();

        ArrayList<String> info = null;
        if (launchFromPicker) {
            Uri filesUri = intent.getParcelableExtra("uri_list_file_uri");
            Uri cloudFileUri = intent.getParcelableExtra("cloud_info_file_uri");

            // Both file URIs are required. Otherwise it returns with the empty list and skips the
            // cloud info.
            if (filesUri != null && cloudFileUri != null) {
                ArrayList<String> fileList = (ArrayList<String>) IntentDataUtils.readFromFile(filesUri);
                for (String file : fileList) {
                    uris.add(Uri.parse(file));
                }

                info = (ArrayList<String>) IntentDataUtils.readFromFile(cloudFileUri);

            } else {
                return;
            }

        } else if ("com.samsung.android.coreapps.rshare.action.REQUESTSEND".equals(action)
                || "com.samsung.android.app.simplesharing.action.REQUEST_LINK_SEND".equalsIgnoreCase(action)) {
            // A direct stream URI wins, and the method returns before any cloud info is read.
            Uri uri = IntentDataUtils.getStreamUri(intent);

            if (uri != null) {
                uris = new ArrayList<Uri>();
                uris.add(uri);
                return;
            }

            Intent subIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (subIntent != null) {
                Bundle subExtras = subIntent.getExtras();
                IntentDataUtils.checkExtras(subExtras);

                if (subExtras != null) {
                    if (Intent.ACTION_SEND.equals(subIntent.getAction())) {
                        // Calendar shares carry their items in extras read by IntentDataUtils
                        // instead of a stream extra.
                        if (subExtras.getBoolean("key_from_calendar", false)) {
                            uris = IntentDataUtils.getCalendarUris(subExtras);

                        } else {
                            uri = subExtras.getParcelable(Intent.EXTRA_STREAM);
                            if (uri != null) {
                                uris = new ArrayList<Uri>();
                                uris.add(uri);
                            }
                        }

                    } else if (Intent.ACTION_SEND_MULTIPLE.equals(subIntent.getAction())) {
                        if (subExtras.getBoolean("key_from_calendar", false)) {
                            uris = IntentDataUtils.getCalendarUris(subExtras);

                        } else {
                            uris = subIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                            if (uris != null) {
                                Logger.info("actionsend multiple, size : " + uris.size(), CLASS_NAME);
                            }
                        }
                    }

                    info = subExtras.getStringArrayList("cloud_info");
                }
            }

        } else if ("com.samsung.android.app.simplesharing.action.REQUEST_SEND".equalsIgnoreCase(action)) {
            IntentDataUtils.checkExtras(extras);

            ArrayList<String> uriStrings = extras.getStringArrayList(Intent.EXTRA_STREAM);
            if (uriStrings != null) {
                uris = new ArrayList<Uri>();
                for (String uriString : uriStrings) {
                    uris.add(Uri.parse(uriString));
                }
            }
            info = intent.getStringArrayListExtra("cloud_info");

        } else if ("com.samsung.android.app.simplesharing.action.REQUEST_SEND_RESHARE".equalsIgnoreCase(action)) {
            Logger.info("Request reshre", CLASS_NAME);

            ArrayList<Uri> uriStrings = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
            if (uriStrings != null) {
                uris = new ArrayList<Uri>();
                for (Uri uri : uriStrings) {
                    uris.add(uri);
                }
            }
            info = intent.getStringArrayListExtra("cloud_info");

        } else if (Intent.ACTION_SEND.equals(action)) {
            // ACTION_SEND without a stream leaves an empty list, which loadContents treats as no
            // URIs.
            uris = new ArrayList<Uri>();
            Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
            if (uri != null) {
                String type = ContentUtils.getMimeType(uri.toString());
                Logger.info("uri = [ " + uri.toString() + " ], type = " + type, CLASS_NAME);
                uris.add(uri);
            }
            info = intent.getStringArrayListExtra("cloud_info");

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            info = intent.getStringArrayListExtra("cloud_info");

        } else {
            info = intent.getStringArrayListExtra("cloud_info");
        }

        applyCloudInfo(info);

    }

    /**
     * Holds the activity weakly. Only a message with what 2016 and arg1 -3 acts: it shows the
     * server error, which finishes the activity.
     */
    private static class LoginHandler extends Handler {
        private final WeakReference<BrokerActivity> activityRef;

        LoginHandler(BrokerActivity activity) {
            activityRef = new WeakReference<BrokerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BrokerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (msg.what == 2016 && msg.arg1 == -3) {
                Logger.info("enhancedAccount login request in broker", CLASS_NAME);
                activity.showServerError();
            }
        }
    }

    /**
     * Started by RefreshHandler, onAuthSuccess and onServiceEnableSuccess. Clears uris, then in
     * direct-share mode with warnMobileData asks first; otherwise collects URIs. With none, a
     * plain-text intent switches to text-only targets and anything else closes with a toast; large
     * direct-share batches get a progress dialog.
     */
    public void loadContents() {
        uris = null;

        if (directShareMode != DIRECT_SHARE_MODE_OFF && warnMobileData) {
            showMobileWarning();

        } else {
            collectUris();
            if (uris == null || uris.isEmpty()) {
                if (ClipDescription.MIMETYPE_TEXT_PLAIN.equalsIgnoreCase(intent.getType())
                        && FeatureFlags.isEnabled(FeatureFlags.FEATURE_SEND_TEXT_PLAIN)) {
                    // Text-only sharing lists installed targets only (mode 2) and skips the
                    // content build.
                    textOnlyShare = true;
                    shareTargets.clear();
                    buildShareTargets(2);
                    if (DeviceUtils.isTablet()) {
                        setupRecycler();
                    } else {
                        setupPager();
                        setupPageMarks();
                    }
                    prepareSharing();

                } else {
                    Logger.error("onCreate : Uri is NULL", CLASS_NAME);
                    Toast.makeText(context, R.string.toast_unsupported, Toast.LENGTH_SHORT).show();

                    setResult(RESULT_CANCELED);
                    finishActivity();
                }

            } else {
                if (directShareMode != DIRECT_SHARE_MODE_OFF &&
                        uris.size() > DIRECT_SHARE_ITEM_NO_WARNING_LIMIT) {

                    showProgress();
                }

                startContentsTask();
            }
        }
    }

    static class PcResultHandler extends Handler {
        private final WeakReference<BrokerActivity> activityRef;

        PcResultHandler(BrokerActivity activity) {
            activityRef = new WeakReference<BrokerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BrokerActivity activity = activityRef.get();
            if (activity != null) {
                activity.handlePcSearchResult(msg);
            }
        }
    }

    /**
     * Any message, whatever its content, triggers loadContents on the activity if it still exists.
     */
    static class RefreshHandler extends Handler {
        private final WeakReference<BrokerActivity> activityRef;

        RefreshHandler(BrokerActivity activity) {
            activityRef = new WeakReference<BrokerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BrokerActivity activity = activityRef.get();
            if (activity != null) {
                activity.loadContents();
            }
        }
    }

    /**
     * Builds contents on the executor and returns to the main thread for prepareSharing. Counts
     * are reset in the background step, so a rerun starts from zero.
     */
    private class ContentsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (!isCancelled()) {
                resetCounts();
                createContents();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            prepareSharing();
        }
    }

    private void startContentsTask() {
        // Null uris never start the task, so prepareSharing is not called.
        if (uris == null) {
            Logger.error("URI is not exist in Request INTENT", CLASS_NAME);
            return;
        }
        new ContentsTask()
                .executeOnExecutor(ExecutorProvider.getInstance().getExecutor(ExecutorPriority.HIGH), new Void[0]);
    }

    /**
     * Opens a contact picker for result, allowing up to 100 recipients with the built-in picker
     * and up to 10 with the other one. A missing activity shows a toast instead.
     */
    private void startContactPicker() {
        Logger.info("startContactActivity", CLASS_NAME);
        Intent intent;

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_DREAM_CONTACT_PICKER)) {
            intent = new Intent(context, ContactsPickerActivity.class);
            try {
                intent.putExtra("maxRecipientCount", 100);
                startActivityForResult(intent, REQUEST_PICK_CONTACT);

            } catch (ActivityNotFoundException e) {
                Logger.warn(e.getMessage(), CLASS_NAME);
                Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }

        } else {
            intent = new Intent("intent.action.INTERACTION_TOPMENU");
            intent.putExtra("additional", "remote-share-phone-multi");
            intent.putExtra("has_additional", true);
            intent.putExtra("maxRecipientCount", 10);
            try {
                startActivityForResult(intent, REQUEST_PICK_CONTACT);

            } catch (ActivityNotFoundException e) {
                Logger.warn(e.getMessage(), CLASS_NAME);
                Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("onActivityResult", CLASS_NAME);

        // Other results are kept until the contents are ready to share
        if (readyToShare
                || requestCode == 10
                || requestCode == 12
                || requestCode == 11) {

            switch (requestCode) {
                case REQUEST_PICK_CONTACT:
                    Logger.info("onActivityResult : REQUEST_PICK_CONTACT", CLASS_NAME);
                    contactPicked = true;

                    if (resultCode == RESULT_OK) {
                        handlePickedContacts(data);
                        Logger.info("onActivityResult : REQUEST_PICK_CONTACT - RESULT_OK", CLASS_NAME);

                    } else {
                        setLoadingState(false, LOADING_TYPE_SHARING);
                        Logger.info("onActivityResult : REQUEST_PICK_CONTACT - RESULT_CANCEL", CLASS_NAME);
                    }
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        } else {
            this.requestCode = requestCode;
            savedResultCode = resultCode;
            savedResultData = data;
        }
    }

    /**
     * In RECIPIENT_IDS mode the entries are concatenated unchanged. Otherwise each entry is split
     * on ';' and its last part kept: "12;34;56" adds "56;", while "x;profile;7" makes "7" the own
     * profile id. An entry ";" splits to an empty array, and the index error is logged and
     * skipped.
     */
    private void handlePickedContacts(Intent data) {
        Bundle bundle = data.getExtras();
        ArrayList<String> pickedContactResults =
                bundle.getStringArrayList("result");
        String profileId = "";
        ArrayList<ProfileData> recipients = null;
        if (pickedContactResults != null) {
            String[] idsWithRawContacts;
            String dataId;
            StringBuilder sb = new StringBuilder("");
            if (directShareMode == DIRECT_SHARE_MODE_RECIPIENT_IDS) {
                for (String str : pickedContactResults) {
                    Logger.info("pick contact rawDataIds : " + str, CLASS_NAME);

                    sb.append(str);
                }

            } else {
                for (String str : pickedContactResults) {
                    Logger.info("pick contact rawDataIds : " + str, CLASS_NAME);
                    idsWithRawContacts = str.split(";");
                    try {
                        dataId = idsWithRawContacts[idsWithRawContacts.length - 1];
                        String uuid = idsWithRawContacts.length > 1 ? idsWithRawContacts[idsWithRawContacts.length - 2] : "";
                        if ("profile".equals(uuid)) {
                            profileId = idsWithRawContacts[idsWithRawContacts.length - 1];
                        } else {
                            sb.append(dataId).append(";");
                        }
                    } catch (Exception e) {
                        Logger.exception(e, CLASS_NAME);
                    }
                }
            }

            String rawDataIds = sb.toString();
            Logger.info("executePickedContactResult : rawDataIds = " + rawDataIds, CLASS_NAME);

            // The ids become recipients through ContactHelper, and an own-profile entry is
            // appended. A null result list sends nothing.
            idsWithRawContacts = splitRawIds(rawDataIds);
            recipients = ContactHelper.getProfiles(appContext, idsWithRawContacts);

            if (!TextUtils.isEmpty(profileId)) {
                ProfileData data1 = new ProfileData.ProfileDataBuilder().build(appContext, profileId);
                if (recipients == null) {
                    recipients = new ArrayList<ProfileData>();
                }
                recipients.add(data1);
            }
        } else {
            Logger.error("executePickedContactResult : pickContactResults is NULL", CLASS_NAME);
        }

        if (recipients != null) {
            sendToProfiles(recipients);
        }
    }

    /**
     * Removes one trailing ';' and splits: "56;78;" becomes {"56","78"}, and an empty string
     * becomes {""}.
     */
    private String[] splitRawIds(String ids) {
        if (ids.endsWith(";")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids.split(";");
    }

    /**
     * An empty or null list closes with RESULT_OK. Otherwise it sends to the recipients with no PC
     * ids and starts the follow-up navigation.
     */
    private void sendToProfiles(ArrayList<ProfileData> recipients) {
        if (recipients == null || recipients.isEmpty()) {
            Logger.error("No recipient information. Please check the contact List.", CLASS_NAME);

            setResult(RESULT_OK);
            finishActivity();
            return;
        }

        profiles = recipients;

        DataUsageStats.reset();

        ShareSender sender = new ShareSender(appContext, contents, profiles, sendListener,
                contactPicked, new ArrayList<Integer>(), 0);
        sender.setCaption(captionEdit.getText().toString());
        sender.setClipData(clipData);
        sender.send();

        NavigationUtil.startAfterSend(appContext, !launchFromPicker, clipData);
    }

    /**
     * Drains the repository's resolve list in order, skipping excluded entries, into items holding
     * icon, label, package and activity name. remove(0) empties the list it was given.
     */
    private List<ShareItem> queryShareTargets() {
        List<ShareItem> shareItems = null;
        List<ResolveInfo> resolves =
                ShareItemRepository.getInstance(SimpleShareApplication.getAppContext()).queryResolveInfos();
        Context context = this.context;

        shareItems = new ArrayList<ShareItem>();
        PackageManager pm = context.getPackageManager();
        ResolveInfo info;
        while (!resolves.isEmpty()) {
            info = resolves.remove(0);

            if (ShareItemRepository.getInstance(SimpleShareApplication.getAppContext()).isExcluded(info)) {
                continue;
            }

            ShareItem item =
                    new ShareItem(info.loadIcon(pm), info.loadLabel(pm),
                            info.activityInfo.packageName, info.activityInfo.name);
            shareItems.add(item);
        }

        return shareItems;
    }

    private void prepareSharing() {
        Logger.info("prepareSharing", CLASS_NAME);

        // If the limit check passes, direct-share recipients are sent at once, loading ends,
        // readyToShare is set and any deferred activity result is replayed. Otherwise the activity
        // closes with RESULT_CANCELED.
        if (LimitChecker.checkSharable(sizeExceeded, totalSize, context)) {
            if (directShareMode != DIRECT_SHARE_MODE_OFF) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Intent intent = new Intent();
                intent.putExtra("result", directShareResults);
                handlePickedContacts(intent);
            }

            setLoadingState(false, LOADING_TYPE_SHARING);

            readyToShare = true;
            if (requestCode != INITIAL_VALUE) {
                onActivityResult(requestCode, savedResultCode, savedResultData);
            }

        } else {
            setResult(RESULT_CANCELED);
            finishActivity();
        }
    }

    /**
     * Counts only when ContentFactory returns one entry per URI. The loop stops at the first
     * oversize item and sets sizeExceeded, so later items are neither counted nor named. A size
     * mismatch leaves contents null.
     */
    private void createContents() {
        Logger.info("createContents", CLASS_NAME);
        ContentData contentData;

        List<ContentData> uriContentsData = ContentFactory.createContents(appContext, uris);

        if (uris.size() == uriContentsData.size()) {
            boolean fromFileApp = true;
            for (int i = 0; i < uris.size(); i++) {
                contentData = uriContentsData.get(i);

                if (contentData != null && LimitChecker.isOverSizeLimit(contentData.getSize())) {
                    Logger.info("file size : " + contentData.getSize() + ", The size of selected file is over 1GB", CLASS_NAME);
                    sizeExceeded = true;
                    break;
                }

                // Stays true only while no counted item is a cloud file; null entries do not clear
                // it.
                fromFileApp = fromFileApp && (contentData == null || !contentData.isCloudFile());
                addContentName(contentData, uris.get(i).getAuthority());
            }

            if (fromFileApp) {
                clipData = intent.getClipData();
            }

            showContentNames();

            Logger.info("setUpAndStartContact : mImageCount = " + imageCount + ", mVideoCount = " + videoCount + ", mAudioCount = " + audioCount + ", mEtcCount = " + etcCount + "Total Size = " + totalSize, CLASS_NAME);

        } else {
            Logger.error("Mismatch in size of created contents", CLASS_NAME);
        }
    }

    private void showContentNames() {
        // Removes the trailing ", " and shows the names. When no item was supported, the toast is
        // flagged and the sheet closes with RESULT_OK.
        if (nameCount != 0) {
            removeTrailingSeparator();

            if (hasNoContents()) {
                ToastHelper.showUnsupportedContents(context, this, contentNames.toString(), true);
                setResult(RESULT_OK);
                finishActivity();

            } else {
                ToastHelper.showUnsupportedContents(context, this, contentNames.toString(), false);
            }
        }
    }

    private boolean hasNoContents() {
        return (contents == null);
    }

    private void removeTrailingSeparator() {
        // Deletes the last two characters, the ", " that appendContentName always adds; it runs
        // only when nameCount is above zero.
        contentNames.delete(contentNames.length() - 2, contentNames.length());
    }

    /**
     * Unsupported types are reported by extension. A null item, or one with no size or path, is
     * reported as "0" plus the KB unit. Every other item is counted into contents.
     */
    private void addContentName(ContentData contentData, String authority) {
        String specified = String.format("%d", 0) + getString(R.string.units_kb);

        if (contentData != null) {
            long size = contentData.getSize();
            String path = contentData.getPath();

            if (size > 0 && !TextUtils.isEmpty(path)) {
                if (IntentDataUtils.isUnsupportedFile(path)) {
                    path = path.substring(path.lastIndexOf(".") + 1);
                    appendContentName(path);

                } else {
                    countContent(contentData, size);
                }

            } else {
                appendContentName(specified);
            }

        } else {
            appendContentName(specified);
            Logger.error("setUpAndStartContact : contentData is NULL, authority = [ " + authority + " ]", CLASS_NAME);
        }
    }

    private void appendContentName(String contentName) {
        // The substring check lists each name once, but nameCount grows on every call: two ".xyz"
        // files give "xyz, " once and a count of 2.
        if (!contentNames.toString().contains(contentName)) {
            contentNames.append(contentName).append(", ");
        }
        nameCount++;
    }

    private void countContent(ContentData contentData, long size) {
        String type = contentData.getMimeType();

        // The MIME prefix picks the bucket, and anything not image, video or audio counts as etc;
        // the size is added for every counted item.
        if (type.startsWith("image")) {
            imageCount++;

        } else if (type.startsWith("video")) {
            videoCount++;

        } else if (type.startsWith("audio")) {
            audioCount++;

        } else {
            etcCount++;
        }

        totalSize += size;

        if (contents == null) {
            contents = new ArrayList<ContentData>();
        }

        contents.add(contentData);
    }

    private void resetCounts() {
        imageCount = 0;
        videoCount = 0;
        audioCount = 0;
        etcCount = 0;
        totalSize = 0;
        nameCount = 0;
        // contents becomes null, so hasNoContents holds until a supported item is counted.
        contents = null;
    }

    private void showProgress() {
        // Cannot be cancelled by the user. prepareSharing dismisses it in direct-share mode.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.share_content_body));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminateDrawable(
                context.getResources()
                        .getDrawable(R.drawable.tw_progress_material, null));
        progressDialog.show();
    }

    private void showMobileWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(
                getResources().getString(R.string.warning_uploading_via_mobile_networks));
        builder.setPositiveButton(R.string.upload,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Upload clears the warning flag and calls checkRegistered; cancel and
                        // dismiss both close the activity.
                        warnMobileData = false;
                        checkRegistered();
                    }
                });
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishActivity();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finishActivity();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
    }

    private AsyncContentHelper createQueryHandler(ContentResolver resolver) {
        // Reads the code, URL, code expiry and link expiry from the first row and closes the
        // cursor. The token then decides the step; an empty cursor is closed and ignored.
        return new AsyncContentHelper(resolver) {
            @Override
            protected void onQueryComplete(int token, Object object,
                                           Cursor cursor) {
                super.onQueryComplete(token, object, cursor);

                if (cursor != null) {
                    if (!cursor.moveToFirst()) {
                        Logger.error("cursor is empty", CLASS_NAME);
                        cursor.close();
                        return;
                    }

                    String shareCode =
                            cursor.getString(cursor.getColumnIndex("share_code"));
                    String shareCodeUrl =
                            cursor.getString(cursor.getColumnIndex("share_code_url"));
                    long codeExpired =
                            cursor.getLong(cursor.getColumnIndex("share_code_expire_date"));

                    long expiredDate =
                            cursor.getLong(cursor.getColumnIndex("expire_date"));
                    cursor.close();

                    Logger.info("State = " + token + " Code = " + shareCode + " Expired = " + codeExpired, "BrokerActivity");

                    switch (token) {
                        // First result after a code request: shows the code with copy on tap and
                        // long press, adds a shortcut when enabled, and moves to state 3, so the
                        // next notification is handled as AFTER_CODE_DONE.
                        case AFTER_CREATE_CODE:
                            if (shareCode != null) {
                                codeText.setText(FileSizeFormatter.formatCode(shareCode));
                                codeText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        copyCode(shareCode);
                                    }
                                });
                                codeText.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        copyCode(shareCode);
                                        return true;
                                    }
                                });

                                if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_ADD_SHORTCUT)) {
                                    HeadUpNotifier.addShortcut(context);
                                }
                                setCodeLayout(true);

                                queryState = AFTER_CODE_DONE;
                                AnalyticsLogger.logScreen(AnalyticsLogger.SA_CREATE_CODE_SCREEN);
                            }
                            break;

                        case AFTER_RECREATE_CODE:
                            // Only an unexpired code is shown, and the old countdown is replaced
                            // by one for the new expiry.
                            if (codeExpired > System.currentTimeMillis()) {
                                codeText.setText(FileSizeFormatter.formatCode(shareCode));
                                if (expireTimer != null) {
                                    expireTimer.cancel();
                                    expireTimer = null;
                                }
                                expiredDescriptionText.setVisibility(View.GONE);
                                expiredTimeText.setVisibility(View.VISIBLE);
                                startExpireTimer(codeExpired);
                                setCodeLayout(true);
                            }
                            break;

                        case AFTER_CODE_DONE:
                            // Shows the code again. Once the expiry is in the future, it starts
                            // the countdown and stops observing, so further table changes are
                            // ignored.
                            if (shareCode != null) {
                                codeText.setText(FileSizeFormatter.formatCode(shareCode));
                                codeText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        copyCode(shareCode);
                                    }
                                });
                                codeText.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        copyCode(shareCode);
                                        return true;
                                    }
                                });
                                setCodeLayout(true);
                            }

                            if (codeExpired > System.currentTimeMillis()) {
                                expiredDescriptionText.setVisibility(View.GONE);
                                expiredTimeText.setVisibility(View.VISIBLE);
                                startExpireTimer(codeExpired);
                                getContentResolver().unregisterContentObserver(
                                        shareCodeObserver);
                            }
                            break;

                        case AFTER_REQUEST_SEND + 1:
                            // Needs the link URL. The check is repeated inside the lock, so only
                            // one result forwards. The extras carry the URL, the link expiry and
                            // the total item count, and the sheet then closes with RESULT_OK.
                            if (shareCodeUrl != null && uploadPending) {
                                synchronized (BrokerActivity.this) {
                                    if (!uploadPending) {
                                        break;
                                    }
                                    uploadPending = false;
                                }
                                Bundle args = new Bundle();
                                args.putString("extra_share_code_url", shareCodeUrl);
                                args.putLong("expire_time", expiredDate);
                                args.putInt("extra_content_count", imageCount + videoCount + audioCount + etcCount);
                                NavigationUtil.shareLink(appContext, selectedTarget, args);
                                Toast.makeText(context, R.string.uploading, Toast.LENGTH_SHORT).show();

                                if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_ADD_SHORTCUT)) {
                                    HeadUpNotifier.addShortcut(context);
                                }

                                setResult(Activity.RESULT_OK);
                                finishActivity();
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        };
    }

    private void copyCode(String shareCode) {
        // Copies the raw code, not the formatted display text, and confirms with a toast.
        FileSizeFormatter.copyToClipboard(shareCode);
        ToastHelper.showToast(context, getString(R.string.number_copy_to_clipboard));
        AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_COPY_CODE);
    }

    private void applyCloudInfo(ArrayList<String> info) {
        // Skipped, and counted as a device file, when there is no info or the feature is off. Each
        // cloud URI whose path equals a local URI's path adds its cloud_server_id query parameter
        // to that URI.
        if (info == null || info.isEmpty()
                || !FeatureFlags.isEnabled(FeatureFlags.FEATURE_SERVER_TO_SERVER)) {

            AnalyticsLogger.logEvent(AnalyticsLogger.SA_BROKER_DEVICE_FILE);
            return;
        }

        int totalNo = uris.size();
        int seviedIndex = 0;
        for (String stringUri : info) {
            Uri cloudUri = Uri.parse(stringUri);
            String path = cloudUri.getPath();
            if (!TextUtils.isEmpty(path)) {
                for (Uri uri : uris) {
                    if (path.equals(uri.getPath())) {
                        String act = cloudUri.getQueryParameter("cloud_server_id");
                        Uri applyedUri =
                                uri.buildUpon().appendQueryParameter("cloud_server_id", act).build();

                        Logger.debug("setCloudInfo. newUri : " + applyedUri, CLASS_NAME);

                        // The loop breaks right after changing the list, so the for-each is never
                        // resumed on a modified list. The updated URI moves to the end.
                        uris.remove(uri);
                        uris.add(applyedUri);
                        seviedIndex++;
                        break;
                    }
                }
            }
        }

        // No match logs device files and all matched logs cloud files. A mix logs the device
        // share: with 4 URIs and 1 matched it logs "0.75".
        if (seviedIndex == 0) {
            AnalyticsLogger
                    .logEvent(AnalyticsLogger.SA_BROKER_DEVICE_FILE);

        } else if (seviedIndex == totalNo) {
            AnalyticsLogger
                    .logEvent(AnalyticsLogger.SA_BROKER_CLOUD_FILE);

        } else {
            AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_BROKER_DEVICE_CLOUD_FILE,
                    String.valueOf((float) (totalNo - seviedIndex) / totalNo));
        }
    }

    @Override
    protected void onAuthSuccess() {
        super.onAuthSuccess();

        // Loads only while uris is null, which holds before collectUris runs or while the
        // mobile-data question is still open.
        if (uris == null) {
            loadContents();
        }
    }

    @Override
    protected void onServiceEnableSuccess() {
        super.onServiceEnableSuccess();

        // Always reloads; loadContents clears uris first.
        loadContents();
    }

    public void showServerError() {
        // Shows a global toast and finishes without setting a result.
        ToastHelper.showGlobalToast(getString(R.string.noti_error_content_server));
        finish();
    }

    /**
     * Implemented by targetSelectListener and handed to the adapters and bixbyHandler.
     */
    public interface TargetSelectListener {
        void onSelect(ShareItem item);
    }
}
