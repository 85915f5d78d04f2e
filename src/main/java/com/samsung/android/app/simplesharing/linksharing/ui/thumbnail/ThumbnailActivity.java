/*
 * Shows one shared-media entry as a grid of thumbnails under a collapsing header, and drives its
 * downloads, uploads, sharing and deletion. ContentController loads the items, profiles and state,
 * and reports changes through contentListener. ThumbnailObserver feeds progress bundles into
 * applyProgress, which shows or hides the progress strip, the bottom button and the menu. The
 * integer selectionMode, shared by the grid listeners, bottom bar, navigation bar and menu, moves
 * between browsing (0) and selection modes (1, 2, 3); switchMode and applySelectionMode are the
 * only places that set it. Views are rebuilt in setupViews, both on create and on a density
 * change.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.thumbnail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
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
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.ui.multiselect.MultiSelectHelper;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ContactGroupProvider;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentActions;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentAppChecker;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentItem;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentType;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.ContentUtils;
import com.samsung.android.app.simplesharing.linksharing.common.image.executor.ImageExecutors;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.ActivityUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaDataUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.ResourceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.ToastUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.ViewStyler;
import com.samsung.android.app.simplesharing.linksharing.ui.ContentController;
import com.samsung.android.app.simplesharing.linksharing.ui.ContentController.BoxType;
import com.samsung.android.app.simplesharing.linksharing.ui.ContentController.ContentListener;
import com.samsung.android.app.simplesharing.linksharing.ui.detail.DetailActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.receiver.ServiceEnabledReceiver;
import com.samsung.android.app.simplesharing.linksharing.ui.widget.view.ContentView;
import com.samsung.android.app.simplesharing.linksharing.ui.widget.view.CustomButton;
import com.samsung.android.app.simplesharing.linksharing.ui.widget.view.HeaderGridView;
import com.samsung.android.app.simplesharing.linksharing.ui.widget.view.LargeTextView;
import com.samsung.android.app.simplesharing.linksharing.working.download.DownloadStarter;
import com.samsung.android.app.simplesharing.linksharing.working.account.ServiceUtils;
import com.samsung.android.app.simplesharing.linksharing.working.account.NetworkStateCallback;
import com.samsung.android.app.simplesharing.linksharing.working.service.AlarmScheduler;
import com.samsung.android.app.simplesharing.linksharing.working.helper.EasyShareChecker;
import com.samsung.android.app.simplesharing.linksharing.working.sync.SyncScheduler;
import com.samsung.android.app.simplesharing.linksharing.working.service.listener.ServiceStateListener;
import com.samsung.android.app.simplesharing.linksharing.working.notification.ShareNotificationManager;
import com.samsung.android.app.simplesharing.linksharing.working.notification.receiver.NotificationUpdater;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Simple share content viewer
 * 
 */
public class ThumbnailActivity extends AppCompatActivity {
    private static final String TAG = "ThumbnailActivity";
    /**
     * Length in milliseconds of one title-rotation countdown. The timer ticks each second only for
     * logging; when it runs out, the next display item is shown and the countdown starts again.
     */
    private static final int INTERVAL_FOR_ROTATION = 5000;

    /**
     * Selection state read across the class. 0 is browsing. Long-press and drag selection enter 1,
     * the share menu enters 2, and the bottom download button enters 3. Any non-zero value shows
     * the navigation bar and checkboxes.
     */
    public int selectionMode = 0;

    /**
     * Only ever cancelled and cleared, by cancelTimer before a code is requested.
     */
    private CountDownTimer pendingTimer;

    private HeaderGridView gridView;
    private View headerView;
    private View progressLayout;
    private TextView progressMessage;
    private ProgressBar progressBar;
    private CustomButton cancelButton;
    private ProgressDialog progressDialog;
    private TextView progressFileCount;
    private TextView progressPercent;
    private TextView statusText;
    private View bottomLayout;
    private Button bottomButton;

    private LargeTextView senderNameView;
    private ContentView titleContentView;

    /**
     * Created lazily by observeProgress through createTracker; hiding the progress strip resets
     * its progress to zero.
     */
    private ThumbnailObserver progressTracker;
    private ContentController contentController;
    private ThumbnailAdapter adapter;

    private ServiceStateListener easyShareListener;
    private ServiceEnabledReceiver serviceReceiver;

    /**
     * Holds the adapter's selected ids as saved for state restore or for rebuildLayout, and is
     * reapplied to the adapter in setupViews.
     */
    private ArrayList<Integer> selectedPositions = null;

    /**
     * These three origin flags come from the intent extras and the controller. The first two make
     * navigateBack open the history screen instead of just finishing; the shared-tag flag hides
     * the share, resend and copy-link menu items.
     */
    private boolean fromNotification = false;
    private boolean fromShareCode = false;
    private boolean fromSharedTag = false;

    private ProfileData senderProfile;

    /**
     * Copied from the controller in onCreate. It decides upload versus download handling, which
     * listeners are installed, and most menu and progress branches.
     */
    private BoxType boxType = BoxType.IN_BOX;

    /**
     * Gates both press animations; animatePress and animateShrink return early when it is false.
     */
    private boolean animationsEnabled = true;
    /**
     * True while pressedView is held at its shrunk scale, so the grow-back animation runs only
     * once per press.
     */
    private boolean scaleUp = false;
    /**
     * Gates startRotation; when false the title content never rotates.
     */
    private boolean timerEnabled = true;
    /**
     * Set by onProgressChanged and consumed when an outbox transfer reaches status 200, where it
     * triggers a content refresh and an expiry update before being cleared.
     */
    private boolean pendingCompletion;

    /**
     * The grid cell shrunk by the last long press; the grow-back animation is applied to it when
     * the gesture ends or moves on.
     */
    private View pressedView = null;

    /**
     * The last seen configuration. onConfigurationChanged diffs against it to detect a density
     * change that needs a full rebuildLayout.
     */
    private Configuration lastConfig;

    /**
     * Lives only between resume and pause: onPause and onDestroy cancel it and null it, and
     * startRotation recreates it.
     */
    private CountDownTimer rotationTimer;
    /**
     * Starts at -1 so the first advance in showTitleContent lands on index 0.
     */
    private int rotationIndex = -1;

    /**
     * Passed to EasyShareChecker on each resume: false on the first resume, true afterwards.
     */
    private boolean easyShareCheckedOnce = false;
    /**
     * Both layout listeners are kept in fields so onDestroy can remove the same instances it
     * added.
     */
    private View.OnLayoutChangeListener gridLayoutListener;
    private View.OnLayoutChangeListener refreshLayoutListener;

    /**
     * Set by the long-click handler so the first onItemSelected from the long-press helper is
     * ignored. Without it, the long-pressed item would be toggled twice and end up unselected.
     */
    private boolean longPressStarted;

    /**
     * Created once and reused across rebuildLayout; only its grid and sender-name views are
     * swapped in setupGrid.
     */
    private ScrollHelper scrollHelper;

    /**
     * The refresh text comes from the activity layout, while the icon and spinner come from the
     * freshly inflated header. updateRefreshVisibility and the refresh click swap them.
     */
    private TextView refreshText;
    private ImageView refreshIcon;
    private ProgressBar refreshProgress;
    private TextView fileSizeText;

    /**
     * Navigation-bar views shown while selectionMode is not 0; updateSelectAllState keeps their
     * text and accessibility descriptions in step with the selection count.
     */
    private CheckBox selectAllCheckbox;
    private TextView selectAllLabel;
    private TextView selectedCountText;
    private LinearLayout navigationBar;
    /**
     * Loaded once by loadStrings before any view is built. The count format is combined with an
     * action phrase and then filled with the selected count to build accessibility descriptions.
     */
    private String selectCountFormat;
    private String nothingSelectedText;
    private String deselectAllText;
    private String selectAllText;
    private String deselectAllAction;
    private String selectAllActionAlt;
    private String selectAllAction;

    private AppBarLayout appBar;
    private Toolbar toolbar;


    /**
     * Application context used for resources, toasts and service calls, so none of these hold the
     * activity.
     */
    protected Context appContext;
    /**
     * Built once per setupViews by createDialogs and shown again on each request instead of being
     * rebuilt.
     */
    private AlertDialog deleteDialog;
    private AlertDialog cancelUploadDialog;
    private AlertDialog cancelDownloadDialog;

    /**
     * Holds the activity only weakly so the dialog's listener does not keep a destroyed activity
     * alive. Dismissing the cancel-transfer dialog with back or an outside touch resumes the
     * transfer that the cancel button paused.
     */
    private static class CancelListener implements DialogInterface.OnCancelListener {
        private final WeakReference<ThumbnailActivity> activityRef;

        private CancelListener(ThumbnailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            ThumbnailActivity activity = activityRef.get();
            if (activity != null) {
                // Option 1 resumes the transfer, which matches the dialog's Resume button.
                activity.requestTransfer(1);
            }
            // Runs even when the activity is gone, so the dialog is always closed.
            dialog.dismiss();
        }
    }

    /**
     * Time of the last accepted click in clickListener; a click within 500 ms of it is dropped.
     */
    private long lastClickTime = 0;
    // False : disabled, True : enabled
    private boolean itemClickEnabled = true;

    /**
     * Mode 1, from the progress bundle's reserved share value, replaces the bar, count, percent
     * and message with a single share-type status line. Any other value shows the numeric progress
     * views. The cancel button is made visible in both cases.
     */
    private void setProgressMode(int mode) {
        boolean usePhaseText = (mode == 1);
        progressBar.setVisibility(usePhaseText ? View.GONE : View.VISIBLE);
        progressFileCount.setVisibility(usePhaseText ? View.GONE : View.VISIBLE);
        progressPercent.setVisibility(usePhaseText ? View.GONE : View.VISIBLE);
        progressMessage.setVisibility(usePhaseText ? View.GONE : View.VISIBLE);

        // The status text is filled from the current share type even when it stays hidden, so it
        // is ready when mode 1 arrives.
        statusText.setVisibility(usePhaseText ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        statusText.setText(getResources().getString(ResourceUtil.getShareTypeMessage(contentController.shareType)));

    }

    /**
     * Shows the progress strip in the given mode, or hides it and zeroes the tracker and progress
     * views. Both branches end by refreshing the bottom bar and the menu, since both read the
     * strip's visibility.
     */
    private void setProgressVisible(boolean visible, boolean disableCancel, int mode) {
        if (visible) {
            progressLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(disableCancel ? View.INVISIBLE : View.VISIBLE);
            setProgressMode(mode);
        } else {
            progressLayout.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

            // The tracker may not exist yet when views are first built; resetting it keeps a later
            // partial update from starting at a stale value.
            if (progressTracker != null) {
                progressTracker.resetProgress(0L);
            }
            // Zero total and downloaded sizes clear the count text and bar so a later transfer
            // starts from an empty display.
            ViewStyler.updateProgressViews(appContext,
                    progressFileCount, progressBar, 0L, 0L, 0);
        }
        // Must follow the visibility change: updateBottomBar hides the bottom layout whenever the
        // progress strip is visible.
        updateBottomBar();
        invalidateOptionsMenu();

    }

    /**
     * Receives the result of the contents request started by the refresh icon, since uiHandler is
     * passed to DownloadStarter.requestContents. The weak reference lets a late message find the
     * activity already gone, in which case it is only logged.
     */
    private static class ReceiveHandler extends Handler {
        private WeakReference<ThumbnailActivity> activityRef;
        public ReceiveHandler(ThumbnailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * msg.what picks the branch: 0 reloads contents and the header, -41 shows the
         * recalled-file dialog, and any other value shows a no-result toast. Every branch closes
         * the progress dialog.
         */
        @Override
        public void handleMessage(Message msg) {
            int how = msg.what;
            ThumbnailActivity activity = activityRef.get();
            if (activity == null) {
                Logger.w("ThumbnailActivity is unreferenced on ReceiveGetContentsResultHandler",
                        TAG);
                return;
            }
            switch (how) {
                // Refreshes the controller, rebuilds the header (which resets the refresh icon and
                // spinner), then hands the new list to the adapter. The UI part re-reads the weak
                // reference because the runnable may run after the activity is released.
                case 0:
                    activity.contentController.refreshContents();
                    activity.reloadHeader();
                    activity.adapter.setItems(activity.contentController.contentItems);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ThumbnailActivity activity = activityRef.get();
                            if (activity != null) {
                                activity.updateActionBar();
                                activity.adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    activity.logReceivedContent();
                    activity.dismissProgressDialog();
                    break;

                // The error is marked handled in the controller before the dialog opens, and both
                // dialog exits leave for the media history screen.
                case -41:
                    activity.contentController.markErrorHandled();
                    showFileRecalledDialog(activity);
                    activity.dismissProgressDialog();
                    break;

                // The header is rebuilt here too, so the spinner shown by the refresh click is
                // replaced by a fresh header with its icon back.
                default:
                    ToastUtils.show(activity, activity.getString(R.string.share_code_search_no_result));
                    activity.reloadHeader();
                    activity.dismissProgressDialog();
                    break;
            }
        }
    }

    /**
     * OK and cancel both dismiss the dialog and open the media history.
     */
    private static void showFileRecalledDialog(final ThumbnailActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.file_not_available);
        builder.setMessage(R.string.file_recalled_by_sender);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openMediaHistory(activity);
                    }

                });

