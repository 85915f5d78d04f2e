/*
 * Runs a content picker with three pages (photo/video, documents, others), shown in a view pager
 * that a tab host mirrors, plus an action bar with the selected count and size and an expandable
 * list of the selected items over a dimmed backdrop. A SelectionController holds the selection and
 * every page fragment shares it. Changes come back through onSelectedContentChanged or the
 * selected list's remove callback, and each then refreshes the action bar, the quota bar and,
 * where needed, the pages. Tapping the action bar expands or collapses the list, and Next starts
 * the next screen for a result; an OK result finishes the picker. A density change re-inflates the
 * resource-dependent views in place and keeps the pager and the selection.
 */
package com.samsung.android.app.simplesharing.linksharing.contentpicker;

import android.app.ActionBar;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toolbar;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.compat.PlatformViewCompat;
import com.samsung.android.app.simplesharing.linksharing.contentpicker.common.CustomLinearLayout;
import com.samsung.android.app.simplesharing.linksharing.contentpicker.common.CustomViewPager;
import com.samsung.android.app.simplesharing.linksharing.contentpicker.controller.SelectionController;
import com.samsung.android.app.simplesharing.linksharing.contentpicker.controller.adapter.PagerAdapter;
import com.samsung.android.app.simplesharing.linksharing.contentpicker.controller.adapter.SelectedContentAdapter;
import com.samsung.android.app.simplesharing.linksharing.settings.FontStyler;
import com.samsung.android.app.simplesharing.linksharing.settings.DeletePolicy;
import com.samsung.android.app.simplesharing.linksharing.settings.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.settings.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.settings.FileSizeFormatter;
import com.samsung.android.app.simplesharing.linksharing.settings.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.permission.PermissionChecker;

import java.util.List;

public class ContentPickerActivity extends FragmentActivity implements SelectionController.SelectionListener {

    /**
     * Built in onCreate before the permission check, so it is set even when the rest of setup
     * returns early; onDestroy and onSaveInstanceState rely on that.
     */
    private SelectionController selectionController;

    /**
     * Set to null in onDestroy; setTabsEnabled checks for null so late calls do nothing.
     */
    private CustomViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private TabHost tabHost;

    /**
     * The selected-items list shows over the pages together with dimmedLayout, and the two share
     * one visibility.
     */
    private ListView selectedContentListView;
    private ImageView dimmedLayout;
    private TextView selectedCountText;
    private TextView selectedCountSize;

