/*
 * Shows a bottom share panel for resending an item, either by handing its share link to another
 * app or by picking contacts to share it with directly. onCreate reads the media id, share code,
 * link, expiry and item count from the launching intent, then binds views, sizes the panel to the
 * display width and derives column and row counts. It then fills a grid of share target apps:
 * appRecycler on phones, shareListRecycler on tablets. One-shot layout listeners measure the app
 * bar, bottom text and grid so that the blank view above the panel fills the rest of the screen.
 * Choosing this app's own entry opens a contact picker, and its result is turned into profiles for
 * DownloadStarter and ContactShareTask; choosing any other app starts that app with the link
 * extras.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.broker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.core.window.LifecycleHub;
import com.samsung.android.app.simplesharing.linksharing.common.core.window.WindowStyler;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ContactGroupProvider;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.ActivityUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.ui.target.app.AppInfo;
import com.samsung.android.app.simplesharing.linksharing.ui.target.app.AppRegistry;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.ContactsPickerActivity;
import com.samsung.android.app.simplesharing.linksharing.ui.widget.view.CustomLinearLayout;
import com.samsung.android.app.simplesharing.linksharing.working.download.DownloadStarter;

import java.util.ArrayList;
import java.util.List;

public class ResendBrokerActivity extends Activity {

    private Context activityContext;
    private List<AppInfo> appList;
    private RecyclerView appRecycler;
    private View blankView;
    private TextView contentText;
    private int contentCount;
    /**
     * Starts at 4 and is recomputed by computeColumnCount, which keeps it between 1 and 4;
     * loadApps and both grid builders read it.
     */
    private int columnCount = 4;
    /**
     * Set by loadApps and used as a divisor in the grid layout listener to get one row's height.
     */
    private int rowCount;
    private View dimmedLayout;
    private long expireTime;
    private boolean isRtl;
    private long mediaId;
    private RelativeLayout appBarLayout;
    private RelativeLayout bottomTextLayout;
    private LinearLayout appListParent;
    private Resources resources;
    private int parentWidth;
    /**
     * Set by computeColumnCount to two rows' worth of apps.
     */
    private int maxAppCount = 8;
    private ImageButton settingButton;
    private LinearLayout parentLayout;
    private String shareCode;
    private String shareCodeUrl;
    private Context appContext;

    /**
     * Written by setSharingState when an app is chosen.
     */
    private boolean sharingInProgress;
    private int sharingState;
    private ProgressBar progressBar;
    private NestedScrollView scrollView;

    private RecyclerView shareListRecycler;
    /**
     * These three heights start at 0 and are filled by one-shot layout listeners; until a listener
     * has run, its part counts as 0 in the panel height.
     */
    private int appBarHeight = 0;
    private int bottomTextHeight = 0;
    private int listHeight = 0;

    /**
     * Recorded on ACTION_DOWN on the phone root so that ACTION_UP can tell a tap from a drag.
     */
    private float touchDownX;
    private float touchDownY;
    private long touchDownTime;
    /**
     * Height of the first display cutout rectangle; subtracted from the list height only when
     * there are three or more rows.
     */
    private int cutoutHeight = 0;

    private CustomLinearLayout rootLayout;
    private PanelSlider panelSlider;
    private InputMethodManager inputMethodManager;

    /**
     * Snapshot taken at the end of onCreate and replaced on every change, so each diff covers only
     * the latest change.
     */
    private Configuration lastConfiguration;

    /**
     * Shared by both grid adapters; it runs for every tapped app entry.
     */
    public BrokerActivity.AppSelectListener itemClickListener = new BrokerActivity.AppSelectListener() {
        @Override
        public void onAppSelected(AppInfo appInfo) {
            // check if clicked on the contact picker icon
            setSharingState(true, 0);
            // An entry whose package is this app stands for the contact picker, not an outside
            // app.
            if (getPackageName().equalsIgnoreCase(appInfo.getPackageName())) {
                launchContactPicker();
            } else {
                // Only the link, expiry and item count are forwarded; the media id and share code
                // stay here.
                Bundle extras = new Bundle();
                extras.putString("extra_share_code_url", shareCodeUrl);
                extras.putLong("expire_time", expireTime);
                extras.putInt("extra_content_count", contentCount);
                ActivityUtil.startTargetApp(activityContext, appInfo.getActivityName(), appInfo.getPackageName(), extras);
                // The panel closes as soon as the target app is started.
                finish();
            }
        }
    };

    /**
     * Handed to PanelSlider on tablets; closing the panel ends the activity.
     */
    private PanelSlider.PanelListener panelListener = new PanelSlider.PanelListener() {
        @Override
        public void onPanelSlide(boolean b) {
            //Do Nothing;
        }

        @Override
        public void onPanelClosed() {
            Logger.i("finishActivity", "ResendBrokerActivity");
            // Guards against a second finish when the activity is already finishing.
            if (activityContext != null && !isFinishing()) {
                finish();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Keyed by the same tag that onStop removes; each time the window becomes visible, the
        // grid is rebuilt from the current appList and columnCount.
        LifecycleHub.get(this).addVisibilityListener("ResendBrokerActivity", new LifecycleHub.VisibilityListener() {
            @Override
            public void onVisible() {
                if (!DeviceUtil.isTablet()) {
                    setupAppGrid();
                } else {
                    setupContactGrid();
                }
            }
        });
    }

    /**
     * Phone-only path: builds a grid of columnCount columns over appList, sized from parentWidth.
     */
    private void setupAppGrid() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columnCount);
        appRecycler.setLayoutManager(gridLayoutManager);
        BrokerGridAdapter adapter = new BrokerGridAdapter(this, appList,
                itemClickListener, parentWidth, columnCount);
        appRecycler.setAdapter(adapter);
        appRecycler.setEnabled(false);

        if (FeatureFlags.supportsDisplayCutout()) {
            // Stores the first cutout height when insets are applied, so the later layout pass can
            // subtract it.
            appRecycler.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    // Both null checks and the size check are needed because a display without a
                    // cutout gives no rectangles.
                    if (cutout != null && cutout.getBoundingRects() != null
                            && cutout.getBoundingRects().size() > 0) {
                        cutoutHeight = cutout.getBoundingRects().get(0).height();
                    }
                    return insets;
                }
            });
        }
        // One-shot listener; it removes itself at the end, so the blank view is sized once for
        // each setupAppGrid call.
        appRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int progressMargin = getResources().getDimensionPixelSize(R.dimen.share_panel_progress_bar_margin_end);
                // Height of one row, taken as the whole measured grid split evenly by rowCount.
                int appHeight = appRecycler.getMeasuredHeight() / rowCount;
                listHeight = listHeight + progressMargin;

                // One or two rows are shown in full plus the margin; three or more show two and a
                // half rows, less the margin and any cutout. Example: measured 600 with 3 rows
                // gives appHeight 200, so 500, minus a margin of 16, gives 484.
                if (rowCount == 1) {
                    listHeight = appHeight + progressMargin;
                } else if (rowCount == 2) {
                    int twoRowHeight = appHeight * 2;
                    listHeight = twoRowHeight + progressMargin;
                } else {
                    int exactHeight = Math.round(appHeight * 2.5f);
                    listHeight = exactHeight - progressMargin;
                    listHeight -= cutoutHeight;
                }

                DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(getWindowManager());
                // The panel never takes more than the display height minus the margin
                int panelHeight = Math.min(listHeight + appBarHeight + bottomTextHeight,
                        metrics.heightPixels - progressMargin);
                // The blank view takes whatever height the panel leaves. Example: a display 2000
                // high and a panel of 900 give a blank view 1100 high.
                int blankViewHeight = metrics.heightPixels - panelHeight;

                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) blankView.getLayoutParams();
                params1.height = blankViewHeight;
                blankView.setLayoutParams(params1);
                appRecycler.removeOnLayoutChangeListener(this);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches the tag added in onStart, so no visibility callback rebuilds the grid while the
        // activity is stopped.
        LifecycleHub.get(this).removeVisibilityListener("ResendBrokerActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added on every resume; each listener measures its view once and then removes itself. The
        // app bar height includes its top and bottom margins.
        appBarLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                appBarHeight = appBarLayout.getMeasuredHeight();
                appBarHeight = appBarHeight + getResources()
                        .getDimensionPixelSize(R.dimen.share_panel_app_bar_margin_bottom);
                appBarHeight = appBarHeight + getResources()
                        .getDimensionPixelSize(R.dimen.share_panel_app_bar_margin_top);
                appBarLayout.removeOnLayoutChangeListener(this);
            }
        });
        bottomTextLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The bottom text height includes only its top margin.
                bottomTextHeight = bottomTextLayout.getMeasuredHeight();
                bottomTextHeight = bottomTextHeight + getResources()
                        .getDimensionPixelSize(R.dimen.share_panel_bottom_text_layout_margin_top);
                bottomTextLayout.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * Clicks on the outer parent, root or blank view close the panel; other views fall through.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.parentLayout:
                    finish();
                    break;

                case R.id.mainParent:
                    finish();
                    break;

                case R.id.blankView:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Closes the activity on any touch event on those views, not just a click; returning false
     * leaves the event to the view's other handling.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (view.getId()) {
                case R.id.parentLayout:
                    finish();
                    break;

                case R.id.mainParent:
                    finish();
                    break;

                case R.id.blankView:
                    finish();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        activityContext = this;
        appContext = getApplicationContext();
        // Must run before setContentView, because Android accepts requestWindowFeature only before
        // content is added.
        setupWindow();
        if (DeviceUtil.isTablet()) {
            setContentView(R.layout.resend_list_sheet_tablet);
        } else {
            setContentView(R.layout.resend_list_sheet_new);
        }
        Bundle extras = getIntent().getExtras();
        // Without extras, none of the views are bound and nothing is loaded; the activity just
        // finishes.
        if (extras == null) {
            Logger.e("extras value is null. return", "ResendBrokerActivity");
            finish();
        } else {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            // Order matters: readIntentExtras binds the views, updateLayoutWidth sets parentWidth
            // and columnCount, loadApps needs columnCount for rowCount, and the grid setup needs
            // all of them.
            readIntentExtras(extras);
            updateLayoutWidth();
            loadApps();
            if (DeviceUtil.isTablet()) {
                setupContactGrid();
            } else {
                ((CoordinatorLayout) findViewById(R.id.mainParent)).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() ==
                                MotionEvent.ACTION_DOWN) {
                            touchDownX = event.getX();
                            touchDownY = event.getY();
                            touchDownTime = System.currentTimeMillis();
                        } else if (event.getAction() ==
                                MotionEvent.ACTION_UP) {
                            float x1 = event.getX();
                            float y1 = event.getY();
                            float shiftX1 = Math.abs(touchDownX - x1);
                            float shiftY1 = Math.abs(touchDownY - y1);
                            long timeUp = System.currentTimeMillis();
                            if (((timeUp - touchDownTime) < 10000) && (shiftX1 < 10 && shiftY1 < 10)) {
                                finish();
                                return true;
                            }
                        }
                        return true;
                    }
                });
                setupAppGrid();
            }
            lastConfiguration = new Configuration(getResources().getConfiguration());
        }
    }

    /**
     * Inflates a fresh view tree for the current device type and rebinds all view fields and
     * listeners to it; on tablets bindViews also creates a new PanelSlider.
     */
    private void reinflateLayout() {
        int layoutResId;
        if (!DeviceUtil.isTablet()) {
            layoutResId = R.layout.resend_list_sheet_new;
        } else {
            layoutResId = R.layout.resend_list_sheet_tablet;
        }
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View rootView = inflater.inflate(layoutResId, null);

        setContentView(rootView);

        bindViews();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // lastConfiguration is null when onCreate finished early for lack of extras, so no diff is
        // taken.
        if (lastConfiguration != null) {
            int diff = lastConfiguration.diff(newConfig);
            lastConfiguration = new Configuration(newConfig);

            // Only a density change re-inflates the layout, so dimensions are loaded again at the
            // new density.
            if ((diff & ActivityInfo.CONFIG_DENSITY) != 0) {
                reinflateLayout();
            }
        }
        // Whatever changed, the width, column count, app list and grid are recomputed.
        updateLayoutWidth();
        loadApps();
        if (!DeviceUtil.isTablet()) {
            setupAppGrid();
        } else {
            setupContactGrid();
        }
        Logger.d("Density = " + newConfig.densityDpi, "ResendBrokerActivity");
    }

    /**
     * Sets the panel width from the display width: 62.5% in landscape and full width in portrait
     * on phones, 60% and 80% on tablets. Example: a phone 2400 wide in landscape gets a panel 1500
     * wide.
     */
    private void updateLayoutWidth() {
        DisplayMetrics displayMetrics = DisplayUtils.getDisplayMetrics(getWindowManager());
        ViewGroup.LayoutParams params = appListParent.getLayoutParams();
        float layoutHorizontalWeight = 0.625f;
        float layoutVerticalWeight = 1.0f;
        if (DeviceUtil.isTablet()) {
            layoutHorizontalWeight = 0.6f;
            layoutVerticalWeight = 0.8f;
        }
        boolean isLandscape = DisplayUtils.isLandscape(getResources());
        if (isLandscape) {
            int panelWidth = scaleWidth(displayMetrics.widthPixels, layoutHorizontalWeight);
            params.width = panelWidth;
            parentWidth = panelWidth;
        } else {
            int panelWidth = scaleWidth(displayMetrics.widthPixels, layoutVerticalWeight);
            params.width = panelWidth;
            parentWidth = panelWidth;
        }
        // Column count depends on parentWidth, so it has to come after the width is set.
        computeColumnCount();
    }

    /**
     * Multiplies and truncates toward zero; for example, 1080 at 0.625 gives 675.
     */
    private int scaleWidth(int currentWidth, float ratio) {
        long width = (long) currentWidth;
        long newWidth = (long) (width * ratio);
        return (int) newWidth;
    }

    /**
     * Missing keys give 0 for the numbers and null for the strings, following Bundle's defaults.
     */
    private void readIntentExtras(Bundle extras) {
        mediaId = extras.getLong("extra_media_id");
        shareCode = extras.getString("extra_share_code");
        shareCodeUrl = extras.getString("extra_share_code_url");
        expireTime = extras.getLong("expire_time");
        contentCount = extras.getInt("extra_content_count");

        // The share code and link are logged only as empty or hidden, never by value.
        Logger.d("mediaId = " + mediaId
                + " sharecode = " + (TextUtils.isEmpty(shareCode) ? "empty" : "<hidden>")
                + " url = " + (TextUtils.isEmpty(shareCodeUrl) ? "empty" : "<hidden>")
                + " expire = " + expireTime
                + " count = " + contentCount, "ResendBrokerActivity");
        resources = getResources();
        // Views are bound here, so they exist only when the intent carried extras.
        bindViews();
        isRtl = resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Looks up every view and attaches the dismiss listeners; it is safe to call again after
     * re-inflation, since each field is reassigned.
     */
    private void bindViews() {
        appListParent = (LinearLayout) findViewById(R.id.app_list_parent_layout);
        scrollView = (NestedScrollView) findViewById(R.id.background);
        blankView = (View) findViewById(R.id.blankView);
        blankView.setOnClickListener(clickListener);
        blankView.setOnTouchListener(touchListener);
        parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
        parentLayout.setOnClickListener(clickListener);
        parentLayout.setOnTouchListener(touchListener);
        contentText = (TextView) findViewById(R.id.share_list_content_text);
        progressBar = (ProgressBar) findViewById(R.id.progress_share_content);
        dimmedLayout = findViewById(R.id.share_list_dimmedlayout);
        contentText.setText(getString(R.string.resend_broker_content));
        progressBar.setVisibility(View.GONE);
        appBarLayout = (RelativeLayout) findViewById(R.id.appBarLayout);
        bottomTextLayout = (RelativeLayout) findViewById(R.id.bottom_text_layout);

        // Only one of appRecycler and shareListRecycler is set for a device type; setSharingState
        // and setupContactGrid null-check the one they use.
        if (!DeviceUtil.isTablet()) {
            appRecycler = (RecyclerView) findViewById(R.id.app_list);
        } else {
            rootLayout = (CustomLinearLayout) findViewById(R.id.root);
            int panel_height = getResources().getDimensionPixelSize(R.dimen.share_panel_height);
            // PanelSlider moves appListParent over a panel of share_panel_height, and rootLayout
            // passes events to it.
            panelSlider = new PanelSlider(panelListener, appListParent, panel_height);
            rootLayout.setListener(panelSlider);
            shareListRecycler = (RecyclerView) findViewById(R.id.share_list);
        }
        // Setting a click listener, even null, makes the panel clickable, so taps on it are taken
        // there and do not reach parentLayout, whose listeners finish the activity.
        appListParent.setOnClickListener(null);
        settingButton = (ImageButton) findViewById(R.id.share_sheet_setting_imgbtn);
        // The settings button is hidden when settings are restricted or hidden; otherwise it opens
        // settings and logs an analytics event.
        if (PrefManager.isSettingRestricted() || PrefManager.isSettingHidden()) {
            settingButton.setVisibility(View.GONE);
        } else {
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUtil.startSettings(appContext, true);
                    AnalyticsLogger.sendEventLog(AnalyticsLogger.SA_BROKER_SETTINGS);
                }
            });
        }
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowStyler.get(this).apply(getWindow());
        DisplayUtils.setFullScreen(getWindow(), true);
        DisplayUtils.applyNavigationBar(getWindow());
    }

    /** Counts the number of columns required for the app grid
     */
    private void computeColumnCount() {
        int gridItemWidth = activityContext.getResources().getDimensionPixelSize(R.dimen.share_panel_img_item_height);
        int gridItemMargin = activityContext.getResources().getDimensionPixelSize(R.dimen.broker_item_margin);

        if (!LifecycleHub.get(this).isInFreeform(this)) {
            // Fits as many item-plus-margin cells as the width allows after one leading margin.
            // Example: width 1080, item 200 and margin 16 give 1064 / 216 = 4.
            columnCount = (parentWidth - gridItemMargin) / (gridItemWidth + gridItemMargin) ;
        } else {
            int cardShiftSpace = activityContext.getResources().getDimensionPixelSize(R.dimen.cardHeight_toShift_onCardRemove);
            // In freeform windows, each cell takes two margins, and two margins plus two shift
            // spaces are reserved from the width first.
            columnCount = (parentWidth - (2 * gridItemMargin) - (2 * cardShiftSpace)) / (gridItemWidth + (2 * gridItemMargin));
        }
        // The result is clamped to between 1 and 4, so a narrow width can never give zero columns.
        columnCount = Math.min(4, Math.max(1, columnCount));
        maxAppCount = columnCount * 2;
        Logger.d("mParentWidthSize = " + parentWidth
                + " App count = " + maxAppCount, "ResendBrokerActivity");
    }

    /**
     * Loads, filters and sorts the share target apps and computes the grid row count
     *
     */
    private void loadApps() {
        // Hidden apps are filtered out before sorting and the row count is taken last. Example: 9
        // apps in 4 columns give 2 full rows plus 1 partial row, so 3.
        appList = queryShareTargets();
        AppRegistry.getInstance(getApplicationContext()).filterHidden(appList);
        appList = AppRegistry.getInstance(getApplicationContext()).sortApps(appList);
        // This extra row is incremented if the remainder is not 0, ie a new row
        // is present and has apps space in it
        rowCount = (appList.size() / columnCount) + (appList.size() % columnCount > 0 ? 1 : 0);
        Logger.d("Number of rows of apps = " + rowCount, "ResendBrokerActivity");
    }

    /**
     * Builds AppInfo entries for the resolved share targets that are not excluded
     *
     */
    private List<AppInfo> queryShareTargets() {
        // The list is emptied from the front; excluded entries are dropped and the rest become
        // AppInfo in their original order.
        List<ResolveInfo> resolveInfos = AppRegistry.getInstance(getApplicationContext()).
                getResolveInfos();
        List<AppInfo> apps = new ArrayList<>();
        PackageManager pm = activityContext.getPackageManager();
        while (!resolveInfos.isEmpty()) {

            if (AppRegistry.getInstance(getApplicationContext()).isExcluded(resolveInfos.get(0))) {
                resolveInfos.remove(0);
            } else {
                ResolveInfo resolveInfo = resolveInfos.remove(0);
                // Each entry keeps its icon, label, package and activity name, which the item
                // listener uses to start the target.
                apps.add(new AppInfo(
                        resolveInfo.loadIcon(pm),
                        resolveInfo.loadLabel(pm),
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name));
            }
        }
        return apps;
    }
    /**
     * Tablet path only: shareListRecycler is bound only on tablets, so on phones this does
     * nothing.
     */
    private void setupContactGrid() {
        if (shareListRecycler != null) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columnCount);
            shareListRecycler.setLayoutManager(gridLayoutManager);
            // the support RecyclerView draws no outline stroke (the Samsung library's seslSetOutlineStrokeEnabled)
            BrokerListAdapter adapter = new BrokerListAdapter(this, appList,
                    itemClickListener, parentWidth, columnCount);
            shareListRecycler.setAdapter(adapter);
        }
    }

    /**
     * State 0 is the busy look: progress text, spinner and a clickable dim layer. Any other state
     * restores the prompt text and hides the spinner. The item listener passes 0.
     */
    private void setSharingState(boolean inProgress, int state) {
        sharingInProgress = inProgress;
        sharingState = state;
        if (state == 0) {
            contentText.setText((getString(R.string.share_content_body)));
            progressBar.setVisibility(View.VISIBLE);
            dimmedLayout.setVisibility(View.VISIBLE);
            dimmedLayout.setClickable(true);
            // The tablet layout has no app_list view
            if (appRecycler != null) {
                appRecycler.setEnabled(false);
            }
        } else {
            contentText.setText((getString(R.string.broker_content_new)));
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A feature flag chooses between the in-app picker, capped at 100 recipients, and an implicit
     * picker action, capped at 10. Both use request code 1, which onActivityResult handles.
     */
    private void launchContactPicker() {
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_DREAM_CONTACT_PICKER)) {
            Intent intent = new Intent(activityContext, ContactsPickerActivity.class);
            try {
                intent.putExtra("maxRecipientCount", 100);
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Logger.w(e.getMessage(), "ResendBrokerActivity");
                Toast.makeText(activityContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                contentText.setText(getString(R.string.resend_broker_content));
                progressBar.setVisibility(View.GONE);
                dimmedLayout.setVisibility(View.GONE);
            }
        } else {
            Intent intent = new Intent("intent.action.INTERACTION_TOPMENU");
            intent.putExtra("additional", "remote-share-phone-multi");
            intent.putExtra("has_additional", true);
            intent.putExtra("maxRecipientCount", 10);
            try {
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                Logger.w(e.getMessage(), "ResendBrokerActivity");
                Toast.makeText(activityContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                contentText.setText(getString(R.string.resend_broker_content));
                progressBar.setVisibility(View.GONE);
                dimmedLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("onActivityResult", "ResendBrokerActivity");

        switch (requestCode) {
            case 1:
                Logger.i("onActivityResult : REQUEST_PICK_CONTACT", "ResendBrokerActivity");
                if (resultCode == Activity.RESULT_OK) {
                    handlePickResult(data);
                    Logger.i("onActivityResult : REQUEST_PICK_CONTACT - RESULT_OK", "ResendBrokerActivity");
                } else { //onActivityResult RESULT_CANCEL
                    finish();
                    Logger.i("onActivityResult : REQUEST_PICK_CONTACT - RESULT_CANCEL", "ResendBrokerActivity");
                }
                break;
            default:
                Logger.e("onActivityResult : Unsupported requestCode [ " + requestCode + "]", "ResendBrokerActivity");
                break;
        }
    }

    /**
     * Each result entry is split on semicolons: the last part is a contact id, unless the part
     * before it is "profile", in which case the last part is the user's own name. Example:
     * "profile;Me" sets userName to Me, and "12" appends "12;".
     */
    private void handlePickResult(Intent data) {
        ArrayList<String> pickContactResults = data.getExtras().getStringArrayList("result");
        StringBuilder rawDataIds = new StringBuilder();
        ArrayList<ProfileData> profiles = null;
        String userName = "";
        if (pickContactResults != null) {
            for (String rawDataIdWithOptionalName : pickContactResults) {
                Logger.i("pick contact rawDataIds : " + rawDataIdWithOptionalName, "ResendBrokerActivity");
                String[] splitted = rawDataIdWithOptionalName.split(";");
                // An entry of just ";" splits into no parts, so the index lookup throws; the catch
                // logs it and goes on to the next entry.
                try {
                    String tmpRawDataId = splitted[splitted.length - 1];
                    String optionalName = splitted.length > 1 ? splitted[splitted.length - 2] : "";

                    if ("profile".equals(optionalName)) {
                        userName = splitted[splitted.length - 1];
                    } else {
                        rawDataIds.append(tmpRawDataId);
                        rawDataIds.append(";");
                    }
                } catch (Exception e) {
                    Logger.e("DataID of Contact is not exist!!", "ResendBrokerActivity");
                }
            }
            Logger.i("executePickedContactResult : rawDataIds = " + rawDataIds.toString(), "ResendBrokerActivity");
            // The id profiles are looked up first, and the user's own profile is appended after
            // them, creating the list if the lookup gave null.
            profiles = ContactGroupProvider.getProfiles(appContext, splitIds(rawDataIds.toString()));
            if (!TextUtils.isEmpty(userName)) {
                ProfileData profileData = new ProfileData.Builder().buildProfile(appContext, userName);
                if (profiles == null) {
                    profiles = new ArrayList<>();
                }
                profiles.add(profileData);
            }
        } else {
            Logger.e("executePickedContactResult : pickContactResults is NULL", "ResendBrokerActivity");
        }
        // A null list finishes at once; an empty list is handled by shareWithContacts.
        if (profiles != null) {
            shareWithContacts(profiles);
        } else {
            finish();
        }
    }

    /**
     * Drops one trailing semicolon and then splits; for example, "12;34;" gives ["12","34"].
     */
    private String[] splitIds(String rawDataIds) {
        String[] splitted = null;
        if (rawDataIds.endsWith(";")) {
            splitted = rawDataIds.substring(0, rawDataIds.length() - 1).split(";");
        } else {
            splitted = rawDataIds.split(";");
        }
        return splitted;
    }

    /**
     * With at least one profile, it shows the count toast, starts the share by raw ids, runs the
     * contact task for mediaId and closes; with none, it only logs and closes.
     */
    private void shareWithContacts(ArrayList<ProfileData> profiles) {
        if (profiles != null && profiles.size() != 0) {
            showCountToast(profiles.size(), contentCount);
            DownloadStarter.startShare(activityContext, mediaId, contentCount,
                    ContactGroupProvider.toRawIds(profiles), true);
            new ContactShareTask(appContext, null, profiles, null, 0)
                    .execute(mediaId);
            finish();
        } else {
            Logger.e("No recipient information. Please check the contact List.", "ResendBrokerActivity");
            finish();
        }
    }

    /**
     * Picks singular or plural wording for both contacts and files. Example: 1 contact and 3 files
     * give files_shared_with_selected_contact.
     */
    private void showCountToast(int profileCount, int fileCount) {
        int strRes = 0;
        if (profileCount == 1) {
            strRes = fileCount == 1 ? R.string.file_shared_with_selected_contact : R.string.files_shared_with_selected_contact;
        } else {
            strRes = fileCount == 1 ? R.string.file_shared_with_selected_contacts : R.string.files_shared_with_selected_contacts;
        }

        Toast.makeText(activityContext, strRes, Toast.LENGTH_LONG).show();
    }
}
