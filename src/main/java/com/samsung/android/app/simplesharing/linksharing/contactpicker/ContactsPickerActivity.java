/*
 * Lets the user pick contacts from three pages (contacts, groups, recently shared) shown in a
 * ViewPager that is kept in step with a TabHost tab strip, with the chosen contacts shown as
 * removable chips and a search field that filters the visible page. ContactSelectionManager holds
 * the selection, search text, saved tab and loading state, and calls back through the
 * ContactPickerCallback methods here, so the activity updates chips, the count, the menu and the
 * pages. onCreate builds the views only after the permission check passes. onStart and onStop
 * register the contacts observer and save state, and contact changes are debounced through a
 * message handler that reloads every page. A density change swaps parts of the layout for freshly
 * inflated copies, and search focus slides the search bar up in landscape. Done returns the
 * manager's result intent.
 */
package com.samsung.android.app.simplesharing.linksharing.contactpicker;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toolbar;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.contactpicker.chipview.ChipScrollView;
import com.samsung.android.app.simplesharing.linksharing.contactpicker.chipview.ChipView;
import com.samsung.android.app.simplesharing.linksharing.contactpicker.chipview.ChipViewAdapter;
import com.samsung.android.app.simplesharing.linksharing.contactpicker.controller.ContactSelectionManager;
import com.samsung.android.app.simplesharing.linksharing.contactpicker.controller.adapter.BrowseDialogAdapter;
import com.samsung.android.app.simplesharing.linksharing.contactpicker.controller.adapter.ContactsPagerAdapter;
import com.samsung.android.app.simplesharing.linksharing.contactpicker.model.BrowseEntry;
import com.samsung.android.app.simplesharing.linksharing.contactpicker.model.ContactData;
import com.samsung.android.app.simplesharing.linksharing.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.linksharing.settings.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.settings.DeviceFeatures;
import com.samsung.android.app.simplesharing.linksharing.settings.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the selection manager's callback target, so the manager drives chip, count and dialog
 * updates through the overridden callback methods below.
 */
public class ContactsPickerActivity extends FragmentActivity implements ContactSelectionManager.ContactPickerCallback {
    private static final String TAG = "ContactsPickerActivity";

    /**
     * Debounce window in milliseconds between the last contact change or resume and the reload of
     * every page.
     */
    private static final int MESSAGE_DELAY = 1000;
    /**
     * Milliseconds to wait after a browse entry is selected and its dialog dismissed before that
     * position is made the default.
     */
    private static final int DEFAULT_SELECTION_DELAY = 500;
    private ContactsPagerAdapter pagerAdapter;
    private LinearLayout toolbarLayout, tabLayout;
    private TabHost tabHost;
    private ViewPager viewPager;
    private SearchView searchView;
    private ChipView chipView;
    private ChipScrollView chipScrollView;
    private Toolbar toolbar;
    private ContactSelectionManager selectionManager;
    private ChipViewAdapter chipAdapter;
    private ChipViewAdapter.ChipRemoveListener chipListener;
    /**
     * True while the search field holds input focus; back handling and the search-bar slide read
     * it, and leaving search clears it.
     */
    private boolean searchFocused = false;
    private ActivityMessageHandler messageHandler;
    private ContactsObserver mContactObserver;
    /**
     * At most one progress dialog is shown at a time; a new instance is created only when the
     * previous one is gone or hidden.
     */
    private ProgressDialog progressDialog;
    private AlertDialog browseDialog;
    /**
     * Adapter of the browse dialog most recently built; its selected position is -1 while no row
     * is chosen.
     */
    private BrowseDialogAdapter browseAdapter = null;
    private TextView selectedCountText;
    private LinearLayout searchLayout, mainLayout;

    /**
     * Set by a Ctrl key down and cleared by Ctrl up or by any key-up handled in onKeyUp; it
     * enables the Ctrl+F shortcut.
     */
    private boolean ctrlKeyPressed = false;
    /**
     * Negative distance the search bar last slid up, kept so the slide back down uses exactly the
     * same distance.
     */
    private float slideOffset = 0.0F;
    private Context context;
    /**
     * DOWN means the search bar sits in its laid-out place, UP means it has been slid to the top;
     * animateSearchBar flips it on each slide.
     */
    private ScrollDirection slideDirection = ScrollDirection.DOWN;
    /**
     * Created on the first browse-dialog request and bound to the looper of the thread making that
     * call.
     */
    protected Handler uiHandler;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabHost.OnTabChangeListener tabChangeListener;
    private SearchView.OnQueryTextListener queryTextListener;
    private SearchView.OnCloseListener closeListener;
    /**
     * Snapshot of the configuration last applied, diffed in onConfigurationChanged to detect a
     * density change.
     */
    private Configuration lastConfiguration;
    /**
     * Set when relayout could not rebuild chips because the selection was still loading; the next
     * onContactsAdded rebuilds every chip and clears it.
     */
    private boolean pendingChipRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info("onCreate", TAG);