        // Without this listener, backing out of the dialog would leave the user on this screen
        // instead of the history screen.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                openMediaHistory(activity);
            }
        });
        builder.create().show();
    }

    /**
     * Starts the history screen as a new, cleared task without animation. A missing handling
     * activity is logged and ignored. A null activity is checked inside the try and only logged.
     */
    private static void openMediaHistory(ThumbnailActivity activity) {
        final Intent intent = new Intent("com.samsung.android.coreapps.rshare.intent.ACTION_VIEW_MEDIA_HISTORY");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            if (activity == null) {
                Logger.e("ThumbnailActivity dereferenced in onErrorFinish",
                        TAG);
                return;
            }
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.i(e.getMessage(), TAG);
        }
    }

    /**
     * Builds the controller from the launch intent and saved state. It finishes through the error
     * path when the controller is invalid, and finishes without building any views when the intent
     * has no extras. Otherwise it registers the content listener, reads the origin flags, builds
     * views, colours the navigation bar and starts a sync.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Logger.i("onCreate : start", TAG);
        Logger.i(TAG + " : onCreate : START", "Performance_SimpleSharing");

        appContext = getApplicationContext();
        // Clears every notification from this app as soon as the viewer opens.
        ShareNotificationManager.cancelAllNotifications(appContext);


        contentController = new ContentController();
        // The true argument and the saved bundle are passed on to the controller, which restores
        // its own state from the same bundle that onSaveInstanceState filled.
        contentController.init(this, bundle, true);
        if(contentController.isValid() == false) {
            Logger.e("invalid media item", TAG);
            ActivityUtil.handleErrorFinish(appContext, true);
            finish();
            return;
        } else if (contentController.receivedIntent == null
                || contentController.receivedIntent.getExtras() == null) {
            Logger.e("mReceivedIntent or mReceivedIntent.getExtras is null", TAG);
            finish();
            return;
        }
        // Registered only after the validity checks, so callbacks never reach an activity that is
        // already finishing.
        contentController.setListener(contentListener);

        boxType = contentController.boxType;
        // Cleared so no stale completion flag triggers an outbox refresh before the first
        // onProgressChanged.
        pendingCompletion = false;


        // Must run before setupViews: updateSelectAllState, reached from applySelectionMode during
        // a restore, formats these strings.
        loadStrings();

        Bundle extras = contentController.receivedIntent.getExtras();
        fromNotification = extras.getBoolean("from_noti", false);
        fromShareCode = contentController.isRecipientView();
        fromSharedTag = contentController.isSharedView();
        Logger.i("onCreate : mIsFromNoti = [ " + fromNotification + " ]", TAG);
        // In simple mode the item list is not logged here, and the adapter starts empty; items are
        // logged and set later in onContentsLoaded.
        if(!ContentController.isSimpleMode) {
            logReceivedContent();
        }

        setupViews(bundle);


        DisplayUtils.applyNavigationBarColor(getWindow(), DisplayUtils.getNavigationBarColor(getResources()));
        // A copy, so later diffs compare against this snapshot and not against an object the
        // framework may reuse.
        lastConfig = new Configuration(getResources().getConfiguration());
        // A null second argument is passed as given.
        SyncScheduler.startSync(appContext, null);

        Logger.i("ThumbnailActivity onCreate : END", TAG);
    }

    /**
     * Replaces the whole content view and rebinds every view field; it is called from onCreate and
     * from rebuildLayout. Order matters. The toolbar and navigation bar come first because
     * updateActionBar uses them. The progress views are bound before setProgressVisible and
     * switchMode read them. The header is built before setupGrid adds it to the grid.
     */
    private void setupViews(Bundle bundle){
        setContentView(R.layout.thumbnail_appbar_layout);

        setupToolbar();
        setupNavigationBar();
        // The simple-mode adapter starts empty and is filled by onContentsLoaded; otherwise the
        // controller's current items are used at once.
        if(ContentController.isSimpleMode){
            adapter = new ThumbnailAdapter(appContext);
        }else{
            adapter = new ThumbnailAdapter(appContext, contentController.contentItems);
        }
        adapter.setFilter(contentController.action);
        adapter.setAdapterListener(adapterListener);
        adapter.setUploadedCount(contentController.uploadedCount);

        setupHeader();

        bindProgressViews();
        // Starts with the progress strip hidden; applyProgress shows it once the tracker reports
        // an active status.
        setProgressVisible(false, false, 0);
        // A new builder is used each time, so dialogs from an earlier setupViews are replaced.
        createDialogs();

        // Mode 0 clears every selection, so the saved selection must be restored after this call,
        // not before.
        switchMode(0);
        if (bundle != null) {
            selectedPositions = bundle.getIntegerArrayList("selected_list");
            if (selectedPositions != null && !selectedPositions.isEmpty()) {
                adapter.restoreSelection(selectedPositions);
                Logger.i("selcted items:: " + selectedPositions.size(), TAG);
            }
            // The false flag stops applySelectionMode from auto-selecting a lone item, so the
            // restored selection is kept exactly as saved.
            applySelectionMode(bundle.getInt("view_mode", 0), false);
        }
        // Runs after the selection restore so setNestedScrolling and the adapter binding see the
        // final item set.
        setupGrid();
        // The badge is only cleared here on open; shares of other types keep theirs.
        setBadgeStatus(contentController.mediaId, contentController.shareType);
        boolean needUpdate = false;
        // When the controller has no sender name it is loaded from the recipient ids in the media
        // table. When one is already present, the action bar is refreshed.
        if (contentController.senderName == null) {
            contentController.senderName = loadSenderName();
        } else {
            needUpdate = true;
        }
        if (needUpdate) {


            updateActionBar();
        }

        // Recreated on every setupViews; checkEasyShare hands it to the service receiver and the
        // alarm scheduler. Ready only drops the receiver, while unavailable also closes the
        // screen.
        easyShareListener = new ServiceStateListener() {
            @Override
            public void onSuccess() {
                unregisterService();
            }

            @Override
            public void onFail() {
                unregisterService();
                finishActivity();
            }
        };
    }

    /**
     * For share type 0 only, sets badge_status to 0 on the row whose _id equals the id.
     * Notifications are refreshed only when at least one row changed, and the app badge count is
     * always recalculated.
     */
    private void setBadgeStatus(long id, int shareType) {
        if (shareType == 0) {
            String where = "_id = " + id;
            ContentValues contentValues = new ContentValues();
            contentValues.put("badge_status", Integer.valueOf(0));
            int result = getContentResolver().update(MediaContract.MediaFilesContract.CONTENT_URI,
                    contentValues, where, null);
            Logger.i("setBadgeStatus mediaId : " + id + " result : " + result, TAG);

            // A result of 0 means no row matched, so the notification stays as it was.
            if (result > 0) {
                NotificationUpdater notificationUpdater = new NotificationUpdater(appContext);
                notificationUpdater.updateNotification(0L, false, true);
            }

            MediaDataUtil.updateBadgeCount(appContext);
        }
    }

    /**
     * Rebuilds the screen after a density change. Progress visibility, the cancel state, the phase
     * mode, the last progress bundle, the selection mode and the selected ids are captured before
     * setContentView throws the old views away, then reapplied to the new ones.
     */
    private void rebuildLayout(){
        boolean visible = (progressLayout.getVisibility() == View.VISIBLE);
        boolean disableCancel = (cancelButton.getVisibility() == View.INVISIBLE);
        // A visible status line means the strip was in mode 1, so the same mode is passed back to
        // setProgressVisible.
        int usePhaseText = (statusText.getVisibility() == View.VISIBLE) ? 1 : 0;
        // applyProgress keeps each bundle as the strip's tag, which lets the last reported
        // progress be replayed on the new views.
        Bundle progressBundle = (Bundle) progressLayout.getTag();

        // Uses the same keys as onSaveInstanceState, so setupViews restores it the same way as
        // saved state.
        Bundle bundle = new Bundle();
        bundle.putInt("view_mode", selectionMode);
        selectedPositions = adapter.getSelectedIds();
        bundle.putIntegerArrayList("selected_list", selectedPositions);

        setupViews(bundle);
        // A simple-mode rebuild creates an empty adapter, so the items are set again and their
        // downloaded state refreshed.
        adapter.setItems(contentController.contentItems);
        adapter.refreshDownloadedState();
        adapter.notifyDataSetChanged();

        // The first profile's display name is written again into the freshly inflated header.
        if (contentController.profiles != null && !contentController.profiles.isEmpty()) {
            ProfileData profile = contentController.profiles.get(0);
            senderNameView.setText(profile.getDisplayName());
        }

        // The strip is shown first so the replayed bundle updates views that are already visible.
        setProgressVisible(visible, disableCancel, usePhaseText);
        if (progressLayout.getVisibility() == View.VISIBLE && progressBundle != null) {
            applyProgress(progressBundle);
        }

        // The name is reset to fully opaque after the rebuild.
        senderNameView.setAlpha(1);
    }

    /**
     * Binds the grid and installs all of its listeners. The grid's header fills the first row, so
     * every handler subtracts getNumColumns from a grid position to get an adapter index. For
     * example, with 3 columns, grid position 5 is item 2.
     */
    private void setupGrid() {
        gridView = (HeaderGridView) findViewById(R.id.grid_view);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        // The header is added before the column count is set and before setAdapter is called.
        gridView.addHeaderView(headerView, null, false);

        updateColumnCount();
        // The multi-select helper calls may not exist on some platform builds; NoSuchMethodError
        // is caught so the grid still works without touch selection.
        if (FeatureFlags.isMultiSelectionSupported()) {
            try {
                MultiSelectHelper.getInstance().enableSelection(gridView, true);
                MultiSelectHelper.getInstance().enableTouchSelection(gridView, true);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }

        // Nested scrolling starts off and is turned on only when there are many items, in
        // multi-window mode, or during a selection gesture.
        setNestedScrolling(false);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {

                // A negative result means the header row was tapped; positions at or beyond the
                // content count are ignored too.
                int newPosition = position - gridView.getNumColumns();

                if (newPosition < 0) {
                    Logger.i("mHeaderGridView : asking for an invalid position", TAG);

                } else if (newPosition < adapter.getContentCount()) {
                    // In browsing mode: inbox media opens when downloaded and starts a download
                    // otherwise. Outbox items with no viewer app show a toast. Everything else
                    // opens the detail screen, at most once until clicks are re-enabled.
                    if (0 == selectionMode) {

                        final ContentItem clickedItem = (ContentItem) adapter.getItem(newPosition);
                        final ContentType type = clickedItem.getContentType();

                        // Only inbox media types open directly; other types fall through to the
                        // viewer check or the detail screen.
                        if (BoxType.IN_BOX == boxType &&
                                ContentActions.isMediaType(type)) {
                            if (clickedItem.isDownloaded()) {
                                ContentUtils.openContent(
                                        ThumbnailActivity.this,
                                        clickedItem,
                                        ImageExecutors.getInstance().getDecodeExecutor());

                            } else {
                                download(clickedItem);
                            }
                        } else if (BoxType.OUT_BOX == boxType &&
                                ContentAppChecker
                                        .hasNoViewer(getApplicationContext(),
                                                clickedItem.getContentUri())) {
                            ToastUtils.show(appContext,
                                    appContext.getString(R.string.unable_to_find_application));
                        } else if (itemClickEnabled) {
                            // Cleared before launching so a second tap cannot open two detail
                            // screens; onEasyShareReady sets it back on the next resume.
                            itemClickEnabled = false;

                            Intent intent = new Intent(ThumbnailActivity.this, DetailActivity.class);
                            intent.setAction(contentController.action);
                            // The detail screen receives the media id and the tapped index so it
                            // opens on the same item.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("extra_media_id", contentController.mediaId);
                            intent.putExtra("remote_share_current_index", newPosition);
                            try {
                                ThumbnailActivity.this.startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                Logger.exception(anfe, TAG);
                                // Re-enabled here because no detail screen will start, and so no
                                // resume would come to re-enable clicks.
                                itemClickEnabled = true;
                            }
                            AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_VIEW_ITEM_SELECTED);
                        } else {
                            Logger.d("mHeaderGridView double clicked, ignore", TAG);
                        }
                    } else {
                        // In any selection mode a tap plays the shrink-and-grow animation and
                        // toggles that item.
                        animateShrink(view);
                        toggleItemSelection(newPosition);
                    }
                }
            }
        });


        // Long press is only installed for received content, so sent content can never enter
        // selection through it.
        if (BoxType.IN_BOX == boxType) {
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // In read-only mode the long press is consumed with no effect, so no click
                    // follows it.
                    if (!ContentController.isReadOnly) {
                        int newPosition = position - gridView.getNumColumns();

                        // Pressing the header row is not consumed and nothing changes.
                        if (newPosition < 0) {
                            Logger.i("mHeaderGridView : asking for an invalid position", TAG);
                            return false;

                        } else if (newPosition < adapter.getContentCount() &&
                                progressLayout.getVisibility() != View.VISIBLE) {
                            // Pressed items are ignored while a transfer is shown. Otherwise the
                            // cell is shrunk, the helper's next onItemSelected is flagged to be
                            // skipped, and nested scrolling is forced on for the drag.
                            pressedView = view;
                            animatePress(true, pressedView);
                            longPressStarted = true;
                            setNestedScrolling(true);
                            // From browsing with the download bar visible, this enters mode 1
                            // without auto-select and toggles only the pressed item. In a
                            // selection mode it simply toggles that item.
                            if (0 == selectionMode
                                    && bottomLayout.getVisibility() == View.VISIBLE) {
                                applySelectionMode(1, false);
                                adapter.toggleSelected(newPosition);
                                adapter.notifyDataSetChanged();
                                selectAllCheckbox.setChecked(adapter.isAllSelected());
                                updateBottomBar();
                                updateActionBar();
                                AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_LONGPRESS_ITEM);
                            } else if (1 == selectionMode
                                    || 3 == selectionMode
                                    || 2 == selectionMode) {
                                toggleItemSelection(newPosition);
                            }
                            // Returning true consumes the event, so the grid does not also deliver
                            // a click that would toggle the item again.
                            return true;
                        }
                        return false;
                    }
                    return true;
                }
            });
        }

        // Set after the header and listeners are in place.
        gridView.setAdapter(adapter);

        // The helper is kept across rebuilds; on a rebuild only its views are replaced.
        if (scrollHelper == null) {
            scrollHelper = new ScrollHelper(appContext, gridView, senderNameView, true, true);
        } else {
            scrollHelper.setViews(gridView, senderNameView);
        }

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                // Each scroll is forwarded to the scroll helper.
                scrollHelper.onScroll();
            }
        });

        // Acts on key release only, and only without modifiers. Page down collapses the app bar
        // and returns false so the grid still pages. Home selects the first position. End
        // collapses the bar and selects the last position.
        gridView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_PAGE_DOWN:
                            if (event.hasNoModifiers()) {
                                appBar.setExpanded(false, true);
                                return false;
                            }
                            break;
                        case KeyEvent.KEYCODE_MOVE_HOME:
                            if (event.hasNoModifiers()) {
                                gridView.setSelection(0);
                                return true;
                            }
                            break;
                        case KeyEvent.KEYCODE_MOVE_END:
                            if (event.hasNoModifiers()) {
                                appBar.setExpanded(false, true);
                                gridView.setSelection(adapter.getCount() + gridView.getNumColumns() - 1);
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }

        });

        // Recomputes the column count on every layout. The visible cells are redrawn only when the
        // column width the adapter holds actually changed, for example after a resize into
        // multi-window mode.
        gridLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                if (adapter != null) {
                    // The old width is read before updateColumnCount overwrites it, so the two can
                    // be compared.
                    int width = adapter.getColumnWidth();
                    updateColumnCount();
                    if (width != adapter.getColumnWidth()) {
                        for (int i = 0 ; i < gridView.getChildCount(); i++) {
                            View view = gridView.getChildAt(i);
                            if (view != null) {
                                adapter.refreshView(view);
                            }
                        }
                    }
                }
            }
        };
        // Kept in a field so onDestroy removes this exact listener.
        gridView.addOnLayoutChangeListener(gridLayoutListener);

        // Long-press-and-slide selection is set up for both boxes, while rectangle drag selection
        // is set up only for received content.
        if (FeatureFlags.isMultiSelectionSupported()) {
            setupLongPressSelection();
            if (BoxType.IN_BOX == boxType) {
                setupDragSelection();
            }
        }
    }

    /**
     * Handles selection by sliding after a long press. startPosition is the adapter index under
     * the initial press. selectedSet records every index toggled in this gesture, so sliding back
     * over an item undoes it. The set is cleared when the gesture ends.
     */
    private void setupLongPressSelection() {
        MultiSelectHelper.getInstance().enableLongPress(gridView, true);
        MultiSelectHelper.getInstance().setLongPressListener(gridView, new MultiSelectHelper.LongPressSelectionListener() {

            private int startPosition = 0;
            private final TreeSet<Integer> selectedSet = new TreeSet<>();

            @Override
            public void onLongPressStarted(int startX, int startY) {
                Logger.i("onLongPressMultiSelectionStarted startX = " + startX + " startY = " + startY, TAG);
                // The header row is subtracted so the stored start is an adapter index.
                final int selectedPosition = gridView.pointToPosition(startX, startY);
                startPosition = selectedPosition - gridView.getNumColumns();
                Logger.i("onLongPressMultiSelectionStarted startPosition = " + selectedPosition
                        + "adjustPosition = " + startPosition, TAG);
            }

            @Override
            public void onLongPressEnded(int endX, int endY) {
                Logger.i("onLongPressMultiSelectionEnded endX = " + endX + " endY = " + endY, TAG);
                final int selectedPosition = gridView.pointToPosition(endX, endY);
                final int adjustPosition = selectedPosition - gridView.getNumColumns();
                Logger.i("onLongPressMultiSelectionStarted startPosition = " + selectedPosition
                        + "adjustPosition = " + adjustPosition, TAG);

                // Nested scrolling goes back to its normal rule and the gesture's memory is
                // cleared, so the next slide starts fresh.
                setNestedScrolling(false);
                selectedSet.clear();

                // A cell still shrunk from the long press grows back when the finger lifts.
                if (scaleUp) {
                    animatePress(false, pressedView);
                }
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Converts the helper's grid position into an adapter index.
                int convertedPosition = position - gridView.getNumColumns();
                Logger.i("onItemSelected, position = " + position
                        + " convertedPos = " + convertedPosition, TAG);
                // Items cannot change while a transfer is shown.
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (longPressStarted) {
                    // Handle first touched item, long clicked item will be handled separately onItemLongClick
                    longPressStarted = false;
                    Logger.i("onItemSelected mLongPressActionModeStarted first item selected should return", TAG);
                    return;
                }

                // Moving to another item releases the shrink on the long-pressed cell.
                if (scaleUp) {
                    animatePress(false, pressedView);
                }

                if (convertedPosition < 0) {
                    Logger.i("onItemSelected convertedPos < 0 return", TAG);
                    return;
                }
                // Makes sure the first item of the gesture is selected and recorded in the set
                // before any other item is handled.
                if (startPosition >= 0 && !((ContentItem) adapter.getItem(startPosition)).isSelected()) {
                    Logger.i("firstContent added", TAG);
                    selectedSet.add(startPosition);
                    toggleItemSelection(startPosition);
                }

                ContentItem content = (ContentItem) adapter.getItem(convertedPosition);
                Logger.i("content.isSelected = " + content.isSelected(), TAG);
                // Sliding back over an item already in the set removes it and deselects it. A new
                // item is added and selected. For example, moving over items 4, then 5, then 4
                // again ends with only 5 selected in this gesture.
                if (selectedSet.contains(convertedPosition)) {
                    selectedSet.remove(convertedPosition);
                    Logger.i("mSelectedPosition contains convertedPos = " + convertedPosition, TAG);
                    if (content.isSelected()) {
                        toggleItemSelection(convertedPosition);
                    }
                } else {
                    selectedSet.add(convertedPosition);
                    Logger.i("mSelectedPosition convertedPos = " + convertedPosition, TAG);
                    if (!content.isSelected()) {
                        toggleItemSelection(convertedPosition);
                    }
                }
            }
        });
    }

    /**
     * Handles rectangular drag selection. The start and end touch points are stored, and on
     * release every item whose row and column fall inside the rectangle between them is toggled.
     */
    private void setupDragSelection() {
        MultiSelectHelper.getInstance().enableDragSelect(gridView, true);
        MultiSelectHelper.getInstance().setDragListener(gridView, new MultiSelectHelper.DragSelectionListener() {

            // True only between a start that passed the checks and its end, so a stray end event
            // does nothing.
            private boolean dragging = false;
            private int startX, startY, endX, endY;

            @Override
            public void onMultiSelectionStarted(int x, int y) {
                // A drag while the transfer strip is showing does nothing, and the later end event
                // is ignored as well.
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                // With more than one item the drag enters mode 1. With a single item the mode
                // stays unchanged but the drag is still tracked.
                if (0 == selectionMode
                        && adapter.getCount() > 1) {
                    switchMode(1);
                    adapter.notifyDataSetChanged();
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_DOWNLOAD_MODE);
                }

                startX = x;
                startY = y;
                Logger.i("onMultiSelectionStarted : mStartX =" + startX + " mStartY = " + startY, TAG);
                dragging = true;
                setNestedScrolling(true);
            }

            @Override
            public void onMultiSelectionEnded(int x, int y) {
                if (dragging) {
                    dragging = false;
                    Logger.i("onMultiSelectionEnded : mEndX = " + endX + " mEndY = " + endY, TAG);
                    endX = x;
                    endY = y;
                    // The end point is stored before selectRange reads it.
                    selectRange();
                    setNestedScrolling(false);
                }
            }

            // Orders the corners so start is top-left and end is bottom-right, then converts both
            // to adapter indexes. It toggles every index between them whose column lies within the
            // start and end columns. For example, with 3 columns, start 1 and end 8 toggle 1, 2,
            // 4, 5, 7 and 8. Items already selected are deselected.
            private void selectRange() {
                if (startX > endX) {
                    int tmpX = startX;
                    startX = endX;
                    endX = tmpX;
                }
                if (startY > endY) {
                    int tmpY = startY;
                    startY = endY;
                    endY = tmpY;
                }

                // pointToPosition gives grid positions, which computeEdgeIndex turns into adapter
                // indexes.
                int startAdapterRow = gridView.pointToPosition(startX, startY);
                int endAdapterRow = gridView.pointToPosition(endX, endY);

                startAdapterRow = computeEdgeIndex(startAdapterRow, startX, startY);
                endAdapterRow = computeEdgeIndex(endAdapterRow, endX, endY);

                // Because the x values were ordered, the start column is never right of the end
                // column.
                int columnCount = gridView.getNumColumns();
                int startColumnRow = startAdapterRow%columnCount;
                int endColumnRow = endAdapterRow%columnCount;

                for (int i = startAdapterRow; i <= endAdapterRow; i++) {
                    int nowColumn = i%columnCount;
                    if (nowColumn < startColumnRow || nowColumn > endColumnRow ) {
                        continue;
                    }
                    toggleItemSelection(i);
                }
            }

            // Turns a grid position into an adapter index. 0 maps to the first row's column under
            // x. A point outside every cell uses the helper's position at that point, moves up one
            // row, rounds down to the row start, then adds the column. Any other value drops the
            // header row. For example, with a 1080-pixel-wide grid and 3 columns, x = 500 gives
            // column 1. A helper position of 14 then gives 11, then 9, then 10.
            private int computeEdgeIndex(int index, int edgeX, int edgeY) {
                int numCol = gridView.getNumColumns();
                // widthUnit is the width of one column, used to turn an x coordinate into a column
                // number.
                int widthUnit = gridView.getWidth()/numCol;
                if (index == 0) {
                    index = edgeX/widthUnit;
                } else if (index == AdapterView.INVALID_POSITION) {
                    int highestIndex = MultiSelectHelper.getInstance().getPositionAt(gridView, edgeX, edgeY);
                    int bottomRowIndex = highestIndex - numCol;
                    // Remove remainder element
                    bottomRowIndex -= bottomRowIndex % numCol;
                    // The row start plus the column under x gives the item in that cell.
                    index = bottomRowIndex + edgeX/widthUnit;
                } else {
                    index = index - numCol;
                }
                return index;
            }
        });
    }

    /**
     * Toggles one item when the index is within the adapter, then refreshes the visible
     * checkboxes, the action bar and the bottom bar, and logs the new state. In share mode (2)
     * items without a downloaded file cannot be selected.
     */
    private void toggleItemSelection(int position) {
        boolean isSelected;
        // Out-of-range indexes, such as those from a gesture that started on the header, are only
        // logged.
        if (position >= 0 && position < adapter.getCount()) {
            ContentItem item = (ContentItem)adapter.getItem(position);
            if (2 == selectionMode && !item.isDownloadedFileExists()) {
                return;
            }

            adapter.toggleSelected(position);
            isSelected = item.isSelected();
            refreshCheckboxes();
            updateActionBar();
            updateBottomBar();
            AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_THUMBNAIL_SELECT_ITEM,
                    AnalyticsLogger.toDetail(isSelected));
        } else {
            Logger.e("changeCheckboxSelected invalid position return", TAG);
        }
    }

    /**
     * Redraws the checkbox and selected state of every visible cell without rebinding the adapter.
     * A child at index i maps to adapter index firstVisible + i − columns; for example, with 3
     * columns and first visible 3, child 0 is item 0. Children without these views, such as the
     * header, are skipped.
     */
    private void refreshCheckboxes() {
        int firstPosition = gridView.getFirstVisiblePosition();
        for (int i = 0 ; i < gridView.getChildCount(); i++) {
            View view = gridView.getChildAt(i);
            if (view != null) {

                ContentView contentView = (ContentView) view.findViewById(R.id.content_view);
                CheckBox cb = (CheckBox) view.findViewById(R.id.image_checkbox);
                if (contentView == null || cb == null) {
                    continue;
                }
                int newPosition = firstPosition + i - gridView.getNumColumns();
                ContentItem item = (ContentItem) adapter.getItem(newPosition);
                contentView.setContentViewMode(item.isSelected() ?
                        ContentView.ViewMode.SELECTED : ContentView.ViewMode.NORMAL);
                contentView.setContent(item);
                cb.setChecked(item.isSelected());
            }
        }
    }

    /**
     * Landscape uses 7 columns, a large screen in portrait 5, and anything else 3. The adapter's
     * column width is recomputed from the new count. The appContext check keeps it from running
     * before onCreate has set the context.
     */
    private void updateColumnCount() {
        if(appContext != null) {
            int column;
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                column = 7;
            } else if (DeviceUtil.isTablet()) {
                column = 5;
            } else {
                column = 3;
            }
            gridView.setNumColumns(column);

            adapter.setColumnWidth(DisplayUtils.getColumnWidth(column, ThumbnailActivity.this));
        }
    }

    /**
     * Two of the descriptions load the same resource as selectAllText.
     */
    private void loadStrings() {
        selectCountFormat = getApplicationContext().getString(R.string.action_item_select_count);
        nothingSelectedText = getApplicationContext().getString(R.string.talk_back_nothing_select);
        selectAllText = getApplicationContext().getString(R.string.talk_back_double_tap_select_all);
        deselectAllText = getApplicationContext().getString(R.string.talk_back_double_tap_deselect_all);
        selectAllAction = getApplicationContext().getString(R.string.talk_back_double_tap_select_all);
        selectAllActionAlt = getApplicationContext().getString(R.string.talk_back_double_tap_select_all);
        deselectAllAction = getApplicationContext().getString(R.string.talk_back_double_tap_deselect_all);

    }

    /**
     * One builder is shared by all three dialogs. Each create() takes the builder's settings at
     * that moment, so every field a later dialog needs must be set again; this is why the download
     * dialog sets its title to null.
     */
    private void createDialogs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        deleteDialog = createDeleteDialog(builder);
        cancelUploadDialog = createCancelDialog(builder, true);
        cancelDownloadDialog = createCancelDialog(builder, false);
    }

    /**
     * OK asks for the share to be removed and shows a deleting progress dialog. That dialog is
     * closed by onProgressChanged or by the contents handler.
     */
    private AlertDialog createDeleteDialog(AlertDialog.Builder builder) {
        builder.setTitle(R.string.delete_confirm_title);
        builder.setMessage(appContext.getResources()
                .getString(R.string.delete_unshare_body));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                DownloadStarter.requestUnshare(appContext, contentController.mediaId, false, null);

                dialog.dismiss();
                showProgressDialog(0);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * The upload variant has a title and body; the download variant only a message. OK cancels the
     * transfer. For partial-upload code shares in the outbox, OK also removes the share when a
     * token exists and then closes the screen. Resume and a back dismissal both restart the
     * transfer that the cancel button paused.
     */
    private AlertDialog createCancelDialog(AlertDialog.Builder builder, boolean cancelSharing) {
        String title = null;
        int message = 0;

        // A null title clears the title left on the shared builder by the previous dialog.
        if (cancelSharing) {
            title = getString(R.string.cancel_upload);
            message = R.string.cancel_upload_body_new;
        } else {
            message = R.string.cancel_download;
        }

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.action_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelTransfer();
                        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_PARTIAL_UPLOAD)
                                && contentController.shareType == 3
                                && BoxType.OUT_BOX == boxType) {
                            if (!TextUtils.isEmpty(contentController.contentToken)) {
                                dismissAndRequest();
                            }
                            finishActivity();
                        }
                    }
                });

        builder.setNegativeButton(R.string.resume, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestTransfer(1);
                dialogInterface.dismiss();
            }
        });

        // The weak-reference listener replaces the delete dialog's cancel listener on the shared
        // builder.
        builder.setOnCancelListener(new CancelListener(this));
        return builder.create();
    }

    /**
     * Inflates a new header on every call, so reloadHeader must remove the old one first. Share
     * type 0 with a profile shows the sender's name and opens their contact when tapped. Other
     * shares show the link, an expired notice, or a not-available text. The box icon, expiry line
     * and refresh controls follow.
     */
    private void setupHeader() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.thumbnail_view_common_header, null);
        headerView.setVisibility(View.VISIBLE);

        senderNameView = (LargeTextView) headerView.findViewById(R.id.sender_name);
        TextView descriptionView = (TextView) headerView.findViewById(R.id.description_view);
        final TextView expiredTimeView;

        if (contentController.shareType == 0 && contentController.profiles != null
                && !contentController.profiles.isEmpty()) {
            descriptionView.setVisibility(View.GONE);
            senderNameView.setFocusable(false);
            senderNameView.setFocusableInTouchMode(false);

            // Only the first profile is shown, and the same profile is opened when the name is
            // tapped.
            senderNameView.setText(contentController.profiles.get(0).getDisplayName());
            senderNameView.setOnClickListener(view -> ActivityUtil.openContact(ThumbnailActivity.this,
                    contentController.profiles.get(0).getLookupKey(),
                    contentController.profiles.get(0).getNumber(), true));
        } else {
            senderNameView.setVisibility(View.GONE);
            // The not-available text is kept unless both a token and a URL exist; an expired share
            // then replaces the link text.
            String linkText = getString(R.string.link_not_available);
            if (contentController.contentToken != null && contentController.url != null) {
                linkText = contentController.url.substring(8);
                if (contentController.expired) {
                    linkText = getString(R.string.expired_link);
                }
            }
            descriptionView.setText(linkText);
        }

        ImageView boxImageView = (ImageView) headerView
                .findViewById(R.id.media_box_icon);
        fileSizeText = (TextView) headerView.findViewById(R.id.file_size_view);
        // The icon tells received content from sent content.
        boxImageView.setImageResource(BoxType.IN_BOX == boxType ?
                R.drawable.phone_logs_ic_received_mirror : R.drawable.phone_logs_ic_sent_mirror);

        String expiredTime = ResourceUtil.formatExpiry(appContext,
                contentController.expiryTime, contentController.expired);
        expiredTimeView = (TextView) headerView.findViewById(R.id.expired_time_view);
        expiredTimeView.setText(expiredTime);

        // An expiry time of 0 hides the expiry line entirely.
        expiredTimeView.setVisibility(contentController.expiryTime == 0 ? View.GONE : View.VISIBLE);

        // This lookup searches the activity layout, not the new header.
        refreshText = (TextView) findViewById(R.id.shared_refresh_text);
        refreshIcon = (ImageView) headerView.findViewById(R.id.shared_refresh_icon);
        refreshProgress = (ProgressBar) headerView.findViewById(R.id.shared_refresh_progressbar);
        refreshIcon.setOnClickListener(clickListener);
        updateRefreshVisibility();
    }

    /**
     * With partial upload enabled, the refresh controls appear for inbox content whose uploaded
     * count is above 0 but not equal to the total. In that case the size line also becomes a
     * refresh button; otherwise the caption is shown. For example, 3 of 5 uploaded shows refresh.
     * The file summary is rewritten on every call.
     */
    private void updateRefreshVisibility() {
        int previousVisibility = refreshText.getVisibility();
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_PARTIAL_UPLOAD)) {
            boolean visible = BoxType.IN_BOX == boxType &&
                    contentController.uploadedCount > 0 &&
                    contentController.uploadedCount != contentController.totalSize;
            refreshText.setVisibility(visible ? View.VISIBLE : View.GONE);
            refreshIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            refreshProgress.setVisibility(View.GONE);
            if (visible) {
                fileSizeText.setOnClickListener(clickListener);
            } else {
                showCaption();
            }
        } else {
            showCaption();
        }
        // Only when the text has just become visible is a one-shot layout listener added. The
        // toolbar margin needs the text's measured height, which exists only after layout.
        if (refreshText.getVisibility() == View.VISIBLE && previousVisibility != refreshText.getVisibility()) {
            refreshLayoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself so the margin is added once per appearance.
                    updateToolbarMargin();
                    refreshText.removeOnLayoutChangeListener(this);
                }
            };
            refreshText.addOnLayoutChangeListener(refreshLayoutListener);
        }
        fileSizeText.setText(ResourceUtil.formatFileInfo(appContext, contentController.totalSize,
                contentController.uploadedCount, contentController.fileCount));
    }

    /**
     * Adds to the toolbar's bottom margin the smaller of the refresh text height and the scrim
     * trigger plus top margin. For example, a 60-pixel text with a 280 limit adds 60. The margin
     * is added to the current value rather than set, so each call grows it.
     */
    private void updateToolbarMargin() {
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        if (collapsingToolbar == null) {
            return;
        }
        ViewGroup.MarginLayoutParams toolbarParam = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        int maxMargin = refreshText.getMeasuredHeight();
        int expandedHeight = collapsingToolbar.getScrimVisibleHeightTrigger() + toolbarParam.topMargin;
        int actionBarMaxHeight = Math.min(maxMargin, expandedHeight);
        Logger.e("actionBarMaxHeight:" + actionBarMaxHeight + " mSharedRefreshText : " + refreshText.getMeasuredHeight(), TAG);
        Logger.e("setActionbarTopMargin topMargin" + toolbarParam.topMargin + " bottomMargin : " + toolbarParam.bottomMargin, TAG);
        toolbarParam.bottomMargin = actionBarMaxHeight + toolbarParam.bottomMargin;
        Logger.e("after topMargin" + toolbarParam.topMargin + " bottomMargin : " + toolbarParam.bottomMargin, TAG);
    }

    /**
     * The caption goes into the same text view as the refresh message, and only when the caption
     * feature is on and the caption is not empty.
     */
    private void showCaption() {
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_CAPTION) &&
                !TextUtils.isEmpty(contentController.caption)) {
            refreshText.setText(contentController.caption);
            refreshText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancel the current transfer.
     */
    private void cancelTransfer() {
        // The cancel request is sent first. The screen then closes for outbox transfers unless
        // partial upload is enabled for a non-zero share type, where the dialog's own logic
        // decides.
        DownloadStarter.requestCancel(appContext, contentController.mediaId, BoxType.OUT_BOX == boxType);

        if (BoxType.OUT_BOX == boxType &&
                (!FeatureFlags.isEnabled(FeatureFlags.FEATURE_PARTIAL_UPLOAD)
                        || contentController.shareType == 0)) {
            finishActivity();
        }
        Logger.i("onClickCancel request", TAG);
    }

    /**
     * The progress dialog is closed first so it does not stay over the screen after the unshare
     * request.
     */
    private void dismissAndRequest() {
        if (progressDialog != null && progressDialog.isShowing()) {
            dismissProgressDialog();
        }
        DownloadStarter.requestUnshare(appContext, contentController.mediaId, true, null);
    }

    /**
     * Option 0 pauses and option 1 resumes; any other value does nothing. With code generation
     * enabled and no token yet, resuming sends a new share request instead of a resume.
     */
    private void requestTransfer(int option) {
        if (option == 0) {
            DownloadStarter.requestPause(appContext, contentController.mediaId,
                    BoxType.OUT_BOX == boxType, true);
        } else if (option == 1) {
            if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_GENERATE_CODE)
                    && TextUtils.isEmpty(contentController.contentToken)) {
                DownloadStarter.requestShare(appContext, contentController.mediaId,
                        true, null, null, 0);
            } else {
                DownloadStarter.requestResume(appContext, contentController.mediaId, contentController.shareType,
                        BoxType.OUT_BOX == boxType);
            }
        }
    }

    /**
     * Binds the progress strip and bottom button from the current layout; both buttons route
     * through the shared debounced clickListener.
     */
    private void bindProgressViews() {
        progressLayout = findViewById(R.id.contents_progress_layout);
        progressMessage = (TextView) findViewById(R.id.contents_progress_text);
        progressBar = (ProgressBar) findViewById(R.id.contents_progressbar);
        progressFileCount = (TextView) findViewById(R.id.contents_progress_filecount);
        progressPercent = (TextView) findViewById(R.id.contents_progress_percent);
        cancelButton = (CustomButton) findViewById(R.id.contents_x_button);
        statusText = (TextView) findViewById(R.id.contents_progress_message);
        bottomButton = (Button) findViewById(R.id.contents_bottom_btn);
        bottomLayout = findViewById(R.id.bottom_one_button_layout);


        cancelButton.setOnClickListener(clickListener);
        bottomButton.setOnClickListener(clickListener);
    }

    /**
     * This will show download all, if all items are selected.
     */
    private void updateBottomBar() {
        // A visible progress strip always hides the bar. Sent content and share mode also hide it.
        // Browsing shows an enabled download button. Modes 1 and 3 show download-all when
        // everything is checked and the selected count equals the total size. Otherwise they show
        // download, and leave the space blank with the button disabled when nothing is selected.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.GONE);
        } else if (BoxType.OUT_BOX != boxType
                && 2 != selectionMode) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (0 == selectionMode) {
                bottomButton.setText(R.string.action_download);
                bottomButton.setEnabled(true);
                bottomButton.setAlpha(1.0f);
            } else if (1 == selectionMode ||
                    3 == selectionMode) {
                // The checkbox is null-checked because this can run before the navigation bar is
                // bound.
                if (selectAllCheckbox != null && selectAllCheckbox.isChecked() &&
                        adapter.getSelectedCount() == contentController.totalSize) {
                    bottomButton.setText(R.string.downalod_all);
                    bottomButton.setAlpha(1.0f);
                } else {
                    bottomButton.setText(R.string.action_download);

                    boolean enable = adapter.getSelectedCount() > 0;
                    bottomButton.setEnabled(enable);
                    if (!enable) {
                        // INVISIBLE rather than GONE keeps the bar's space, so the grid does not
                        // jump when the first item is selected.
                        bottomLayout.setVisibility(View.INVISIBLE);
                    } else {
                        bottomButton.setText(R.string.action_download);
                        bottomButton.setAlpha(1.0f);
                    }
                }
                // Applies in both branches above, so the enabled state always follows the
                // selection count.
                bottomButton.setEnabled(adapter.getSelectedCount() > 0);
            }
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the tracker on first use, then watches upload progress for sent content or download
     * progress for received content for this media id. It runs on each resume once the service is
     * ready, and again after every progress change.
     */
    private void observeProgress() {
        if (progressTracker == null) {
            createTracker();
        }
        if (BoxType.OUT_BOX == boxType) {
            progressTracker.observeUpload(contentController.mediaId);
        } else {
            progressTracker.observeDownload(contentController.mediaId);
        }

    }

    private void createTracker() {
        progressTracker = new ThumbnailObserver();
        progressTracker.setContentResolver(getContentResolver());
        // Both progress and status callbacks are ignored unless they name the media shown here.
        progressTracker.setProgressListener(new ThumbnailObserver.ProgressListener() {
            @Override
            public void onProgress(long mediaId, Bundle extra) {

                if (mediaId == contentController.mediaId) {
                    applyProgress(extra);
                }
            }

            @Override
            public void onStatusChange(long mediaId, Bundle extra) {

                if (mediaId == contentController.mediaId) {
                    applyProgress(extra);
                }
            }

        });
    }

    /**
     * Updates the progress views from a tracker bundle, then chooses a branch by the media status.
     * Each status shows the strip, shows it with a message, hides it, finishes the receive,
     * refreshes sent content, navigates back, or only logs. The bundle is kept as the strip's tag
     * so rebuildLayout can replay it.
     */
    private void applyProgress(Bundle bundle) {
        progressLayout.setTag(bundle);

        long totalSize = bundle.getLong("extra_total_file_size");
        long downloadedSize = bundle.getLong("extra_downloaded_file_size");
        long expriationDate = bundle.getLong("extra_media_expire_date_mills");
        int mediaStatus = bundle.getInt("extra_media_status");
        int percent = bundle.getInt("extra_percentage");
        boolean indeterminate = bundle.getBoolean("extra_progress_indetermin");
        // The reserved share value becomes the phase mode passed to setProgressVisible.
        int mode = bundle.getInt("extra_share_reserved");

        // From 98 percent on, an upload's cancel button is disabled.
        if (percent >= 98
                  && boxType == BoxType.OUT_BOX) {
            ViewStyler.disableButton(cancelButton);
        }

        // Read before updateProgressViews changes the bar. The percent text then shows the larger
        // of the old and new values, so it never goes backwards; a bar at 40 receiving 35 still
        // shows 40%.
        int currentProgress = progressBar.getProgress();
        int visibility = indeterminate ? View.INVISIBLE : View.VISIBLE;
        progressBar.setIndeterminate(indeterminate);
        progressFileCount.setVisibility(visibility);

        // An indeterminate transfer hides the count and percent and leaves their text untouched.
        if (visibility == View.VISIBLE) {
            ViewStyler.updateProgressViews(appContext, progressFileCount,
                    progressBar, totalSize, downloadedSize, percent);
        }
        progressMessage.setText(getResources().getString(
                (boxType == BoxType.OUT_BOX) ? R.string.uploading : R.string.downloading));
        progressPercent.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            progressPercent
                    .setText(String.format("%d%%",
                            percent > currentProgress ? percent : currentProgress));
        }
        Logger.i("mediaStatus = " + mediaStatus + ", percent : " + percent, TAG);

        // && binds tighter than ||, so the second condition reads as status 0 for an upload, or
        // status 100 with nothing transferred yet. Both show the preparing message. Status 100
        // with bytes only shows the strip if it was hidden.
        if (mediaStatus == 100
                && downloadedSize != 0) {
            if (progressLayout.getVisibility() == View.GONE) {
                setProgressVisible(true, indeterminate, mode);
            }
            // The cancel button follows the determinate state: it is hidden while the bar is
            // indeterminate.
            cancelButton.setVisibility(visibility);

        } else if (mediaStatus == 0
                && BoxType.OUT_BOX == boxType ||
                (mediaStatus == 100
                        && downloadedSize == 0)) {
            progressMessage.setText(getResources().getString(
                    (BoxType.OUT_BOX == boxType) ? R.string.noti_upload_prepare : R.string.preparing_to_download));

            setProgressVisible(true, indeterminate, mode);

        } else if (mediaStatus == 300) {
            // The message for status 300 comes from ResourceUtil using the box, share type and
            // phase mode.
            progressMessage.setText(getResources().getString(ResourceUtil.getProgressStatusRes(appContext, BoxType.OUT_BOX == boxType, contentController.shareType, mode)));

            setProgressVisible(true, indeterminate, mode);

        } else if (mediaStatus == 101
                || mediaStatus == 102) {
            // For received content, 101 and 102 tell the controller the receive is done, restart
            // the title rotation and hide the strip. Sent content keeps the strip shown.
            if (BoxType.IN_BOX == boxType) {
                contentController.onReceiveCompleted();
                startRotation();
                setProgressVisible(false, indeterminate, mode);
            } else {
                setProgressVisible(true, indeterminate, mode);
            }

        } else if (mediaStatus == 201) {
            setProgressVisible(false, indeterminate, mode);

        } else if (mediaStatus == 200) {
            // On status 200 the strip is hidden. For sent content a pending completion refreshes
            // the contents and the expiry, and the header is rebuilt either way. The pending flag
            // is always cleared.
            setProgressVisible(false, indeterminate, mode);

            if (BoxType.OUT_BOX == boxType) {
                if (pendingCompletion) {
                    contentController.refreshContents();
                    setExpiry(expriationDate);
                }
                reloadHeader();
            }
            pendingCompletion = false;

        } else if (mediaStatus == 600
                && BoxType.OUT_BOX == boxType) {
            // Status 600 on sent content leaves the screen the same way the up button does.
            navigateBack();

        } else if (mediaStatus == 500) {
            // The link expired or was deleted (e.g. found on a download): the header tells it.
            setProgressVisible(false, indeterminate, mode);
            contentController.refresh();
            reloadHeader();

        } else if (mediaStatus == 401) {
            // Status 401 leaves every view as it was.
            Logger.e("updateProgressBar : mediaStatus == Media.STATUS_UNEXPECTED_ERROR", TAG);

        } else {
            // Any other status hides the strip.
            setProgressVisible(false, indeterminate, mode);
        }
    }

    /**
     * Screens opened from a notification or a share code go to the history screen, which finishes
     * this one first. Otherwise the screen just finishes.
     */
    private void navigateBack() {
        if (fromNotification || fromShareCode) {
            openHistory();
        } else {
            finishActivity();
        }
    }

    /**
     * setupHeader inflates a new view and overwrites headerView, so the old header must be removed
     * from the grid before that call.
     */
    private void reloadHeader() {
        gridView.removeHeaderView(headerView);
        setupHeader();
        gridView.addHeaderView(headerView, null, false);
    }

    /**
     * The toolbar starts without a title and is pushed below the status bar by a top margin. The
     * up arrow uses a custom icon and description. The first title content is shown and rotation
     * begins.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        params.topMargin = ViewStyler.getStatusBarHeight(appContext);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_button_toolbar_thumbnail);
            getSupportActionBar().setHomeActionContentDescription(R.string.navigate_up);
        }

        titleContentView = (ContentView) findViewById(R.id.thumbnail_title_content_view);
        showTitleContent();
        startRotation();

    }


    /**
     * Any open progress dialog is closed first, so at most one exists. Type 0 shows a deleting
     * message and type 1 a refresh title with a processing message. The dialog cannot be cancelled
     * by the user, so only dismissProgressDialog closes it. Nothing is shown while the activity is
     * finishing.
     */
    private void showProgressDialog(int type) {
        Logger.i("showProgressDialog", TAG);

        dismissProgressDialog();
        if (!isFinishing()) {
            progressDialog = new ProgressDialog(ThumbnailActivity.this, R.style.CommonDialogTheme_Thumbnail);
            if (type == 0) {
                progressDialog.setMessage(appContext.getResources()
                        .getString(R.string.dialog_deleting));
            } else if (type == 1) {
                progressDialog.setTitle(R.string.action_refresh);
                progressDialog.setMessage(appContext.getResources()
                        .getString(R.string.dialog_processing));
            }
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(appContext.getResources().getDrawable(R.drawable.tw_progress_material, null));
            progressDialog.show();
        }
    }

    /**
     * Nulling the field makes repeated calls harmless.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The check prevents a second finish call when several paths close the screen at once.
     */
    private void finishActivity() {
        Logger.i("finishActivity", TAG);

        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Nulling the field makes a second call, such as from onDestroy after the listener already
     * ran, do nothing.
     */
    protected void unregisterService() {
        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
    }

    /**
     * In any selection mode, back returns to browsing and clears every selection instead of
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (selectionMode != 0) {
            switchMode(0);
            adapter.setAllSelected(false);
            adapter.notifyDataSetChanged();
            return;
        } else {
            super.onBackPressed();
            return;
        }
    }

    /**
     * Uses the same keys that setupViews reads back, then lets the controller add its own state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        selectedPositions = adapter.getSelectedIds();
        Logger.i("selected items:: " + selectedPositions.size(), TAG);

        outState.putIntegerArrayList("selected_list", selectedPositions);
        outState.putInt("view_mode", selectionMode);
        contentController.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        contentController.start();
    }

    /**
     * Stopping the rotation here keeps the timer from firing while the screen is hidden; onResume
     * starts a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (rotationTimer != null) {
            rotationTimer.cancel();
            rotationTimer = null;
        }
    }

    /**
     * Each resume checks the sign-up service and then either continues with onEasyShareReady or
     * starts the service checks in checkEasyShare. Controller resume, scroll refresh and rotation
     * run on every resume regardless of that result.
     */
    @Override
    public void onResume() {
        super.onResume();
        EasyShareChecker.checkRegistration(appContext, easyShareCheckedOnce, new NetworkStateCallback() {
            @Override
            public void onCheckResult(boolean handled) {
                if (handled) {
                    onEasyShareReady();
                } else {
                    checkEasyShare();
                }
            }
        });

        // Set after the first check so later resumes tell EasyShareChecker it has already run
        // once.
        easyShareCheckedOnce = true;

        contentController.resume();
        scrollHelper.refresh();
        startRotation();
    }

    /**
     * Runs once the service is usable. It reloads controller data and closes the screen if the
     * data is no longer valid. Otherwise it re-enables item clicks after a return from the detail
     * screen, refreshes the menu, starts progress tracking and logs the screen.
     */
    private void onEasyShareReady() {
        contentController.refresh();

        if(contentController.isValid() == false) {
            ActivityUtil.handleErrorFinish(appContext, true);
            finish();
            return;
        }
        itemClickEnabled = true;

        Logger.i(TAG + " : onResume : START", "Performance_SimpleSharing");
        invalidateOptionsMenu();
        // Progress tracking starts here rather than in onCreate, so it begins only once the
        // service is ready.
        observeProgress();
        Logger.i(TAG + " : onResume : END", "Performance_SimpleSharing");

        contentController.onResumed();
        AnalyticsLogger.logScreen(BoxType.OUT_BOX == boxType ?
                AnalyticsLogger.SA_THUMBNAIL_SENDER_SCREEN : AnalyticsLogger.SA_THUMBNAIL_RECEIVER_SCREEN);

    }

    @Override
    public void onStop() {
        contentController.stop();
        super.onStop();
    }

    /**
     * Request codes 10 to 12 are handled alike; checkEasyShare starts the auth screen with 10.
     * Success refreshes the checker when auth is required, and any other result closes this
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 10:
        case 11:
        case 12:
            Logger.i("onActivityResult : REQUEST_CODE_ESU_AUTH, resultCode = " + resultCode, TAG);
            if (RESULT_OK == resultCode) {
                Logger.i("onActivityResult : REQUEST_CODE_ESU_AUTH RESULT_OK, resultCode = " + resultCode, TAG);
                if (FeatureFlags.isNewSignupFlow()) {
                    EasyShareChecker.refresh();
                }
            } else {
                finishActivity();
            }
            break;
        default:
            Logger.e("onActivityResult : Unsupported requestCode [ " + requestCode + "]", TAG);
            break;
        }
    }

    /**
     * Unregisters the receiver, cancels the alarm under this tag, and stops the timer. It then
     * detaches the layout listeners, the header and the adapter so the grid holds no references
     * after destruction.
     */
    @Override
    protected void onDestroy() {
        unregisterService();
        AlarmScheduler.cancel(TAG);

        if (rotationTimer != null) {
            rotationTimer.cancel();
            rotationTimer = null;
        }

        if (gridView != null) {
            gridView.removeOnLayoutChangeListener(gridLayoutListener);
            gridView.removeHeaderView(headerView);
            gridView.setAdapter(null);
        }

        if (refreshText != null) {
            refreshText.removeOnLayoutChangeListener(refreshLayoutListener);
        }
        if (progressTracker != null) {
            progressTracker.stop();
        }
        super.onDestroy();
    }

    /**
     * A density change triggers a full rebuildLayout against the stored config. Every change
     * recomputes columns, reloads the header for code shares, resets nested scrolling and
     * reapplies the navigation bar colour.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.i(TAG + " : onConfigurationChanged", TAG);
        if (lastConfig != null) {
            // lastConfig is replaced right after the diff, so the next change is compared with
            // this one.
            int diff = lastConfig.diff(newConfig);
            lastConfig = new Configuration(newConfig);
            if ((diff & ActivityInfo.CONFIG_DENSITY) != 0) {
                rebuildLayout();
            }
        }

        updateColumnCount();
        if (3 == contentController.shareType) {
            reloadHeader();
        }

        setNestedScrolling(false);

        super.onConfigurationChanged(newConfig);
        DisplayUtils.applyNavigationBarColor(getWindow(), DisplayUtils.getNavigationBarColor(getResources()));
    }

    /**
     * Nested scrolling is on when the item count exceeds the thumbnail_max_count resource, in
     * multi-window mode, or when forced for a gesture. For example, with a limit of 9, 12 items
     * enable it.
     */
    private void setNestedScrolling(boolean needCheck) {
        final boolean canEnableScrolling = getResources()
                .getInteger(R.integer.thumbnail_max_count) <
                adapter.getCount() || isInMultiWindowMode() || needCheck;
        Logger.i("setNestedScrollingEnabled " + canEnableScrolling, TAG);
        if (gridView != null) {
            gridView.setNestedScrollingEnabled(canEnableScrolling);
        }
    }

    /**
     * Recomputes the menu on every invalidation. Share, resend and copy link need no shared-tag
     * origin and no visible transfer, and the last two also need browsing mode. Delete, recall and
     * create-code are always hidden. Open-in-browser needs the feature flag, an unexpired share
     * and a URL. Sent and received content then narrow these further.
     */
    private void updateMenu(Menu menu) {
        MenuItem menuShare = menu.findItem(R.id.menu_share);
        MenuItem menuUnshare = menu.findItem(R.id.menu_delete);
        MenuItem menuReshare = menu.findItem(R.id.menu_resend);
        MenuItem menuCopyLink = menu.findItem(R.id.menu_copy_link);
        MenuItem menuRecall = menu.findItem(R.id.menu_reshare);
        MenuItem menuCreateCode = menu.findItem(R.id.menu_create_code);
        MenuItem menuOpenInBrowser = menu.findItem(R.id.menu_open_in_browser);

        boolean showResharing = !fromSharedTag && progressLayout.getVisibility() != View.VISIBLE &&
                0 == selectionMode;
        boolean showSharing = !fromSharedTag && progressLayout.getVisibility() != View.VISIBLE ;
        menuShare.setVisible(showSharing);
        menuUnshare.setVisible(false);
        menuReshare.setVisible(showResharing);
        menuCopyLink.setVisible(showResharing);
        menuRecall.setVisible(false);
        menuCreateCode.setVisible(false);

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_OPEN_IN_BROWSER)
                && !contentController.expired
                && !TextUtils.isEmpty(contentController.url)) {
            menuOpenInBrowser.setVisible(true);
            menuOpenInBrowser.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // Sent content never shows share; once expired, resend replaces copy link.
        if (BoxType.OUT_BOX == boxType) {
            menuShare.setVisible(false);
            if (contentController.expired) {
                menuReshare.setVisible(true);
                menuCopyLink.setVisible(false);
            }
        } else {
            // Received content shows share only if at least one item has its downloaded file on
            // the device. In share-download mode 3 it is hidden. In a selection mode it also needs
            // a selection in which every selected item is downloaded; mode 1 shows a toast when
            // one is not.
            menuReshare.setVisible(false);
            menuCopyLink.setVisible(false);
            // With the strip visible or a shared-tag origin, share is already hidden, so the
            // remaining checks are skipped.
            if(!showSharing) {
                return;
            }
            boolean downloaded = false;
            for (ContentItem eachItem : contentController.contentItems) {
                if (eachItem.isDownloadedFileExists()) {
                    downloaded = true;
                    break;
                }
            }
            if (3 == selectionMode) {
                menuShare.setVisible(false);
            }
            if (!downloaded) {
                menuShare.setVisible(false);
            } else {
                if (0 != selectionMode) {
                    if (adapter.getSelectedCount() == 0) {
                        menuShare.setVisible(false);
                    } else {
                        for (ContentItem item : contentController.contentItems) {
                            if (item.isSelected() && !item.isDownloaded()) {
                                menuShare.setVisible(false);
                                if (selectionMode == 1) {
                                    ToastUtils.show(appContext, getString(R.string.toast_cant_share_download_items));
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.thumbnail_menu, menu);
        // onCreateOptionsMenu runs again after each invalidateOptionsMenu, which is how every
        // state change reaches updateMenu.
        updateMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every item except up is blocked when the network is unavailable; the event is consumed and
     * nothing else happens. All handled items still fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home && NetworkUtils.isNetworkUnavailable(appContext, true)) {
            return true;
        }
        switch (item.getItemId()) {
        case android.R.id.home:
            Logger.i("onOptionsItemSelected : Navi up", TAG);
            AnalyticsLogger.logEvent(BoxType.OUT_BOX == boxType ?
                    AnalyticsLogger.SA_THUMBNAIL_SENDER_UP_BUTTON : AnalyticsLogger.SA_THUMBNAIL_RECEIVER_UP_BUTTON);
            navigateBack();
            return true;
        case R.id.menu_delete:
            // An expired sent share is removed straight from the media table and the screen
            // closes. Share type 0, and code shares with a URL, ask for confirmation first.
            if (BoxType.OUT_BOX == boxType && contentController.expired) {
                try {
                    getContentResolver().delete(
                            ContentUris.withAppendedId(MediaContract.MediaFilesContract.CONTENT_URI,
                            contentController.mediaId),
                            null, null);
                } catch (SQLiteException e) {

                    Logger.e("delete error " + e, TAG);
                }
                finishActivity();
            } else if (contentController.shareType == 0) {
                deleteDialog.show();
            } else if (3 == contentController.shareType) {
                if (!TextUtils.isEmpty(contentController.url)) {
                    deleteDialog.show();
                } else {
                    Logger.d("mOnClickListener : Constants.SHARE_CODE == mShareType && mShareCode is NULL", TAG);
                }
            } else {
                Logger.d("mOnClickListener : Unknown ShareType", TAG);
            }
            AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_DELETE);
            break;
        case R.id.menu_open_in_browser:
            ActivityUtil.openInBrowser(appContext, contentController.url);
            break;
        case R.id.menu_copy_link:
            if (!TextUtils.isEmpty(contentController.url)) {
                ResourceUtil.copyToClipboard(appContext, contentController.url);
                ToastUtils.showToast(getApplicationContext(), getString(R.string.link_copy_to_clipboard));
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_COPYLINK);
            }
            break;
        case R.id.menu_resend:
            if (contentController.expired) {
                ContentActions.reshare(this, contentController.mediaId);
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_RESHARE);
            } else {
                ActivityUtil.resendLink(this, contentController.mediaId, contentController.shareTitle,
                        contentController.url, contentController.expiryTime, contentController.totalSize);

                AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_RESEND);
            }
            break;
        case R.id.menu_share:
            // From browsing with several items, share enters share mode 2 for picking. Otherwise
            // the current selection is shared, or every item in browsing mode, and the screen
            // returns to browsing.
            if (selectionMode == 0 &&
                    adapter.getCount() > 1) {
                switchMode(2);
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_GOTO_SHARE_MODE);
            }  else {
                shareSelected();
                switchMode(0);
            }
            adapter.notifyDataSetChanged();
            break;
        case R.id.menu_reshare:
            ContentActions.reshare(this, contentController.mediaId);
            AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_RESHARE);
            break;

        case R.id.menu_create_code:
            if (createCodeIfNeeded()) {
                AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_ACTION_CREATE_CODE);
            }
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries the recipient ids for this media and asks ContactGroupProvider for a profile built
     * from the whole id string. With more than one recipient, the name is formatted with the count
     * of the others; for example, "a;b;c" gives the first name plus 2. Any exception, including a
     * null cursor, returns null.
     */
    private String loadSenderName() {
        String name = null;
        String[] projection = new String[] {
                "media.recipient_ids"
        };
        String where = "_id = " + contentController.mediaId;

        try (Cursor cursor = appContext.getContentResolver().query(MediaContract.MediaFilesContract.CONTENT_URI,
                projection, where, null, null)) {
            if (cursor.moveToFirst()) {
                String recipientIds = cursor.getString(cursor
                        .getColumnIndex("recipient_ids"));
                // Ids are separated by semicolons; their count sets the group size.
                String[] ids = recipientIds.split(";");
                if (ids != null && ids.length > 0) {
                    ProfileData profile = ContactGroupProvider.getProfile(appContext, recipientIds,
                            contentController.contactSource);
                    name = profile.getDisplayName();
                    int groupCount = ids.length;
                    if (groupCount > 1) {
                        String format = getResources().getString(
                                R.string.sent_details_title);
                        name = String.format(format, name, groupCount - 1);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("getSenderName name is null", TAG);
        }
        return name;
    }

    /**
     * Mode changes from user actions allow the single-item auto-select.
     */
    private void switchMode(int viewMode) {
        applySelectionMode(viewMode, true);
    }

    /**
     * Sets the mode on the activity and the adapter. Mode 0 clears every selection. When allowed,
     * entering mode 1 or 2 with exactly one item selects it at once. The bottom bar and action bar
     * are refreshed last because both read the new mode.
     */
    private void applySelectionMode(int viewMode, boolean finishIfOneItemSelected) {
        selectionMode = viewMode;
        adapter.setMode(selectionMode);
        if (viewMode == 0) {
            adapter.setAllSelected(false);
        } else {
            if (finishIfOneItemSelected && adapter.getCount() == 1
                    && (viewMode == 1 ||
                    viewMode == 2)) {
                adapter.setAllSelected(true);
                updateSelectAllState();
            }
        }
        updateBottomBar();
        updateActionBar();
    }

    /**
     * Writes each item's type, name, thumbnail URL, content URI and download flag at verbose
     * level.
     */
    private void logReceivedContent() {
        Logger.verbose("============================= Received Content : start =============================", TAG);
        for (ContentItem item : contentController.contentItems) {
            Uri uri = item.getContentUri();
            Logger.verbose("type = [ " + item.getContentType() + " ]"
                    + ", fileName = [ " + item.getFileName() + "]"
                    + ", url = [ " + item.getSmallThumbUrl() + " ]"
                    + ", mContentUri = [ " + (uri == null ? "NULL" : uri.toString()) + " ]"
                    + "isDownloaded = [ " + item.isDownloaded() + " ]", TAG);
        }
        Logger.verbose("============================= Received Content : end =============================", TAG);
    }

    /**
     * With one item, index 0 is always shown. With more, each call advances rotationIndex and
     * wraps; for example, with 3 items the index runs 0, 1, 2, 0. An empty or missing list only
     * logs.
     */
    private void showTitleContent() {
        if (contentController.displayItems == null || contentController.displayItems.isEmpty()) {
            Logger.w("setTitleContentView FAILED", TAG);
        } else {
            int mediaCount = contentController.displayItems.size();
            int position = 0;
            if (mediaCount > 1) {
                // To show content sequentially
                position = (rotationIndex + 1) % mediaCount;
                rotationIndex = position;
            }
            ContentItem item = contentController.displayItems.get(position);
            titleContentView.setContentWithSize(item, ContentView.ContentSize.BIG);
        }
    }

    /**
     * Does nothing when rotation is off or there are fewer than two items. Otherwise it reuses or
     * creates the timer and restarts it from a full interval. Each time it runs out it shows the
     * next item and starts itself again, so the title changes every five seconds until cancelled.
     */
    private void startRotation() {
        if (!timerEnabled || contentController.displayItems == null
                || contentController.displayItems.size() < 2) {
            return;
        }
        if (rotationTimer == null) {
            rotationTimer = new CountDownTimer(INTERVAL_FOR_ROTATION, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Logger.i("CountDownTimer : onTick : countdown : " + millisUntilFinished / 1000
                            + " sec", TAG);
                }

                @Override
                public void onFinish() {
                    Logger.i("CountDownTimer : onFinish : countdown end", TAG);
                    showTitleContent();
                    start();
                }
            };
        }
        // Cancelling before start makes repeated calls restart the countdown rather than run two
        // at once.
        rotationTimer.cancel();
        Logger.i("startTimer : START", TAG);

        rotationTimer.start();
    }

    /**
     * The up arrow shows only in browsing mode, and the navigation bar with its counts only in a
     * selection mode. The menu is rebuilt because its items depend on the mode.
     */
    private void updateActionBar() {
        ActionBar actionBar = getSupportActionBar();
        boolean isNormalMode = 0 == selectionMode;
        if (actionBar == null) {
            Logger.d("updateActionBar : ActionBar is NULL", TAG);
        } else {

            actionBar.setDisplayHomeAsUpEnabled(isNormalMode);

            navigationBar.setVisibility(0 != selectionMode ? View.VISIBLE
                    : View.GONE);
            if (0 != selectionMode) {
                updateSelectAllState();
            }
            invalidateOptionsMenu();
        }
    }

    /**
     * The select-all checkbox mirrors the adapter's all-selected state. With nothing selected the
     * bar shows a prompt; otherwise it shows the count in the default locale. The accessibility
     * descriptions join the count format with an action phrase before formatting with the size.
     */
    private void updateSelectAllState() {
        int size = adapter.getSelectedCount();
        selectAllCheckbox.setChecked(adapter.isAllSelected());

        String text;
        if (size == 0) {
            text = getApplicationContext().getResources().getString(R.string.ab_select_files);
            selectedCountText.setText(text);

            text = nothingSelectedText + " " + selectAllText;
            selectAllLabel.setContentDescription(text);

            text = nothingSelectedText + selectAllAction;
            selectAllCheckbox.setContentDescription(text);
        } else {
            text = String.format(Locale.getDefault(), "%d", size);
            selectedCountText.setText(text);

            text = String.format(selectCountFormat + selectAllText, size);
            selectAllLabel.setContentDescription(text);

            text = String.format(selectCountFormat + selectAllActionAlt, size);
            selectAllCheckbox.setContentDescription(text);
        }

        // When everything is selected, the deselect descriptions replace the ones set above.
        if (selectAllCheckbox.isChecked()) {
            String desc = String.format(selectCountFormat + deselectAllText, size);
            selectAllLabel.setContentDescription(desc);

            desc = String.format(selectCountFormat + deselectAllAction, size);
            selectAllCheckbox.setContentDescription(desc);

        }
    }

    /**
     * Browsing mode shares every item, otherwise only the selection. The integer ids are widened
     * to longs for ContentActions.share, and a null list shares nothing.
     */
    private void shareSelected() {
        ArrayList<Integer> selected;
        if (0 == selectionMode) {
            selected = adapter.getAllIds();
        } else {
            selected = adapter.getSelectedIds();
        }
        ArrayList<Long> ids = new ArrayList<>();
        if (selected != null) {
            for (int id : selected) {
                ids.add((long) id);
            }
        }
        ContentActions.share(this, ids);
        AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_THUMBNAIL_ACTION_SHARE, ids.size());
    }

    /**
     * Binds the selection bar. The done button uses the shared clickListener. The select-all
     * checkbox selects or clears every item, then refreshes the visible cells, counts, bottom bar
     * and menu.
     */
    private void setupNavigationBar() {
        navigationBar = (LinearLayout) findViewById(R.id.navigation_bar);
        View navigationView = navigationBar;
        Button doneButton = (Button) navigationView.findViewById(R.id.menu_done);
        doneButton.setOnClickListener(clickListener);

        selectAllCheckbox = (CheckBox) navigationView.findViewById(R.id.select_all_checkbox);
        selectAllLabel = (TextView) navigationView.findViewById(R.id.all);
        selectedCountText = (TextView) navigationView.findViewById(R.id.selected_text);
        selectAllCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = selectAllCheckbox.isChecked();

                adapter.setAllSelected(checked);
                refreshCheckboxes();
                updateSelectAllState();
                updateBottomBar();
                invalidateOptionsMenu();
                AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_THUMBNAIL_SELECT_ALL,
                        AnalyticsLogger.toDetail(checked));

            }
        });

    }

    /**
     * Opens history with clear-top and single-top flags. When the screen came from a notification
     * or share code it is finished first, so back from history does not return here. A missing
     * handler is only logged.
     */
    private void openHistory() {
        final Intent intent = new Intent("com.samsung.android.coreapps.rshare.intent.ACTION_VIEW_MEDIA_HISTORY");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (fromNotification || fromShareCode) {
            finishActivity();
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.i(e.getMessage(), TAG);
        }
    }

    /**
     * Stores the new expiry, and clears the expired flag only when that time is still ahead. It
     * never marks a share as expired.
     */
    private void setExpiry(long expiryTime) {
        long current = System.currentTimeMillis();
        contentController.expiryTime = expiryTime;
        if (current < contentController.expiryTime) {
            contentController.expired = false;
        }
    }

    public void cancelTimer() {
        if (pendingTimer != null) {
            pendingTimer.cancel();
            pendingTimer = null;
        }
    }

    /**
     * Returns true only when the network is available and a retry was requested; the callers log
     * the action only then.
     */
    private boolean createCodeIfNeeded() {
        boolean createCode = false;
        cancelTimer();

        if (!NetworkUtils.isNetworkUnavailable(appContext, true)) {
            DownloadStarter.retry(appContext, contentController.mediaId);
            createCode = true;
        }
        return createCode;
    }

    /**
     * When auth is required, starts the auth screen with request code 10 and lets onActivityResult
     * continue. Otherwise it listens for a service-on result if one is pending. It asks for the
     * service when it is off, and schedules or restarts the alarm when it is on.
     */
    private void checkEasyShare() {
        if(FeatureFlags.isNewSignupFlow()) {
            ActivityUtil.startEsuAuthActivity(this, 10);
        } else {
            if (ServiceUtils.needsServiceReceiver(appContext)) {
                unregisterService();
                serviceReceiver = new ServiceEnabledReceiver(easyShareListener);
                registerReceiver(serviceReceiver, new IntentFilter("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT"));
            }
            int state = ServiceUtils.getSignupType(appContext);

            if (!ServiceUtils.isLoggedIn(appContext)) {
                ServiceUtils.launchSignup(state, this);
            } else {
                if (!AlarmScheduler.isScheduled()) {
                    AlarmScheduler.schedule(easyShareListener, appContext, TAG);
                } else if (!AlarmScheduler.isRunning()) {
                    AlarmScheduler.scheduleOnly(easyShareListener);
                }
            }
        }
    }

    /**
     * A non-null item downloads just that item, and counts as all selected when it is the only
     * one. A null item downloads every item in browsing mode, or the selection otherwise, and
     * counts as all selected when browsing or when the selection covers every item.
     */
    public void download(ContentItem item) {
        boolean savable = 0 == selectionMode;
        ArrayList<Integer> itemIds = null;
        long totalSize = 0;
        boolean allSelected = false;

        if (item != null) {
            itemIds = new ArrayList<>();
            itemIds.add(item.getContentId());
            totalSize = item.getFileSize();
            allSelected = (adapter.getCount() == 1);

        } else {
            if (savable) {
                itemIds = adapter.getAllIds();
            } else {
                itemIds = adapter.getSelectedIds();
            }
            totalSize = adapter.getTotalSize(savable);
            allSelected = savable || (itemIds.size() == adapter.getCount());
        }
        // The same totalSize value is also sent as the analytics detail.
        contentController.requestDownload(itemIds, totalSize, allSelected, null);
        AnalyticsLogger.logEventWithDetail(AnalyticsLogger.SA_THUMBNAIL_ACTION_DOWNLOAD, totalSize);
    }

    /**
     * Shrinks the view to 95 percent around its centre, or grows it back, in 100 ms. Fill-after
     * keeps the shrunk scale until the release animation. scaleUp records which state the view is
     * in.
     */
    private void animatePress(boolean isPressed, View targetView) {
        if (targetView == null || !animationsEnabled) {
            return;
        }
        if (isPressed) {
            scaleUp = true;
            ScaleAnimation shrink = new ScaleAnimation(1f, 0.95f, 1f, 0.95f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            shrink.setFillAfter(true);
            shrink.setDuration(100);
            targetView.startAnimation(shrink);

        } else {
            scaleUp = false;
            ScaleAnimation grow = new ScaleAnimation(0.95f, 1f, 0.95f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            grow.setDuration(100);
            grow.setFillAfter(true);
            targetView.startAnimation(grow);

        }
    }

    /**
     * Plays the shrink-and-grow animation resource used for taps in selection modes.
     */
    private void animateShrink(View targetView) {
        if (targetView == null || !animationsEnabled) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(appContext,
                R.anim.shrink_and_grow_animation);
        targetView.startAnimation(animation);

    }

    /**
     * One listener for every button, with a 500 ms debounce shared across all of them. The cancel
     * button pauses the transfer and asks whether to cancel or resume. Done downloads the
     * selection. The bottom button views sent media, enters download mode, or downloads. The
     * refresh controls request fresh contents.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime < 500L) {
                Logger.d("onClick : double clicked", TAG);
                return;
            }
            lastClickTime = now;

            switch (view.getId()) {
            // The pause comes first so the transfer is held while the dialog is open; the dialog
            // then cancels it or resumes it.
            case R.id.contents_x_button:
                updateSelectAllState();
                requestTransfer(0);
                if (BoxType.OUT_BOX == boxType) {
                    cancelUploadDialog.show();
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_CANCEL_UPLOAD);
                } else {
                    cancelDownloadDialog.show();
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_CANCEL_DOWNLOAD);
                }
                break;
            // Downloads the current selection; only mode 1 returns to browsing afterwards.
            case R.id.menu_done:
                download(null);
                if (1 == selectionMode) {
                    switchMode(0);
                    adapter.setAllSelected(false);
                    adapter.notifyDataSetChanged();
                }
                break;
            // For received content, browsing with several items enters download mode 3 for
            // picking. A single item, or any selection mode, downloads directly; browsing
            // downloads everything. Modes 1 and 3 then return to browsing.
            case R.id.contents_bottom_btn:
                if (BoxType.OUT_BOX == boxType) {
                    ContentUtils.viewSharedMedia(ThumbnailActivity.this,
                            contentController.mediaId, false);

                } else if (0 == selectionMode &&
                        adapter.getCount() > 1) {
                    switchMode(3);
                    adapter.notifyDataSetChanged();
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_DOWNLOAD_MODE);

                } else {
                    download(null);
                    if (3 == selectionMode ||
                            1 == selectionMode) {
                        switchMode(0);
                        adapter.setAllSelected(false);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;

            // senderProfile is read here without a null check.
            case R.id.profile_image_layout :
                ActivityUtil.openContact(appContext,
                        senderProfile.getLookupKey(), senderProfile.getNumber(), true);
                break;

            // The refresh icon and the file-size line do the same thing. With a network, the
            // contents request reports to uiHandler. The icon becomes a spinner until the handler
            // rebuilds the header.
            case R.id.shared_refresh_icon:
            case R.id.file_size_view:
                if (!NetworkUtils.isNetworkUnavailable(appContext, true)) {
                    Logger.i("shared_refresh_icon : mViewerManager.mContentsToken : " +
                            contentController.contentToken, TAG);
                    DownloadStarter.requestContents(appContext,
                            null, contentController.contentToken, contentController.url, uiHandler, null);
                    refreshIcon.setVisibility(View.GONE);
                    refreshProgress.setVisibility(View.VISIBLE);
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_THUMBNAIL_SHARED_REFRESH);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Callbacks from the controller. Loaded contents replace the adapter's items. Profile loads
     * update the sender name for share type 0. A progress change reloads contents and resumes
     * tracking. A finish request closes the screen through the error path.
     */
    private final ContentListener contentListener = new ContentListener() {

        @Override
        public void onDownloadChecked() {
            Logger.i("onCheckDownloadedFinish", TAG);
            adapter.refreshDownloadedState();
            invalidateOptionsMenu();
        }

        // The adapter gets its items right away; the redraw is posted to the UI thread.
        @Override
        public void onContentsLoaded() {
            Logger.i("onContentsLoadingFinish", TAG);
            logReceivedContent();
            adapter.setItems(contentController.contentItems);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onProfileLoaded() {
            Logger.i("onProfileLoadingFinish", TAG);
            // Only share type 0 shows a sender name, so other share types ignore the profile.
            if (contentController.shareType == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProfileData profile = contentController.profiles.get(0);
                        senderNameView.setText(profile.getDisplayName());
                    }
                });
            }
        }

        @Override
        public void onProfileFinished() {
            Logger.i("onProfileLoadingFinish", TAG);
        }

        // Marks a completion as pending for the next status 200. It also refreshes the downloaded
        // marks and the menu, restarts progress tracking and closes any deleting or refresh
        // dialog.
        @Override
        public void onProgressChanged() {
            Logger.i("ReceivedContentsActivity : onProgressChange", TAG);
            contentController.reloadContents();
            pendingCompletion = true;
            adapter.refreshDownloadedState();
            invalidateOptionsMenu();
            observeProgress();
            dismissProgressDialog();
        }

        @Override
        public void onFinishRequested() {
            ActivityUtil.handleErrorFinish(appContext, true);
            finish();
        }
    };

    /**
     * Bound to this activity only weakly through ReceiveHandler, and passed to DownloadStarter by
     * the refresh click.
     */
    private final ReceiveHandler uiHandler = new ReceiveHandler(this);

    /**
     * Updates a single visible cell when the adapter reports a change, without a full redraw. An
     * adapter index becomes a grid position by adding the header columns, and a child index by
     * subtracting the first visible position. Cells off screen are skipped.
     */
    private final ThumbnailAdapter.ContentItemListener adapterListener = new ThumbnailAdapter.ContentItemListener() {

        @Override
        public void onItemDownloaded(int position) {
            int firstPosition = gridView.getFirstVisiblePosition();
            int lastPosition = gridView.getLastVisiblePosition();
            // For example, with 3 columns and first visible 3, item 2 becomes grid position 5,
            // which is child 2.
            int newPosition = position + gridView.getNumColumns();
            if (newPosition < firstPosition || newPosition > lastPosition) {
                return;
            }
            View view = gridView.getChildAt(newPosition - firstPosition);
            if (view != null) {
                ImageView iconView = (ImageView) view.findViewById(R.id.downloaded_icon);
                if (iconView != null) {
                    iconView.setVisibility(View.VISIBLE);
                }
            }

        }

        // Same position mapping as above; the visible cell is rebound with the new item data.
        @Override
        public void onItemUpdated(int position, ContentItem contentItem) {
            int firstPosition = gridView.getFirstVisiblePosition();
            int lastPosition = gridView.getLastVisiblePosition();

            int newPosition = position + gridView.getNumColumns();
            if (newPosition < firstPosition || newPosition > lastPosition) {
                return;
            }

            View view = gridView.getChildAt(newPosition - firstPosition);
            if (view != null) {
                ContentView contentView = (ContentView) view.findViewById(R.id.content_view);
                if (contentView != null) {
                    contentView.setContent(contentItem);
                }
            }
        }
    };
}