    private Context context;
    private View.OnClickListener actionClickListener;
    private View.OnFocusChangeListener focusChangeListener;
    private SelectedContentAdapter.SelectionChangeListener selectionChangeListener;
    private SelectedContentAdapter selectedContentAdapter;
    private Drawable boundaryDrawable;
    /**
     * The child of the selected list row (item_icon or item_info_minus) that carries the boundary
     * drawable during key navigation. When the selected row changes, the same role moves to the
     * new row.
     */
    private View focusedItemView;
    private LinearLayout toolbarLayout;
    private LinearLayout quotaUsageBar;
    private LinearLayout tabLayout;
    private CustomLinearLayout touchableTabLayout;
    private View actionBarView;
    /**
     * True while the collapse animation runs; onBackPressed then uses the default back handling
     * instead of starting a second collapse.
     */
    private boolean selectedListClosing = false;
    /**
     * A copy of the configuration to diff against on the next change. It stays null when onCreate
     * returns early for missing permission, and density rebuilds are then skipped.
     */
    private Configuration lastConfiguration;
    /**
     * Kept so setupListeners can detach the previous listener before adding a new one, which stops
     * listeners piling up after recreateViews.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info("onCreate", "ContentPickerActivity");
        setContentView(R.layout.content_picker);
        context = this;

        // Built from the launching intent and the saved state so the selection survives activity
        // recreation.
        selectionController = new SelectionController(context, getIntent(), savedInstanceState);

        // Without the permission, any fragments the fragment manager restored are removed and
        // setup stops. None of the views or adapters below are assigned in that case.
        if (!PermissionChecker.hasPermission(this, 0)) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (null != fragments) {
                for (Fragment fragment : fragments) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
            return;
        }

        // Drawn as a foreground outline on whichever view has key focus.
        boundaryDrawable = getResources().getDrawable(R.drawable.background_boundary, null);

        toolbarLayout = (LinearLayout) findViewById(R.id.toolbar_layout);

        setupActionBar();

        setupTabs(0);

        // Three pages, built on demand by the factory from createFragmentFactory.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), 3, createFragmentFactory());

        touchableTabLayout = (CustomLinearLayout) findViewById(R.id.tabLayout);
        tabLayout = (LinearLayout) findViewById(R.id.tab);

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        // With three pages, a limit of two keeps every page attached, even when the current page
        // is at one end.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // In right-to-left layouts the first tab's page sits at index 2, so the pager starts
        // there.
        viewPager.setCurrentItem(DisplayUtils.isRtl() ? 2 : 0);
        notifyFragmentSelected(DisplayUtils.isRtl() ? 2 : 0);

        selectedContentListView = (ListView) findViewById(R.id.selected_content_list_view);
        dimmedLayout = (ImageView) findViewById(R.id.dimmedLayoutImageView);
        // The list and the dim overlay stay hidden until the action bar is tapped with a non-empty
        // selection.
        dimmedLayout.setVisibility(View.GONE);
        dimmedLayout.setBackgroundColor(Color.BLACK);
        // Must run before the adapter is built, because it assigns selectionChangeListener, which
        // the adapter takes.
        setupListeners();

        selectedContentAdapter = new SelectedContentAdapter(context, selectionChangeListener);
        selectedContentAdapter.setItems(selectionController.getSelectedItems());
        selectedContentListView.setAdapter(selectedContentAdapter);

        selectedContentListView.setVisibility(View.GONE);
        selectedContentListView.setFastScrollEnabled(false);

        // Optional platform scroll feature. NoSuchMethodError is caught when the runtime lacks the
        // method; it is logged and the list works without the feature.
        if (SimpleShareApplication.isPlatformExtensionAvailable()) {
            try {
                PlatformViewCompat.setScrollFeatureEnabled(selectedContentListView, true);
            } catch (NoSuchMethodError e) {
                AppLog.exception(e, "ContentPickerActivity");
            }
        }

        selectedCountText = (TextView) findViewById(R.id.selected_count_text);
        selectedCountSize = (TextView) findViewById(R.id.selected_count_size);

        // Needs actionBarView from setupActionBar and the count text views found just above.
        updateActionBar();

        quotaUsageBar = (LinearLayout) findViewById(R.id.quota_usage_bar);
        updateQuotaBar();

        DisplayUtils.applySystemBarTheme(getWindow(), DisplayUtils.getSystemBarTheme(getResources()));
        // Copied so later diffs compare against a fixed snapshot.
        lastConfiguration = new Configuration(getResources().getConfiguration());
    }

    // Replaces the resource-dependent views with freshly inflated ones while keeping their positions.
    private void recreateViews() {
        View liveView = null;
        ViewGroup rootParent = null;
        ViewGroup parent = null;

        // Inflates a detached copy of the layout under the current resources. Only four subtrees
        // are moved out of it, and the rest is dropped.
        liveView = LayoutInflater.from(this).inflate(R.layout.content_picker, null);

        // Each swap follows the same steps: note the old view's index in its parent, remove it,
        // detach the new view from its inflated parent, then insert it at the same index. addView
        // rejects a view that still has a parent.
        rootParent = (ViewGroup) toolbarLayout.getParent();
        int toolbarIndex = rootParent.indexOfChild(toolbarLayout);
        rootParent.removeView(toolbarLayout);
        toolbarLayout = (LinearLayout) liveView.findViewById(R.id.toolbar_layout);
        ((ViewGroup) toolbarLayout.getParent()).removeView(toolbarLayout);
        rootParent.addView(toolbarLayout, toolbarIndex);

        // Read before the tab layout is replaced, because setupTabs later looks the tab host up
        // again in the new layout.
        int oldPosition = tabHost.getCurrentTab();
        parent = (ViewGroup) tabLayout.getParent();
        int tabIndex = ((ViewGroup) parent).indexOfChild(tabLayout);

        parent.removeView(tabLayout);
        tabLayout = (LinearLayout) liveView.findViewById(R.id.tab);
        ((ViewGroup) tabLayout.getParent()).removeView(tabLayout);
        parent.addView(tabLayout, tabIndex);

        parent = (ViewGroup) quotaUsageBar.getParent();
        int quotaUsageIndex = ((ViewGroup) parent).indexOfChild(quotaUsageBar);
        parent.removeView(quotaUsageBar);
        quotaUsageBar = (LinearLayout) liveView.findViewById(R.id.quota_usage_bar);
        ((ViewGroup) quotaUsageBar.getParent()).removeView(quotaUsageBar);
        parent.addView(quotaUsageBar, quotaUsageIndex);

        // Saves visibility and scroll place. For example, row 5 scrolled 20px above the padding
        // gives pos 5 and top -20, which setSelectionFromTop restores.
        int visibility = selectedContentListView.getVisibility();
        int pos = 0;
        int top = 0;

        if (visibility == View.VISIBLE) {
            pos = selectedContentListView.getFirstVisiblePosition();
            View v = selectedContentListView.getChildAt(0);
            top = (v == null) ? 0 : (v.getTop() - selectedContentListView.getPaddingTop());
        }
        parent = (ViewGroup) selectedContentListView.getParent();
        int index = parent.indexOfChild(selectedContentListView);

        parent.removeView(selectedContentListView);
        selectedContentListView = (ListView) liveView.findViewById(R.id.selected_content_list_view);
        ((ViewGroup) selectedContentListView.getParent()).removeView(selectedContentListView);
        parent.addView(selectedContentListView, index);

        // These look up the toolbar and tab host again by id, so they must run after the new
        // subtrees are in the hierarchy.
        setupActionBar();
        setupTabs(oldPosition);
        notifyFragmentSelected(oldPosition);
        // Rebuilds every listener for the new views; setupListeners detaches the old page listener
        // from the pager first.
        setupListeners();

        // A new adapter is needed because setupListeners replaced selectionChangeListener.
        selectedContentAdapter = new SelectedContentAdapter(context, selectionChangeListener);
        selectedContentAdapter.setItems(selectionController.getSelectedItems());
        selectedContentListView.setAdapter(selectedContentAdapter);
        selectedContentListView.setVisibility(visibility);
        // The dim overlay is not replaced; it only takes the list's saved visibility.
        dimmedLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            selectedContentListView.setSelectionFromTop(pos, top);
        }
        selectedContentListView.setFastScrollEnabled(false);

        if (SimpleShareApplication.isPlatformExtensionAvailable()) {
            try {
                PlatformViewCompat.setScrollFeatureEnabled(selectedContentListView, true);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }

        // Looked up again so the fields point at views in the current hierarchy, not at the
        // detached ones.
        selectedCountText = (TextView) findViewById(R.id.selected_count_text);
        selectedCountSize = (TextView) findViewById(R.id.selected_count_size);

        updateActionBar();
        updateQuotaBar();
    }

    /**
     * Builds every listener. It runs from onCreate and again from recreateViews, and
     * updateNextButton attaches the click and focus listener fields stored here.
     */
    private void setupListeners() {
        actionClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // A tap on the action bar toggles the selected list. With an empty selection
                    // the list and dim stay hidden and tab touches are enabled again.
                    case R.id.actionBar_selected_rootView:
                        if (selectionController.getSelectedItems().isEmpty()) {
                            selectedContentListView.setVisibility(View.GONE);
                            dimmedLayout.setVisibility(View.GONE);
                            touchableTabLayout.setTouchEnabled(true);
                        } else {
                            if (selectedContentListView.getVisibility() == View.VISIBLE) {
                                // The collapse animates and hides at its end. refreshFragments
                                // pushes the selection into the pages, since items may have been
                                // removed in the list.
                                collapseSelectedList();
                                refreshFragments();
                            } else {
                                selectedContentListView.setVisibility(View.VISIBLE);
                                dimmedLayout.setVisibility(View.VISIBLE);
                                // The dim goes to the front first and the list second, so the list
                                // draws above the dim and the dim above the pages.
                                dimmedLayout.bringToFront();
                                selectedContentListView.bringToFront();

                                // Reloads the adapter before showing it, so changes made in the
                                // pages while the list was hidden appear.
                                selectedContentAdapter.setItems(selectionController.getSelectedItems());
                                selectedContentAdapter.notifyDataSetChanged();
                                expandSelectedList();
                                // Runs after the list becomes visible, so the description switches
                                // to the collapse hint and the down arrow hides.
                                updateActionBar();

                                AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_TAP_SELECTED_ITEM);
                            }
                        }
                        break;
                    case R.id.nextButtonLayout:
                        launchResultActivity();
                        break;
                    default:
                        break;
                }
            }
        };

        focusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the action bar root gets the outline when it has focus; it is removed when
                // focus leaves.
                if (v.getId() == R.id.actionBar_selected_rootView) {
                    if (hasFocus) {
                        v.setForeground(boundaryDrawable);
                    } else {
                        v.setForeground(null);
                    }
                }
            }
        };

        // Only one page listener stays on the pager, even after repeated setup.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Pages run in reverse order in right-to-left layouts.
                int position = (DisplayUtils.isRtl()) ? (pagerAdapter.getCount() - 1 - pos) : pos;
                AppLog.debug("pos = " + position, "ContentPickerActivity");
                // Changing the tab fires onTabChanged, which sets the same page again. Neither
                // TabHost nor ViewPager dispatches again for the current index, so the two do not
                // loop.
                tabHost.setCurrentTab(position);
                notifyFragmentSelected(position);
                updateTabStyles(position);

                // The switch works on the logical position; for example, page 0 in a right-to-left
                // layout maps to position 2 and logs the others event.
                switch (position) {
                    case 0:
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_TAP_GALLERY);
                        break;
                    case 1:
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_TAP_DOCUMENTS);
                        break;
                    case 2:
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_TAP_OTHERS);
                        break;
                }

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Maps a tab to its page, reversing in right-to-left layouts. With three pages, tab 0
        // becomes page 2.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int position = tabHost.getCurrentTab();
                if (DisplayUtils.isRtl()) {
                    position = pagerAdapter.getCount() - 1 - position;
                }
                AppLog.debug("TabHost = " + position, "ContentPickerActivity");
                viewPager.setCurrentItem(position);
            }
        });

        // The adapter calls this when the user removes the item at pos. The controller drops it,
        // then the bar, the quota and the pages reflect the new selection.
        selectionChangeListener = new SelectedContentAdapter.SelectionChangeListener() {

            @Override
            public void onSelectionChanged(int pos) {
                selectionController.removeItem(pos);
                updateActionBar();
                updateQuotaBar();
                refreshFragments();
            }
        };

        // A tap on the dimmed area outside the list collapses the list, the same as tapping the
        // action bar.
        dimmedLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (selectedContentListView.getVisibility() == View.VISIBLE) {
                    collapseSelectedList();
                    refreshFragments();
                }
            }
        });

        selectedContentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the minus button holds key focus, a row click (such as the center key)
                // clicks that button instead of opening the item.
                if (null != focusedItemView && focusedItemView.getId() == R.id.item_info_minus) {
                    focusedItemView.performClick();
                } else {
                    // Otherwise the controller builds a view intent for the row's item.
                    Intent intent = selectionController.getViewIntent(position);
                    startActivity(intent);

                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_VIEW_SELECTED);
                }
            }
        });

        selectedContentListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                AppLog.debug("onItemSelected: " + pos, "ContentPickerActivity");
                // Keeps the focus role across rows: if the minus button was outlined, the new
                // row's minus button is used, and the icon likewise. With no focused view yet, the
                // icon is used.
                View actionBar_selected = selectedContentListView.getSelectedView();
                View targetView = null;
                if (focusedItemView != null) {
                    if (focusedItemView.getId() == R.id.item_info_minus) {
                        targetView = actionBar_selected.findViewById(R.id.item_info_minus);
                    } else if (focusedItemView.getId() == R.id.item_icon) {
                        targetView = actionBar_selected.findViewById(R.id.item_icon);
                    }
                } else {
                    targetView = actionBar_selected.findViewById(R.id.item_icon);
                }

                if (targetView != null) {
                    // Clears the outline on the old view only when it is a different view from the
                    // new target.
                    if (focusedItemView != null && !focusedItemView.equals(targetView)) {
                        focusedItemView.setForeground(null);
                    }
                    focusedItemView = targetView;
                    // The outline is drawn only while the list has focus. Otherwise the list focus
                    // listener adds it when focus arrives.
                    if (selectedContentListView.isFocused()) {
                        focusedItemView.setForeground(boundaryDrawable);
                    }
                    AppLog.debug("Current focused: " + focusedItemView, "ContentPickerActivity");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Clears the outline when no row is selected; focusedItemView is kept so the role
                // survives.
                if (focusedItemView != null) {
                    focusedItemView.setForeground(null);
                }
            }
        });

        selectedContentListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows or hides the current item's outline as the list gains or loses focus.
                if (!hasFocus && focusedItemView != null) {
                    AppLog.debug("Remove selected item boundary", "ContentPickerActivity");
                    focusedItemView.setForeground(null);
                } else if (hasFocus && focusedItemView != null) {
                    AppLog.debug("Add selected item boundary", "ContentPickerActivity");
                    focusedItemView.setForeground(boundaryDrawable);
                }
            }
        });
    }

    private void setupActionBar() {
        // Uses the layout toolbar as the action bar and fills it with a custom view. recreateViews
        // calls this again to bind the new toolbar.
        setActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBarView = getLayoutInflater().inflate(R.layout.content_picker_actionbar_layout, null);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupTabs(int selectedTab) {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // The tab host needs setup() before tabs are added.
        tabHost.setup();

        AppLog.info("initTabHost()", "ContentPickerActivity");

        // Tabs are added in the same order as the factory's pages 0 to 2, so tab index equals
        // logical position. Each tab's tag is its title.
        String title = getResources().getString(R.string.photo_video);
        View indicator = createTabIndicator(title);
        addTab(tabHost.newTabSpec(title).setIndicator(indicator));

        title = getResources().getString(R.string.document);
        indicator = createTabIndicator(title);
        addTab(tabHost.newTabSpec(title).setIndicator(indicator));


        title = getResources().getString(R.string.other);
        indicator = createTabIndicator(title);
        addTab(tabHost.newTabSpec(title).setIndicator(indicator));

        tabHost.setCurrentTab(selectedTab);
        updateTabStyles(selectedTab);
    }


    private View createTabIndicator(String title) {
        View indicator = getLayoutInflater().inflate(R.layout.tab_indicator_view, null);
        ((TextView) indicator.findViewById(R.id.title)).setText(title);
        return indicator;
    }

    private void addTab(TabHost.TabSpec spec) {
        // Each tab has an empty content view, because the pager shows the real content.
        spec.setContent(new EmptyTabContentFactory(this));
        tabHost.addTab(spec);
    }

    private void updateTabStyles(int selectedTab) {
        // Fixed at three to match the tabs added in setupTabs; the selected title gets the
        // selected style and the rest get the normal style.
        int tabCount = 3;
        for (int i = 0; i < tabCount; i++) {
            View indicator = tabHost.getTabWidget().getChildAt(i);
            TextView title = (TextView) indicator.findViewById(R.id.title);
            if (selectedTab == i) {
                title.setTextAppearance(R.style.SelectedTabTextStyle);
            } else {
                title.setTextAppearance(R.style.NormalTabTextStyle);
            }
        }
    }

    private void notifyFragmentSelected(int pos) {
        // Ignores indexes past the page count, then calls onSelected on the fragment the adapter
        // returns, if any.
        if (pos < pagerAdapter.getCount()) {
            PageFragment fragment = (PageFragment) pagerAdapter.getItem(pos);
            if (fragment != null) {
                fragment.onSelected();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLogger.logScreen(AnalyticsLogger.SA_CONTENT_PICKER_SCREEN);
    }

    @Override
    protected void onDestroy() {
        AppLog.info("onDestroy()", "ContentPickerActivity");
        // viewPager is cleared first so setTabsEnabled does nothing afterward. The pages are
        // released before the controller they share.
        super.onDestroy();
        viewPager = null;
        releaseFragments();
        selectionController.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes an open selected list. Otherwise it cancels the result and finishes. In both
        // cases the item still goes to super.
        if (item.getItemId() == android.R.id.home) {
            if (selectedContentListView.getVisibility() == View.VISIBLE) {
                hideSelectedList();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The null check covers the missing-permission path, where the list is never found. While
        // closing, back falls through to the default handling.
        if (selectedContentListView != null && selectedContentListView.getVisibility() == View.VISIBLE && !selectedListClosing) {
            hideSelectedList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events first go to this activity's selected-list handling, then to the current page
        // fragment. Default dispatch runs only if neither consumed the event, and the fragment is
        // skipped once the first step has handled it.
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            return super.dispatchKeyEvent(event);
        }
        boolean handled = handleDpadKey(event, currentFocus);
        PageFragment fragment = (PageFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment != null) {
            handled = handled || fragment.handleKeyEvent(event, currentFocus);
        }
        return handled || super.dispatchKeyEvent(event);
    }

    private boolean handleDpadKey(KeyEvent event, View v) {
        boolean handled = false;
        // Acts only when focus is on the visible selected list and only on key-up. Left moves the
        // outline from the minus button to the icon, and right from the icon to the minus button.
        // Both keys count as handled even when nothing moves.
        if (v.getId() == R.id.selected_content_list_view && selectedContentListView.getVisibility() == View.VISIBLE) {
            View targetView = null;
            int key = event.getKeyCode();
            if (event.getAction() == KeyEvent.ACTION_UP) {
                View actionBar_selected = selectedContentListView.getSelectedView();
                if (actionBar_selected != null && focusedItemView != null) {
                    switch (key) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            if (focusedItemView.getId() == R.id.item_info_minus) {
                                targetView = actionBar_selected.findViewById(R.id.item_icon);
                            }
                            handled = true;
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (focusedItemView.getId() == R.id.item_icon) {
                                targetView = actionBar_selected.findViewById(R.id.item_info_minus);
                            }
                            handled = true;
                            break;
                    }
                }
            }

            // targetView is set only when focusedItemView is non-null, so the calls below are on a
            // live view.
            if (targetView != null) {
                if (!focusedItemView.equals(targetView)) {
                    focusedItemView.setForeground(null);
                }
                focusedItemView = targetView;
                focusedItemView.setForeground(boundaryDrawable);
                AppLog.debug("Current focused: " + focusedItemView, "ContentPickerActivity");
            }
        }
        return handled;
    }

    private void hideSelectedList() {
        // The list's contents may have changed, so the pages are refreshed along with the
        // collapse.
        collapseSelectedList();
        refreshFragments();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a density change rebuilds views. Other changes just refresh the system bar theme.
        // Configuration.diff returns a bitmask of ActivityInfo.CONFIG_ flags, and the snapshot is
        // replaced on every call, so the next diff compares against this one.
        if (lastConfiguration != null) {
            int diff = lastConfiguration.diff(newConfig);
            boolean recreate = false;
            lastConfiguration = new Configuration(newConfig);
            if ((diff & ActivityInfo.CONFIG_DENSITY) != 0) {
                recreate = true;
            }
            if (recreate) {
                recreateViews();
            }
        }
        DisplayUtils.applySystemBarTheme(getWindow(), DisplayUtils.getSystemBarTheme(getResources()));

        super.onConfigurationChanged(newConfig);
    }

    private void launchResultActivity() {
        // Does nothing for an empty selection. Request code 4 marks this launch in
        // onActivityResult.
        if (selectionController.getSelectedSize() != 0) {
            Intent intent = selectionController.createNextIntent();
            startActivityForResult(intent, 4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.info("onActivityResult" + requestCode + " result = " + resultCode, "ContentPickerActivity");

        // An OK result for request 2 or 4 finishes the picker. Request 4 comes from
        // launchResultActivity; request 2 is not started in this class.
        if ((requestCode == 2
                || requestCode == 4)
                && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onSelectedContentChanged() {
        // Posted to the UI thread because the views below are touched. An empty selection hides
        // the list and the dim and re-enables tab touch.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                selectedContentAdapter.setItems(selectionController.getSelectedItems());
                selectedContentAdapter.notifyDataSetChanged();
                if (selectionController.getSelectedItems().isEmpty()) {
                    selectedContentListView.setVisibility(View.GONE);
                    dimmedLayout.setVisibility(View.GONE);
                    touchableTabLayout.setTouchEnabled(true);
                }
                updateActionBar();
                updateQuotaBar();
            }
        });
    }

    @Override
    public void setTabsEnabled(boolean enabled) {
        if (null == viewPager || null == tabLayout) {
            return;
        }
        viewPager.setPagingEnabled(enabled);
        tabLayout.setAlpha(enabled ? 1.f : 0.6f);
    }

    /**
     * TabHost needs a content view per tab; this one returns a zero-size plain view.
     */
    static class EmptyTabContentFactory implements TabHost.TabContentFactory {
        private final Context context;

        public EmptyTabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {

            View tabView = new View(context);
            tabView.setMinimumWidth(0);
            tabView.setMinimumHeight(0);
            return tabView;
        }
    }

    /**
     * With a selection, the title is cleared and the count and formatted size are shown. The
     * spoken description ends with an expand or a collapse hint depending on list visibility, and
     * the down arrow shows only while collapsed. With no selection, the "select files" text shows
     * and the bar is not focusable.
     */
    public void updateActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            AppLog.error("Action bar not updated. Action bar is null", "ContentPickerActivity");
            return;
        }

        int count = selectionController.getSelectedItems().size();
        AppLog.info("updateActionBar--count " + count, "ContentPickerActivity");
        // The first two entries of the formatted total size fill the filesize string.
        String[] arrayList = FileSizeFormatter.format(selectionController.getSelectedSize());

        String selectedText = getString(R.string.file_selected, new Object[] {count});
        LinearLayout countLayout = (LinearLayout) actionBarView.findViewById(R.id.selected_count_layout);
        TextView selectedText1 = (TextView) actionBarView.findViewById(R.id.selected_text);
        ImageView downArrow = (ImageView) actionBarView.findViewById(R.id.downArrow);

        if (count > 0) {
            actionBar.setTitle("");
            selectedCountText.setText(selectedText);
            selectedCountSize.setText(getString(R.string.filesize, arrayList[0], arrayList[1]));
            countLayout.setVisibility(View.VISIBLE);
            selectedText1.setVisibility(View.GONE);
            if (selectedContentListView.getVisibility() == View.VISIBLE) {
                actionBarView.setContentDescription(
                        selectedText + getString(R.string.filesize, arrayList[0], arrayList[1])
                                + getString(R.string.talk_back_double_tap_collapse));
                downArrow.setVisibility(View.GONE);
            } else {
                actionBarView.setContentDescription(
                        selectedText + getString(R.string.filesize, arrayList[0], arrayList[1])
                                + getString(R.string.talk_back_double_tap_expand));
                downArrow.setVisibility(View.VISIBLE);
            }
            actionBarView.setFocusable(true);
        } else {
            actionBar.setTitle(getText(R.string.select_files));
            selectedCountText.setText(getText(R.string.select_files));
            countLayout.setVisibility(View.GONE);
            selectedText1.setVisibility(View.VISIBLE);
            actionBarView.setContentDescription(
                    selectedText + getString(R.string.filesize, arrayList[0], arrayList[1])
                            + getString(R.string.talk_back_double_tap_collapse));
            actionBarView.setFocusable(false);
        }

        // Reattaches or removes the Next and root listeners to match the current selection, then
        // applies the font to the Next button.
        updateNextButton();
        FontStyler.applyFont(context, findViewById(R.id.nextButtonLayout), 0);
    }

    /**
     * The Next button and the tap-to-expand root respond only with a non-empty selection.
     * Otherwise their listeners are removed and Next is hidden.
     */
    private void updateNextButton() {
        View nextButton = actionBarView.findViewById(R.id.nextButtonLayout);
        View actionBarRootView = actionBarView.findViewById(R.id.actionBar_selected_rootView);

        boolean enableNextButton = !selectionController.getSelectedItems().isEmpty();

        nextButton.setVisibility(enableNextButton ? View.VISIBLE : View.GONE);
        nextButton.setOnClickListener(enableNextButton ? actionClickListener : null);
        actionBarRootView.setOnFocusChangeListener(enableNextButton ? focusChangeListener : null);
        actionBarRootView.setOnClickListener(enableNextButton ? actionClickListener : null);

        // With quota display on, Next is disabled and dimmed to 0.28 opacity when the selected
        // size exceeds the remaining quota, and stays enabled otherwise.
        if (enableNextButton && FeatureFlags.isEnabled(FeatureFlags.FEATURE_SHOW_QUOTA_USAGE_IN_PICKER)) {
            boolean isOverQuota = selectionController.getSelectedSize() > selectionController.getRemainingQuota();
            nextButton.setClickable(!isOverQuota);
            TextView nextTextView = (TextView) nextButton.findViewById(R.id.nextText);
            nextButton.setClickable(!isOverQuota);
            nextButton.setEnabled(!isOverQuota);
            nextTextView.setTextColor(getColor(!isOverQuota ? R.color.primary_color : R.color.title_primary_color));
            nextTextView.setAlpha(!isOverQuota ? 1f : 0.28f);
        }
    }

    /**
     * Does nothing with the feature flag off. With it on, the bar shows either a warning that
     * includes the delete-policy limit or the used-of-total text and progress.
     */
    private void updateQuotaBar() {
        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_SHOW_QUOTA_USAGE_IN_PICKER)) {
            quotaUsageBar.setVisibility(View.VISIBLE);

            TextView quotaTextView = (TextView) quotaUsageBar.findViewById(R.id.quota_text);
            ProgressBar quotaUsageProgressBar = (ProgressBar) quotaUsageBar.findViewById(R.id.quota_usage_progress);
            TextView quotaUsageTextView = (TextView) quotaUsageBar.findViewById(R.id.quota_usage_text);
            TextView quotaUsageWarningTextView = (TextView) quotaUsageBar.findViewById(R.id.quota_usage_warning_text);

            String msg = getResources().getString(R.string.quota_usage_warning_text, String.format("%d", DeletePolicy.getLimit(context)));
            quotaUsageWarningTextView.setText(msg);

            // Over quota: the progress bar is full and tinted with the error color, and the
            // warning replaces the usage text.
            if (selectionController.getSelectedSize() > selectionController.getRemainingQuota()) {
                quotaUsageTextView.setVisibility(View.GONE);
                quotaUsageWarningTextView.setVisibility(View.VISIBLE);
                quotaTextView.setVisibility(View.INVISIBLE);
                quotaUsageProgressBar.setProgress(quotaUsageProgressBar.getMax());
                quotaUsageProgressBar.setProgressTintList(ColorStateList.valueOf(getColor(R.color.progressbar_error_color)));
            } else {
                quotaUsageTextView.setVisibility(View.VISIBLE);
                quotaUsageWarningTextView.setVisibility(View.GONE);
                quotaTextView.setVisibility(View.VISIBLE);
                quotaUsageProgressBar.setProgressTintList(ColorStateList.valueOf(getColor(R.color.primary_dark)));

                // The used figure counts the current selection as if it were already uploaded.
                String[] usedSize = FileSizeFormatter.format(selectionController.getUsedQuota() + selectionController.getSelectedSize());
                String[] quota = FileSizeFormatter.format(selectionController.getTotalQuota());
                String spannableString = getString(R.string.filesize, usedSize[0], usedSize[1]);
                String displayFullMsg = getString(R.string.used_quota_size, usedSize[0], usedSize[1], quota[0], quota[1]);
                Spannable spannable = new SpannableString(displayFullMsg);
                // Colors the leading characters, as many as the formatted used size has, in the
                // primary dark color.
                spannable.setSpan(new ForegroundColorSpan(getColor(R.color.primary_dark)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                quotaTextView.setText(spannable);

                // For example, used 300 and selected 200 of a 1000 total gives 100*500/1000 = 50.
                int progress = (int) (100 * (selectionController.getUsedQuota() + selectionController.getSelectedSize()) / selectionController.getTotalQuota());
                quotaUsageProgressBar.setProgress(progress);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.info("onSaveInstanceState = ", "ContentPickerActivity");
        // The controller writes the selection, which onCreate passes back to the controller on
        // recreation.
        selectionController.saveState(outState);
    }

    /**
     * Pushes the controller's current selection into every page the adapter returns, so their
     * check states match.
     */
    public void refreshFragments() {
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            PageFragment f = (PageFragment) pagerAdapter.getItem(i);
            if (null != f) {
                f.updateSelection(selectionController.getSelection());
            }
        }
    }

    /**
     * The null check covers onDestroy after an early return in onCreate, where the adapter was
     * never built.
     */
    public void releaseFragments() {
        if (null != pagerAdapter) {
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                PageFragment f = (PageFragment) pagerAdapter.getItem(i);
                if (null != f) {
                    f.release();
                }
            }
        }
    }

    private void collapseSelectedList() {
        // The flag is set before the animation. At its end the list and dim hide, tab touch
        // returns, and the action bar shows the expand state again.
        selectedListClosing = true;
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.selected_content_slide_up);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.selected_content_fade_out);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                selectedListClosing = false;
                selectedContentListView.setVisibility(View.GONE);
                dimmedLayout.setVisibility(View.GONE);
                touchableTabLayout.setTouchEnabled(true);
                updateActionBar();
            }
        });
        selectedContentListView.startAnimation(slideUpAnimation);
        dimmedLayout.startAnimation(fadeOutAnimation);
    }

    private void expandSelectedList() {
        // The caller makes the views visible before this runs. Tab touches stay disabled while the
        // list is open.
        Animation slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.selected_content_slide_down);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.selected_content_fade_in);
        selectedContentListView.startAnimation(slideDownAnimation);
        dimmedLayout.startAnimation(fadeInAnimation);
        touchableTabLayout.setTouchEnabled(false);
    }

    private PagerAdapter.FragmentFactory createFragmentFactory() {
        // Indexes 0 to 2 match the tab order and any other index gives null. Every page gets the
        // shared selection controller.
        return new PagerAdapter.FragmentFactory() {

            @Override
            public Fragment createFragment(int pos) {
                PageFragment fragment;
                switch (pos) {
                    case 0:
                        fragment = new PhotoVideoFragment();
                        break;
                    case 1:
                        fragment = new DocumentFragment();
                        break;
                    case 2:
                        fragment = new OtherFragment();
                        break;
                    default:
                        return null;
                }
                fragment.setSelectionController(selectionController);
                return fragment;
            }
        };
    }


}
