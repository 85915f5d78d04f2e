/*
 * Lists the installed share targets in a grid and hands the chosen one the share code URL, expiry
 * and content count read from the launching intent. A send-to-contacts entry always comes first.
 * Phones show the grid as swipeable pages; tablets show it as a scrolling grid inside a panel.
 * Choosing the contacts entry opens a contact picker, whose result is turned into profiles before
 * a share of the media id starts. The panel width sets the column count, which sets items per page
 * and the page count, so updateLayoutWidth must run before loadShareItems, and both before the
 * pager, page marks or grid are built.
 */
package com.samsung.android.app.simplesharing.broker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import com.samsung.android.app.simplesharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.platform.ActivityStateHelper;
import com.samsung.android.app.simplesharing.platform.WindowHelper;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.contact.ProfileData;
import com.samsung.android.app.simplesharing.contactpicker.ContactsPickerActivity;
import com.samsung.android.app.simplesharing.target.ShareItem;
import com.samsung.android.app.simplesharing.target.ShareItemRepository;
import com.samsung.android.app.simplesharing.assistant.bixby.BixbyController;
import com.samsung.android.app.simplesharing.util.ContactHelper;
import com.samsung.android.app.simplesharing.util.DeviceUtils;
import com.samsung.android.app.simplesharing.util.DisplayUtils;
import com.samsung.android.app.simplesharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.util.NavigationUtil;
import com.samsung.android.app.simplesharing.util.ShareSender;
import com.samsung.android.app.simplesharing.service.ShareServiceHelper;
import com.samsung.android.app.simplesharing.view.CustomLinearLayout;
import com.samsung.android.support.sesl.component.widget.SeslRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that builds the target grid from the current window size and rebuilds it on creation,
 * on configuration changes and on state callbacks. While it waits for a picker, the loading
 * overlay blocks taps outside the panel.
 */
public class ResendBrokerActivity extends Activity {
    private static final String TAG = "ResendBrokerActivity";

    /**
     * Scroll directions used by scrollPage. In left-to-right layouts, PREV lowers the pager
     * position and NEXT raises it.
     */
    private static final int SCROLL_PREV = 1;
    private static final int SCROLL_NEXT = 2;
    /**
     * The contact picker path in launchContactPicker also uses request code 1, so results from
     * either picker arrive in the same case of onActivityResult.
     */
    private static final int REQUEST_PICK_CONTACT = 1;

    /**
     * Values copied from the intent extras in readArguments. They are forwarded either to another
     * app or to the share service.
     */
    private long mMediaId;
    private String mShareCode, mShareCodeUrl;
    private long mExpireTime;
    private int mContentCount;
    /**
     * Copy of the last applied configuration; onConfigurationChanged diffs the new configuration
     * against it.
     */
    private Configuration mConfiguration;
    private CustomLinearLayout mRoot;
    private LinearLayout mShareListParent, mPageMarks, mLoadingProgress;
    private TextView mContentText, mLoadingText, mTitle;
    private FrameLayout mBackground;
    private SeslRecyclerView mShareList;
    private View mDimmedLayout;
    private ImageButton mLeftBtn, mRightBtn;
    private ViewPager mViewPager;
    private BixbyController mBixbyController;
    private ShareItemPagerAdapter mPagerAdapter;
    private SharePanel mPanelController;
    /**
     * Panel width in pixels set by updateLayoutWidth; computeColumns and the adapters size their
     * items from it.
     */
    private int mParentWidthSize;

    private List<ShareItem> mShareItems;
    /**
     * Starting values only; computeColumns overwrites both before any page count is derived.
     */
    private int mItemsPerPage = 8;
    private int mColumnCount = 4;
    /**
     * mCurrentPage is a logical page index, not a pager position; with right-to-left layout the
     * two are mirrored.
     */
    private int mPageCount, mCurrentPage;
    private boolean mRtl;
    private Resources mResources;
    private Context mActivityContext, mAppContext;