        // Without the permissions the content view is never set, and fragments restored by the
        // framework are removed so that no page runs without the picker layout.
        if (!PermissionChecker.checkPermissions(this, 0)) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();

            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        } else {
            setContentView(R.layout.contact_picker);
            context = this;
            selectionManager = new ContactSelectionManager(this);

            toolbarLayout = (LinearLayout) findViewById(R.id.toolbar_layout);
            tabLayout = (LinearLayout) findViewById(R.id.tab);
            searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
            searchView = (SearchView) findViewById(R.id.contact_search);
            mainLayout = (LinearLayout) findViewById(R.id.contact_main_layout);

            setupActionBar();
            // Listeners must exist before setupTabs attaches tabChangeListener and before the
            // pager registers pageChangeListener.
            createListeners();
            // Tabs are mirrored in RTL, so the starting index depends on the layout direction.
            setupTabs(DisplayUtils.isRtl() ? 2 : 0);

            // Three pages, one per tab; the factory creates each fragment and hands it the
            // selection manager.
            pagerAdapter = new ContactsPagerAdapter(getSupportFragmentManager(), 3, createPagerFactory());
            viewPager = (ViewPager) findViewById(R.id.pager);
            // Keeping two pages on each side of the current one means that, with three pages, none
            // is destroyed while swiping.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(pageChangeListener);
            viewPager.setCurrentItem(DisplayUtils.isRtl() ? 2 : 0);

            // Removing a chip drops the contact from the selection, then refreshes every page's
            // list and the count label.
            chipListener = new ChipViewAdapter.ChipRemoveListener() {
                @Override
                public void onChipRemoved(final ContactData recipient) {
                    selectionManager.removeContact(recipient);
                    refreshPages();
                    updateSelectedCount();
                }
            };

            chipView = (ChipView) findViewById(R.id.chipview);
            chipScrollView = (ChipScrollView) findViewById(R.id.selected_contact_list_scrollView);
            chipView.setScrollView(chipScrollView);
            chipAdapter = new ChipViewAdapter(this, chipListener);
            chipView.setAdapter(chipAdapter);
            // Restores selection, search text and tab from the intent or saved state; the count,
            // tab and query reads below depend on it having run first.
            selectionManager.initialize(getIntent(), savedInstanceState);
            updateSelectedCount();
            int tabIndex = selectionManager.getSavedTab();
            // Changing the tab fires tabChangeListener, which moves the pager to the matching
            // page.
            tabHost.setCurrentTab(tabIndex);
            // The query listener is attached before the saved text is restored, so the restored
            // query filters the current page.
            searchView.setOnQueryTextListener(queryTextListener);
            searchView.setOnCloseListener(closeListener);
            setSearchText(selectionManager.getSearchText());
            notifyPageSelected(tabIndex);
            mContactObserver = new ContactsObserver();
            // Created on the main thread, so debounced refresh messages are handled there even
            // when the observer is notified from another thread.
            messageHandler = new ContactsPickerActivity.ActivityMessageHandler(this);

            boolean isLandscape = DisplayUtils.isLandscape(this.getResources());
            DisplayUtils.updateSystemBars(this.getWindow(), isLandscape);
            setSearchFocusListener(false);
            // Copied so later diffs compare against this snapshot rather than a live object.
            lastConfiguration = new Configuration(getResources().getConfiguration());
            registerLayoutListener();
            applyWindowStyle();
        }
    }

    /**
     * Installs the focus listener that keeps searchFocused in step with the field, slides the
     * search bar through animateSearchBar and logs a search tap when focus is gained; isRelayout
     * only changes the log prefix.
     */
    private void setSearchFocusListener(final boolean isRelayout) {
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AppLog.debug((isRelayout ? "relayout " : "onCreate ") + "mSearchView, onFocusChanged : " + hasFocus, TAG);
                searchFocused = hasFocus;
                animateSearchBar(hasFocus);
                if (searchFocused) {
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTACT_TAP_SEARCH);
                }
            }
        });
    }

    /**
     * The system-bar flags apply on every device; the rest runs only in tablet mode. In landscape
     * the main panel width is set to the display height, e.g. 1600 px on a 2560x1600 display, over
     * a transparent window with the list background. In portrait it takes the full width with
     * tab-colour backgrounds.
     */
    private void applyWindowStyle() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        boolean isLandscape = DisplayUtils.isLandscape(getResources());

        display.getMetrics(metrics);
        Window window = getWindow();

        // Clearing translucent status and drawing the system bar backgrounds is what lets
        // setStatusBarColor below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (DeviceFeatures.isTabletMode()) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();

            if (isLandscape) {
                DisplayUtils.updateSystemBars(window, false);
                window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
                window.setBackgroundDrawable(getDrawable(android.R.color.transparent));
                params.width = metrics.heightPixels;

                Drawable background = getDrawable(R.drawable.share_list_background);

                mainLayout.setBackground(background);
                toolbarLayout.setBackground(background);
                toolbar.setBackground(background);
            } else {
                params.width = metrics.widthPixels;
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.statusbar_color));

                Drawable background = getDrawable(R.color.tab_color);

                mainLayout.setBackground(background);
                toolbarLayout.setBackground(background);
                toolbar.setBackgroundColor(getColor(R.color.tab_color));
            }
        }
    }

    /**
     * Swaps the toolbar, tab strip, search field and chip scroll view for copies inflated under
     * the new density. Each copy goes into the index its predecessor held in the same parent. The
     * action bar, tabs, chips and listeners are then rebuilt on the new views, while the pager,
     * search layout and main layout are kept.
     */
    private void relayoutForConfiguration(Configuration newConfig) {
        // Detach the focus listener while the views are replaced; it is attached again at the end
        searchView.setOnQueryTextFocusChangeListener(null);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View layout = layoutInflater.inflate(R.layout.contact_picker, null);
        int currentConfigDensity = lastConfiguration.densityDpi;
        int newConfigDensity = newConfig.densityDpi;
        int index;
        ViewGroup parent;
        // Read before the tab strip is replaced, because the new TabHost does not carry the old
        // selection.
        int tabIndex = tabHost.getCurrentTab();

        parent = (ViewGroup) toolbarLayout.getParent();
        index = parent.indexOfChild(toolbarLayout);
        parent.removeView(toolbarLayout);
        toolbarLayout = (LinearLayout) layout.findViewById(R.id.toolbar_layout);
        ((ViewGroup) toolbarLayout.getParent()).removeView(toolbarLayout);

        parent.addView(toolbarLayout, index);

        parent = (ViewGroup) tabLayout.getParent();
        index = parent.indexOfChild(tabLayout);
        parent.removeView(tabLayout);
        tabLayout = (LinearLayout) layout.findViewById(R.id.tab);
        ((ViewGroup) tabLayout.getParent()).removeView(tabLayout);
        parent.addView(tabLayout, index);

        // The query is stored in the manager before the old field is discarded and is restored
        // into the new field by setSearchText below.
        String currentSearchStr = searchView.getQuery().toString();
        selectionManager.setSearchText(currentSearchStr);

        parent = (ViewGroup) searchView.getParent();
        index = parent.indexOfChild(searchView);
        parent.removeView(searchView);
        searchView = (SearchView) layout.findViewById(R.id.contact_search);
        ((ViewGroup) searchView.getParent()).removeView(searchView);
        parent.addView(searchView, index);

        int scrollViewHeight = chipScrollView.getLayoutParams().height;
        // Scales the chip area height by the density ratio, e.g. 200 px at 320 dpi becomes
        // 200*480/320 = 300 px at 480 dpi; multiplying before dividing keeps integer precision.
        int updatedHeight = (scrollViewHeight * newConfigDensity) / currentConfigDensity;

        parent = (ViewGroup) chipScrollView.getParent();
        index = parent.indexOfChild(chipScrollView);
        parent.removeView(chipScrollView);
        chipScrollView = (ChipScrollView) layout.findViewById(R.id.selected_contact_list_scrollView);
        ((ViewGroup) chipScrollView.getParent()).removeView(chipScrollView);
        parent.addView(chipScrollView, index);

        setupActionBar();
        setupTabs(tabIndex);

        // Looked up again after the swap, so chips go into the chip view now in the activity's
        // hierarchy.
        chipView = (ChipView) findViewById(R.id.chipview);
        chipView.setScrollAnimation(false);
        chipView.attachScrollView(chipScrollView, updatedHeight);
        chipAdapter = new ChipViewAdapter(this, chipListener);
        chipView.setAdapter(chipAdapter);
        // The layout transition and scroll animation are switched off while existing chips are
        // re-added, so they appear at once; both are restored right after.
        LayoutTransition transition = chipView.getLayoutTransition();
        chipView.setLayoutTransition(null);
        // While the manager is still loading, the selection is incomplete, so rebuilding waits for
        // onContactsAdded.
        if (!selectionManager.isLoading()) {
            addChipViews();
        } else {
            pendingChipRefresh = true;
        }
        chipView.setLayoutTransition(transition);
        chipView.setScrollAnimation(true);
        updateSelectedCount();
        tabHost.setCurrentTab(tabIndex);
        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setOnCloseListener(closeListener);
        setSearchText(selectionManager.getSearchText());

        notifyPageSelected(tabIndex);
        // The new field starts without focus, so the flag is reset before the focus listener is
        // attached again.
        searchFocused = false;
        setSearchFocusListener(true);
    }

    /**
     * Adds one chip per selected contact in selection order, so chip positions match selection
     * indexes as onContactsRemoved and updateSmsStatus expect.
     */
    private void addChipViews() {
        for (ContactData chipItem : selectionManager.getSelectedContacts()) {
            chipView.addView(chipAdapter.createChip(chipView, chipItem));
        }
        pendingChipRefresh = false;
    }

    /**
     * Makes the toolbar the action bar with a custom view filling it; runs again on relayout
     * because the toolbar is replaced.
     */
    private void setupActionBar() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setActionBar(toolbar);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View mActionBarCustomView = layoutInflater.inflate(R.layout.contact_picker_actionbar_layout, null);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0f);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(mActionBarCustomView, lp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Looked up on every call, since relayout replaces the views that hold the count label.
        selectedCountText = (TextView) findViewById(R.id.selected_count_text);
    }

    /**
     * Builds three tabs in fixed order (contacts, groups, recently shared), matching the factory's
     * page indexes 0 to 2, with the localized title as each tab tag. The change listener is
     * attached only after the initial setCurrentTab, so no callback reaches the pager before it
     * exists in onCreate.
     */
    private void setupTabs(int startTab) {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        String contactsString = getResources().getString(R.string.contacts);
        View contactTabView = createTabIndicator(contactsString);
        addTab(tabHost.newTabSpec(contactsString).setIndicator(contactTabView));

        String organizationString = getResources().getString(R.string.groups);
        View organizationTabView = createTabIndicator(organizationString);
        addTab(tabHost.newTabSpec(organizationString).setIndicator(organizationTabView));

        String recentString = getResources().getString(R.string.recently_shared);
        View recentTabView = createTabIndicator(recentString);
        addTab(tabHost.newTabSpec(recentString).setIndicator(recentTabView));

        tabHost.setCurrentTab(startTab);
        updateTabColors(startTab);

        tabHost.setOnTabChangedListener(tabChangeListener);
    }

    private void createListeners() {
        // Only onPageSelected acts; scroll progress and scroll state are ignored.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages are mirrored in RTL layouts
                if (DisplayUtils.isRtl()) {
                    // With three pages, pager position 0 becomes tab 2 and 1 stays 1; the mapping
                    // is its own inverse, so the same formula also converts tab to page.
                    position = pagerAdapter.getCount() - 1 - position;
                }
                AppLog.info("onPageSelected pos = " + position, TAG);

                // Keeps the tab strip in step when the user swipes.
                tabHost.setCurrentTab(position);

                // searchview query reset
                selectionManager.setSearchText("");
                setSearchText("");

                // Every page's search is cleared, not just the new one, so a page shown later
                // never keeps an old filter.
                for (int listIndex = 0; listIndex < pagerAdapter.getCount(); listIndex++) {
                    PickerPage currPage = (PickerPage) pagerAdapter.getItem(listIndex);
                    if (currPage != null) {
                        currPage.clearSearch();
                    }
                }
                // Passed a tab index; notifyPageSelected maps it back to a pager index itself.
                notifyPageSelected(position);
                // Events are keyed by tab index, so LTR and RTL log the same event for the same
                // page.
                switch (position) {
                    case 0:
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTACT_TAP_CONTACTS);
                        break;
                    case 1:
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTACT_TAP_GROUP);
                        break;
                    case 2:
                        AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTENT_TAP_OTHERS);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        // Maps the tab to its pager index and moves the pager there; tab colours use the raw tab
        // index because they follow the tab strip.
        tabChangeListener = new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int currentTab = tabHost.getCurrentTab();
                if (DisplayUtils.isRtl()) {
                    currentTab = pagerAdapter.getCount() - 1 - currentTab;
                }
                AppLog.info("TabHost = " + currentTab, TAG);
                // This listener and pageChangeListener call each other, each setting the other's
                // position to the one it already reports.
                viewPager.setCurrentItem(currentTab);
                updateTabColors(tabHost.getCurrentTab());
            }
        };

        queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                AppLog.debug("onQueryTextChange: " + newText, TAG);
                // Stored in the manager so the text survives relayout and state saving.
                selectionManager.setSearchText(newText);

                int currentTab = tabHost.getCurrentTab();
                if (DisplayUtils.isRtl()) {
                    currentTab = pagerAdapter.getCount() - 1 - currentTab;
                }
                // Only the visible page is filtered; the others are cleared whenever the page
                // changes.
                PickerPage currPage = (PickerPage) pagerAdapter.getItem(currentTab);
                if (currPage != null) {
                    currPage.filter(newText);
                }

                return true;
            }
        };

        closeListener = new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Clears only the visible page's filter; returning true reports the close as
                // handled by this listener.
                int currentTab = tabHost.getCurrentTab();
                if (DisplayUtils.isRtl()) {
                    currentTab = pagerAdapter.getCount() - 1 - currentTab;
                }

                PickerPage currPage = (PickerPage) pagerAdapter.getItem(currentTab);

                if (currPage != null) {
                    currPage.clearSearch();
                }

                return true;
            }
        };
    }

    private View createTabIndicator(String title) {
        View tabView = getLayoutInflater().inflate(R.layout.tab_indicator_view, null);
        TextView textView = (TextView) tabView.findViewById(R.id.title);
        textView.setText(title);
        return tabView;
    }

    /**
     * Expects exactly three tab children; the index is a tab-strip position, not a pager position.
     */
    private void updateTabColors(int selectedTab) {
        for (int i = 0; i < 3; i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.title);
            if (selectedTab == i) {
                tv.setTextAppearance(R.style.SelectedTabTextStyle);
            } else {
                tv.setTextAppearance(R.style.NormalTabTextStyle);
            }
        }
    }

    /**
     * TabHost requires content for every tab; the factory supplies an empty view because the pages
     * themselves live in the ViewPager.
     */
    private void addTab(TabHost.TabSpec tabSpec) {
        tabSpec.setContent(new TabViewFactory(this));
        tabHost.addTab(tabSpec);
    }

    /**
     * Asks every page, not only the visible one, to refresh its list, since a selection change can
     * show on any page.
     */
    public void refreshPages() {
        int currentTab;

        for (currentTab = 0; currentTab < pagerAdapter.getCount(); currentTab++) {
            PickerPage currPage = (PickerPage) pagerAdapter.getItem(currentTab);
            if (currPage != null) {
                currPage.refreshList();
            }
        }
    }

    /**
     * Both branches set the query through the SearchView, so a changed text reaches
     * onQueryTextChange and refilters the current page. Empty text also disables the field and
     * drops its focus, leaving search mode.
     */
    private void setSearchText(String mainSearchText) {
        AppLog.debug("mSearchView: setQuery = " + mainSearchText, TAG);
        if (!TextUtils.isEmpty(mainSearchText)) {
            searchView.setQuery(mainSearchText, true);
        } else {
            searchView.setQuery("", true);
            searchView.setEnabled(false);
            searchView.clearFocus();

        }
    }

    /**
     * Takes a tab index and converts it to a pager index in RTL; the bound check skips an index at
     * or past the page count.
     */
    private void notifyPageSelected(int position) {
        if (DisplayUtils.isRtl()) {
            position = pagerAdapter.getCount() - 1 - position;
        }

        if (position < pagerAdapter.getCount()) {
            PickerPage currPage = (PickerPage) pagerAdapter.getItem(position);
            if (currPage != null) {
                currPage.onSelected();
            }
        }
    }

    @Override
    protected void onStart() {
        AppLog.info("onStart", TAG);
        // Observes phone-number data and its descendants; registered here and removed in onStop,
        // so changes made while stopped trigger no reloads.
        getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, mContactObserver);
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppLog.info("onStop", TAG);
        getContentResolver().unregisterContentObserver(mContactObserver);
        // The current tab is handed to the manager before saveState, so the saved state includes
        // it.
        selectionManager.setCurrentTab(tabHost.getCurrentTab());
        selectionManager.saveState();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume schedules one debounced reload, replacing any reload still pending.
        messageHandler.removeMessages(0);
        messageHandler.sendEmptyMessageDelayed(0, MESSAGE_DELAY);

        AnalyticsLogger.logScreen(AnalyticsLogger.SA_CONTACT_PICKER_SCREEN);
    }

    @Override
    public void onDestroy() {
        AppLog.info("onDestroy", TAG);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While search has focus, the first back press leaves search mode instead of closing the
        // picker.
        if (!searchFocused) {
            super.onBackPressed();
        } else {
            // Leave search mode instead of closing the picker
            searchFocused = false;
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setEnabled(false);
        }
    }

    /**
     * Done is shown only when at least one contact is selected; updateSelectedCount refreshes this
     * through invalidateOptionsMenu.
     */
    private void updateMenuItems(Menu menu) {
        MenuItem doneMenuItem = menu.findItem(R.id.menuDone);
        doneMenuItem.setVisible(selectionManager.getSelectedCount() > 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_picker_menu, menu);
        updateMenuItems(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateMenuItems(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch ((int) item.getItemId()) {
            case android.R.id.home:
                // The up button acts as cancel and returns no selection.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.menuDone:
                // Returns the manager's result intent and logs how many contacts were sent.
                setResult(RESULT_OK, selectionManager.getResultIntent());
                AnalyticsLogger.logEventWithCount(AnalyticsLogger.SA_CONTACT_ACTION_SEND, selectionManager.getSelectedCount());
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.info("onSaveInstanceState = ", TAG);
        // Passes the live query, so the saved state holds whatever is typed at this moment.
        selectionManager.saveInstanceState(outState, searchView.getQuery().toString());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each touch down outside the search field's visible rect, the keyboard is hidden; the
        // event is still dispatched normally afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            searchView.getGlobalVisibleRect(rect);
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a density change swaps views; orientation and other changes are handled by the
        // system-bar, search-bar and window-style steps below.
        if (lastConfiguration != null) {
            int diff = lastConfiguration.diff(newConfig);

            if ((diff & ActivityInfo.CONFIG_DENSITY) != 0) {
                relayoutForConfiguration(newConfig);
            }
        }
        // Snapshot updated after the diff so the next change compares against this one.
        lastConfiguration = new Configuration(newConfig);
        boolean isLandscape = DisplayUtils.isLandscape(this.getResources());
        DisplayUtils.updateSystemBars(this.getWindow(), isLandscape);
        // Resets the chip layout and re-places the search bar after the next layout pass for the
        // new configuration.
        registerLayoutListener();
        applyWindowStyle();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onContactsAdded(List<ContactData> contactItems) {
        // After a deferred relayout the chip view holds no chips, so the full selection is added
        // instead of only this batch.
        if (pendingChipRefresh) {
            addChipViews();
        } else {
            ArrayList<View> chipViews = new ArrayList<View>();

            for (ContactData chipItem : contactItems) {
                View v = chipAdapter.createChip(chipView, chipItem);
                chipViews.add(v);
            }
            if (!chipViews.isEmpty()) {
                // New chips are added as one batch, and not at all for an empty list.
                chipView.addChips(chipViews);
            }
        }
        refreshPages();

        updateSelectedCount();

        // Adding contacts ends search mode.
        clearSearchFocus();
    }

    @Override
    public void onContactsRemoved(List<Integer> itemIndexes) {
        // Chip views are collected before any removal, so every index refers to the positions
        // before removal; removing one by one would shift the later indexes.
        ArrayList<View> chipViews = new ArrayList<View>();

        for (int i : itemIndexes) {
            chipViews.add(chipView.getChildAt(i));
        }
        if (!chipViews.isEmpty()) {
            chipView.removeChips(chipViews);
        }
        refreshPages();

        updateSelectedCount();

        clearSearchFocus();
    }

    @Override
    public void showProgressDialog() {
        AppLog.debug("showProgressDialog ", TAG);

        // A new dialog is built only when none is showing, so repeated calls never stack dialogs;
        // it cannot be cancelled, so it stays up until dismissProgressDialog.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.dialog_processing));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.tw_progress_material, null));
            progressDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            AppLog.debug("mProgressDialog.dismiss()", TAG);
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Drops focus, disables the field and resets the flag, ending search mode without changing the
     * query.
     */
    private void clearSearchFocus() {
        AppLog.debug("mSearchView: removeSearchFocus", TAG);
        searchView.clearFocus();
        searchView.setEnabled(false);
        searchFocused = false;
    }

    /**
     * With no selection the prompt text is shown; otherwise the selected count and the maximum,
     * e.g. 3 and 10, fill the two placeholders of the count string. The menu is invalidated so
     * Done visibility follows.
     */
    public void updateSelectedCount() {
        Resources rsc = getResources();
        List<ContactData> selectedContacts = selectionManager.getSelectedContacts();

        if (selectedContacts.isEmpty()) {
            selectedCountText.setText(rsc.getText(R.string.select_contacts));

        } else {
            selectedCountText.setText(String.format(rsc.getString(R.string.selected_limited_count), selectionManager.getSelectedCount(), selectionManager.getMaxCount()));
        }
        invalidateOptionsMenu();
    }

    @Override
    public void requestDataBrowseDialog(final List<BrowseEntry> dialogEntries, final ContactData contactItem, final String dialogTitle) {
        // Handler created lazily on first use.
        if (uiHandler == null) {
            uiHandler = new Handler();
        }
        // Copied so later changes to the caller's list do not alter the dialog rows.
        final List<BrowseEntry> entries = new ArrayList<BrowseEntry>(dialogEntries);
        // Shown after a 100 ms delay rather than inside the caller's call.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBrowseDialog(entries, contactItem, dialogTitle);
                AppLog.debug("run run run", TAG);
            }
        }, 100);
    }

    /**
     * Builds a single-choice dialog listing the entries, with a select button and a set-as-default
     * button.
     */
    private void showBrowseDialog(final List<BrowseEntry> entries, ContactData contactItem, String dialogTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only one browse dialog at a time; a request arriving while one is showing is ignored.
        if (browseDialog != null && browseDialog.isShowing()) {
            AppLog.info("showDataBrowseDialog - dialog already exist", TAG);
        } else {
            String mainInfo = contactItem.getMainData();
            // The contact's main data is split on ", " and its first part is compared with each
            // entry's data to preselect a row.
            String[] mainEntry = mainInfo.split(", ");
            // Falls back to -1 when no entry matches
            int defaultIndex = 0;
            for (BrowseEntry dialogEntry : entries) {
                if (TextUtils.equals(dialogEntry.getData(), mainEntry[0])) {
                    break;
                }
                defaultIndex++;
            }
            // The loop runs to entries.size() only when nothing matched, e.g. entries [a, b, c]
            // with main data "b, x" give 1, while "z" gives 3 and so -1.
            if (defaultIndex == entries.size()) {
                defaultIndex = -1;
            }

            builder.setTitle(dialogTitle);
            browseAdapter = new BrowseDialogAdapter(this, R.layout.select_dialog_item, entries);
            browseAdapter.setSelectedPosition(defaultIndex);
            // Checked item -1 because the adapter tracks the selected row itself.
            builder.setSingleChoiceItems(browseAdapter, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    // Tapping the row already selected applies it and closes the dialog; tapping
                    // another row only selects it and enables the buttons.
                    if (index >= 0 && index < entries.size()) {
                        AppLog.debug("onClick index = " + index, TAG);
                        if (browseAdapter.getSelectedPosition() == index) {
                            BrowseEntry selectedBrowseEntry = entries.get(browseAdapter.getSelectedPosition());
                            selectBrowseItem(selectedBrowseEntry);
                            dialog.dismiss();
                        } else {
                            browseAdapter.setSelectedPosition(index);
                            browseAdapter.notifyDataSetChanged();
                            // The positive button is set-as-default; the negative one, select, is
                            // enabled only when the entry has a data id.
                            browseDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                            if (!TextUtils.isEmpty(entries.get(index).getDataId())) {
                                browseDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                            }
                        }
                    }
                }
            });

            // Applies the selected entry and closes; does nothing while no row is selected.
            builder.setNegativeButton(R.string.menu_select, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppLog.debug("onClick Positive mDataBrowseDialogSelectedPosition = " + browseAdapter.getSelectedPosition(), TAG);
                    if (browseAdapter.getSelectedPosition() != -1) {
                        BrowseEntry selectedBrowseEntry = entries.get(browseAdapter.getSelectedPosition());
                        selectBrowseItem(selectedBrowseEntry);
                        dialog.dismiss();
                    }
                }
            });

            // Applies the selected entry and closes, then after DEFAULT_SELECTION_DELAY asks the
            // manager to make that position the default.
            builder.setPositiveButton(R.string.menu_set_as_default, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppLog.debug("onClick Negative mDataBrowseDialogSelectedPosition = " + browseAdapter.getSelectedPosition(), TAG);
                    if (browseAdapter.getSelectedPosition() != -1) {
                        BrowseEntry selectedBrowseEntry = entries.get(browseAdapter.getSelectedPosition());
                        selectBrowseItem(selectedBrowseEntry);
                        dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The position is read from the browseAdapter field when the
                                // delayed task runs.
                                selectionManager.setDefault(browseAdapter.getSelectedPosition());
                            }
                        }, DEFAULT_SELECTION_DELAY);
                    }
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            browseDialog = builder.create();
            browseDialog.show();
        }
    }

    /**
     * Hands the entry to the manager, then refreshes every page so the choice shows.
     */
    private void selectBrowseItem(BrowseEntry selectedBrowseEntry) {
        selectionManager.selectEntry(selectedBrowseEntry);
        refreshPages();
    }

    /**
     * The message content is ignored; every page reloads its data.
     */
    private void onDelayedRefresh(Message msg) {
        int currentTab;

        for (currentTab = 0; currentTab < pagerAdapter.getCount(); currentTab++) {
            PickerPage currPage = (PickerPage) pagerAdapter.getItem(currentTab);
            if (currPage != null) {
                currPage.reloadData();
            }
        }
    }

    /**
     * Walks the selection and the chips in parallel by index, skipping positions with no chip. The
     * SMS icon is shown for contacts that are not SMS-capable and hidden for those that are.
     * Visibility changes only when it disagrees, and each change is logged.
     */
    @Override
    public void updateSmsStatus() {
        int counter = 0;
        for (ContactData contactItem : selectionManager.getSelectedContacts()) {
            View v = chipView.getChildAt(counter);
            boolean isSmsCapable = contactItem.isSmsCapable();
            if (v != null) {
                ImageView smsIcon = (ImageView) v.findViewById(R.id.contact_sms_image);
                if (smsIcon != null && ((isSmsCapable && smsIcon.getVisibility() == View.VISIBLE) || (!isSmsCapable && smsIcon.getVisibility() != View.VISIBLE))) {
                    AppLog.debug("Updated status of: " + contactItem.getDisplayName(), TAG);
                    smsIcon.setVisibility(isSmsCapable ? View.GONE : View.VISIBLE);
                }
            }
            counter++;
        }
    }

    /**
     * Resets the chip layout and registers a one-shot layout listener. The listener removes itself
     * on its first call, then places the search bar for the current focus once getTop reflects the
     * new layout.
     */
    private void registerLayoutListener() {
        if (chipView != null) {
            chipView.resetLayout();
        }
        searchLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        searchLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        animateSearchBar(searchFocused);
                    }
                });
    }

    /**
     * Slides the search bar between its laid-out place and the top while fading the toolbar, tabs
     * and chips.
     */
    private void animateSearchBar(boolean hasFocus) {
        boolean isLandscape = DisplayUtils.isLandscape(getResources());
        // Landscape slides up on focus and back down on focus loss; portrait only ever slides an
        // UP bar back down, never up.
        if ((isLandscape && hasFocus && slideDirection == ScrollDirection.DOWN) || (isLandscape && !hasFocus && slideDirection == ScrollDirection.UP) || (!isLandscape && slideDirection == ScrollDirection.UP)) {
            LinearLayout.LayoutParams searchLayoutParams;
            float endAlpha;
            float slideDistance;
            if (slideDirection == ScrollDirection.DOWN) {
                endAlpha = 0.0f;
                // E.g. a bar whose top is at 240 px gives an offset of -240, and the slide back
                // later moves it +240.
                slideOffset = -searchLayout.getTop();
                slideDirection = ScrollDirection.UP;
                slideDistance = slideOffset;
            } else {
                endAlpha = 1.0f;
                slideDirection = ScrollDirection.DOWN;
                slideDistance = -slideOffset;
            }
            searchLayoutParams = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();
            // Animates the top margin from its current value by the distance, e.g. 0 to -240 going
            // up and -240 to 0 coming down.
            ValueAnimator slideAnimator = ValueAnimator.ofInt(searchLayoutParams.topMargin, (int) (searchLayoutParams.topMargin + slideDistance));
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Layout params are captured once, and their top margin is updated in place on
                // every frame.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int margin = (Integer) animation.getAnimatedValue();
                    lp.setMargins(lp.leftMargin, margin, lp.rightMargin, lp.bottomMargin);
                    searchLayout.setLayoutParams(lp);
                    searchLayout.requestLayout();
                }
            });

            slideAnimator.setDuration(300);
            slideAnimator.setTarget(searchLayout);

            // Fade the toolbar, the tabs and the chips
            ObjectAnimator animator1 = new ObjectAnimator();
            // Fades the toolbar to endAlpha, 0 going up and 1 coming down.
            animator1.setDuration(300);
            animator1.setFloatValues(endAlpha);
            animator1.setTarget(toolbarLayout);
            animator1.setProperty(View.ALPHA);

            ObjectAnimator animator2 = new ObjectAnimator();
            animator2.setDuration(300);
            animator2.setFloatValues(endAlpha);
            animator2.setTarget(tabLayout);
            animator2.setProperty(View.ALPHA);

            ObjectAnimator animator3 = new ObjectAnimator();
            animator3.setDuration(300);
            animator3.setFloatValues(endAlpha);
            animator3.setTarget(chipScrollView);
            animator3.setProperty(View.ALPHA);

            // One easing curve shared by all four animators, which each run 300 ms.
            PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0f, 0.2f, 1f);
            slideAnimator.setInterpolator(pathInterpolator);
            animator1.setInterpolator(pathInterpolator);
            animator2.setInterpolator(pathInterpolator);
            animator3.setInterpolator(pathInterpolator);

            AnimatorSet animatorSet = new AnimatorSet();
            // All four animations start and run together.
            animatorSet.play(slideAnimator).with(animator1).with(animator2).with(animator3);
            animatorSet.start();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();

        switch (keyCode) {
            case KeyEvent.KEYCODE_CTRL_RIGHT:
            case KeyEvent.KEYCODE_CTRL_LEFT:
                // Ctrl presses are consumed here with handled left true, so they never reach the
                // pages or the default dispatch.
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    ctrlKeyPressed = true;
                    AppLog.info("mCtrlKeyPressed true", TAG);
                } else {
                    ctrlKeyPressed = false;
                    AppLog.info("mCtrlKeyPressed false", TAG);
                }
                break;
            default:
                PickerPage currPage = (PickerPage) pagerAdapter.getItem(viewPager.getCurrentItem());
                // Let the current page handle the key before the activity does
                handled = (currPage != null && currPage.handleKeyEvent(event, chipScrollView)) || super.dispatchKeyEvent(event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_F:
                // Ctrl+F focuses the search field; the search key focuses it without a modifier.
                if (ctrlKeyPressed) {
                    searchView.requestFocus();
                    AppLog.info("onKeyUp - KeyEvent.KEYCODE_F, mCtrlKeyPressed = " + ctrlKeyPressed, TAG);
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
                searchView.requestFocus();
                AppLog.info("onKeyUp - KeyEvent.KEYCODE_SEARCH", TAG);
                break;
            default:
                break;
        }
        // Cleared after any key-up that reaches this method, so each Ctrl press enables a single
        // Ctrl+F.
        if (ctrlKeyPressed) {
            ctrlKeyPressed = false;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Maps page index 0, 1 and 2 to the contacts, groups and recent fragments, and hands each the
     * shared selection manager.
     */
    private ContactsPagerAdapter.PageFragmentFactory createPagerFactory() {
        return new ContactsPagerAdapter.PageFragmentFactory() {
            @Override
            public Fragment createFragment(int index) {
                Fragment page = null;
                switch (index) {
                    case 0:
                        page = new ContactsFragment();
                        break;
                    case 1:
                        page = new GroupsFragment();
                        break;
                    case 2:
                        page = new RecentFragment();
                        break;
                    // Any other index yields null, which is returned without setup.
                    default:
                }
                if (page != null) {
                    ((PickerPage) page).setSelectionManager(selectionManager);
                }
                return page;
            }
        };
    }

    private enum ScrollDirection {
        UP, DOWN
    }

    /**
     * With a null handler, onChange is delivered on a binder thread; it only posts to
     * messageHandler, which runs the reload on the main thread.
     */
    private class ContactsObserver extends ContentObserver {

        public ContactsObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Removing before resending restarts the window, e.g. changes at 0, 400 and 900 ms
            // give one reload at 1900 ms.
            messageHandler.removeMessages(0);
            messageHandler.sendEmptyMessageDelayed(0, MESSAGE_DELAY);
        }
    }

    /**
     * Supplies empty, zero-minimum-size tab content, so the TabHost serves only as the tab strip.
     */
    static class TabViewFactory implements TabHost.TabContentFactory {
        private final Context tabContext;

        public TabViewFactory(Context context) {
            tabContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(tabContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Holds the activity weakly, so pending delayed messages do not keep it alive; a message is
     * dropped if the activity has already been collected.
     */
    static class ActivityMessageHandler extends Handler {
        private final WeakReference<ContactsPickerActivity> activityRef;

        ActivityMessageHandler(ContactsPickerActivity cpActivity) {
            activityRef = new WeakReference<ContactsPickerActivity>(cpActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactsPickerActivity cpActivity = activityRef.get();
            if (cpActivity != null) {
                cpActivity.onDelayedRefresh(msg);
            }
        }
    }
}
