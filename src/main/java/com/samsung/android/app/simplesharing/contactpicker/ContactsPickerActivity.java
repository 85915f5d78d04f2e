/*
 * Runs a three-page contact picker: a ViewPager of contact, group and recently shared pages kept
 * in step with a TabHost whose tabs carry empty content, a search box that filters the current
 * page, and a chip strip listing the selected contacts. A SelectionModel holds the selection,
 * search text and saved tab, and it reaches back through the Listener methods (addChips,
 * removeChips, progress and data-browse dialogs, SMS icons). The activity answers those calls by
 * rebuilding chips, refreshing every page and updating the count text and the Done item. In
 * right-to-left layouts, tab index and pager index are mirrored as count - 1 - index wherever one
 * is mapped to the other. Phone-contact changes are debounced through a weak-referenced handler
 * into a data refresh of all pages, and a density change swaps the header views in place.
 */
package com.samsung.android.app.simplesharing.contactpicker;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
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
import android.graphics.Typeface;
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
import android.view.MenuInflater;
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
import com.samsung.android.app.simplesharing.bixby.handler.BixbyHelper;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.contactpicker.controller.SelectionModel;
import com.samsung.android.app.simplesharing.contactpicker.controller.adapter.ContactPagerAdapter;
import com.samsung.android.app.simplesharing.contactpicker.controller.adapter.DataBrowseAdapter;
import com.samsung.android.app.simplesharing.contactpicker.chipview.ChipAdapter;
import com.samsung.android.app.simplesharing.contactpicker.chipview.ChipScrollView;
import com.samsung.android.app.simplesharing.contactpicker.chipview.ChipView;
import com.samsung.android.app.simplesharing.contactpicker.model.ContactData;
import com.samsung.android.app.simplesharing.contactpicker.model.DataItem;
import com.samsung.android.app.simplesharing.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.util.DeviceUtils;
import com.samsung.android.app.simplesharing.util.DisplayUtils;
import com.samsung.android.app.simplesharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.permission.PermissionChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements SelectionModel.Listener so the model can push chip changes and dialog requests back
 * to this screen. Those callbacks all touch views, which Android only allows on the main thread.
 */
public class ContactsPickerActivity extends FragmentActivity implements SelectionModel.Listener {

    private static final String TAG = "ContactsPickerActivity";

    private SelectionModel selectionModel;

    private SearchView searchView;
    private TabHost tabHost;
    private ViewPager viewPager;

    private ContactPagerAdapter pagerAdapter;

    private LinearLayout searchLayout;

    /**
     * Mirrors whether the search box has focus. Back handling reads it, and so does the slide
     * animation that is re-run after each layout change.
     */
    private boolean searchFocused = false;

    /**
     * Set while a Ctrl key is held down, as seen by dispatchKeyEvent. onKeyUp reads it for Ctrl+F
     * and clears it on any key release that reaches it.
     */
    private boolean ctrlKeyPressed = false;

    private Toolbar toolbar;

    private ChipView chipView;
    private ChipScrollView chipScrollView;
    private ChipAdapter.ChipItemListener chipItemListener;
    private ChipAdapter chipAdapter;
    private TextView selectedCountText;
    private LinearLayout toolbarLayout;
    private LinearLayout tabLayout;

    private ProgressDialog progressDialog;

    /**
     * DOWN is the resting place of the search layout. UP means it has slid over the toolbar, tabs
     * and chips.
     */
    private enum SlideDirection {UP, DOWN}

    /**
     * animateSearchLayout flips this on every animation it starts, so a repeated call for the same
     * state starts nothing.
     */
    private SlideDirection slideDirection = SlideDirection.DOWN;

    /**
     * Holds the negated top of the search layout, recorded when sliding up and reused with the
     * opposite sign to slide back down by the same distance.
     */
    private float searchLayoutOffset = 0;

    /**
     * Debounces data refreshes from onResume and from the contact observer. It is created in
     * onCreate before the first onStart registers the observer.
     */
    private ActivityHandler messageHandler;
    private PhoneContactObserver contactObserver;
    /**
     * The same object as this. It is used to build the progress dialog and to read the density
     * scale.
     */
    private Context activityContext;

    /**
     * Adapter of the most recently built data-browse dialog. The dialog's click listeners read its
     * selected position, and each new dialog replaces it.
     */
    private DataBrowseAdapter dialogAdapter = null;

    /* Current UI configuration. This is the state of the UI. */
    private Configuration currentConfig;
    private LinearLayout contactMainLayout;
    /**
     * Kept so that a second data-browse request is ignored while one dialog is still showing.
     */
    private AlertDialog dataBrowseDialog;

    /**
     * Created lazily on the first data-browse request and then reused to post the delayed dialog
     * creation.
     */
    protected Handler handler;

    /**
     * Only created when the feature flag is on. Otherwise it stays null, so onPause and onResume
     * check it first.
     */
    private BixbyHelper bixbyHelper;

