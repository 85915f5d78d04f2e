/*
 * Shows a bottom sheet of share targets for re-sending an already shared item, which is described
 * by the extras the activity starts with. On phones the targets are split into ViewPager pages
 * with page marks and optional prev/next buttons; on tablets they fill a swipeable grid panel.
 * Panel width sets the column count, which sets items per page and then page count, so every
 * rebuild (create, configuration change, mode change) recomputes them in that order. Picking an
 * app launches it with the share-link extras, while the app's own entry opens a contact picker
 * whose result becomes profiles handed to a share task.
 */
package com.samsung.android.app.simplesharing.linksharing.broker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.LogUtil;
import com.samsung.android.app.simplesharing.linksharing.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.contactpicker.ContactsPickerActivity;
import com.samsung.android.app.simplesharing.linksharing.platform.ModeMonitor;
import com.samsung.android.app.simplesharing.linksharing.platform.WindowHelper;
import com.samsung.android.app.simplesharing.linksharing.service.ShareHistoryHelper;
import com.samsung.android.app.simplesharing.linksharing.target.ShareTargetItem;
import com.samsung.android.app.simplesharing.linksharing.target.ShareTargetManager;
import com.samsung.android.app.simplesharing.linksharing.util.ContactUtils;
import com.samsung.android.app.simplesharing.linksharing.util.DeviceUtils;
import com.samsung.android.app.simplesharing.linksharing.util.FeatureConfig;
import com.samsung.android.app.simplesharing.linksharing.util.ScreenUtils;
import com.samsung.android.app.simplesharing.linksharing.util.ShareLauncher;
import com.samsung.android.app.simplesharing.linksharing.util.ShareTask;
import com.samsung.android.app.simplesharing.linksharing.view.CustomLinearLayout;
import com.samsung.android.support.sesl.component.widget.SeslGridLayoutManager;
import com.samsung.android.support.sesl.component.widget.SeslRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ResendBrokerActivity extends Activity {
    private long mediaId;
    private String shareCode;
    private String shareCodeUrl;
    private long expireTime;
    private int contentCount;
    private boolean loading;
    /**
     * True when the layout direction is right-to-left; pager positions then run opposite to
     * logical page numbers.
     */
    private boolean rtl;
    private Resources resources;

    private LinearLayout loadingLayout;
    private TextView loadingText;
    private TextView titleText;
    private TextView contentText;
    private LinearLayout pageMarkLayout;
    private LinearLayout parentLayout;
    private FrameLayout backgroundLayout;
    private CustomLinearLayout rootLayout;
    private SharePanel sharePanel;

    private ViewPager viewPager;
    private SharePagerAdapter pagerAdapter;
    private View dimmedLayout;
    private ImageButton prevButton;
    private ImageButton nextButton;

    private SeslRecyclerView shareList;
    /**
     * These defaults of 8 items on 4 columns hold only until computeColumns runs; after that
     * itemsPerPage is always twice columns, since each page has two rows.
     */
    private int itemsPerPage = 8;
    private int columns = 4;
    /**
     * Pages needed for shareTargets at itemsPerPage, rounded up; set by loadShareTargets.
     */
    private int pageCount;
    /**
     * Logical page whose mark is highlighted; in RTL it differs from the pager position.
     */
    private int currentPage;

    private List<ShareTargetItem> shareTargets;

    /**
     * Always this activity, set in onCreate.
     */
    private Context activity;
    private Context appContext;
    /**
     * Snapshot of the configuration, diffed on each change to detect a density change that needs a
     * re-inflated layout.
     */
    private Configuration lastConfiguration;
    /**
     * Last arguments given to setLoadingState, reapplied after re-inflation because freshly
     * inflated views start from their layout defaults.
     */
    private boolean loadingState;
    private int loadingMessage;
    /**
     * Panel width in pixels set by applyParentWidth; it drives the column count and is passed to
     * both adapters.
     */
    private int parentWidth;


    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // A wheel scroll moves one page: a positive vertical axis goes back, a negative one goes
        // forward. The event is still passed on to super.
        if(event.getAction() == MotionEvent.ACTION_SCROLL) {
            float vscroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            if(vscroll > 0) {
                scrollPage(1); //Scroll left or up
            }
            else if(vscroll < 0) {
                scrollPage(2); //Scroll right or down
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered under the class's simple name, which onStop uses to unregister, so mode
        // changes rebuild the sheet only between onStart and onStop; the mode feeds the column
        // formula in computeColumns.
        ModeMonitor.register(ResendBrokerActivity.class.getSimpleName(), new ModeMonitor.Listener() {
            @Override
            public void onChanged() {
                // The pager position is saved first because setupViewPager installs a new adapter;
                // it is restored at the end.
                int position = viewPager != null ? viewPager.getCurrentItem() : 0;
                applyParentWidth();
                loadShareTargets();
                setupViewPager();
                buildPageMarks();
                setupGrid();
                if(viewPager != null) viewPager.setCurrentItem(position);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        ModeMonitor.unregister(ResendBrokerActivity.class.getSimpleName());

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        appContext = getApplicationContext();
        // Window features must be requested before setContentView, so the window setup runs first.
        setupWindow();

        if (DeviceUtils.isTablet()){
            setContentView(R.layout.resend_list_sheet_tablet);
        }else{
            setContentView(R.layout.resend_list_sheet);
        }

        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to re-share, so the activity closes before any views are
        // bound.
        if(extras == null){
            LogUtil.error("extras value is null. return", ResendBrokerActivity.class.getSimpleName());
            finish();
        }else{
            // Order matters: readExtras binds the views, applyParentWidth sets parentWidth,
            // columns and itemsPerPage, loadShareTargets uses itemsPerPage for pageCount, and the
            // pager and marks use pageCount.
            readExtras(extras);
            applyParentWidth();
            loadShareTargets();
            setupViewPager();
            buildPageMarks();
            setupGrid();
            // rootLayout exists only in the tablet layout. When every target fits on one page,
            // swiping is turned off; otherwise the panel is given the item height dimension.
            if(rootLayout != null) {
                if(shareTargets.size() <= itemsPerPage) {
                    rootLayout.disableSwipe();
                }else{
                    sharePanel.setItemHeight(getResources().getDimensionPixelSize(R.dimen.resend_share_panel_item_height));
                }
            }
            lastConfiguration = new Configuration(getResources().getConfiguration());
        }
    }

    /**
     * Inflates a fresh layout for the current device type and re-binds every view field, which on
     * tablets creates a new SharePanel. It then restores the saved loading state onto the new
     * views.
     */
    private void reinflateLayout() {
        View layout;
        if (!DeviceUtils.isTablet()){
            layout = LayoutInflater.from(this).inflate(R.layout.resend_list_sheet, null);
        }else{
            layout = LayoutInflater.from(this).inflate(R.layout.resend_list_sheet_tablet, null);
        }
        setContentView(layout);

        bindViews();
        setLoadingState(loadingState, loadingMessage);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int position = 0;
        if(viewPager != null) position = viewPager.getCurrentItem();

        if(lastConfiguration != null) {
            // diff returns a bit mask of the changed fields. Only a density change forces
            // re-inflation and re-binding.
            int changedFlags = lastConfiguration.diff(newConfig);
            lastConfiguration = new Configuration(newConfig);
            if((ActivityInfo.CONFIG_DENSITY & changedFlags) != 0) {
                reinflateLayout();
            }
        }

        // Width, columns and targets are recomputed first. Phones then rebuild the pager and its
        // marks and return to the saved page; tablets rebuild the grid.
        applyParentWidth();
        loadShareTargets();
        if (!DeviceUtils.isTablet()){
            setupViewPager();
            buildPageMarks();
            viewPager.setCurrentItem(position);
        }else{
            setupGrid();
        }
        LogUtil.debug("Density = "+ newConfig.densityDpi, ResendBrokerActivity.class.getSimpleName());
    }

    /**
     * Sets the panel width to a fraction of the display width: phones use 1.0 in portrait and
     * 0.625 in landscape, tablets 0.8 and 0.6. For example, a 2220 px wide phone in landscape gets
     * 2220 × 0.625 = 1387 px. The width goes into both the layout params and parentWidth, and the
     * columns are then recomputed from it.
     */
    private void applyParentWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        ViewGroup.LayoutParams layoutParams;

        float floatPortCCB = 1.0f;
        float floatLandCCB = 0.625f;
        if (DeviceUtils.isTablet()){
            // sharePanel exists only on tablets and is created by bindViews, so this method must
            // run after views are bound.
            sharePanel.setScreenHeight(outMetrics.heightPixels);
            layoutParams = parentLayout.getLayoutParams();
            floatPortCCB = 0.8f;
            floatLandCCB = 0.6f;
        }else{
            layoutParams = parentLayout.getLayoutParams();
        }

        if(ScreenUtils.isLandscape(getResources())) {
            // landscape
            parentWidth = layoutParams.width = scaleWidth(outMetrics.widthPixels, floatLandCCB);
        }else{
            // portrait
            parentWidth = layoutParams.width = scaleWidth(outMetrics.widthPixels, floatPortCCB);
        }
        computeColumns();
    }

    private int scaleWidth(int size, float scale) {
        // Truncates toward zero: 2220 × 0.625 = 1387.5 gives 1387.
        return (int) ((long)size * scale);
    }

    private void readExtras(Bundle extras){
        // Missing keys yield 0 for the numeric values and null for the strings.
        mediaId = extras.getLong("extra_media_id");
        shareCode = extras.getString("extra_share_code");
        shareCodeUrl = extras.getString("extra_share_code_url");
        expireTime = extras.getLong("expire_time");
        contentCount = extras.getInt("extra_content_count");

        LogUtil.debug("mediaId = " + mediaId + " sharecode = " + shareCode + " url = " + shareCodeUrl + " expire = " + expireTime + " count = " + contentCount, ResendBrokerActivity.class.getSimpleName());

        resources = getResources();

        // Views are bound here, so readExtras must run after setContentView.
        bindViews();

        int layoutDir = resources.getConfiguration().getLayoutDirection();
        rtl = layoutDir ==  View.LAYOUT_DIRECTION_RTL;

        // Start with the content text visible and the background tappable.
        setLoadingState(false, 0);
    }

    /**
     * Looks up the views of the current layout. Phones get the pager, page marks and page buttons;
     * tablets get the root swipe layout, a new SharePanel and the grid list. The other variant's
     * fields are not assigned here, and the pager and grid code checks them for null.
     */
    private void bindViews(){
        loadingLayout = (LinearLayout) findViewById(R.id.share_list_loading_progress);
        parentLayout = (LinearLayout) findViewById(R.id.share_list_parent);
        backgroundLayout = (FrameLayout) findViewById(R.id.background);
        titleText = (TextView) findViewById(R.id.title);
        contentText = (TextView) findViewById(R.id.share_list_content_text);
        loadingText = (TextView) findViewById(R.id.share_list_loading_text);
        dimmedLayout = findViewById(R.id.share_list_viewpager_dimmedlayout);

        if (!DeviceUtils.isTablet()){
            viewPager = (ViewPager) findViewById(R.id.share_list_viewpager);
            pageMarkLayout = (LinearLayout) findViewById(R.id.share_list_page_mark);
            prevButton = (ImageButton) findViewById(R.id.share_list_viewpager_previous_btn);
            nextButton = (ImageButton) findViewById(R.id.share_list_viewpager_next_btn);

            setupPageButtons();
        }else{
            rootLayout = (CustomLinearLayout) findViewById(R.id.root);
            // Closing the panel finishes the activity; the scroll callback does nothing.
            sharePanel = new SharePanel(new SharePanel.PanelCallback() {
                @Override
                public void onScroll(boolean scroll) {
                }

                @Override
                public void onClose() {
                    finish();
                }
            }, parentLayout, getResources().getDimensionPixelSize(R.dimen.share_panel_height));

            rootLayout.setSwipeListener(sharePanel);
            shareList = (SeslRecyclerView) findViewById(R.id.share_list);
        }

        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) backgroundLayout.getLayoutParams());
        layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.share_panel_top_margin);

        // Tapping the background closes the sheet; setLoadingState turns this off while loading.
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setOnClickListener makes a view clickable even with a null listener, so the panel
        // consumes taps on itself.
        parentLayout.setOnClickListener(null);
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowHelper.applyLayout(getWindow());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        ScreenUtils.applyWindowFlags(getWindow(), true);
    }

    /**
     * Fits as many item columns into parentWidth as it allows, clamped to 2..4, with two rows per
     * page. Normally columns = (width − margin) / (item + margin); with width 1080, item 200 and
     * margin 20 that is 1060 / 220 = 4. In locked mode with visuals removed, two margins and two
     * shift sizes are subtracted from the width, and each item counts two margins.
     */
    private void computeColumns() {
        int itemWidth = R.dimen.share_panel_img_item_height;
        int itemMargin = R.dimen.broker_item_margin;
        int iroundPreview = 0;

        int mImageHeight = activity.getResources().getDimensionPixelSize(itemWidth);
        int mImageMargin = activity.getResources().getDimensionPixelSize(itemMargin);

        boolean isLockedMode = ModeMonitor.isLockedMode();
        boolean isRemoveVisual = ModeMonitor.isRemoveVisual();
        if (isLockedMode && isRemoveVisual) {
            iroundPreview = activity.getResources().getDimensionPixelSize(R.dimen.cardHeight_toShift_onCardRemove);
            columns = (parentWidth - (mImageMargin * 2) - (iroundPreview * 2)) / (mImageHeight + (mImageMargin * 2));
        } else {
            columns = (parentWidth - mImageMargin) / (mImageHeight + mImageMargin);
        }

        // The clamp keeps at least 2 columns: a width that fits only 1 item still gets 2, and a
        // wide one never exceeds 4.
        columns = Math.min(4, Math.max(2, columns));
        itemsPerPage = columns * 2;

        LogUtil.debug("mParentWidthSize = " + parentWidth + " App count = " + itemsPerPage, ResendBrokerActivity.class.getSimpleName());
    }

    /** Creates the pager that contains items that are split into pages.
     *
     */
    private void setupViewPager(){
        // Skipped on tablets, whose layout has no pager. A new adapter is built each time from the
        // current targets, pageCount and columns.
        if(viewPager != null) {
            pagerAdapter = new SharePagerAdapter(shareTargets, pageCount, rtl, targetSelectListener, parentWidth, columns);
            viewPager.setAdapter(pagerAdapter);
            // In RTL the last pager position holds the first page, so the pager starts there.
            if(rtl) {
                viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
            }

            // Clearing first stops listeners from piling up across rebuilds.
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageScrollStateChanged(int aState) { }

                @Override
                public void onPageSelected(int position) {
                    // Converts the pager position to a logical page: with 3 pages in RTL, position
                    // 2 is page 0. The old mark is dimmed and the new one highlighted by index.
                    // The accessibility text then reads the page 1-based, e.g. 1 of 3.
                    int page = position;
                    if (rtl){
                        page = pageCount - 1 - position;
                    }

                    View view;
                    view = pageMarkLayout.getChildAt(currentPage);
                    if(view != null) {
                        view.setBackgroundResource(R.drawable.share_panel_view_not_select);
                        view.setAlpha(0.25f);
                    }

                    view = pageMarkLayout.getChildAt(page);
                    if(view != null) {
                        view.setBackgroundResource(R.drawable.share_panel_view_select);
                        view.setAlpha(1.0f);
                    }

                    currentPage = page;

                    pageMarkLayout.setContentDescription(resources.getString(R.string.talk_back_page_number, page + 1, pageCount));
                }
            });
        } else {
            LogUtil.info("View pager was null", ResendBrokerActivity.class.getSimpleName());
        }
    }

    /** Creates and adds page indicators.
     *
     */
    private void buildPageMarks() {
        // One mark is made per page, and the first is selected. This matches the pager's starting
        // page, which is also page 0 in RTL because the pager starts at its last position.
        if(viewPager != null) {
            pageMarkLayout.removeAllViews();

            for(int i = 0; i < pageCount; i++) {
                ImageView pageMark = new ImageView(appContext);
                pageMark.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                );
                if(i == 0){
                    pageMark.setBackgroundResource(R.drawable.share_panel_view_select);
                    pageMark.setAlpha(1.0f);
                }else {
                    pageMark.setBackgroundResource(R.drawable.share_panel_view_not_select);
                    pageMark.setAlpha(0.25f);
                }

                pageMarkLayout.addView(pageMark);
                // The cast holds only after addView, because LinearLayout converts the plain
                // params into its own type when the view is added.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pageMark.getLayoutParams();
                params.leftMargin = resources.getDimensionPixelSize(R.dimen.share_panel_page_mark_margin_size);
                params.rightMargin = resources.getDimensionPixelSize(R.dimen.share_panel_page_mark_margin_size);
            }
            // Keeps currentPage in step with the freshly selected first mark.
            currentPage = 0;
        } else {
            LogUtil.info("View pager was null", ResendBrokerActivity.class.getSimpleName());
        }
    }

    private void setupPageButtons() {
        if(prevButton != null && nextButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prev steps toward lower pager positions (direction 1) and next toward higher
                    // ones (2). In RTL they are swapped because pager positions run opposite to
                    // page numbers.
                    int direction = 1;
                    if(rtl){
                        direction = 2;
                    }
                    scrollPage(direction); // Scroll left
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int direction = 2;
                    if(rtl){
                        direction = 1;
                    }
                    scrollPage(direction); // Scroll right
                }
            });

            boolean isLockedMode = ModeMonitor.isLockedMode();
            boolean isRemoveVisual = ModeMonitor.isRemoveVisual();
            // The buttons stay visible only when locked mode and remove-visual are both on.
            if(!isLockedMode || !isRemoveVisual ) {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }
        }
    }

    private void loadShareTargets() {
        // Queries the targets, passes them to the manager's updateTargets, then sorts them. The
        // app's own send-to-contacts entry is placed first; it uses the package name as both
        // package and class name, which is how onTargetSelected recognises it.
        shareTargets = queryShareTargets();
        ShareTargetManager.getInstance(SimpleShareApplication.getInstance()).updateTargets(shareTargets);
        shareTargets = ShareTargetManager.getInstance(SimpleShareApplication.getInstance()).sortTargets(shareTargets);

        Drawable dr = getDrawable(R.drawable.grace_simple_sharing);
        String label = getString(R.string.send_to_contacts);
        String pkg = getPackageName();

        ShareTargetItem item = new ShareTargetItem(dr, label, pkg,
                pkg);

        shareTargets.add(0,item);

        // Ceiling division: 17 targets at 8 per page give 2 full pages plus a remainder, so 3. The
        // added own entry guarantees at least one page. itemsPerPage must already have been set by
        // applyParentWidth.
        pageCount = shareTargets.size() / itemsPerPage;
        if(shareTargets.size() % itemsPerPage != 0) pageCount++;
        LogUtil.debug("Number of pages = " + pageCount, ResendBrokerActivity.class.getSimpleName());
    }

    private List<ShareTargetItem> queryShareTargets() {
        List<ResolveInfo> list = ShareTargetManager.getInstance(SimpleShareApplication.getInstance()).queryTargets();
        List<ShareTargetItem> queryTargetItems = new ArrayList<>();
        PackageManager pm = activity.getPackageManager();

        // Drains the returned list from the front, so it is empty afterwards. Entries the manager
        // excludes are dropped, and the rest keep their order.
        while(!list.isEmpty()) {
            ResolveInfo ri = list.remove(0);
            if(!ShareTargetManager.getInstance(SimpleShareApplication.getInstance()).isExcluded(ri)) {
                queryTargetItems.add(new ShareTargetItem(ri.loadIcon(pm),
                        ri.loadLabel(pm),
                        ri.activityInfo.packageName,
                        ri.activityInfo.name));
            }

        }
        return queryTargetItems;
    }

    private void scrollPage(int direction) {
        // The tablet layout has no pager
        if(viewPager == null) return;
        // Direction 1 steps to the previous pager position and 2 to the next. A step past either
        // end, or any other value, does nothing.
        int current = viewPager.getCurrentItem();
        if(direction == 1 && current > 0) viewPager.setCurrentItem(current - 1);
        else if(direction == 2 && current < pageCount - 1) viewPager.setCurrentItem(current + 1);
    }

    private void setupGrid() {
        // Only tablets have the grid; it uses the same column count computed for the pager.
        if(shareList != null) {
            SeslGridLayoutManager layoutManager = new SeslGridLayoutManager(this, columns);
            shareList.setLayoutManager(layoutManager);

            ShareGridAdapter adapter = new ShareGridAdapter(this, shareTargets, targetSelectListener, parentWidth, columns);
            shareList.setAdapter(adapter);
        }
    }

    private void setLoadingState(boolean isLoading, int messageId) {
        loadingState = isLoading;
        loadingMessage = messageId;
        // The message id acts only as a flag: 0 selects the share-content text, and any other
        // value the Wi-Fi waiting text.
        loadingText.setText(messageId == 0 ? getString(R.string.share_content_body) : getString(R.string.waiting_for_Wi_Fi_network_MR));
        loading = isLoading;
        // While loading, the dim overlay and progress show, the content text hides, and the
        // background stops closing the sheet.
        if(isLoading) {
            dimmedLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.INVISIBLE);
            backgroundLayout.setClickable(false);
        }else{
            dimmedLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.INVISIBLE);
            contentText.setVisibility(View.VISIBLE);
            backgroundLayout.setClickable(true);
        }
    }

    /**
     * Called by the adapters when a target is tapped, and shows loading at once. The app's own
     * entry opens the contact picker and keeps the sheet open. Any other target is launched with
     * the link URL, expiry and content count, and the sheet closes.
     */
    public BrokerActivity.TargetSelectListener targetSelectListener = new BrokerActivity.TargetSelectListener() {

        @Override
        public void onTargetSelected(ShareTargetItem item) {
            setLoadingState(true, 0);

            if(getPackageName().equalsIgnoreCase(item.getClassName())) {
                launchContactPicker();
            } else {
                Bundle fields = new Bundle();
                fields.putString("extra_share_code_url", shareCodeUrl);
                fields.putLong("expire_time", expireTime);
                fields.putInt("extra_content_count", contentCount);
                ShareLauncher.launch(activity, item, fields);
                finish();
            }
        }
    };

    /**
     * Starts contact picking under request code 1, which onActivityResult handles. With the
     * feature on, the in-app picker allows up to 100 recipients; otherwise an implicit intent
     * allows 10. If no activity can handle the intent, a toast appears and loading is cleared so
     * another target can be chosen.
     */
    private void launchContactPicker() {
            boolean isFeatureEnabled = FeatureConfig.isEnabled(FeatureConfig.FEATURE_DREAM_CONTACT_PICKER);
            if (isFeatureEnabled) {

                final Intent intent = new Intent(activity, ContactsPickerActivity.class);

                try {
                    intent.putExtra("maxRecipientCount", 100);
                    startActivityForResult(intent, 1);
                } catch (android.content.ActivityNotFoundException e) {
                    LogUtil.warn(e.getMessage(), ResendBrokerActivity.class.getSimpleName());
                    Toast.makeText(activity, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                    setLoadingState(false, 0);
                }
            }
            else {
                final Intent intent = new Intent("intent.action.INTERACTION_TOPMENU");
                intent.putExtra("additional", "remote-share-phone-multi");
                intent.putExtra("has_additional", true);
                intent.putExtra("maxRecipientCount", 10);

                try {
                    startActivityForResult(intent, 1);
                } catch (android.content.ActivityNotFoundException e) {
                    LogUtil.warn(e.getMessage(), ResendBrokerActivity.class.getSimpleName());
                    Toast.makeText(activity, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                    setLoadingState(false, 0);
                }
            }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LogUtil.info("onActivityResult", ResendBrokerActivity.class.getSimpleName());
        // Only request code 1 is expected. Any result other than OK, including cancel, closes the
        // sheet.
        switch (requestCode) {
            case 1:
                LogUtil.info("onActivityResult : REQUEST_PICK_CONTACT", ResendBrokerActivity.class.getSimpleName());
                if (resultCode == Activity.RESULT_OK) {
                    executePickedContactResult(data);
                    LogUtil.info("onActivityResult : REQUEST_PICK_CONTACT - RESULT_OK", ResendBrokerActivity.class.getSimpleName());
                } else {
                    this.finish();
                    LogUtil.info("onActivityResult : REQUEST_PICK_CONTACT - RESULT_CANCEL", ResendBrokerActivity.class.getSimpleName());
                }
                break;

            default:
                LogUtil.error("onActivityResult : Unsupported requestCode [ " + requestCode + "]", ResendBrokerActivity.class.getSimpleName());
                break;
        }
    }

    /**
     * Executes operations for picked contact result
     */
    private void executePickedContactResult(final Intent data) {
        ArrayList<ProfileData> toList;
        final Bundle bundle = data.getExtras();
        final ArrayList<String> pickContactResults = bundle
                .getStringArrayList("result");

        String rawDataIds = "";
        String meProfileID = "";

        if (pickContactResults != null) {
            for (String pickContactResult : pickContactResults) {
                LogUtil.info("pick contact rawDataIds : " + pickContactResult, ResendBrokerActivity.class.getSimpleName());
                String value;

                // Each result is split on ';' and its last field taken. If the field before it is
                // "profile", the last field becomes meProfileID, and a later profile entry
                // replaces an earlier one; otherwise it is appended to rawDataIds with a trailing
                // ';'. So "a;profile;42" sets meProfileID to 42, while "x;17" appends "17;". A
                // result such as ";" splits to no fields, throws on the index and is only logged.
                String[] arr = pickContactResult.split(";");
                int len = arr.length;

                int len1 = len;
                String TYPE_PROFILE = "profile";
                try{
                    value = arr[--len];
                    if (len > 0 && TYPE_PROFILE.equals(arr[len-1])) {
                        --len1;
                        // len1 still holds the original length, so after its decrement it points
                        // at the last field, the same one as value.
                        meProfileID = arr[len1];
                    } else {
                        value = value + ";";
                        rawDataIds = rawDataIds + (value);
                    }
                } catch (Exception e) {
                    LogUtil.error("DataID of Contact is not exist!!", ResendBrokerActivity.class.getSimpleName());
                }


            }
            LogUtil.info("executePickedContactResult : rawDataIds = " + rawDataIds, ResendBrokerActivity.class.getSimpleName());

            // Profiles are loaded for the collected raw ids. The own profile, if any, is appended
            // at the end, and the list is created if loading returned null.
            toList = ContactUtils.loadProfiles(appContext, splitRawIds(rawDataIds));

            if (!TextUtils.isEmpty(meProfileID)) {
                ProfileData.ProfileBuilder profileBuilder = new ProfileData.ProfileBuilder();
                ProfileData meProfile = profileBuilder.loadProfile(appContext, meProfileID);
                if ((toList == null)) {
                    toList = new ArrayList<>();
                }

                toList.add(meProfile);

            }
        } else {
            // Missing results leave no recipients, so the sheet closes below.
            toList = null;
            LogUtil.error("executePickedContactResult : pickContactResults is NULL", ResendBrokerActivity.class.getSimpleName());
        }

        if (toList != null) {
            sendToRecipients(toList);
        } else {
            finish();
        }

    }

    /**
     * Returns the array of rawDataIds.
     *
     * @param _rawDataIds
     * @return rawDataIds in array type
     */
    private String[] splitRawIds(String _rawDataIds) {
        String rawDataIds = _rawDataIds;
        // For example, "17;23;" becomes {"17", "23"}.
        if (rawDataIds.endsWith(";")) {
            rawDataIds = rawDataIds.substring(0, rawDataIds.length() - 1);
        }
        String[] spRawDataIds = rawDataIds.split(";");

        return spRawDataIds;
    }

    /**
     * share to recipients
     * @param toList
     */
    private void sendToRecipients(final ArrayList<ProfileData> toList) {
        // With at least one recipient: show the toast, record history with the recipients, start a
        // ShareTask for mediaId, then close. An empty list is only logged before closing.
        if ((toList != null) && (toList.size() != 0)) {
            showSharedToast(toList.size(), contentCount);

            ShareHistoryHelper.addHistory(activity, mediaId, contentCount, ContactUtils.toRecipients(toList));
            ShareTask ST = new ShareTask(appContext, null, toList, null, true, new ArrayList<>(), 0);

            ST.start(mediaId);
            finish();
        } else {
            LogUtil.error("No recipient information. Please check the contact List.", ResendBrokerActivity.class.getSimpleName());
            finish();
        }
    }

    /**
     * Shows toast after sending files.
     *
     * @param toListSize
     *            Selected contact list size
     * @param selectedFilesCount
     *            selected file count
     */
    private void showSharedToast(final int toListSize, final int selectedFilesCount) {

        final int toastMessageResId;

        // Chooses singular or plural wording for both recipients and files; any count other than
        // 1, including 0, takes the plural. For example, 3 contacts and 1 file select
        // file_shared_with_selected_contacts.
        if (toListSize == 1) {
            if (selectedFilesCount == 1) {
                toastMessageResId = R.string.file_shared_with_selected_contact;
            } else {
                toastMessageResId = R.string.files_shared_with_selected_contact;
            }
        } else {
            if (selectedFilesCount == 1) {
                toastMessageResId = R.string.file_shared_with_selected_contacts;
            } else {
                toastMessageResId = R.string.files_shared_with_selected_contacts;
            }
        }

        final Toast toast = Toast.makeText(activity, toastMessageResId, Toast.LENGTH_LONG);
        toast.show();
    }

}
