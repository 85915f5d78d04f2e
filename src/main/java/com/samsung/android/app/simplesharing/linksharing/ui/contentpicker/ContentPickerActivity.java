/*
 * Hosts a tabbed content picker: a ViewPager of category fragments (images, videos, audio,
 * documents, optionally apps, and other) kept in step with a TabHost strip. One SelectionManager
 * is shared by every fragment and by this activity; it reports changes back through
 * onSelectionChanged and setPagingEnabled. Each change refreshes the action bar count and size,
 * the drop-down list of selected items, the next button and the quota bar. The drop-down list
 * opens and closes with animations over a dimmed overlay, and its rows can be driven with arrow
 * keys. A density change swaps in freshly inflated copies of the toolbar, tab strip, quota bar and
 * selected list, then reruns the setup steps.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contentpicker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toolbar;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.ui.multiselect.MultiSelectHelper;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.linksharing.common.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.common.util.ResourceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.ViewStyler;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.model.selection.SelectionManager;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.adapter.SelectedAdapter;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.adapter.TabPagerAdapter;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.fragment.AppsFragment;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.fragment.AudioFragment;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.fragment.BaseContentFragment;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.fragment.DocumentFragment;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.fragment.ImagesFragment;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.fragment.OthersFragment;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.fragment.VideosFragment;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.common.CustomLinearLayout;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.common.CustomViewPager;
import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.common.TabStrip;
import com.samsung.android.app.simplesharing.linksharing.working.sync.SyncScheduler;

import java.util.List;

/**
 * Implements the selection callback so the shared SelectionManager can ask for UI refreshes and
 * switch pager swiping on or off.
 */