    /**
     * Builds the screen in a fixed order. Header views and listeners come first, because initTabs
     * installs tabChangeListener and the pager and search view register the other listener fields.
     * The pager and chip adapter follow, and only then selectionModel.init, so restored selection
     * and search text land on views that already exist. Without the permission, the activity
     * finishes before any layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("onCreate", TAG);

        if (!PermissionChecker.hasPermission(this, 0)) {
            // Without the permission, remove any fragments left over from a previous instance.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
            // Finishing inside onCreate makes the system go straight to onDestroy, which only
            // logs, so the fields left null here are never read.
            finish();
            return;
        }

        setContentView(R.layout.contact_picker);
        activityContext = this;
        // The model gets this activity as its listener. It is only initialised from the intent
        // further down, once the chip adapter exists.
        selectionModel = new SelectionModel(this);
        toolbarLayout = findViewById(R.id.toolbar_layout);

        tabLayout = findViewById(R.id.tab);
        searchLayout = findViewById(R.id.searchLayout);
        searchView = findViewById(R.id.contact_search);
        contactMainLayout = findViewById(R.id.contact_main_layout);
        initActionBar();
        initListeners();
        // In RTL the starting tab is 2, the mirror of 0 under count - 1 - index with three pages.
        initTabs(DisplayUtils.isRtl() ? 2 : 0);

        // create an adapter with the contacts, groups and recently shared pages
        pagerAdapter = new ContactPagerAdapter(getSupportFragmentManager(),
                3, createPagerItemFactory());

        viewPager = findViewById(R.id.pager);
        // An offscreen limit of 2 with three pages lets the pager keep every page attached at
        // once. The loops that walk all pages still null-check each getItem result.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // pageChangeListener was assigned in initListeners above. Registering before that call
        // would pass null.
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(DisplayUtils.isRtl() ? 2 : 0);

        // Removing a chip toggles that contact in the model, then refreshes the selection marks on
        // every page and the count text. relayoutForDensity reuses this same listener object when
        // it builds a new chip adapter.
        chipItemListener = new ChipAdapter.ChipItemListener() {
            @Override
            public void onChipRemoved(ContactData contactData) {
                selectionModel.toggleContact(contactData);
                refreshPages();
                updateSelectionCount();
            }
        };

        chipView = findViewById(R.id.chipview);
        chipScrollView = findViewById(R.id.selected_contact_list_scrollView);
        chipView.setScrollView(chipScrollView);
        chipAdapter = new ChipAdapter(this, chipItemListener);
        chipView.setAdapter(chipAdapter);

        // addChips dereferences chipAdapter and chipView, so any listener call the model makes
        // during init needs both to be set already.
        selectionModel.init(getIntent(), savedInstanceState);
        updateSelectionCount();

        int savedTab = selectionModel.getSavedTab();
        // The saved tab overrides the default chosen above. When it differs from the current tab,
        // tabChangeListener moves the pager to the mapped page.
        tabHost.setCurrentTab(savedTab);

        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setOnCloseListener(searchCloseListener);
        // Restores the model's search text. An empty or null value instead clears the box,
        // disables it and drops its focus.
        setSearchQuery(selectionModel.getSearchQuery());

        // notifyPageSelected takes a tab index and does its own RTL mirroring.
        notifyPageSelected(savedTab);
        contactObserver = new PhoneContactObserver();
        messageHandler = new ActivityHandler(this);

        DisplayUtils.setWindowLayout(getWindow(), DisplayUtils.isLandscape(getResources()));
        // Focus changes drive the slide animation and log a search tap. relayoutForDensity
        // installs an equivalent listener on the new SearchView it swaps in.
        searchView.setOnQueryTextFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        Logger.debug("mSearchView, onFocusChanged : " + hasFocus, TAG);
                        searchFocused = hasFocus;
                        animateSearchLayout(hasFocus);
                        if (searchFocused) {
                            AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTACT_TAP_SEARCH);
                        }
                    }
                });

        // A copy rather than the live object, so that onConfigurationChanged can diff the old
        // density against the new one.
        currentConfig = new Configuration(getResources().getConfiguration());

        // Reads currentConfig.orientation, so it must come after the copy above.
        updateSearchLayoutPadding();

        // apply color
        applyWindowStyle();

        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BIXBY_SUPPORTED)) {
            bixbyHelper = new BixbyHelper(this, selectionModel);
        }
    }

    /**
     * The window flags apply on every device, but only tablets get restyled views. In landscape
     * the status bar and window become transparent, and the main layout takes the screen height as
     * its width and uses the list background drawable. In portrait the layout takes the full width
     * and uses the tab color, with the status bar color from resources.
     */
    private void applyWindowStyle() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        boolean isLandscape = DisplayUtils.isLandscape(getResources());
        display.getMetrics(outMetrics);