    private boolean mIsLoading, mIsLoadingShown;
    private int mLoadingTextType; // 0 - content, 1 - wifi
    /**
     * Handles a tap on any target, from the pager, the tablet grid or the voice controller. It
     * shows the loading overlay first so the sheet cannot be closed while work is pending.
     */
    public BrokerActivity.TargetSelectListener mBrokerListener = new BrokerActivity.TargetSelectListener() {
        @Override
        public void onSelect(ShareItem item) {
            setLoading(true, 0);
            // Only the entry that loadShareItems inserts carries this app's own package name, so
            // this branch identifies the send-to-contacts item.
            if(getPackageName().equalsIgnoreCase(item.getPackageName())) {
                launchContactPicker();
            } else {
                Bundle shareOptions = new Bundle();
                shareOptions.putString("extra_share_code_url", mShareCodeUrl);
                shareOptions.putLong("expire_time", mExpireTime);
                shareOptions.putInt("extra_content_count", mContentCount);
                NavigationUtil.shareTo(mActivityContext, item, shareOptions);
                // After handing off to the other app, this activity finishes; its loading overlay
                // is never cleared.
                finish();
            }
        }
    };

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // A positive vertical wheel value moves to the previous page and a negative one to the
        // next; zero does nothing. The event is always passed on to the superclass.
        if ((event.getAction() == MotionEvent.ACTION_SCROLL)) {
            float vScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
            if(vScroll > 0) {
                scrollPage(SCROLL_PREV);
            } else if(vScroll < 0) {
                scrollPage(SCROLL_NEXT);
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The callback rebuilds the whole grid in the same order as onCreate and then restores the
        // saved pager position. The callback is removed under the same tag in onStop.
        ActivityStateHelper.register(TAG, new ActivityStateHelper.ActivityStateCallback() {
            @Override
            public void onStateChanged() {
                int current = mViewPager != null ? mViewPager.getCurrentItem() : 0;
                updateLayoutWidth();
                loadShareItems();
                setupPager();
                setupPageMarks();
                setupRecyclerView();
                if(mViewPager != null) mViewPager.setCurrentItem(current);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityStateHelper.unregister(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mBixbyController != null){
            mBixbyController.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mBixbyController != null){
            mBixbyController.resume();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivityContext = this;
        mAppContext = getApplicationContext();

        // Window features must be requested before content is set, so setupWindow has to precede
        // setContentView.
        setupWindow();
        if(DeviceUtils.isTablet()) {
            setContentView(R.layout.resend_list_sheet_tablet);
        } else {
            setContentView(R.layout.resend_list_sheet);
        }
        // Besides reading extras, this binds the views and the tablet panel, which
        // updateLayoutWidth needs next.
        readArguments(getIntent().getExtras());

        updateLayoutWidth();
        loadShareItems();

        setupPager();
        setupPageMarks();
        setupRecyclerView();
        // mRoot is bound only on tablets. If every item fits in one page, panel touch is disabled;
        // otherwise the panel gets a per-item height for its scrolling.
        if(mRoot != null) {
            if(mShareItems.size() <= mItemsPerPage) {
                mRoot.disableTouch();
            } else {
                mPanelController.setItemHeight(getResources().getDimensionPixelSize(R.dimen.resend_share_panel_item_height));
            }
        }

        mConfiguration = new Configuration(getResources().getConfiguration());

        if(FeatureFlags.isEnabled(FeatureFlags.FEATURE_BIXBY_SUPPORTED)) {
            // The controller is created only when the feature flag is on, so pause and resume
            // check it for null.
            mBixbyController = new BixbyController(this, mShareItems, mBrokerListener);
        }
    }

    /**
     * Re-inflates the sheet and rebinds every view reference, because the old views are gone. It
     * then reapplies the saved loading state so an open overlay survives the swap.
     */
    private void recreateLayout() {
        if(DeviceUtils.isTablet()) {
            setContentView(LayoutInflater.from(this).inflate(R.layout.resend_list_sheet_tablet, null));
        } else {
            setContentView(LayoutInflater.from(this).inflate(R.layout.resend_list_sheet, null));
        }

        bindViews();
        setLoading(mIsLoading, mLoadingTextType);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The page is captured before recreateLayout can replace the pager with a fresh one.
        int current = 0;
        if(mViewPager != null) {
            current = mViewPager.getCurrentItem();
        }

        if(mConfiguration != null) {
            // The diff must be taken against the stored copy before that copy is replaced with the
            // new configuration.
            int diff = mConfiguration.diff(newConfig);
            mConfiguration = new Configuration(newConfig);

            // Only changes with bit 0x1000 set in the diff re-inflate the layout; other changes
            // reuse the existing views.
            if ((diff & 0x1000) != 0) {
                recreateLayout();
            }
        }

        updateLayoutWidth();
        loadShareItems();

        // Phones rebuild the pager and dots and restore the page; tablets only rebuild the grid,
        // because mViewPager is never bound there.
        if(!DeviceUtils.isTablet()) {
            setupPager();
            setupPageMarks();
            mViewPager.setCurrentItem(current);
        } else {
            setupRecyclerView();
        }
        Logger.debug("Density = " + newConfig.densityDpi, TAG);
    }

    /**
     * Sets the panel width from the display width and a scale factor, then recomputes columns from
     * it. On tablets it also passes the screen height to the panel.
     */
    private void updateLayoutWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        ViewGroup.LayoutParams params;
        if(DeviceUtils.isTablet()) {
            mPanelController.setScreenHeight(outMetrics.heightPixels);
            params = mShareListParent.getLayoutParams();
        } else {
            params = mShareListParent.getLayoutParams();

        }

        // Phones use 0.625 in landscape and full width in portrait; tablets use 0.6 and 0.8. For
        // example, a 1080 px wide landscape phone gets 675 px.
        float scale = 0.625f;
        float altScale = 1.0f;
        if(DeviceUtils.isTablet()) {
            scale = 0.6f;
            altScale = 0.8f;
        }
        if(DisplayUtils.isLandscape(getResources())) {
            mParentWidthSize = params.width = scaleWidth(outMetrics.widthPixels, scale);
        } else {
            mParentWidthSize = params.width = scaleWidth(outMetrics.widthPixels, altScale);
        }

        computeColumns();
    }

    private int scaleWidth(int width, float scale) {
        // Widening to long before scaling keeps the multiply from overflowing int; the result is
        // truncated toward zero.
        return (int)((long) width * scale);
    }

    private void readArguments(Bundle args) {
        mMediaId = args.getLong("extra_media_id");
        mShareCode = args.getString("extra_share_code");
        mShareCodeUrl = args.getString("extra_share_code_url");
        mExpireTime = args.getLong("expire_time");
        mContentCount = args.getInt("extra_content_count");

        Logger.debug("mediaId = " + mMediaId + " sharecode = " + (mShareCode != null ? "***" : null)
                + " url = " + (mShareCodeUrl != null ? "***" : null) + " expire = " + mExpireTime
                + " count = " + mContentCount, TAG);
        mResources = getResources();

        bindViews();

        // The layout direction is read once here; the page mapping and the nav buttons rely on it.
        mRtl = (mResources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        setLoading(false, 0);
    }

    /**
     * Binds views for whichever layout is inflated. On phones it binds the pager and nav buttons.
     * On tablets it binds the root and recycler and creates a new SharePanel, so calling it again
     * replaces the panel.
     */
    private void bindViews() {
        mLoadingProgress = (LinearLayout) findViewById(R.id.share_list_loading_progress);
        mShareListParent = (LinearLayout) findViewById(R.id.share_list_parent);
        mBackground = (FrameLayout) findViewById(R.id.background);
        mTitle = (TextView) findViewById(R.id.title);
        mContentText = (TextView) findViewById(R.id.share_list_content_text);
        mLoadingText = (TextView) findViewById(R.id.share_list_loading_text);
        mDimmedLayout = findViewById(R.id.share_list_viewpager_dimmedlayout);

        if(!DeviceUtils.isTablet()) {
            mViewPager = (ViewPager) findViewById(R.id.share_list_viewpager);
            mPageMarks = (LinearLayout) findViewById(R.id.share_list_page_mark);
            mLeftBtn = (ImageButton) findViewById(R.id.share_list_viewpager_previous_btn);
            mRightBtn = (ImageButton) findViewById(R.id.share_list_viewpager_next_btn);
            setupNavButtons();
        } else {
            mRoot = (CustomLinearLayout) findViewById(R.id.root);
            mPanelController = new SharePanel(this, mShareListParent, getResources().getDimensionPixelSize(R.dimen.share_panel_height));
            mRoot.setPanel(mPanelController);
            mShareList = (SeslRecyclerView) findViewById(R.id.share_list);
        }

        // Tapping the background outside the panel closes the activity, unless setLoading has made
        // it unclickable.
        mBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // In Android, setting any click listener, even null, makes the view clickable, so taps on
        // the panel are consumed rather than reaching the background.
        mShareListParent.setOnClickListener(null);
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowHelper.applyStyle(getWindow());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        DisplayUtils.configureWindow(getWindow(), true);
    }

    /*
     * Derives the column count (2 to 4) from the panel width and the item size;
     * each page holds two rows.
     */
    private void computeColumns() {
        // For example, a 1000 px panel with 200 px items and 10 px margins gives (1000 - 10) / 210
        // = 4 columns and 8 items per page. A 400 px panel gives 1, which is raised to 2.
        int imgItemHeight = mActivityContext.getResources().getDimensionPixelSize(R.dimen.share_panel_img_item_height);
        int brokerItemMargin = mActivityContext.getResources().getDimensionPixelSize(R.dimen.broker_item_margin);

        // When ActivityStateHelper is supported and enabled, margins count on both sides of each
        // item and a card shift is reserved on both sides of the panel, which usually leaves fewer
        // columns.
        if(ActivityStateHelper.isSupported() && ActivityStateHelper.isEnabled()) {
            int initCardShift = mActivityContext.getResources().getDimensionPixelSize(R.dimen.cardHeight_toShift_onCardRemove);
            mColumnCount = (mParentWidthSize - (2 * brokerItemMargin) - (2 * initCardShift))
                    / (imgItemHeight + (2 * brokerItemMargin));
        } else {
            mColumnCount = (mParentWidthSize - brokerItemMargin) / (imgItemHeight + brokerItemMargin);
        }

        mColumnCount = Math.min(4, Math.max(2, mColumnCount));
        mItemsPerPage = mColumnCount * 2;

        Logger.debug("mParentWidthSize = " + mParentWidthSize + " App count = " + mItemsPerPage, TAG);
    }

    private void setupPager() {
        if(mViewPager != null) {
            // The adapter is built from the current page count and columns, so loadShareItems must
            // have run first.
            mPagerAdapter = new ShareItemPagerAdapter(
                mShareItems, mPageCount, mRtl, mBrokerListener, mParentWidthSize, mColumnCount);
            mViewPager.setAdapter(mPagerAdapter);

            // In right-to-left layouts the pager starts at its last position, which onPageSelected
            // maps to logical page 0.
            if(mRtl) {
                mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1);
            }

            // Clearing first prevents listeners from piling up, since this runs on every rebuild.
            mViewPager.clearOnPageChangeListeners();
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Mirrors the position in right-to-left layouts. For example, with 3 pages,
                    // position 2 becomes index 0.
                    int index = mRtl ? mPageCount - 1 - position : position;
                    View oldSelect = mPageMarks.getChildAt(mCurrentPage);
                    if (oldSelect != null) {
                        oldSelect.setBackgroundResource(R.drawable.share_panel_view_not_select);
                        oldSelect.setAlpha(0.25f);
                    }
                    View newSelect = mPageMarks.getChildAt(index);
                    if (newSelect != null) {
                        newSelect.setBackgroundResource(R.drawable.share_panel_view_select);
                        newSelect.setAlpha(1.0f);
                    }
                    mCurrentPage = index;
                    // Announces the 1-based page number and the total page count to accessibility
                    // services.
                    mPageMarks.setContentDescription(mResources.getString(R.string.talk_back_page_number,
                            (index + 1), mPageCount));
                }
            });
        } else {
            Logger.info("View pager was null", TAG);
        }
    }

    private void setupPageMarks() {
        if(mViewPager != null) {
            // Rebuilds one dot per page, with the first highlighted, and resets mCurrentPage to
            // match.
            mPageMarks.removeAllViews();

            for(int i=0; i<mPageCount; i++) {
                ImageView pageDot = new ImageView(mAppContext);
                pageDot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if(i == 0) {
                    pageDot.setBackgroundResource(R.drawable.share_panel_view_select);
                    pageDot.setAlpha(1.0f);
                } else {
                    pageDot.setBackgroundResource(R.drawable.share_panel_view_not_select);
                    pageDot.setAlpha(0.25f);
                }
                mPageMarks.addView(pageDot);
                // The cast works only after addView, because the LinearLayout swaps the plain
                // ViewGroup params for its own type when the child is added.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pageDot.getLayoutParams();
                params.leftMargin = mResources.getDimensionPixelSize(R.dimen.share_panel_page_mark_margin_size);
                params.rightMargin = mResources.getDimensionPixelSize(R.dimen.share_panel_page_mark_margin_size);
            }

            mCurrentPage = 0;
        } else {
            Logger.info("View pager was null", TAG);
        }
    }

    private void setupNavButtons() {
        if(mLeftBtn != null && mRightBtn != null) {
            mLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In right-to-left layouts the left button moves forward and the right button
                    // moves back, matching the mirrored pager.
                    int direction = mRtl ? SCROLL_NEXT : SCROLL_PREV;
                    scrollPage(direction);
                }
            });

            mRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int direction = mRtl ? SCROLL_PREV : SCROLL_NEXT;
                    scrollPage(direction);
                }
            });

            // Both buttons stay visible only when ActivityStateHelper is supported and enabled;
            // otherwise navigation is by swipe or wheel.
            if(!(ActivityStateHelper.isSupported() && ActivityStateHelper.isEnabled())) {
                mLeftBtn.setVisibility(View.GONE);
                mRightBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the ordered target list and derives the page count as the ceiling of items over items
     * per page. For example, 9 items at 8 per page give 1 page, plus 1 for the remainder, so 2
     * pages. The count includes the contacts entry added at the front.
     */
    private void loadShareItems() {
        mShareItems = queryShareTargets();
        ShareItemRepository.getInstance(SimpleShareApplication.a()).updateItems(mShareItems);
        mShareItems = ShareItemRepository.getInstance(SimpleShareApplication.a()).sortItems(mShareItems);

        Drawable icon = getDrawable(R.drawable.grace_simple_sharing);
        String label = getString(R.string.send_to_contacts);
        ShareItem contactsItem = new ShareItem(icon, label, getPackageName(), getPackageName());
        // The contacts entry goes in after sorting, so it always stays first, whatever order the
        // repository gives.
        mShareItems.add(0, contactsItem);

        mPageCount = mShareItems.size()/mItemsPerPage;
        if(mShareItems.size()%mItemsPerPage != 0) {
            mPageCount++;
        }

        Logger.debug("Number of pages = " + mPageCount, TAG);
    }

    /**
     * Turns resolve entries into share items, dropping those the repository excludes. It empties
     * the list it receives by removing from the front until nothing is left.
     */
    private List<ShareItem> queryShareTargets() {
        List<ResolveInfo> unfiltered =
                ShareItemRepository.getInstance(SimpleShareApplication.a()).getResolveInfos();
        List<ShareItem> targets = new ArrayList<ShareItem>();
        PackageManager manager = mActivityContext.getPackageManager();
        while(!unfiltered.isEmpty()) {
            ResolveInfo container = unfiltered.remove(0);
            if (!ShareItemRepository.getInstance(SimpleShareApplication.a()).isExcluded(container)) {
                ShareItem item = new ShareItem(
                        container.loadIcon(manager),
                        container.loadLabel(manager),
                        container.activityInfo.packageName,
                        container.activityInfo.name
                );
                targets.add(item);
            }
        }

        return targets;
    }

    private void scrollPage(int direction) {
        if(mViewPager == null) {
            return;
        }
        int current = mViewPager.getCurrentItem();
        // Moves one page at a time and ignores requests beyond the first or last page, so repeated
        // wheel events stop at the ends.
        if(direction == SCROLL_PREV && current > 0) {
            mViewPager.setCurrentItem(current - 1);
        }else if(direction == SCROLL_NEXT && current < (mPageCount - 1)) {
            mViewPager.setCurrentItem(current + 1);
        }
    }

    private void setupRecyclerView() {
        // Only the tablet layout binds mShareList, so this does nothing on phones.
        if(mShareList != null) {
            com.samsung.android.support.sesl.component.widget.t gridLayoutManager;
            gridLayoutManager = new com.samsung.android.support.sesl.component.widget.t(this, mColumnCount);
            mShareList.setLayoutManager(gridLayoutManager);
            // The adapter receives the current item list and width, so it must be rebuilt whenever
            // those change.
            PcListAdapterGrid adapter = new PcListAdapterGrid(this, mShareItems, mBrokerListener, mParentWidthSize, mColumnCount);
            mShareList.setAdapter(adapter);
        }
    }

    private void setLoading(boolean isLoading, int type) {
        mIsLoading = isLoading;
        mLoadingTextType = type;
        // A type of 0 shows the content text and any other value shows the waiting-for-Wi-Fi text.
        mLoadingText.setText(mLoadingTextType == 0
                ? getString(R.string.share_content_body)
                : getString(R.string.waiting_for_Wi_Fi_network_MR));
        mIsLoadingShown = isLoading;
        // While loading, the dimmed overlay and progress cover the content and the background
        // stops closing the activity on tap.
        if(mIsLoadingShown) {
            mDimmedLayout.setVisibility(View.VISIBLE);
            mLoadingProgress.setVisibility(View.VISIBLE);
            mContentText.setVisibility(View.INVISIBLE);
            mBackground.setClickable(false);
        } else {
            mDimmedLayout.setVisibility(View.GONE);
            mLoadingProgress.setVisibility(View.INVISIBLE);
            mContentText.setVisibility(View.VISIBLE);
            mBackground.setClickable(true);
        }
    }

    private void launchContactPicker() {
        // Both branches request a maximum of recipients, 100 for the in-app picker and 10 for the
        // system picker. On ActivityNotFoundException, both show a toast and clear the loading
        // overlay so the user can choose again.
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_DREAM_CONTACT_PICKER)) {
            final int REQUEST_DREAM_CONTACT_PICKER  = 1;
            final int PICKER_MAX_RECIPIENT = 100;
            Intent dreamContacts = new Intent(mActivityContext, ContactsPickerActivity.class);
            try {
                dreamContacts.putExtra("maxRecipientCount", PICKER_MAX_RECIPIENT);
                startActivityForResult(dreamContacts, REQUEST_DREAM_CONTACT_PICKER);
            } catch (ActivityNotFoundException e) {
                Logger.warn(e.getMessage(), TAG);
                Toast.makeText(mActivityContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                setLoading(false, 0);
            }
        } else {
            Intent contactsList = new Intent("intent.action.INTERACTION_TOPMENU");
            contactsList.putExtra("additional", "remote-share-phone-multi");
            contactsList.putExtra("has_additional", true);
            contactsList.putExtra("maxRecipientCount", 10);
            try {
                startActivityForResult(contactsList, REQUEST_PICK_CONTACT);
            } catch (ActivityNotFoundException e) {
                Logger.warn(e.getMessage(), TAG);
                Toast.makeText(mActivityContext, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                setLoading(false, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("onActivityResult", TAG);

        switch (requestCode) {
            case REQUEST_PICK_CONTACT:
                Logger.info("onActivityResult : REQUEST_PICK_CONTACT", TAG);
                // Any result other than RESULT_OK, including a cancelled picker, closes the
                // activity.
                if (resultCode == RESULT_OK) {
                    handlePickedContacts(data);
                    Logger.info("onActivityResult : REQUEST_PICK_CONTACT - RESULT_OK", TAG);
                } else {
                    finish();
                    Logger.info("onActivityResult : REQUEST_PICK_CONTACT - RESULT_CANCEL", TAG);
                }
                break;

            default:
                Logger.error("onActivityResult : Unsupported requestCode [ " + requestCode + "]", TAG);
                break;
        }
    }

    /**
     * Each result entry is split on ';'. If its second-to-last part is "profile", the last part is
     * the user's own profile id; otherwise the last part is a raw data id. For example,
     * "x;profile;42" sets the profile id to 42, and "y;17" appends "17;". If the data carries no
     * result list, the activity just finishes.
     */
    private void handlePickedContacts(Intent pickedContacts) {
        ArrayList<ProfileData> contacts = null;
        ArrayList<String> pickedContactResults = pickedContacts.getExtras().getStringArrayList("result");
        StringBuilder rawdataLinkUris = new StringBuilder("");
        String myProfileContRawDataID = "";
        if (pickedContactResults != null) {
            for (String pickedContactResult : pickedContactResults) {
                Logger.info("pick contact rawDataIds : " + pickedContactResult, TAG);

                String parts[] = pickedContactResult.split(";");
                int count = parts.length;

                try {
                    // An entry of only ";" splits into zero parts, so index -1 throws; the
                    // exception is logged and that entry is skipped.
                    if (count > 1 && "profile".equals(parts[count - 2])) {
                        myProfileContRawDataID = parts[count - 1];
                    } else {
                        rawdataLinkUris.append(parts[count - 1]).append(";");
                    }
                } catch (Exception e) {
                    Logger.error("DataID of Contact is not exist!!", TAG);
                }
            }

            Logger.info("executePickedContactResult : rawDataIds = " + rawdataLinkUris.toString(), TAG);

            contacts = ContactHelper.getProfiles(mAppContext, splitRawIds(rawdataLinkUris.toString()));

            // The user's own profile is added after the looked-up contacts, creating the list if
            // the lookup gave none.
            if (!TextUtils.isEmpty(myProfileContRawDataID)) {
                ProfileData profile = new ProfileData.ProfileDataBuilder().build(mAppContext, myProfileContRawDataID);
                if (contacts == null) {
                    contacts = new ArrayList<ProfileData>();
                }
                contacts.add(profile);
            }
        } else {
            Logger.error("executePickedContactResult : pickContactResults is NULL", TAG);
        }

        if(contacts != null) {
            shareWithProfiles(contacts);
        } else {
            finish();
        }
    }

    private String[] splitRawIds(String rawDataIds) {
        // Drops the single trailing separator added by the loop, so "17;23;" splits into 17 and
        // 23.
        if (rawDataIds.endsWith(";"))
            rawDataIds = rawDataIds.substring(0, rawDataIds.length() - 1);
        return rawDataIds.split(";");
    }

    private void shareWithProfiles(ArrayList<ProfileData> contacts) {
        // With no recipients there is nothing to send, so the activity just closes.
        if (contacts == null || contacts.size() == 0) {
            Logger.error("No recipient information. Please check the contact List.", TAG);
            finish();
            return;
        }

        /**
         * Show the result toast & start share
         */
        showSharedToast(contacts.size(), mContentCount);
        // The service share is started first, then ShareSender sends the same media id. The
        // activity finishes either way, without clearing the loading overlay.
        ShareServiceHelper.startShare(mActivityContext, mMediaId, mContentCount, ContactHelper.toRecipients(contacts));
        ShareSender shareSender = new ShareSender(
                mAppContext , null, contacts, null, true, new ArrayList<>(), 0);
        shareSender.send(mMediaId);
        finish();
    }

    private void showSharedToast(int receiverSize, int contentCount) {
        // Picks one of four messages from whether there is one recipient and one file. For
        // example, 1 recipient and 3 files chooses files_shared_with_selected_contact.
        int ret = R.string.files_shared_with_selected_contacts;

        if(receiverSize == 1) {
            if(contentCount == 1) {
                ret = R.string.file_shared_with_selected_contact;
            } else {
                ret = R.string.files_shared_with_selected_contact;
            }
        } else {
            if(contentCount == 1) {
                ret = R.string.file_shared_with_selected_contacts;
            } else {
                ret = R.string.files_shared_with_selected_contacts;
            }
        }

        Toast.makeText(mActivityContext, ret, Toast.LENGTH_LONG).show();
    }

}