public class ContentPickerActivity extends FragmentActivity implements
        SelectionManager.Callback {

    private CustomViewPager viewPager;
    private TabHost tabHost;
    /**
     * 6 when the APK-share flag and the app-sharing preference are both on, otherwise 5;
     * initTabHost2, the page analytics and the fragment factory test the same condition and must
     * agree with this count.
     */
    private int tabCount;
    private SelectedAdapter selectedAdapter;

    private TabPagerAdapter pagerAdapter;
    private CustomLinearLayout pageLayout;
    private LinearLayout tabLayout;
    private HorizontalScrollView tabScrollView;
    private ListView selectedListView;
    private ImageView dimmedImageView;

    private TextView selectedCountText;
    private TextView selectedSizeText;
    private View actionBarView;
    private Drawable boundaryDrawable;
    /**
     * The child of the selected row, either item_icon or item_minus, that carries the boundary
     * drawable during arrow-key navigation; it is kept across rows so the same column stays
     * focused.
     */
    private View focusedItemView;

    private LinearLayout quotaUsageBar;

    /**
     * True from the start of hideSelectedList until its slide-up animation ends; while it is set,
     * onBackPressed falls through to the default back handling instead of collapsing again.
     */
    private boolean animatingClose = false;
    /**
     * Snapshot of the last seen configuration, diffed in onConfigurationChanged; it stays null
     * when onCreate returns early, so no diff or rebuild happens then.
     */
    private Configuration lastConfiguration;

    private SelectionManager selection;

    private Context activityContext;
    /**
     * Shared by the action bar's selected-count view and the next button and switched on
     * v.getId(); updateNextButton attaches it only while the selection is non-empty.
     */
    private View.OnClickListener nextClickListener;
    private View.OnFocusChangeListener focusChangeListener;
    private LinearLayout toolbarLayout;
    private SelectedAdapter.OnRemoveListener selectionListener;

    /**
     * Builds all views in a fixed order, because later steps read fields set by earlier ones:
     * action bar, tabs, pager, listeners, selected list adapter, then action bar and quota text.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("onCreate", "ContentPickerActivity");

        setContentView(R.layout.content_picker);

        activityContext = this;

        // Created before the permission check, so selection is non-null in onSaveInstanceState and
        // onDestroy even when setup stops early below.
        selection = new SelectionManager(activityContext, getIntent(), savedInstanceState);

        // When the check fails, every fragment the fragment manager holds (for example, ones
        // restored from saved state) is removed, and setup stops with only the layout inflated.
        if (!PermissionChecker.hasPermissions(this, 0)) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }

            return;
        }

        // The sixth tab is Apps, inserted before Other; without it Other sits at index 4.
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_APK_SHARE) && PrefManager.isAppSharingEnabled(this)) {
            tabCount = 6;
        } else {
            tabCount = 5;
        }

        boundaryDrawable = this.getResources().getDrawable(R.drawable.background_boundary, null);

        toolbarLayout = (LinearLayout) findViewById(R.id.toolbar_layout);

        setupActionBar();

        int currentTab = 0;
        initTabHost2(currentTab);

        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), tabCount, createPagerFactory());

        pageLayout = (CustomLinearLayout) findViewById(R.id.page_layout);
        tabLayout = (LinearLayout) findViewById(R.id.tab);
        tabScrollView = (HorizontalScrollView) findViewById(R.id.scroll_tab);
        viewPager = (CustomViewPager) findViewById(R.id.pager);
        // With at most six pages, a limit of five keeps every page's fragment alive from any
        // current position.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        // In right-to-left layouts the pager order is mirrored, so the first tab is the last pager
        // item; with 6 tabs the pager opens at item 5.
        viewPager.setCurrentItem(DisplayUtils.isRtl(this) ? tabCount - 1 : 0);

        selectedListView = (ListView) findViewById(R.id.selected_content_list_view);
        dimmedImageView = (ImageView) findViewById(R.id.dimmedLayoutImageView);
        // The black overlay stays hidden until the selected list opens; it then sits under the
        // list and closes it when tapped.
        dimmedImageView.setVisibility(View.GONE);
        dimmedImageView.setBackgroundColor(Color.BLACK);

        // Must run before the SelectedAdapter is built, because it creates selectionListener; it
        // also needs viewPager, tabHost, dimmedImageView and selectedListView already found.
        setupListeners();

        selectedAdapter = new SelectedAdapter(activityContext, selectionListener);
        selectedAdapter.setItems(selection.getSelectedItems());

        selectedListView.setAdapter(selectedAdapter);
        selectedListView.setVisibility(View.GONE);
        selectedListView.setFastScrollEnabled(false);

        // Applied only where the platform widget is supported; a NoSuchMethodError from a platform
        // that lacks the method is logged instead of crashing setup.
        if (FeatureFlags.isPlatformWidgetSupported()) {
            try {
                MultiSelectHelper.getInstance().applyTo(selectedListView, true);
            } catch (NoSuchMethodError e){
                Logger.exception(e, "ContentPickerActivity");
            }
        }

        selectedCountText = (TextView) findViewById(R.id.selected_count_text);
        selectedSizeText = (TextView) findViewById(R.id.selected_count_size);

        // Needs actionBarView from setupActionBar and both count text views found above.
        updateActionBar();

        quotaUsageBar = (LinearLayout) findViewById(R.id.quota_usage_bar);
        updateQuotaUsage();

        DisplayUtils.applyWindowStyle(getWindow(), DisplayUtils.resolveWindowStyle(getResources()));
        // Copied so later changes to the live configuration object cannot alter the baseline used
        // for diffing.
        lastConfiguration = new Configuration(getResources().getConfiguration());
    }

    /**
     * Rebuilds after a density change without restarting: it inflates a fresh layout and, for the
     * toolbar, tab strip, quota bar and selected list, puts the new view at the old view's index
     * in the old parent. The pager, page layout and dimmed overlay are kept. Afterward it reruns
     * the same setup steps as onCreate.
     */
    private void recreateViews() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.content_picker, null);

        ViewGroup parent = (ViewGroup) toolbarLayout.getParent();
        int index = parent.indexOfChild(toolbarLayout);
        // Each new view is first detached from the throwaway inflated parent, because
        // ViewGroup.addView throws if the child already has a parent.
        parent.removeView(toolbarLayout);

        toolbarLayout = (LinearLayout) rootView.findViewById(R.id.toolbar_layout);
        ViewGroup temp = (ViewGroup) toolbarLayout.getParent();
        temp.removeView(toolbarLayout);
        parent.addView(toolbarLayout, index);

        // Read from the current tab host before the tab layout is swapped and initTabHost2 looks
        // the host up again, so the same tab stays selected.
        int currentTab = tabHost.getCurrentTab();

        parent = (ViewGroup) tabLayout.getParent();
        index = parent.indexOfChild(tabLayout);
        parent.removeView(tabLayout);

        tabLayout = (LinearLayout) rootView.findViewById(R.id.tab);
        temp = (ViewGroup) tabLayout.getParent();
        temp.removeView(tabLayout);
        parent.addView(tabLayout, index);

        parent = (ViewGroup) quotaUsageBar.getParent();
        index = parent.indexOfChild(quotaUsageBar);
        parent.removeView(quotaUsageBar);

        quotaUsageBar = (LinearLayout) rootView.findViewById(R.id.quota_usage_bar);
        temp = (ViewGroup) quotaUsageBar.getParent();
        temp.removeView(quotaUsageBar);
        parent.addView(quotaUsageBar, index);

        // The scroll state of an open list is saved so the swapped-in list can return to it; for
        // example, first visible row 3 with its top at 40 px and padding 8 px gives offset 32,
        // which setSelectionFromTop restores.
        int visibility = selectedListView.getVisibility();
        int firstVisible = 0;
        int offset = 0;
        if (visibility == View.VISIBLE) {
            firstVisible = selectedListView.getFirstVisiblePosition();
            View view = selectedListView.getChildAt(0);
            // With no child laid out there is no top to measure, so the offset falls back to 0.
            offset = view == null ? 0 : view.getTop() - selectedListView.getPaddingTop();
        }

        parent = (ViewGroup) selectedListView.getParent();
        index = parent.indexOfChild(selectedListView);
        parent.removeView(selectedListView);

        selectedListView = (ListView) rootView.findViewById(R.id.selected_content_list_view);
        temp = (ViewGroup) selectedListView.getParent();
        temp.removeView(selectedListView);
        parent.addView(selectedListView, index);

        // Finds the swapped-in toolbar and sets a freshly inflated custom view on it, so
        // actionBarView now points at the new view.
        setupActionBar();

        initTabHost2(currentTab);

        // Registers new listener objects on the new list, the kept pager and the kept overlay; a
        // new selectionListener is made for the adapter created next.
        setupListeners();

        selectedAdapter = new SelectedAdapter(activityContext, selectionListener);
        selectedAdapter.setItems(selection.getSelectedItems());

        selectedListView.setAdapter(selectedAdapter);
        selectedListView.setVisibility(visibility);

        // The overlay follows the list, so an open list stays open with its dimmed background
        // after the rebuild.
        dimmedImageView.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            selectedListView.setSelectionFromTop(firstVisible, offset);
        }

        selectedListView.setFastScrollEnabled(false);

        if (FeatureFlags.isPlatformWidgetSupported()) {
            try {
                MultiSelectHelper.getInstance().applyTo(selectedListView, true);
            } catch (NoSuchMethodError e){
                e.printStackTrace();
            }
        }

        // Looked up again from the current hierarchy so updateActionBar writes to the displayed
        // views.
        selectedCountText = (TextView) findViewById(R.id.selected_count_text);
        selectedSizeText = (TextView) findViewById(R.id.selected_count_size);

        updateActionBar();
        updateQuotaUsage();
    }

    private void setupListeners() {

        // For the selected-count view, an empty selection just hides the list and overlay without
        // animation and re-enables page touches; otherwise a tap toggles the list open or closed.
        // The next button id forwards to proceedToNext.
        nextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    case  R.id.actionBar_selected_rootView:
                        if (selection.getSelectedItems().isEmpty()) {
                            selectedListView.setVisibility(View.GONE);
                            dimmedImageView.setVisibility(View.GONE);
                            pageLayout.setTouchEnabled(true);
                        } else {
                            // Closing pushes the selection back to every fragment, since rows may
                            // have been removed while the list was open.
                            if (selectedListView.getVisibility() == View.VISIBLE) {
                                hideSelectedList();
                                updateFragmentSelection();
                            } else {
                                // The list must be visible before showSelectedList animates it.
                                // The overlay is brought to the front first and the list second,
                                // so the list ends up above the overlay.
                                selectedListView.setVisibility(View.VISIBLE);
                                dimmedImageView.setVisibility(View.VISIBLE);
                                dimmedImageView.bringToFront();
                                selectedListView.bringToFront();
                                // Reloaded from the selection manager so the list shows the
                                // current items, not those from the last time it was open.
                                selectedAdapter.setItems(selection.getSelectedItems());
                                selectedAdapter.notifyDataSetChanged();
                                showSelectedList();

                                // Runs after the list becomes visible, so the content description
                                // gets the collapse hint and the down arrow is hidden.
                                updateActionBar();
                                AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_TAP_SELECTED_ITEM);
                            }
                        }
                        break;
                    case R.id.nextButtonLayout:
                        proceedToNext();
                        break;
                }
            }
        };

        // Draws the boundary drawable on the selected-count view only while it holds focus, which
        // gives key users a focus indicator.
        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.getId() == R.id.actionBar_selected_rootView) {
                    v.setForeground(hasFocus ? boundaryDrawable : null);
                }
            }
        };

        // Keeps the tab strip in step with swipes; setCurrentTab fires onTabChanged, which maps
        // back to the same pager item.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Pager positions are mirrored in right-to-left layouts; with 6 pages, pager
                // position 5 becomes tab 0.
                if (DisplayUtils.isRtl(ContentPickerActivity.this)) {
                    position = pagerAdapter.getCount() - 1 - position;
                }

                Logger.debug("pos = " + position, "ContentPickerActivity");
                tabHost.setCurrentTab(position);
                updateTabStrips(position);

                // On reaching tab 3 the strip scrolls to its right end; on tab 2 it scrolls back
                // to its left end, so neighbouring tabs stay reachable.
                if (position == 3) {
                    tabScrollView.fullScroll(View.FOCUS_RIGHT);
                }

                if (position == 2) {
                    tabScrollView.fullScroll(View.FOCUS_LEFT);
                }

                // Analytics are keyed by tab index; index 4 is Apps or Other depending on the same
                // flag and preference that set tabCount, and index 5 exists only when Apps is
                // present.
                switch (position) {
                    case 0:
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_TAP_IMAGES);
                        break;
                    case 1:
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_TAP_VIDEOS);
                        break;
                    case 2:
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_TAP_AUDIO);
                        break;
                    case 3:
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_TAP_DOCUMENTS);
                        break;
                    case 4:
                        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_APK_SHARE) && PrefManager.isAppSharingEnabled(activityContext)) {
                            AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_TAP_APPS);
                        } else {
                            AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_TAP_OTHERS);
                        }
                        break;
                    case 5:
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_TAP_OTHERS);
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Tapping a tab moves the pager, using the same right-to-left mirroring so a tab index and
        // a pager position refer to the same page.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int pos = tabHost.getCurrentTab();

                // Example: with 5 pages in a right-to-left layout, tab 1 maps to pager item 3.
                if (DisplayUtils.isRtl(ContentPickerActivity.this)) {
                    pos = pagerAdapter.getCount() - 1 - pos;
                }

                Logger.debug("TabHost = " + pos, "ContentPickerActivity");
                viewPager.setCurrentItem(pos);
            }
        });

        // Removing a row from the open list removes it from the selection by list position, then
        // refreshes the action bar, the quota bar and every fragment's checked state.
        selectionListener = new SelectedAdapter.OnRemoveListener() {
            @Override
            public void onRemove(int position) {
                selection.remove(position);
                updateActionBar();
                updateQuotaUsage();
                updateFragmentSelection();
            }
        };

        // Tapping the overlay outside the list closes the list, with the same animation and
        // fragment refresh as the action bar toggle.
        dimmedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedListView.getVisibility() == View.VISIBLE) {
                    hideSelectedList();
                    updateFragmentSelection();
                }
            }
        });

        // Handle click on items in selected list
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row activated by key while its minus button holds key focus removes the item
                // through that button. Otherwise the selection builds a view intent for the row at
                // this position and starts it.
                if (focusedItemView != null && focusedItemView.getId() == R.id.item_minus) {
                    focusedItemView.performClick();
                } else {
                    Intent intent = selection.createViewIntent(position);
                    startActivity(intent);
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_VIEW_SELECTED);
                }
            }
        });

        // Handle focus when moving around selected list with arrow keys
        selectedListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("onItemSelected: " + position, "ContentPickerActivity");

                // Moving between rows keeps the focused column: minus stays on minus and icon
                // stays on icon, and with no earlier focus the icon is chosen. The old view loses
                // its boundary, and the new one gets it only while the list itself has focus.
                View parentView = selectedListView.getSelectedView();
                View newFocused = null;

                // A remembered view with any other id leaves newFocused null, so nothing changes.
                if (focusedItemView != null) {
                    if (focusedItemView.getId() == R.id.item_minus) {
                        newFocused = parentView.findViewById(R.id.item_minus);
                    } else if (focusedItemView.getId() == R.id.item_icon) {
                        newFocused = parentView.findViewById(R.id.item_icon);
                    }
                } else {
                    newFocused = parentView.findViewById(R.id.item_icon);
                }

                // The previous view's boundary is cleared only when the newly found view is a
                // different view.
                if (newFocused != null) {
                    if (focusedItemView != null && !focusedItemView.equals(newFocused)) {
                        focusedItemView.setForeground(null);
                    }
                    focusedItemView = newFocused;

                    if (selectedListView.isFocused()) {
                        focusedItemView.setForeground(boundaryDrawable);
                    }

                    Logger.debug("Current focused: " + focusedItemView, "ContentPickerActivity");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (focusedItemView != null) {
                    focusedItemView.setForeground(null);
                }
            }
        });

        // The remembered child's boundary follows the list's own focus, so leaving the list hides
        // it and returning shows it again.
        selectedListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (focusedItemView != null) {
                        Logger.debug("Remove selected item boundary", "ContentPickerActivity");
                        focusedItemView.setForeground(null);
                    }
                } else {
                    if (focusedItemView != null) {
                        Logger.debug("Add selected item boundary", "ContentPickerActivity");
                        focusedItemView.setForeground(boundaryDrawable);
                    }
                }
            }
        });
    }

    /**
     * The layout's Toolbar becomes the action bar with only a custom view and an up button. The
     * custom view is inflated fresh on each call, so views read through actionBarView always come
     * from the latest one.
     */
    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);

        // No parent is given, so the view takes its size from the MATCH_PARENT layout params
        // passed to setCustomView.
        actionBarView = getLayoutInflater().inflate(R.layout.content_picker_actionbar_layout, null);

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setElevation(0);
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ab.setDisplayShowCustomEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setCustomView(actionBarView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Adds the tabs in a fixed order: Images, Videos, Audio, Documents, Apps when enabled, then
     * Other. This order matches the fragment factory's positions and the analytics indexes. It
     * then selects currentTab and styles the strip.
     */
    private void initTabHost2(int currentTab) {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // TabHost.setup() is required before addTab when the host is found by id instead of being
        // provided by a tab activity.
        tabHost.setup();

        Logger.info("initTabHost()", "ContentPickerActivity");

        String str = getResources().getString(R.string.images);
        View tabIndicator = createTabIndicator(str, 0);
        addTab(tabHost.newTabSpec(str).setIndicator(tabIndicator));

        str = getResources().getString(R.string.videos);
        tabIndicator = createTabIndicator(str, 1);
        addTab(tabHost.newTabSpec(str).setIndicator(tabIndicator));

        str = getResources().getString(R.string.audio);
        tabIndicator = createTabIndicator(str, 2);
        addTab(tabHost.newTabSpec(str).setIndicator(tabIndicator));

        str = getResources().getString(R.string.document);
        tabIndicator = createTabIndicator(str, 3);
        addTab(tabHost.newTabSpec(str).setIndicator(tabIndicator));

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_APK_SHARE) && PrefManager.isAppSharingEnabled(this)) {
            str = getResources().getString(R.string.apps);
            tabIndicator = createTabIndicator(str, 4);
            addTab(tabHost.newTabSpec(str).setIndicator(tabIndicator));
        }

        str = getResources().getString(R.string.other);
        // Other is the last tab, so its spoken position is 5 of 5 without Apps (index 4) and 6 of
        // 6 with it (index 5).
        tabIndicator = createTabIndicator(str, tabCount == 5 ? 4 : 5);
        addTab(tabHost.newTabSpec(str).setIndicator(tabIndicator));

        // Selecting the tab also fires onTabChanged, so the pager moves to the matching page.
        tabHost.setCurrentTab(currentTab);

        setTabWidths();
        updateTabStrips(currentTab);
    }

    /**
     * Each tab wraps its title instead of taking an equal share of the width, so the strip can be
     * wider than the screen and scroll horizontally.
     */
    private void setTabWidths() {
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            LinearLayout tabView = (LinearLayout) tabHost.getTabWidget().getChildTabViewAt(i);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            // The existing layout params are changed in place and set again so the tab view is
            // laid out anew.
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            tabView.setLayoutParams(layoutParams);
            tabView.setClipToPadding(false);
        }
    }

    /**
     * Inflates one tab header and gives it a spoken description: the title followed by
     * tab_content_description_tts, formatted with the 1-based position and tabCount. For example,
     * Audio at pos 2 with 5 tabs passes 3 and 5.
     */
    private View createTabIndicator(String str, int pos) {
        LayoutInflater inflater = getLayoutInflater();
        View tabIndicator = inflater.inflate(R.layout.tab_indicator_view, null);
        TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        title.setText(str);

        String desc = str + " " + getResources().getString(R.string.tab_content_description_tts, pos + 1, tabCount);
        title.setContentDescription(desc);

        return tabIndicator;
    }

    /**
     * TabHost requires content for each tab; the pages themselves are shown by the ViewPager, so
     * each tab gets an empty placeholder view.
     */
    private void addTab(TabHost.TabSpec tabSpec) {
        tabSpec.setContent(new EmptyTabContentFactory(this));
        tabHost.addTab(tabSpec);
    }

    /**
     * Loops over tabCount children of the tab widget, so it expects exactly that many tabs to
     * exist.
     */
    private void updateTabStrips(int position) {
        for (int i = 0; i < tabCount; i++) {
            // Find current tab view, and update tab selected/unselected
            TextView tv = (TextView)tabHost.getTabWidget().getChildAt(i).findViewById(R.id.title);
            TabStrip strip = (TabStrip)tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_strip);

            // The selected tab gets the selected text style and a visible strip.
            if (position == i) {
                tv.setTextAppearance(R.style.SelectedTabTextStyle);
                strip.setVisibility(View.VISIBLE);
            } else {
                tv.setTextAppearance(R.style.NormalTabTextStyle);
                // Unselected strips use INVISIBLE rather than GONE, so each tab keeps the strip's
                // space and tab heights do not change on selection.
                strip.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLogger.logScreen(AnalyticsLogger.SA_CONTENT_PICKER_SCREEN);
    }

    /**
     * Releases in order: the pager reference is dropped first so setPagingEnabled ignores late
     * callbacks, then each fragment's items, then the shared selection manager.
     */
    @Override
    protected void onDestroy() {
        Logger.info("onDestroy()", "ContentPickerActivity");
        super.onDestroy();

        // Once viewPager is null, setPagingEnabled skips its work.
        viewPager = null;

        releaseFragmentItems();

        selection.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up collapses an open selected list first; only when the list is closed does it cancel
        // and finish.
        if (item.getItemId() == android.R.id.home) {
            AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_UP_BUTTON);

            if (selectedListView.getVisibility() == View.VISIBLE) {
                collapseSelectedList();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }

        // The up case also falls through to the default handling, and that result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The null check covers the early return in onCreate. A back press during the close
        // animation is not consumed here and goes to the default handling.
        if (selectedListView != null && selectedListView.getVisibility() == View.VISIBLE && !animatingClose) {
            collapseSelectedList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatchHandled = false;
        boolean handled = false;

        // With nothing focused, no custom handling is attempted.
        View focused = getCurrentFocus();
        if (focused == null) {
            return super.dispatchKeyEvent(event);
        }

        // Handle focus when moving around selected list with arrow keys
        handled = handleKeyOnSelectedList(event, focused);
        // The key goes through the selected-list handler, then the current page's fragment, then
        // the default dispatch. Because || short-circuits, the fragment is not asked once the list
        // has handled the key, and super runs only when neither handled it.
        dispatchHandled = handled;

        // Uses the pager item index, which in right-to-left layouts is the mirrored position, to
        // fetch the fragment for the page on screen.
        BaseContentFragment fragment = (BaseContentFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment != null) {
            dispatchHandled = handled || fragment.handleKeyEvent(event, focused);
        }

        dispatchHandled = dispatchHandled || super.dispatchKeyEvent(event);

        return dispatchHandled;
    }

    /**
     * Moves the boundary between the icon and the minus button of the selected row when the list
     * itself has focus and is visible. It acts only on ACTION_UP of left and right, so down events
     * pass on to the fragment and the default dispatch.
     */
    private boolean handleKeyOnSelectedList(KeyEvent event, View focused) {
        View newFocused = null;
        boolean handled = false;

        // Keys are handled only when the list view itself holds focus, not a child of it.
        if (focused.getId() == R.id.selected_content_list_view &&
                selectedListView.getVisibility() == View.VISIBLE) {

            int key = event.getKeyCode();
            if (event.getAction() == KeyEvent.ACTION_UP) {
                View parentView = selectedListView.getSelectedView();
                if (parentView != null && focusedItemView != null) {
                    switch (key) {
                        case KeyEvent.KEYCODE_DPAD_LEFT: {
                            if (focusedItemView.getId() == R.id.item_minus) {
                                newFocused = parentView.findViewById(R.id.item_icon);
                            }
                            // Left is consumed even when nothing moves, for example when the icon
                            // is already focused; right below works the same way.
                            handled = true;
                            break;
                        }
                        case KeyEvent.KEYCODE_DPAD_RIGHT: {
                            if (focusedItemView.getId() == R.id.item_icon) {
                                newFocused = parentView.findViewById(R.id.item_minus);
                            }
                            handled = true;
                            break;
                        }
                    }
                }
            }

            // Only a successful move swaps the boundary, and focusedItemView is known non-null
            // here because a move requires it.
            if (newFocused != null) {
                if (!focusedItemView.equals(newFocused)) {
                    focusedItemView.setForeground(null);
                }
                focusedItemView = newFocused;
                focusedItemView.setForeground(boundaryDrawable);
                Logger.debug("Current focused: " + focusedItemView, "ContentPickerActivity");
            }
        }

        return handled;
    }

    /**
     * Animates the list closed and refreshes every fragment's checked state so items removed from
     * the list are unchecked in the pages.
     */
    private void collapseSelectedList() {
        hideSelectedList();
        updateFragmentSelection();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug("onConfigurationChanged", "ContentPickerActivity");

        // Every change updates the snapshot, but only a density change rebuilds the views; for
        // example, a rotation without a density change just reapplies the window style.
        if (lastConfiguration != null) {
            int diff = lastConfiguration.diff(newConfig);
            lastConfiguration = new Configuration(newConfig);

            if ((diff & ActivityInfo.CONFIG_DENSITY) != 0) {
                recreateViews();
            }
        }

        // The window style is worked out again from the current resources on every configuration
        // change.
        DisplayUtils.applyWindowStyle(getWindow(), DisplayUtils.resolveWindowStyle(getResources()));
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing when the total selected size is 0 or the selection manager builds no intent.
     */
    private void proceedToNext() {
        if (selection.getTotalSize() == 0) {
            return;
        }

        Intent nextIntent = selection.createNextIntent();
        if (nextIntent == null) {
            return;
        }
        // Started with request code 4, and this activity finishes right after starting it.
        startActivityForResult(nextIntent, 4);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("onActivityResult" + requestCode + " result = " + resultCode,
                "ContentPickerActivity");

        // Finishes when request code 2 or 4 returns RESULT_OK; any other result leaves the picker
        // open.
        if ((requestCode == 2 || requestCode == 4) && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onSelectionChanged() {

        // runOnUiThread runs the block at once on the main thread and posts it otherwise, so views
        // are touched only on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectedAdapter.setItems(selection.getSelectedItems());
                selectedAdapter.notifyDataSetChanged();

                // When the last item goes away, the list and overlay are hidden at once, without
                // the close animation, and page touches are re-enabled.
                if (selection.getSelectedItems().isEmpty()) {
                    selectedListView.setVisibility(View.GONE);
                    dimmedImageView.setVisibility(View.GONE);
                    pageLayout.setTouchEnabled(true);
                }

                updateActionBar();
                updateQuotaUsage();
            }
        });
    }

    @Override
    public void setPagingEnabled(boolean enable) {
        // Both views are null after onDestroy and when onCreate stopped early, and then the call
        // does nothing.
        if (viewPager != null && tabLayout != null) {
            viewPager.setPagingEnabled(enable);
            // The tab strip is faded to 0.6 opacity while swiping is off.
            tabLayout.setAlpha(enable ? 1.0f : 0.6f);
        }
    }

    /**
     * Static, so it holds only the context it is given and no reference to the activity's other
     * state.
     */
    static class EmptyTabContentFactory implements TabHost.TabContentFactory {
        private final Context context;

        public EmptyTabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            // A zero-minimum-size view, so tab content takes no space of its own.
            View v = new View(context);

            v.setMinimumWidth(0);
            v.setMinimumHeight(0);

            return v;
        }
    }

    /**
     * Recomputes the count and size display from the selection manager. A non-empty selection
     * shows the count layout and the formatted size; an empty one shows the select_files prompt.
     * It then updates the next button and reapplies its style.
     */
    public void updateActionBar() {
        final ActionBar actionBar = getActionBar();

        if (actionBar == null) {
            Logger.error("Action bar not updated. Action bar is null", "ContentPickerActivity");
        } else {
            int count = selection.getSelectedItems().size();
            Logger.info("updateActionBar--count " + count, "ContentPickerActivity");
            String[] sizeString = ResourceUtil.formatSize(this, selection.getTotalSize());
            String fileSelected = getString(R.string.file_selected, count);

            LinearLayout selCountLayout = (LinearLayout) actionBarView.findViewById(R.id.selected_count_layout);
            TextView selectedTextView = (TextView) actionBarView.findViewById(R.id.selected_text);
            ImageView downArrowImg = (ImageView) actionBarView.findViewById(R.id.downArrow);

            // The spoken description joins the count text, the formatted size and a hint. The hint
            // is collapse while the list is open and expand while it is closed, and the down arrow
            // is shown only while closed.
            if (count > 0) {
                actionBar.setTitle("");
                selectedCountText.setText(Integer.toString(count));
                selectedSizeText.setText(getString(R.string.filesize, sizeString[0], sizeString[1]));

                selCountLayout.setVisibility(View.VISIBLE);
                selectedTextView.setVisibility(View.GONE);

                if (selectedListView.getVisibility() == View.VISIBLE) {
                    actionBarView.setContentDescription(fileSelected +
                            getString(R.string.filesize, sizeString[0], sizeString[1]) +
                            getString(R.string.talk_back_double_tap_collapse));
                    selCountLayout.setContentDescription(fileSelected +
                            getString(R.string.filesize, sizeString[0], sizeString[1]) +
                            getString(R.string.talk_back_double_tap_collapse));
                    downArrowImg.setVisibility(View.GONE);
                } else {
                    actionBarView.setContentDescription(fileSelected +
                            getString(R.string.filesize, sizeString[0], sizeString[1]) +
                            getString(R.string.talk_back_double_tap_expand));
                    selCountLayout.setContentDescription(fileSelected +
                            getString(R.string.filesize, sizeString[0], sizeString[1]) +
                            getString(R.string.talk_back_double_tap_expand));
                    downArrowImg.setVisibility(View.VISIBLE);
                }

                selCountLayout.setFocusable(true);
                actionBarView.setFocusable(true);
            } else {
                // An empty selection clears focusability of the custom view, so key navigation
                // skips it.
                actionBar.setTitle(getText(R.string.select_files));
                selectedCountText.setText(getText(R.string.select_files));

                selCountLayout.setVisibility(View.GONE);
                selectedTextView.setVisibility(View.VISIBLE);

                actionBarView.setFocusable(false);
            }

            // The next button is updated on every refresh, so its visibility and listeners always
            // match the current count.
            updateNextButton();

            View view = findViewById(R.id.nextButtonLayout);
            ViewStyler.applyStyle(activityContext, view, 0);
        }
    }

    /**
     * Shows the next button only for a non-empty selection and attaches the shared click and focus
     * listeners only then. Clearing them when empty makes taps on the selected-count view do
     * nothing.
     */
    private void updateNextButton() {
        View nextLayout = actionBarView.findViewById(R.id.nextButtonLayout);
        View selectedView = actionBarView.findViewById(R.id.actionBar_selected_rootView);
        boolean visible = !selection.getSelectedItems().isEmpty();

        nextLayout.setVisibility(visible ? View.VISIBLE: View.GONE);

        // Removing the listener when hidden keeps a stale click from sending an empty selection.
        nextLayout.setOnClickListener(visible ? nextClickListener : null);
        nextLayout.setContentDescription(activityContext.getString(R.string.action_send)
                + " " + activityContext.getString(R.string.action_remove));

        selectedView.setOnFocusChangeListener(visible ? focusChangeListener : null);
        selectedView.setOnClickListener(visible ? nextClickListener : null);

        // With the quota feature on, the button stays visible but is disabled when the selection
        // exceeds the size limit or the file-count limit. For example, with a 100 MB limit and 120
        // MB selected, it is disabled.
        if (visible && FeatureFlags.isEnabled(FeatureFlags.FEATURE_SHOW_QUOTA_USAGE_IN_PICKER)) {
            // Enable next button only if total size is within the limit and the file count is not over the maximum
            boolean enabled = selection.getTotalSize() <= selection.getSizeLimit()
                    && !SyncScheduler.isOverFileLimit(selection.getSelectedItems().size());

            // Disabled state also dims the label to 0.28 opacity, so the limit is visible as well
            // as enforced.
            nextLayout.setClickable(enabled);

            TextView nextText = (TextView) nextLayout.findViewById(R.id.nextText);
            nextLayout.setClickable(enabled);
            nextLayout.setEnabled(enabled);
            nextText.setAlpha(enabled ? 1.0f : 0.28f);
        }
    }

    /**
     * Does nothing unless the quota feature is on. Otherwise it shows one of three states: over
     * the size limit, over the file-count limit, or normal usage.
     */
    private void updateQuotaUsage() {
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_SHOW_QUOTA_USAGE_IN_PICKER)) {
            quotaUsageBar.setVisibility(View.VISIBLE);

            TextView quotaText = (TextView) quotaUsageBar.findViewById(R.id.quota_text);
            ProgressBar usageBar = (ProgressBar) quotaUsageBar.findViewById(R.id.quota_usage_progress);
            TextView usageText = (TextView) quotaUsageBar.findViewById(R.id.quota_usage_text);
            TextView warningText = (TextView) quotaUsageBar.findViewById(R.id.quota_usage_warning_text);

            // The size-limit warning is set first from the stored quota limit; the file-count
            // branch below overwrites it.
            warningText.setText(getResources().getString(R.string.quota_usage_warning_text,
                                                            String.format("%d", PrefManager.getQuotaLimit(activityContext))));

            // Over the size limit, the numbers are hidden, the warning is shown, and the bar is
            // filled and tinted with the error color.
            if (selection.getTotalSize() > selection.getSizeLimit()) {
                usageText.setVisibility(View.GONE);
                warningText.setVisibility(View.VISIBLE);
                quotaText.setVisibility(View.GONE);

                usageBar.setProgress(usageBar.getMax());
                usageBar.setProgressTintList(ColorStateList.valueOf(getColor(R.color.progressbar_error_color)));
            } else if (SyncScheduler.isOverFileLimit(selection.getSelectedItems().size())) {
                // The file-count state reuses the warning text view with a message formatted with
                // 500, and fills the bar the same way.
                warningText.setText(getString(R.string.toast_over_maximum_file_allowed, 500));
                usageText.setVisibility(View.GONE);
                warningText.setVisibility(View.VISIBLE);
                quotaText.setVisibility(View.GONE);

                usageBar.setProgress(usageBar.getMax());
                usageBar.setProgressTintList(ColorStateList.valueOf(getColor(R.color.progressbar_error_color)));
            } else {
                // Normal state: the amount shown is the quota already used plus the current
                // selection, over the total quota.
                usageText.setVisibility(View.VISIBLE);
                warningText.setVisibility(View.GONE);
                quotaText.setVisibility(View.VISIBLE);

                usageBar.setProgressTintList(ColorStateList.valueOf(getColor(R.color.primary_dark)));

                // Each formatSize result supplies its first two entries to the filesize and
                // used_quota_size strings.
                String[] usedQuotaString = ResourceUtil.formatSize(this,
                        selection.getUsedQuota() + selection.getTotalSize());
                String[] totalQuotaString = ResourceUtil.formatSize(this,
                        selection.getTotalQuota());

                String selectedQuotaUsage = getString(R.string.filesize, usedQuotaString[0],
                        usedQuotaString[1]);

                // Show used quota and total quota, with the used part colored
                String quotaString = getString(R.string.used_quota_size, usedQuotaString[0],
                        usedQuotaString[1], totalQuotaString[0], totalQuotaString[1]);
                // The colored range runs from the start of quotaString for as many characters as
                // the filesize rendering of the used amount has.
                Spannable wordToSpan = new SpannableString(quotaString);
                wordToSpan.setSpan(new ForegroundColorSpan(getColor(R.color.primary_dark)), 0,
                        selectedQuotaUsage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                quotaText.setText(wordToSpan);
                // The 100L multiplier keeps the math in long so large byte counts do not overflow
                // int. For example, 30 MB used plus 20 MB selected out of 200 MB gives 50 × 100 /
                // 200 = 25.
                usageBar.setProgress((int) ((selection.getUsedQuota() + selection.getTotalSize()) * 100L / selection.getTotalQuota()));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info("onSaveInstanceState = ", "ContentPickerActivity");

        // The selection manager writes its state here; the constructor call in onCreate receives
        // it back through savedInstanceState.
        selection.saveInstanceState(outState);
    }

    /**
     * Pushes the manager's current selection to every fragment by pager index, skipping null
     * entries, so page checkboxes match edits made in the selected list.
     */
    public void updateFragmentSelection() {
        for (int i = 0, n = pagerAdapter.getCount(); i < n; i++) {
            BaseContentFragment fragment = (BaseContentFragment)pagerAdapter.getItem(i);
            if (fragment != null) {
                fragment.updateSelection(selection.getSelection());
            }
        }
    }

    /**
     * The null check covers the early return in onCreate, where no adapter is created.
     */
    public void releaseFragmentItems() {
        if (pagerAdapter != null) {
            for (int i = 0, n = pagerAdapter.getCount(); i < n; i++) {
                BaseContentFragment fragment = (BaseContentFragment)pagerAdapter.getItem(i);
                if (fragment != null) {
                    fragment.release();
                }
            }
        }
    }

    /**
     * Starts the slide-up on the list and the fade-out on the overlay together; only the slide-up
     * has a listener, so cleanup waits for it.
     */
    private void hideSelectedList() {
        animatingClose = true;

        Animation upAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.selected_content_slide_up);
        Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.selected_content_fade_out);

        upAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleanup at the end of the animation: the flag is reset, both views are hidden,
                // page touches are re-enabled, and the action bar shows the expand hint again.
                animatingClose = false;
                selectedListView.setVisibility(View.GONE);
                dimmedImageView.setVisibility(View.GONE);
                pageLayout.setTouchEnabled(true);
                updateActionBar();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        selectedListView.startAnimation(upAnim);
        dimmedImageView.startAnimation(fadeOutAnim);
    }

    /**
     * Callers make the list and overlay visible first; this only animates them in and blocks
     * touches on the pages beneath.
     */
    private void showSelectedList() {
        Animation downAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.selected_content_slide_down);
        Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.selected_content_fade_in);

        selectedListView.startAnimation(downAnim);
        dimmedImageView.startAnimation(fadeInAnim);

        // Touches stay disabled until the list is closed, either through the animation end or
        // through an empty-selection path.
        pageLayout.setTouchEnabled(false);
    }

    /**
     * Maps pager positions to fragments in the same order as the tabs added in initTabHost2.
     */
    private TabPagerAdapter.FragmentFactory createPagerFactory() {
        return new TabPagerAdapter.FragmentFactory() {
            @Override
            public Fragment createFragment(int position) {
                BaseContentFragment fragment;

                switch (position) {
                    case 0:     // Images
                        fragment = new ImagesFragment();
                        break;
                    case 1:     // Videos
                        fragment = new VideosFragment();
                        break;
                    case 2:     // Audio
                        fragment = new AudioFragment();
                        break;
                    case 3:     // Documents
                        fragment = new DocumentFragment();
                        break;
                    case 4:     // Apps or Other
                    case 5:     // Other
                        // Position 4 is Apps only under the same flag and preference that set
                        // tabCount; otherwise, and at position 5, it is Other.
                        if (position == 4 && FeatureFlags.isEnabled(FeatureFlags.FEATURE_APK_SHARE) && PrefManager.isAppSharingEnabled(activityContext)) {
                            fragment = new AppsFragment();
                        } else {
                            fragment = new OthersFragment();
                        }
                        break;
                    // Any position outside 0 to 5 yields no fragment.
                    default:
                        return null;
                }

                // Every fragment shares the one selection manager, so a check in any page updates
                // the same selection the activity shows.
                fragment.setSelectionManager(selection);

                return fragment;
            }
        };
    }
}