        Window window = getWindow();
        // Translucency has to be cleared and system-bar background drawing enabled before
        // setStatusBarColor has any visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (DeviceUtils.isTablet()) {
            FrameLayout.LayoutParams contactLayoutParams =
                    (FrameLayout.LayoutParams) contactMainLayout.getLayoutParams();
            if (isLandscape) {
                // set status bar transparent
                DisplayUtils.setWindowLayout(getWindow(), /*isLandscape*/ false);
                window.setStatusBarColor(
                        ContextCompat.getColor(this, android.R.color.transparent));
                window.setBackgroundDrawable(
                        getDrawable(android.R.color.transparent));
                // In landscape heightPixels is the shorter side, so the panel keeps portrait
                // width. For example, a 2560x1600 landscape screen gives 1600 px.
                contactLayoutParams.width = outMetrics.heightPixels;
                Drawable drawable = getDrawable(R.drawable.share_list_background);
                contactMainLayout.setBackground(drawable);
                toolbarLayout.setBackground(drawable);
                toolbar.setBackground(drawable);
            } else {
                contactLayoutParams.width = outMetrics.widthPixels;
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.statusbar_color));
                Drawable drawable = getDrawable(R.color.tab_color);
                contactMainLayout.setBackground(drawable);
                toolbarLayout.setBackground(drawable);
                toolbar.setBackgroundColor(getColor(R.color.tab_color));

            }
        }
    }

    /**
     * Inflates a throwaway copy of the whole layout and moves only the toolbar, tab, search and
     * chip-scroll subtrees into the live hierarchy, each at its old child index. Their resources
     * are re-read for the new density while the pager and its fragments stay where they are. Each
     * new view is detached from the throwaway root before it is added, because a view can have
     * only one parent. Listeners, chips, tab and search text are then restored on the new views.
     */
    private void relayoutForDensity(Configuration newConfig) {
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup container = null;
        // With a null root the inflated tree is standalone and serves only as a source of fresh
        // views.
        View newRootView = inflater.inflate(R.layout.contact_picker, container);

        int oldDensity = currentConfig.densityDpi;
        int newDensity = newConfig.densityDpi;

        // Handle toolbar layout
        ViewGroup parentView = (ViewGroup) toolbarLayout.getParent();
        // The index is read before removal so the replacement takes exactly the same slot, keeping
        // sibling order.
        int index = parentView.indexOfChild(toolbarLayout);
        parentView.removeView(toolbarLayout);
        toolbarLayout = newRootView.findViewById(R.id.toolbar_layout);
        ((ViewGroup) toolbarLayout.getParent()).removeView(toolbarLayout);
        parentView.addView(toolbarLayout, index);

        // Handle tab host
        int selectedTabId = tabHost.getCurrentTab();

        // Captures the current tab before the TabHost inside the tab layout is replaced, so it can
        // be selected again afterwards.
        parentView = (ViewGroup) tabLayout.getParent();
        index = parentView.indexOfChild(tabLayout);
        parentView.removeView(tabLayout);

        tabLayout = newRootView.findViewById(R.id.tab);
        ((ViewGroup) tabLayout.getParent()).removeView(tabLayout);
        parentView.addView(tabLayout, index);

        // Handle search view, keep the search text
        String searchText = searchView.getQuery().toString();
        // The query is parked in the model before the old SearchView is dropped. setSearchQuery
        // restores it on the new view further down.
        selectionModel.setSearchText(searchText);

        parentView = (ViewGroup) searchView.getParent();
        index = parentView.indexOfChild(searchView);
        parentView.removeView(searchView);

        searchView = newRootView.findViewById(R.id.contact_search);
        ((ViewGroup) searchView.getParent()).removeView(searchView);
        parentView.addView(searchView, index);

        // Handle chip view
        int chipViewHeight = chipScrollView.getLayoutParams().height * newDensity / oldDensity;

        // chipViewHeight, computed just above, scales the old pixel height by the density ratio
        // with integer division. For example, 120 px at 320 dpi becomes 120*480/320 = 180 px at
        // 480 dpi.
        parentView = (ViewGroup) chipScrollView.getParent();
        index = parentView.indexOfChild(chipScrollView);
        parentView.removeView(chipScrollView);

        chipScrollView = newRootView.findViewById(R.id.selected_contact_list_scrollView);
        ((ViewGroup) chipScrollView.getParent()).removeView(chipScrollView);
        parentView.addView(chipScrollView, index);

        // re-initialize views and restore states
        initActionBar();

        // initActionBar and initTabs look their views up again by id, now finding the swapped-in
        // copies, and the three tabs are re-added to the new TabHost.
        initTabs(selectedTabId);
        // Re-found after the swap, so the field points at the chip view that is now in the live
        // hierarchy.
        chipView = findViewById(R.id.chipview);
        chipView.setScrollAnimation(false);
        chipView.attachScrollView(chipScrollView, chipViewHeight);
        chipAdapter = new ChipAdapter(this, chipItemListener);
        chipView.setAdapter(chipAdapter);

        // Chips for the current selection are added one at a time with the layout transition and
        // scroll animation switched off, so the rebuilt strip appears at once. Both are restored
        // afterwards. An empty selection leaves the strip empty.
        LayoutTransition layoutTransition = chipView.getLayoutTransition();
        chipView.setLayoutTransition(null);
        for (ContactData contactData : selectionModel.getSelectedContacts()) {
            View chipView = chipAdapter.createChipView(this.chipView, contactData);
            this.chipView.addView(chipView);
        }
        chipView.setLayoutTransition(layoutTransition);
        chipView.setScrollAnimation(true);

        updateSelectionCount();
        tabHost.setCurrentTab(selectedTabId);
        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setOnCloseListener(searchCloseListener);
        // Restores the text parked in the model, because the new SearchView starts empty.
        setSearchQuery(selectionModel.getSearchQuery());

        notifyPageSelected(selectedTabId);
        // The new SearchView has no focus, so the flag is reset to match it.
        searchFocused = false;

        searchView.setOnQueryTextFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        Logger.debug("relayoutForDensity: mSearchView, onFocusChanged : " + hasFocus,
                                TAG);
                        searchFocused = hasFocus;
                        animateSearchLayout(hasFocus);
                        if (searchFocused) {
                            AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTACT_TAP_SEARCH);
                        }
                    }
                });


    }

    /**
     * Installs the Toolbar as the action bar, showing only a custom view plus the up arrow, with
     * no elevation. selectedCountText is looked up after the custom view is attached, since it
     * lives in that inflated layout.
     */
    private void initActionBar() {
        toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);

        View customView = LayoutInflater.from(this).inflate(
                R.layout.contact_picker_actionbar_layout, null);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // Remove the shadow under actionbar.
            actionBar.setElevation(0);

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setCustomView(customView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        selectedCountText = findViewById(R.id.selected_count_text);
    }

    /**
     * Adds three tabs in a fixed order: contacts, groups, recently shared. Each tab's content is
     * an empty view. The change listener is attached last, so the initial setCurrentTab does not
     * move the pager.
     */
    private void initTabs(int selectedTabId) {
        tabHost = findViewById(android.R.id.tabhost);
        // A TabHost found by id must have setup() called before any tab can be added.
        tabHost.setup();

        // Tab for contacts
        String contacts = getResources().getString(R.string.contacts);
        View indicatorContact = createTabIndicator(contacts);
        TabHost.TabSpec spec = tabHost.newTabSpec(contacts).setIndicator(indicatorContact);
        addTab(spec);

        // Tab for Group
        String groups = getResources().getString(R.string.groups);
        View indicatorGroup = createTabIndicator(groups);
        spec = tabHost.newTabSpec(groups).setIndicator(indicatorGroup);
        addTab(spec);

        // Tab for recently shared
        String others = getResources().getString(R.string.recently_shared);
        View indicatorOther = createTabIndicator(others);
        spec = tabHost.newTabSpec(others).setIndicator(indicatorOther);
        addTab(spec);

        tabHost.setCurrentTab(selectedTabId);
        updateTabTitles(selectedTabId);
        tabHost.setOnTabChangedListener(tabChangeListener);
    }

    /**
     * Creates the four listeners stored in fields. This must run before initTabs and before the
     * pager and search view register them, because those calls take whatever the fields hold at
     * that moment.
     */
    private void initListeners() {
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Converts the pager position to a tab index. With three pages in RTL, pager 0
                // maps to tab 2 and pager 2 maps to tab 0.
                if (DisplayUtils.isRtl()) {
                    position = pagerAdapter.getCount() - 1 - position;
                }
                Logger.info("onPageSelected pos = " + position, TAG);
                // Setting the tab fires tabChangeListener, which maps back to the page already
                // showing. ViewPager ignores that, so the two listeners do not loop.
                tabHost.setCurrentTab(position);

                // Clear searchString when move tab
                selectionModel.setSearchText("");
                setSearchQuery("");

                // Every page reloads, not just the newly shown one, so none keeps results filtered
                // by the old query.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    ContactPage page = (ContactPage) pagerAdapter.getItem(i);
                    if (page != null) {
                        page.reload();
                    }
                }

                // position is a tab index at this point, and notifyPageSelected mirrors it back in
                // RTL.
                notifyPageSelected(position);

                // Analytics use the mirrored index, so the logged event follows the visible tab
                // rather than the raw pager position.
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
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        };

        tabChangeListener = new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The tabId string is ignored. The index is read from the TabHost and mirrored
                // into a pager position for RTL.
                int position = tabHost.getCurrentTab();
                if (DisplayUtils.isRtl()) {
                    position = pagerAdapter.getCount() - 1 - position;
                }
                Logger.info("TabHost = " + position, TAG);
                viewPager.setCurrentItem(position);
                // Bolding uses the unmirrored tab index, which matches the order of the widget's
                // children.
                updateTabTitles(tabHost.getCurrentTab());
            }
        };

        // Each keystroke is stored in the model and applied only to the page under the current
        // tab. The other pages are reloaded when the page changes.
        queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                Logger.debug("onQueryTextChange: " + newText, TAG);
                selectionModel.setSearchText(newText);
                int pos = tabHost.getCurrentTab();

                if (DisplayUtils.isRtl()) {
                    pos = pagerAdapter.getCount() - 1 - pos;
                }
                ContactPage cp = (ContactPage) pagerAdapter.getItem(pos);

                if (cp != null) {
                    cp.filter(newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's own default handling.
                return false;
            }
        };
        // Closing the search reloads the current page to drop its filter. Returning true tells
        // SearchView the close was handled, so its default clearing is skipped.
        searchCloseListener = new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                int pos = tabHost.getCurrentTab();
                if (DisplayUtils.isRtl()) {
                    pos = pagerAdapter.getCount() - 1 - pos;
                }
                ContactPage cp = (ContactPage) pagerAdapter.getItem(pos);

                if (cp != null) {
                    cp.reload();
                }
                return true;
            }
        };
    }

    private View createTabIndicator(String text) {
        View indicator = getLayoutInflater().inflate(R.layout.tab_indicator_view, null);
        TextView tv = indicator.findViewById(R.id.title);
        tv.setText(text);
        return indicator;
    }

    /**
     * Expects exactly three indicators in the tab widget. selectedTab is a tab index, not a pager
     * position.
     */
    private void updateTabTitles(int selectedTab) {
        for (int i = 0; i < 3; i++) {
            TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(R.id.title);
            if (selectedTab == i) {
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            } else {
                tv.setTypeface(tv.getTypeface(), Typeface.NORMAL);
            }
        }
    }

    private void addTab(TabHost.TabSpec spec) {
        // Hack: only add an empty view as the tab content,
        // since ViewPager is the actual content
        spec.setContent(new EmptyTabContentFactory(this));
        // Each tab gets its own factory, and the factory makes a zero-size view on demand.
        tabHost.addTab(spec);
    }

    /**
     * Walks every pager slot and asks each existing page to redraw its selection marks. Empty
     * slots are skipped.
     */
    public void refreshPages() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ContactPage page = (ContactPage) pagerAdapter.getItem(i);
            if (page != null) {
                page.updateSelection();
            }
        }
    }

    /**
     * Setting the query fires onQueryTextChange, so the model's text and the current page's filter
     * follow it. An empty or null query also disables and unfocuses the box, which lets the focus
     * listener slide the layout back down.
     */
    private void setSearchQuery(String searchQuery) {
        Logger.debug("mSearchView: setQuery = " + searchQuery, TAG);
        if (!TextUtils.isEmpty(searchQuery)) {
            searchView.setQuery(searchQuery, true);
        } else {
            searchView.setQuery("", true);
            searchView.setEnabled(false);
            searchView.clearFocus();
        }
    }

    /**
     * Takes a tab index and mirrors it for RTL. The check skips any index at or beyond the page
     * count.
     */
    private void notifyPageSelected(int pos) {
        if (DisplayUtils.isRtl()) {
            pos = pagerAdapter.getCount() - 1 - pos;
        }
        if (pos < pagerAdapter.getCount()) {
            ContactPage cp = (ContactPage) pagerAdapter.getItem(pos);
            if (cp != null) {
                cp.onTabSelected();
            }
        }
    }

    /**
     * Watches phone data, including descendant URIs, for as long as the activity is started. The
     * registration is paired with the unregister in onStop.
     */
    @Override
    protected void onStart() {
        Logger.info("onStart", TAG);
        getContentResolver()
                .registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true,
                        contactObserver);
        super.onStart();
    }

    /**
     * Unregisters the observer and stores the tab index in the model before calling release. The
     * index is kept in the same form that onCreate passes to tabHost.setCurrentTab.
     */
    @Override
    protected void onStop() {
        Logger.info("onStop", TAG);
        getContentResolver().unregisterContentObserver(contactObserver);

        // Keep the tab selection for same run-time session
        selectionModel.setSavedTab(tabHost.getCurrentTab());
        selectionModel.release();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bixbyHelper != null) {
            bixbyHelper.pause();
        }

    }

    /**
     * Each resume cancels any pending refresh and schedules one after the delay, so quick resumes
     * and contact changes collapse into a single page refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();

        messageHandler.removeMessages(ActivityHandler.MSG_REFRESH_DATA);
        messageHandler.sendEmptyMessageDelayed(
                ActivityHandler.MSG_REFRESH_DATA, ActivityHandler.REFRESH_DELAY_TIME);
        AnalyticsLogger.logScreen(AnalyticsLogger.SA_CONTACT_PICKER_SCREEN);
        if (bixbyHelper != null) {
            bixbyHelper.resume();
        }
    }

    @Override
    public void onDestroy() {
        Logger.info("onDestroy", TAG);
        super.onDestroy();
    }

    /**
     * While the search box has focus, back only clears it and drops focus, and a second back
     * leaves the screen. setQuery with submit=false still fires onQueryTextChange with an empty
     * string, which clears the page filter.
     */
    @Override
    public void onBackPressed() {
        if (!searchFocused) {
            super.onBackPressed();
        } else {
            searchFocused = false;
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setEnabled(false);
        }
    }

    /**
     * Done is visible only when at least one item is selected. updateSelectionCount invalidates
     * the menu, so this check runs again after every change.
     */
    private void updateDoneMenuItem(Menu menu) {
        MenuItem doneItem = menu.findItem(R.id.menuDone);
        doneItem.setVisible(selectionModel.getSelectedCount() > 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contact_picker_menu, menu);

        updateDoneMenuItem(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateDoneMenuItem(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home cancels without result data. Done returns the model's result intent and logs the
     * selected count. Any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        long itemId = item.getItemId();
        if (itemId == android.R.id.home) { // Back / home
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (itemId == R.id.menuDone) {
            setResult(Activity.RESULT_OK, selectionModel.getResultIntent());
            AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTACT_ACTION_SEND,
                    selectionModel.getSelectedCount());
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info("onSaveInstanceState = ", TAG);

        // Saves the model's state together with the text currently in the box, which onCreate
        // later restores through getSearchQuery.
        selectionModel.saveState(outState, searchView.getQuery().toString());
    }

    /**
     * On each first touch, compares the raw coordinates with the SearchView's global visible
     * rectangle. A touch outside it hides the keyboard, and the event is still dispatched normally
     * in both cases.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Hide the soft keyboard when touching outside the SearchView
            Rect rect = new Rect();
            searchView.getGlobalVisibleRect(rect);
            if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a density difference triggers the view swap. It is detected by diffing against the
        // stored copy, which is null only before onCreate assigns it.
        if (currentConfig != null
                && (currentConfig.diff(newConfig) & ActivityInfo.CONFIG_DENSITY) != 0) {
            relayoutForDensity(newConfig);
        }

        // Copied after relayoutForDensity runs, because that method still reads the old
        // densityDpi.
        currentConfig = new Configuration(newConfig);
        DisplayUtils.setWindowLayout(getWindow(), DisplayUtils.isLandscape(getResources()));
        updateSearchLayoutPadding();

        // re-apply color
        applyWindowStyle();

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds all chip views first and adds them in one call. An empty list adds nothing but still
     * refreshes the pages, the count and the search focus.
     */
    @Override
    public void addChips(List<ContactData> cdList) {
        ArrayList<View> chipViews = new ArrayList<>();
        for (ContactData contactData : cdList) {
            View chipView = chipAdapter.createChipView(this.chipView, contactData);
            chipViews.add(chipView);
        }
        if (!chipViews.isEmpty()) {
            this.chipView.addChipViews(chipViews);
        }
        refreshPages();
        updateSelectionCount();
        removeSearchFocus();
    }

    /**
     * Collects every view for the given indexes before removing any, so each index still refers to
     * its original position. For example, [1, 3] picks the second and fourth chips even though
     * removing the second would shift the fourth.
     */
    @Override
    public void removeChips(List<Integer> indexList) {
        ArrayList<View> viewList = new ArrayList<>();
        for (int index : indexList) {
            viewList.add(chipView.getChildAt(index));
        }

        if (!viewList.isEmpty()) {
            chipView.removeChipViews(viewList);
        }
        refreshPages();
        updateSelectionCount();
        removeSearchFocus();
    }

    /**
     * A new dialog is built only when none is showing, so repeated calls do nothing while it is
     * up. It cannot be cancelled by back or by an outside touch, so only dismissProgressDialog
     * closes it.
     */
    @Override
    public void showProgressDialog() {
        Logger.debug("showProgressDialog ", TAG);
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(activityContext);
            progressDialog.setMessage(getString(R.string.dialog_processing));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(
                    activityContext.getResources().getDrawable(R.drawable.tw_progress_material,
                            null));
            progressDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            Logger.debug("mProgressDialog.dismiss()", TAG);
            progressDialog.dismiss();
        }
    }

    /**
     * clearFocus fires the focus listener, which slides the layout back down. The flag is then set
     * false even if no focus change arrives.
     */
    private void removeSearchFocus() {
        Logger.debug("mSearchView: removeSearchFocus", TAG);
        searchView.clearFocus();
        searchView.setEnabled(false);
        searchFocused = false;
    }

    /**
     * Shows a prompt when nothing is selected. Otherwise it formats the selected count and the
     * model's maximum into the resource string, for example 3 of 10. It then invalidates the menu
     * so the Done item follows.
     */
    public void updateSelectionCount() {
        Resources res = getResources();
        if (selectionModel.getSelectedContacts().isEmpty()) {
            selectedCountText.setText(res.getText(R.string.select_contacts));
        } else {
            selectedCountText.setText(
                    String.format(res.getString(R.string.selected_limited_count),
                            selectionModel.getSelectedCount(),
                            selectionModel.getMaxCount()));
        }
        invalidateOptionsMenu();
    }

    /**
     * Copies the list right away, so later changes to the caller's list do not reach the dialog.
     * The dialog is then built 100 ms later through the lazily created handler.
     */
    @Override
    public void showDataBrowseDialog(List<DataItem> datas, ContactData contact, String title) {
        if (handler == null) {
            handler = new Handler();
        }

        final List<DataItem> items = new ArrayList<>(datas);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                createDataBrowseDialog(items, contact, title);
                Logger.debug("run run run", TAG);
            }
        }, 100);
    }

    /**
     * Ignores the request while a dialog is already showing. It preselects the item whose label
     * equals the first of the contact's labels when they are split on ", ", and no match gives -1.
     * For example, labels "Work, Home" against items [Mobile, Work] preselect index 1, and an
     * empty item list gives -1.
     */
    private void createDataBrowseDialog(final List<DataItem> items,
            ContactData contact, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (dataBrowseDialog != null && dataBrowseDialog.isShowing()) {
            Logger.info("showDataBrowseDialog - dialog already exist", TAG);
            return;
        }

        String[] dataLabels = contact.getDataLabels().split(", ");
        // Get selected data index for initial position
        int selected = 0;
        for (DataItem item : items) {
            if (TextUtils.equals(item.getLabel(), dataLabels[0])) {
                break;
            }
            ++selected;
        }
        if (selected >= items.size()) {
            selected = -1;
        }

        builder.setTitle(title);
        dialogAdapter = new DataBrowseAdapter(ContactsPickerActivity.this,
                R.layout.select_dialog_item, items);
        dialogAdapter.setSelectedPosition(selected);
        // A checked item of -1 leaves marking to the adapter. Tapping the row already marked picks
        // it and closes the dialog. Tapping another row only marks it and enables the positive
        // button, and enables the negative button only when that row's sub-label is non-empty.
        builder.setSingleChoiceItems(dialogAdapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                // Drops any position outside the copied list before it is used as an index.
                if (index < 0 || index >= items.size()) {
                    return;
                }
                Logger.debug("onClick index = " + index, TAG);
                if (dialogAdapter.getSelectedPosition() == index) {
                    DataItem item = items.get(dialogAdapter.getSelectedPosition());
                    onDataSelected(item);
                    dialog.dismiss();
                } else {
                    dialogAdapter.setSelectedPosition(index);
                    dialogAdapter.notifyDataSetChanged();

                    // Change dialog button state when selecting different data item
                    dataBrowseDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    if (!TextUtils.isEmpty(items.get(index).getSubLabel())) {
                        dataBrowseDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                    }
                }
            }
        });

        // The negative button, labelled menu_select, picks the marked item and closes. With
        // nothing marked it skips selection, although AlertDialog still dismisses after any button
        // click.
        builder.setNegativeButton(R.string.menu_select, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.debug("onClick Positive mDataBrowseDialogSelectedPosition = "
                        + dialogAdapter.getSelectedPosition(), TAG);
                if (dialogAdapter.getSelectedPosition() != -1) {
                    DataItem item = items.get(dialogAdapter.getSelectedPosition());
                    onDataSelected(item);
                    dialog.dismiss();
                }
            }
        });

        // The positive button also picks the marked item, then 500 ms later passes the adapter's
        // selected position to setDefaultItem.
        builder.setPositiveButton(R.string.menu_set_as_default,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.debug("onClick Negative mDataBrowseDialogSelectedPosition = "
                                + dialogAdapter.getSelectedPosition(), TAG);
                        if (dialogAdapter.getSelectedPosition() != -1) {
                            DataItem selected = items.get(dialogAdapter.getSelectedPosition());
                            onDataSelected(selected);
                            dialog.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    selectionModel.setDefaultItem(dialogAdapter.getSelectedPosition());
                                }
                            }, 500);
                        }
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        // Stored so the showing check at the top of this method can see this dialog.
        dataBrowseDialog = builder.create();
        dataBrowseDialog.show();
    }

    /**
     * Hands the chosen data item to the model, then refreshes the selection marks on every page.
     */
    private void onDataSelected(DataItem item) {
        selectionModel.selectDataItem(item);
        refreshPages();
    }

    /**
     * Static with a weak reference, so pending delayed messages do not keep a finished activity
     * reachable. Once the activity is collected, messages are dropped. It is created in onCreate
     * and so is bound to that thread's looper, and every message, whatever its what, calls
     * onMessageReceived.
     */
    static class ActivityHandler extends Handler {
        private static final int MSG_REFRESH_DATA = 0;
        /**
         * The debounce window in milliseconds.
         */
        private static final int REFRESH_DELAY_TIME = 1000;

        private final WeakReference<ContactsPickerActivity> activityRef;

        ActivityHandler(ContactsPickerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactsPickerActivity activity = activityRef.get();
            if (activity != null) {
                activity.onMessageReceived(msg);
            }
        }
    }

    /**
     * With a null handler, onChange can run on any thread. It only posts to messageHandler, which
     * moves the refresh onto the activity's looper.
     */
    private class PhoneContactObserver extends ContentObserver {
        public PhoneContactObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Removing first restarts the timer on every change, so a burst of changes produces
            // one refresh, 1000 ms after the last one.
            messageHandler.removeMessages(ActivityHandler.MSG_REFRESH_DATA);
            messageHandler.sendEmptyMessageDelayed(ActivityHandler.MSG_REFRESH_DATA,
                    ActivityHandler.REFRESH_DELAY_TIME);
        }
    }

    /**
     * Ignores the message contents and asks every existing page to reload its data.
     */
    private void onMessageReceived(Message msg) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ContactPage page = (ContactPage) pagerAdapter.getItem(i);
            if (page != null) {
                page.refreshData();
            }
        }
    }

    /**
     * Pairs selected contact i with chip i, so the chips must stay in selection order. The SMS
     * icon is hidden when isSmsUnavailable is true and shown otherwise, and only chips whose
     * visibility is wrong are touched. Missing chips or icons are skipped without shifting the
     * pairing.
     */
    @Override
    public void updateSmsIcons() {
        int pos = 0;
        for (ContactData selectedContact : selectionModel.getSelectedContacts()) {
            View chip = chipView.getChildAt(pos);
            boolean mmsOnly = selectedContact.isSmsUnavailable();
            if (chip != null) {
                ImageView imageView = chip.findViewById(R.id.contact_sms_image);
                if (imageView != null) {
                    if (mmsOnly && imageView.getVisibility() == View.VISIBLE ||
                            !mmsOnly && imageView.getVisibility() != View.VISIBLE) {
                        Logger.debug("Updated status of: " + selectedContact.getDisplayName(), TAG);
                        imageView.setVisibility(mmsOnly ? View.GONE : View.VISIBLE);
                    }
                }
            }
            ++pos;
        }
    }

    /**
     * Landscape hides the chip strip and gives the search layout a top padding of 9 times the
     * density scale, for example 27 px at scale 3.0. Portrait shows the strip and removes the
     * padding. The slide animation is re-run after the next layout pass, when getTop reflects the
     * change, and the one-shot listener removes itself first.
     */
    private void updateSearchLayoutPadding() {
        if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            chipScrollView.setVisibility(View.GONE);
            searchLayout.setPadding(
                    0, (int) (9 * DisplayUtils.getDensityScale(activityContext)), 0, 0);
        } else {
            chipScrollView.setVisibility(View.VISIBLE);
            searchLayout.setPadding(0, 0, 0, 0);
        }

        // We animateSearchLayout only after layout measurement is settled.
        searchLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        searchLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        animateSearchLayout(searchFocused);
                    }
                });
    }

    /**
     * Slides up when in landscape, focused and down. Slides back down when in landscape, unfocused
     * and up, or in portrait and up. Any other call returns at once. Sliding up also fades the
     * toolbar, tabs and chip strip to 0 and sliding down fades them back to 1, with all four
     * animations starting together and lasting 300 ms.
     */
    private void animateSearchLayout(boolean focused) {
        // Slide the search layout up only in landscape while focused; otherwise slide it back down.
        boolean isLandscape = DisplayUtils.isLandscape(getResources());
        if (!(isLandscape && focused && slideDirection == SlideDirection.DOWN ||
                isLandscape && !focused && slideDirection == SlideDirection.UP ||
                !isLandscape && slideDirection == SlideDirection.UP)) {
            return;
        }
        float toAlpha;
        float toMoveY;
        if (slideDirection == SlideDirection.DOWN) {
            // Example: a top of 180 px gives an offset of -180, so the top margin animates from m
            // to m - 180, and the later slide down adds 180 back.
            searchLayoutOffset = -(searchLayout.getTop());
            toMoveY = searchLayoutOffset;
            toAlpha = 0f;
            slideDirection = SlideDirection.UP;
        } else {
            toMoveY = -searchLayoutOffset;
            toAlpha = 1f;
            slideDirection = SlideDirection.DOWN;
        }
        LinearLayout.LayoutParams slideParams =
                (LinearLayout.LayoutParams) searchLayout.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(
                slideParams.topMargin, (int) (slideParams.topMargin + toMoveY));

        // Animating the search layout translate Y
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // The params object is captured once, when the listener is built. Each frame writes
            // the animated top margin into that same object and requests a new layout.
            LinearLayout.LayoutParams slideParams =
                    (LinearLayout.LayoutParams) searchLayout.getLayoutParams();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                slideParams.setMargins(slideParams.leftMargin, value, slideParams.rightMargin,
                        slideParams.bottomMargin);
                searchLayout.setLayoutParams(slideParams);
                searchLayout.requestLayout();
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.setTarget(searchLayout);

        ObjectAnimator toolbarAnimator = new ObjectAnimator();
        toolbarAnimator.setDuration(300);
        // Only an end value is given, so the animator starts from the view's current alpha and an
        // interrupted fade continues smoothly.
        toolbarAnimator.setFloatValues(toAlpha);
        toolbarAnimator.setTarget(toolbarLayout);
        toolbarAnimator.setProperty(View.ALPHA);

        ObjectAnimator tabAnimator = new ObjectAnimator();
        tabAnimator.setDuration(300);
        tabAnimator.setFloatValues(toAlpha);
        tabAnimator.setTarget(tabLayout);
        tabAnimator.setProperty(View.ALPHA);

        ObjectAnimator chipViewListAnimator = new ObjectAnimator();
        chipViewListAnimator.setDuration(300);
        chipViewListAnimator.setFloatValues(toAlpha);
        chipViewListAnimator.setTarget(chipScrollView);
        chipViewListAnimator.setProperty(View.ALPHA);

        // Without the flag, the animators keep their default interpolator.
        if (FeatureFlags.isAnimationEnabled()) {
            PathInterpolator interpolator = new PathInterpolator(0.33f, 0, 0.2f, 1.0f);
            valueAnimator.setInterpolator(interpolator);
            toolbarAnimator.setInterpolator(interpolator);
            tabAnimator.setInterpolator(interpolator);
            chipViewListAnimator.setInterpolator(interpolator);
        }

        AnimatorSet set = new AnimatorSet();
        set.play(valueAnimator).with(toolbarAnimator).with(tabAnimator)
                .with(chipViewListAnimator);
        set.start();
    }

    /**
     * Ctrl presses and releases only update ctrlKeyPressed and are reported as handled, so they
     * are not dispatched further. Every other key goes first to the page at the pager's current
     * item, which also gets the chip scroll view, and falls back to the normal dispatch when that
     * page is missing or does not consume the key.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatched = true;
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        switch (keyCode) {
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                if (action == KeyEvent.ACTION_DOWN) {
                    ctrlKeyPressed = true;
                    Logger.info("mCtrlKeyPressed true", TAG);
                } else {
                    ctrlKeyPressed = false;
                    Logger.info("mCtrlKeyPressed false", TAG);
                }
                break;
            default:
                // Let the current page handle the key first
                ContactPage currentPage =
                        (ContactPage) pagerAdapter.getItem(viewPager.getCurrentItem());
                dispatched = currentPage != null &&
                        currentPage.onKeyEvent(event, chipScrollView)
                        || super.dispatchKeyEvent(event);
                break;
        }

        return dispatched;
    }

    /**
     * The search key, or F while Ctrl is held, requests focus for the search box. Any key release
     * that reaches this method then clears ctrlKeyPressed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_SEARCH:
                searchView.requestFocus();
                Logger.info("onKeyUp - KeyEvent.KEYCODE_SEARCH", TAG);
                break;
            case KeyEvent.KEYCODE_F:
                if (ctrlKeyPressed) {
                    searchView.requestFocus();
                    Logger.info("onKeyUp - KeyEvent.KEYCODE_F, mCtrlKeyPressed = " + ctrlKeyPressed,
                            TAG);
                }
                break;
            default:
                break;
        }

        if (ctrlKeyPressed) {
            ctrlKeyPressed = false;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Assigned in initListeners. They are shared by the original views and by the views swapped in
     * by relayoutForDensity.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabHost.OnTabChangeListener tabChangeListener;
    private SearchView.OnQueryTextListener queryTextListener;
    private SearchView.OnCloseListener searchCloseListener;

    /**
     * Gives each tab a new zero-size view, since the pager shows the real content and the TabHost
     * only provides the indicators.
     */
    static class EmptyTabContentFactory implements TabHost.TabContentFactory {
        private final Context context;

        public EmptyTabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tagName) {
            View emptyView = new View(context);
            emptyView.setMinimumWidth(0);
            emptyView.setMinimumHeight(0);
            return emptyView;
        }
    }

    /**
     * Maps pager positions 0, 1 and 2 to the contact, group and recently shared pages, and gives
     * each one the shared selection model. Any other position yields null. Every page must be a
     * ContactPage, because the activity casts getItem results to that type.
     */
    private ContactPagerAdapter.PageFactory createPagerItemFactory() {
        return new ContactPagerAdapter.PageFactory() {
            @Override
            public Fragment createFragment(int pos) {
                ContactPage page;
                switch (pos) {
                    case 0:
                        page = new ContactListPage();
                        break;
                    case 1:
                        page = new GroupListPage();
                        break;
                    case 2:
                        page = new RecentlySharedPage();
                        break;
                    default:
                        return null;
                }

                page.setSelectionModel(selectionModel);
                return page;
            }
        };
    }
}
