/*
 * Runs a three-tab contact picker for contacts, groups and recently shared, with a ViewPager of
 * TabFragment pages, a search field and a row of chips for the contacts chosen so far. Selection,
 * search query and current tab live in one ContactModel that every fragment shares. The model
 * reports added or removed contacts through ContactModelListener, and the activity then updates
 * the chips, has each fragment refresh its selection, and refreshes the count text and the Done
 * menu item. Tabs and pager forward changes to each other, and in right-to-left layouts the index
 * is mirrored as count - 1 - index. Contact provider changes and each resume schedule one reload
 * of all fragments a second later. A density change rebuilds the main views in place, and in
 * landscape a focused search bar slides up over the header.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contactpicker;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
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
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.permission.PermissionChecker;
import com.samsung.android.app.simplesharing.linksharing.common.util.AnalyticsLogger;
import com.samsung.android.app.simplesharing.linksharing.common.util.DeviceUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.view.adapter.DataBrowseAdapter;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.view.adapter.TabPagerAdapter;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.view.fragment.TabFragment;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.view.fragment.ContactsTabFragment;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.view.fragment.GroupsTabFragment;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.view.fragment.RecentTabFragment;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.chipview.ChipAdapter;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.chipview.ChipScrollView;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.chipview.ChipView;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.controller.ContactModel;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.data.ContactData;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.model.data.ContactItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ContactsPickerActivity extends FragmentActivity implements ContactModel.ContactModelListener {

    /**
     * Where the search bar is: DOWN is its resting layout, and UP means it has slid over the
     * toolbar and tabs while those fade out.
     */
    private enum SlideDirection {
        UP,
        DOWN
    }

    private static String TAG = "ContactsPickerActivity";
    private boolean mSearchFocused = false;
    private LinearLayout toolbarLayout;
    private ContactModel contactModel;
    private Context appContext;
    private TextView selectedCountText;
    private TabHost tabHost;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private SearchView searchView;
    private ChipAdapter chipAdapter;
    private ChipView chipView;
    private ChipScrollView chipScrollView;
    /**
     * True while a Ctrl key is held, so onKeyUp can read F as Ctrl+F; it is cleared when Ctrl is
     * released and after any other key-up that reaches onKeyUp.
     */
    private boolean ctrlKeyPressed = false;
    private Toolbar toolbar;
    private ContactObserver contactObserver;
    private MessageHandler activityHandler;
    private ProgressDialog progressDialog;
    private LinearLayout contactMainLayout;
    /**
     * Copy of the configuration last applied; onConfigurationChanged diffs against it to detect a
     * density change.
     */
    private Configuration lastConfiguration;
    private LinearLayout tabLayout;
    /**
     * Starts DOWN; animateSearchBar flips it each time it starts an animation, so it names the
     * state the bar is moving to or resting in.
     */
    private SlideDirection slideDirection = SlideDirection.DOWN;
    private LinearLayout searchLayout;
    /**
     * Negative distance in pixels from the search layout's resting top to its parent's top,
     * recorded when sliding up and negated when sliding down so both moves cover the same
     * distance.
     */
    private float searchOffset = 0f;
    private ChipAdapter.ChipRemoveListener chipRemoveListener;

    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private TabHost.OnTabChangeListener onTabChangeListener;
    private SearchView.OnQueryTextListener mOnQueryTextListener;
    private SearchView.OnCloseListener mOnCloseListener;

    private AlertDialog mDataBrowseDialog;
    private DataBrowseAdapter mDataBrowseAdapter = null;
    /**
     * Set when recreateLayout could not rebuild the chips because the model was still loading; the
     * next onContactsAdded then rebuilds every chip from the selected list and clears it.
     */
    private boolean mChipsPending = false;

    /**
     * Created lazily in onDataBrowseRequested on the thread that first calls it, then reused for
     * every delayed dialog post.
     */
    protected Handler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.info("onCreate", TAG);

        // check permission
        if (PermissionChecker.checkPermission(this, 0)) {
            // The layout is inflated and the model, views and listeners are built only when the
            // permission check passes.
            setContentView(R.layout.contact_picker);
            appContext = this;
            contactModel = new ContactModel(this);

            toolbarLayout = (LinearLayout) findViewById(R.id.toolbar_layout);
            tabLayout = (LinearLayout) findViewById(R.id.tab);
            searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
            searchView = (SearchView)findViewById(R.id.contact_search);
            contactMainLayout = (LinearLayout) findViewById(R.id.contact_main_layout);

            // initListeners must run before setupTabs, which attaches onTabChangeListener, and
            // before the pager receives mOnPageChangeListener.
            initActionBar();
            initListeners();
            // With three tabs, RTL starts both tab host and pager at index 2, the mirror of index
            // 0.
            int tabInitPos = DisplayUtils.isRtl(ContactsPickerActivity.this) ? 2 : 0;
            setupTabs(tabInitPos);
            // Created after setupTabs; setupTabs selects its first tab before attaching the tab
            // listener, so that listener, which reads pagerAdapter, never runs while it is still
            // null.
            pagerAdapter = new TabPagerAdapter(this,
                    getSupportFragmentManager(), 3, createFragmentFactory());

            viewPager = (ViewPager) findViewById(R.id.pager);
            // A limit of 2 keeps both neighbours of any page attached, so with three pages no page
            // is torn down while swiping.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(mOnPageChangeListener);
            viewPager.setCurrentItem(DisplayUtils.isRtl(ContactsPickerActivity.this) ? 2 : 0);

            // Removing a chip drops the contact from the model, has each fragment re-read its
            // selection, and refreshes the count text and the Done item.
            chipRemoveListener = new ChipAdapter.ChipRemoveListener() {
                @Override
                public void onChipRemoved(ContactData contactData) {
                    contactModel.removeContact(contactData);
                    notifyFragmentsDataChanged();
                    updateSelectedCount();
                }
            };
            chipView = findViewById(R.id.chipview);
            chipScrollView = findViewById(R.id.selected_contact_list_scrollView);
            chipView.setScrollView(chipScrollView);
            chipAdapter = new ChipAdapter(this, chipRemoveListener);
            chipView.setAdapter(chipAdapter);

            // Selection, tab and query come from the launching intent and any saved state, and
            // they must be restored before the lines below read them.
            contactModel.restoreState(getIntent(), savedInstanceState);
            updateSelectedCount();

            int currentTabIndex = contactModel.getCurrentTab();
            // The tab listener is live by now, so this also moves the pager to the matching page.
            tabHost.setCurrentTab(currentTabIndex);

            searchView.setOnQueryTextListener(mOnQueryTextListener);
            searchView.setOnCloseListener(mOnCloseListener);
            // An empty restored query clears and disables the search view instead of submitting
            // it.
            setSearchQuery(contactModel.getSearchQuery());

            notifyFragmentSelected(currentTabIndex);
            contactObserver = new ContactObserver();
            // Created here so onResume, which posts to it, finds it.
            activityHandler = new MessageHandler(this);

            DisplayUtils.applyWindowMode(getWindow(), DisplayUtils.isLandscape(getResources()));

            // Passing false only changes the prefix of the focus listener's log line.
            setupSearchFocusListener(false);
            lastConfiguration = new Configuration(getResources().getConfiguration());
            registerLayoutListener();
            applyWindowStyle();
        } else {
            // Without permission no layout is set, and each fragment the fragment manager restored
            // is removed in its own transaction, since no pager exists to host it.
            List<Fragment> allFragments = getSupportFragmentManager().getFragments();
            if(allFragments != null) {
                for (Fragment cp : allFragments) {
                    getSupportFragmentManager().beginTransaction().remove(cp).commit();
                }
            }
        }
    }

    /**
     * Records search focus in mSearchFocused, which onBackPressed and the layout listener read,
     * and slides the search bar to match. Gaining focus also logs a search-tap event.
     */
    private void setupSearchFocusListener(boolean relayout) {
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug((relayout ? "relayout " : "onCreate ")+ "mSearchView, onFocusChanged : " + hasFocus, TAG);
                mSearchFocused = hasFocus;
                animateSearchBar(mSearchFocused);
                if (mSearchFocused) {
                    AnalyticsLogger.logEvent(AnalyticsLogger.SA_CONTACT_TAP_SEARCH);
                }
            }
        });
    }

    /**
     * Sets status bar flags on every call. Layout width and header backgrounds change only where
     * DeviceUtil reports custom window support: landscape gets a transparent window with
     * list-background drawables, and portrait gets the tab colour.
     */
    private void applyWindowStyle() {
        // check screen size
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        boolean isLandscape = DisplayUtils.isLandscape(getResources());
        display.getMetrics(dm);
        Window window = getWindow();
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (DeviceUtil.isCustomWindowSupported()) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contactMainLayout.getLayoutParams();
            if (isLandscape) {
                DisplayUtils.applyWindowMode(getWindow(), false);
                window.setStatusBarColor(
                        ContextCompat.getColor(this, android.R.color.transparent));
                window.setBackgroundDrawable(
                        getDrawable(android.R.color.transparent));
                // In landscape heightPixels is the shorter screen side, so the list keeps a
                // portrait-like width; a screen measuring 2280 x 1080 sideways gives a width of
                // 1080.
                layoutParams.width = dm.heightPixels;

                Drawable listBackgroundDrawable = getDrawable(
                        R.drawable.share_list_background);
                contactMainLayout.setBackground(listBackgroundDrawable);
                toolbarLayout.setBackground(listBackgroundDrawable);
                toolbar.setBackground(listBackgroundDrawable);

            } else {
                layoutParams.width = dm.widthPixels;
                window.setStatusBarColor(
                        ContextCompat.getColor(this, R.color.statusbar_color));
                Drawable linesBackgroundDrawable = getDrawable(
                        R.color.tab_color);
                contactMainLayout.setBackground(linesBackgroundDrawable);
                toolbarLayout.setBackground(linesBackgroundDrawable);
                toolbar.setBackgroundColor(getColor(R.color.tab_color));
            }
        }
    }

    /**
     * Handles a density change in place. It inflates a fresh copy of the layout and replaces the
     * toolbar block, tab block, search view and chip scroll view, each at its old index in its old
     * parent, so resources for the new density are used while pager and fragments stay put. Action
     * bar, tabs, chips, count, query and focus listener are then bound again to the new views.
     */
    private void recreateLayout(Configuration configuration) {
        // The focus listener is detached first, so focus lost while the old search view is removed
        // does not trigger animateSearchBar.
        searchView.setOnQueryTextFocusChangeListener(null);
        // Inflated without a parent and used only as a source of views; each view taken from it is
        // detached from its temporary parent before being added to the live one.
        View disposableLayout = LayoutInflater.from(this).inflate(R.layout.contact_picker, null);

        int oldDpi = lastConfiguration.densityDpi;
        int newDpi = configuration.densityDpi;
        ViewGroup toolbarParent = (ViewGroup)toolbarLayout.getParent();
        int toolbarIndex = toolbarParent.indexOfChild(toolbarLayout);
        toolbarParent.removeView(toolbarLayout);
        toolbarLayout = disposableLayout.findViewById(R.id.toolbar_layout);
        ViewGroup toolbarLayoutParent = (ViewGroup)toolbarLayout.getParent();
        toolbarLayoutParent.removeView(toolbarLayout);
        toolbarParent.addView(toolbarLayout, toolbarIndex);

        // The tab index is read before the old tab block is dropped, and it is reselected after
        // setupTabs has built the new one.
        int tabInitPos = tabHost.getCurrentTab();
        ViewGroup tabParent = (ViewGroup)tabLayout.getParent();
        int tabIndex = tabParent.indexOfChild(tabLayout);
        tabParent.removeView(tabLayout);
        tabLayout = disposableLayout.findViewById(R.id.tab);
        ViewGroup tabLayoutParent = (ViewGroup)tabLayout.getParent();
        tabLayoutParent.removeView(tabLayout);
        tabParent.addView(tabLayout, tabIndex);

        // The query is stored in the model before the old view goes, then applied to the new view
        // by setSearchQuery further down.
        String oldQuery = searchView.getQuery().toString();
        contactModel.setSearchQuery(oldQuery);
        ViewGroup searchParent = (ViewGroup)searchView.getParent();
        int searchIndex = searchParent.indexOfChild(searchView);
        searchParent.removeView(searchView);
        searchView = disposableLayout.findViewById(R.id.contact_search);
        ViewGroup searchViewParent = (ViewGroup)searchView.getParent();
        searchViewParent.removeView(searchView);
        searchParent.addView(searchView, searchIndex);

        int oldHeight = chipScrollView.getLayoutParams().height;
        // Scales the chip area height by the density ratio, multiplying before dividing to keep
        // integer precision: 200 px at 320 dpi becomes 200 * 480 / 320 = 300 px at 480 dpi.
        int newHeight = (oldHeight * newDpi) / oldDpi;
        ViewGroup chipParent = (ViewGroup)chipScrollView.getParent();
        int chipIndex = chipParent.indexOfChild(chipScrollView);
        chipParent.removeView(chipScrollView);
        chipScrollView = disposableLayout.findViewById(R.id.selected_contact_list_scrollView);
        ViewGroup chipScrollParent = (ViewGroup)chipScrollView.getParent();
        chipScrollParent.removeView(chipScrollView);
        chipParent.addView(chipScrollView, chipIndex);

        // initActionBar and setupTabs look their views up by id again, so they now bind to the
        // swapped-in toolbar and tab host.
        initActionBar();
        setupTabs(tabInitPos);
        // The chip view is looked up again from the window after the swap, and it gets the scaled
        // height with scroll animation off during the rebuild.
        chipView = findViewById(R.id.chipview);
        chipView.setScrollAnimation(false);
        chipView.attachScrollView(chipScrollView, newHeight);
        chipAdapter = new ChipAdapter(this, chipRemoveListener);
        chipView.setAdapter(chipAdapter);
        // The layout transition is removed while chips are re-added, so restored chips appear at
        // once; it is restored afterwards for later edits.
        LayoutTransition layoutTransition = chipView.getLayoutTransition();
        chipView.setLayoutTransition(null);
        // Chips are rebuilt from the model only after loading is done; otherwise onContactsAdded
        // rebuilds them when data arrives.
        if(!contactModel.isLoading()) {
            restoreChipViews();
        } else {
            mChipsPending = true;
        }
        chipView.setLayoutTransition(layoutTransition);
        chipView.setScrollAnimation(true);
        updateSelectedCount();
        tabHost.setCurrentTab(tabInitPos);

        searchView.setOnQueryTextListener(mOnQueryTextListener);
        searchView.setOnCloseListener(mOnCloseListener);
        setSearchQuery(contactModel.getSearchQuery());
        notifyFragmentSelected(tabInitPos);
        // The new search view starts unfocused, so the flag is reset to match before the focus
        // listener is attached again.
        mSearchFocused = false;
        setupSearchFocusListener(true);

    }

    /**
     * Adds one chip per selected contact in model order, so chip i shows selected contact i;
     * onContactsRemoved and updateContactStatus depend on that match.
     */
    private void restoreChipViews() {
        for(ContactData pendingContact: contactModel.getSelectedContacts()) {
            View contactView = chipAdapter.createChipView(chipView, pendingContact);
            chipView.addView(contactView);
        }
        mChipsPending = false;
    }

    /**
     * Makes the toolbar the action bar with a full-size custom view, zero elevation and an up
     * button, then looks up the selected-count text.
     */
    private void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);

        LayoutInflater inflater = LayoutInflater.from(ContactsPickerActivity.this);
        View v = inflater.inflate(R.layout.contact_picker_actionbar_layout, null);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        selectedCountText = (TextView) findViewById(R.id.selected_count_text);
    }

    /**
     * Builds three tabs on the TabHost with the platform id and gives each empty content, because
     * the pager shows the pages. The initial tab is selected and styled before the change listener
     * is attached, so that selection does not move the pager.
     */
    private void setupTabs(int onSelectedPageId) {

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        // The tab title also serves as the tab spec's tag.
        String tabText = getResources().getString(R.string.contacts);
        View tabIndicator = createTabIndicator(tabText, 0);
        addTabSpec(tabHost.newTabSpec(tabText).setIndicator(tabIndicator));

        String tabText2 = getResources().getString(R.string.groups);
        View tabIndicator2 = createTabIndicator(tabText2, 1);
        addTabSpec(tabHost.newTabSpec(tabText2).setIndicator(tabIndicator2));

        String tabText3 = getResources().getString(R.string.recently_shared);
        View tabIndicator3 = createTabIndicator(tabText3, 2);
        addTabSpec(tabHost.newTabSpec(tabText3).setIndicator(tabIndicator3));

        tabHost.setCurrentTab(onSelectedPageId);
        updateTabTextStyle(onSelectedPageId);

        tabHost.setOnTabChangedListener(onTabChangeListener);


    }

    /**
     * Builds the page, tab, query and close listeners once; they read pagerAdapter and tabHost
     * only when they fire, not when they are built.
     */
    private void initListeners() {
        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The pager position becomes a tab index; with three pages in RTL, position 0
                // gives tab 2.
                int pos = DisplayUtils.isRtl(ContactsPickerActivity.this) ? (pagerAdapter.getCount() - 1 - position) : position;
                Logger.info("onPageSelected pos = " + pos, TAG);
                tabHost.setCurrentTab(pos);
                // A page change clears the query in both model and view and resets search in every
                // fragment, so a filter never carries over to another tab.
                contactModel.setSearchQuery("");
                setSearchQuery("");
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    TabFragment tabFragment = (TabFragment) pagerAdapter.getItem(i);
                    if (tabFragment != null) {
                        tabFragment.resetSearch();
                    }
                }
                // notifyFragmentSelected mirrors the index again, so in RTL it reaches the page
                // for this position.
                notifyFragmentSelected(pos);
                // One analytics event per logical tab: 0 contacts, 1 groups, 2 recently shared.
                switch (pos) {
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
            public void onPageScrollStateChanged(int state) {
            }
        };

        onTabChangeListener = new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Maps the selected tab to a pager position, mirrored in RTL, and shows that page;
                // the unmirrored tab index goes to updateTabTextStyle because it styles tab views.
                int pos = tabHost.getCurrentTab();
                pos = DisplayUtils.isRtl(ContactsPickerActivity.this) ? (pagerAdapter.getCount() - 1 - pos) : pos;
                Logger.info("TabHost = " + pos, TAG);
                viewPager.setCurrentItem(pos);
                updateTabTextStyle(tabHost.getCurrentTab());
            }
        };

        mOnQueryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView; filtering already happens on each
                // text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Logger.debug("onQueryTextChange: " + newText, TAG);
                // Each change updates the model's query and filters only the page on screen; other
                // pages are reset when the page changes.
                contactModel.setSearchQuery(newText);
                int pos = tabHost.getCurrentTab();
                pos = DisplayUtils.isRtl(ContactsPickerActivity.this) ? (pagerAdapter.getCount() - 1 - pos) : pos;
                TabFragment tabFragment = (TabFragment) pagerAdapter.getItem(pos);
                if (tabFragment != null) {
                    tabFragment.applySearchQuery(newText);
                }
                return true;
            }
        };

        mOnCloseListener = new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // for the right/left tab
                int pos = tabHost.getCurrentTab();
                // Closing search resets only the fragment of the current tab, mirrored to its page
                // in RTL.
                pos = DisplayUtils.isRtl(ContactsPickerActivity.this) ? (pagerAdapter.getCount() - 1 - pos) : pos;
                TabFragment tabFragment = (TabFragment) pagerAdapter.getItem(pos);
                if (tabFragment != null) {
                    tabFragment.resetSearch();
                }
                return true;
            }
        };
    }
    /**
     * Inflates a tab view titled with the text. Its accessibility description appends a string
     * formatted with the 1-based position and the tab total 3, so for index 1 the arguments are 2
     * and 3.
     */
    private View createTabIndicator(String text, int index) {

        View tabIndicator = getLayoutInflater().inflate(
                R.layout.tab_indicator_view, null);


        TextView tabTextView = (TextView) tabIndicator.findViewById(R.id.title);


        String announceText = " " + getResources().getString(R.string.tab_content_description_tts, index + 1, 3);
        tabTextView.setContentDescription(text + "," + announceText);
        tabTextView.setText(text);
        return tabIndicator;
    }

    /**
     * Gives the selected tab's title the selected style and the other titles the normal style; the
     * loop expects exactly three tab widgets.
     */
    private void updateTabTextStyle(int newPos) {
        for (int i = 0; i < 3; i++) {
            View tabView = tabHost.getTabWidget().getChildAt(i);
            TextView tabTitle = (TextView) tabView.findViewById(R.id.title);
            if (newPos == i) {
                tabTitle.setTextAppearance(R.style.SelectedTabTextStyle);
            } else {
                tabTitle.setTextAppearance(R.style.NormalTabTextStyle);
            }
        }
    }

    /**
     * Each tab gets placeholder content, because TabHost needs a content view for every tab.
     */
    private void addTabSpec(TabHost.TabSpec tabSpec) {
        tabSpec.setContent(new EmptyTabContentFactory(this));
        tabHost.addTab(tabSpec);
    }

    /**
     * Positions 0, 1 and 2 give the contacts, groups and recent fragments, each handed the shared
     * contactModel so every tab reads and changes one selection; any other position gives null.
     */
    private TabPagerAdapter.FragmentFactory createFragmentFactory() {
        return new TabPagerAdapter.FragmentFactory() {
            @Override
            public Fragment createFragment(int pos) {
                TabFragment fragment = null;

                switch (pos) {
                    case 0:
                        fragment = new ContactsTabFragment();
                        break;
                    case 1:
                        fragment = new GroupsTabFragment();
                        break;
                    case 2:
                        fragment = new RecentTabFragment();
                        break;
                    default:
                        fragment = null;
                        break;
                }
                if (fragment != null) {
                    fragment.setContactModel(contactModel);
                }
                return fragment;
            }
        };
    }

    /**
     * Has each fragment redraw its selection after the model's selection changes, skipping null
     * slots.
     */
    public void notifyFragmentsDataChanged() {
        int numTabs = pagerAdapter.getCount();
        for (int i = 0; i < numTabs; i++) {
            TabFragment tabFragment = (TabFragment) pagerAdapter.getItem(i);
            if (tabFragment != null) {
                tabFragment.refreshSelection();
            }
        }
    }

    /**
     * A non-empty query is set and submitted so the listeners filter on it. An empty one clears
     * the field, disables the view and drops focus.
     */
    private void setSearchQuery(String query) {
        Logger.debug("mSearchView: setQuery = " + query, TAG);
        if (!TextUtils.isEmpty(query)) {
            searchView.setQuery(query, true);
        } else {
            searchView.setQuery("", true);
            searchView.setEnabled(false);
            searchView.clearFocus();
        }
    }

    /**
     * Takes a tab index, mirrors it to a pager position in RTL, and tells that fragment it is now
     * shown; the bound check skips positions past the page count.
     */
    private void notifyFragmentSelected(int pos) {
        pos = DisplayUtils.isRtl(this) ? (pagerAdapter.getCount() - 1 - pos) : pos;
        if (pos < pagerAdapter.getCount()) {
            TabFragment tabFragment = (TabFragment) pagerAdapter.getItem(pos);
            if (tabFragment != null) {
                tabFragment.onTabSelected();
            }
        }
    }

    @Override
    protected void onStart() {
        Logger.info("onStart", TAG);
        // Watches phone data, descendant URIs included, from start to stop; onStop unregisters it.
        getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, contactObserver);
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.info("onStop", TAG);
        getContentResolver().unregisterContentObserver(contactObserver);
        // The current tab goes into the model just before persistState, so the saved state
        // includes it.
        int currentTab = tabHost.getCurrentTab();
        contactModel.setCurrentTab(currentTab);

        contactModel.persistState();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Drops any pending reload and schedules a new one a second later; ContactObserver uses
        // the same message, so a resume and a provider change close together cause one reload.
        activityHandler.removeMessages(0);
        activityHandler.sendEmptyMessageDelayed(0, 1000);

        AnalyticsLogger.logScreen(AnalyticsLogger.SA_CONTACT_PICKER_SCREEN);
    }

    @Override
    public void onDestroy() {
        Logger.info("onDestroy", TAG);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While search has focus, Back clears and unfocuses search instead of closing the picker.
        if (!mSearchFocused) {
            super.onBackPressed();
        } else {
            mSearchFocused = false;
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setEnabled(false);
        }
    }

    /**
     * Done is shown only while at least one contact is selected; updateSelectedCount invalidates
     * the menu so this runs again after each change.
     */
    private void updateMenuVisibility(Menu menu) {
        MenuItem sendMenuItem = menu.findItem(R.id.menuDone);
        sendMenuItem.setVisible(contactModel.getSelectedCount() > 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contact_picker_menu, menu);
        updateMenuVisibility(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateMenuVisibility(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes with RESULT_CANCELED, and Done finishes with RESULT_OK and the model's
        // result intent. Both report the item as handled; any other item goes to super.
        boolean isOkClicked = false;
        boolean callSuper = true;

        long id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            isOkClicked = true;
            callSuper = false;
        } else if (id == R.id.menuDone) {
            setResult(RESULT_OK, contactModel.getResultIntent());
            AnalyticsLogger.logEventWithValue(AnalyticsLogger.SA_CONTACT_ACTION_SEND, contactModel.getSelectedCount());
            finish();
            isOkClicked = true;
            callSuper = false;
        }
        return callSuper ? super.onOptionsItemSelected(item) : isOkClicked;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info("onSaveInstanceState = ", TAG);
        // The query text is read from the view and saved with the model's state.
        String query = searchView.getQuery().toString();
        contactModel.saveInstanceState(outState, query);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch-down outside the search view's on-screen rectangle hides the keyboard. The event
        // is still dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            searchView.getGlobalVisibleRect(rect);
            if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a density change rebuilds views; window mode, the layout listener and window style
        // are reapplied after every change.
        if(lastConfiguration != null) {
            int diff = lastConfiguration.diff(newConfig);
            if ((diff & ActivityInfo.CONFIG_DENSITY) != 0) {
                recreateLayout(newConfig);
            }
        }
        lastConfiguration = new Configuration(newConfig);
        DisplayUtils.applyWindowMode(getWindow(), DisplayUtils.isLandscape(getResources()));
        // Re-registered so the search bar's slide state is applied again once the new layout has
        // positions.
        registerLayoutListener();
        applyWindowStyle();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onContactsAdded(List<ContactData> addedContacts) {
        // After a deferred rebuild the whole selected list becomes chips instead of only
        // addedContacts; otherwise chips for the added contacts are appended in one call. Either
        // way fragments and count are refreshed, and search loses focus after a pick.
        if(mChipsPending) {
            restoreChipViews();
        } else {
            List<View> contactViews = new ArrayList<>();
            for(ContactData contact: addedContacts) {
                View contactView = chipAdapter.createChipView(chipView, contact);
                contactViews.add(contactView);
            }
            if(!contactViews.isEmpty()) {
                chipView.addChips(contactViews);
            }
        }
        notifyFragmentsDataChanged();
        updateSelectedCount();
        clearSearchFocus();
    }

    @Override
    public void onContactsRemoved(List<Integer> removedIndexes) {
        // All chips are collected by index before any is removed. Removing them one at a time
        // would shift later indices: after removing index 1, the chip that was at 4 would sit at
        // 3.
        List<View> removedViews = new ArrayList<>();
        for(int i: removedIndexes) {
            View contactChip = chipView.getChildAt(i);
            removedViews.add(contactChip);
        }
        if(!removedViews.isEmpty()) {
            chipView.removeChips(removedViews);
        }
        notifyFragmentsDataChanged();
        updateSelectedCount();
        clearSearchFocus();
    }

    @Override
    public void showProgressDialog() {
        Logger.debug("showProgressDialog ", TAG);
        // A new dialog is built only when none is showing, so repeated calls while loading show a
        // single dialog.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(appContext);
            progressDialog.setMessage(getString(R.string.dialog_processing));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be cancelled by Back or an outside touch, so only
            // hideProgressDialog closes it.
            progressDialog.setIndeterminateDrawable(appContext.getResources().getDrawable(R.drawable.tw_progress_material, null));
            progressDialog.show();
        }
    }

    @Override
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            Logger.debug("mProgressDialog.dismiss()", TAG);
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean isProgressDialogShowing() {
        return this.progressDialog != null && this.progressDialog.isShowing();
    }

    /**
     * TabHost needs a content view per tab, but the pager shows the real pages, so each tab gets a
     * bare view with zero minimum size.
     */
    static class EmptyTabContentFactory implements TabHost.TabContentFactory {
        private final Context context;

        public EmptyTabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumWidth(0);
            v
                    .setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Drops focus, disables the search view and resets the flag that onBackPressed and
     * animateSearchBar read.
     */
    private void clearSearchFocus() {
        Logger.debug("mSearchView: removeSearchFocus", TAG);
        searchView.clearFocus();
        searchView.setEnabled(false);
        mSearchFocused = false;
    }

    /**
     * Shows a prompt when nothing is selected; otherwise it formats the selected and maximum
     * counts, for example 3 and 10, into the limited-count string. It then invalidates the menu so
     * Done visibility is recomputed.
     */
    public void updateSelectedCount() {
        Resources res = getResources();
        if (contactModel.getSelectedContacts().isEmpty()) {
            selectedCountText.setText(res.getText(R.string.select_contacts));
        } else {
            String countStr = String.format(res.getString(R.string.selected_limited_count), contactModel.getSelectedCount(), contactModel.getMaxSelectCount());
            selectedCountText.setText(countStr);
        }

        invalidateOptionsMenu();
    }

    /**
     * The item list is copied into a new ArrayList, so later changes to the caller's list do not
     * reach the dialog, which is shown 100 ms later on uiHandler's thread.
     */
    @Override
    public void onDataBrowseRequested(final List<ContactItem> contactItems, final ContactData contact, final String title) {
        if (uiHandler == null) {
            uiHandler = new Handler();
        }
        final List<ContactItem> items = new ArrayList<>(contactItems);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showDataBrowseDialog(items, contact, title);
                Logger.debug("run run run", TAG);
            }
        }, 100);

    }

    /**
     * Builds a single-choice dialog over the contact's items, unless one is already showing. A row
     * is highlighted at the start, tapping changes the highlight or confirms it, and the buttons
     * either select the highlighted item or also set it as default.
     */
    private void showDataBrowseDialog(final List<ContactItem> items, final ContactData contactData, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (mDataBrowseDialog != null && mDataBrowseDialog.isShowing()) {
            Logger.info("showDataBrowseDialog - dialog already exist", TAG);
        } else {
            int selectedIndex = 0;

            // Preselects the row whose value equals the first entry of the contact's
            // comma-separated number; for "555, 666" it looks for "555". When no row matches, the
            // index ends at items.size().
            String selectedValue[] = contactData.getNumber().split(", ");
            for (ContactItem item : items) {
                if (TextUtils.equals(item.getValue(), selectedValue[0])) {
                    break;
                }
                selectedIndex++;
            }
            builder.setTitle(title);

            mDataBrowseAdapter = new DataBrowseAdapter(this, R.layout.select_dialog_item, items);
            mDataBrowseAdapter.setSelectedPosition(selectedIndex);

            // The list's own checked item is -1, and the adapter's selected position drives the
            // highlight. Tapping a new row moves the highlight and enables the positive button,
            // plus the negative one when the row has a data id. Tapping the highlighted row
            // selects it and closes.
            builder.setSingleChoiceItems(mDataBrowseAdapter, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which >= 0 && which < items.size()) {
                        Logger.debug("onClick index = " + which, TAG);

                        if (mDataBrowseAdapter.getSelectedPosition() == which) {
                            ContactItem contactItem = items.get(mDataBrowseAdapter.getSelectedPosition());
                            selectContactItem(contactItem);

                            dialog.dismiss();
                        } else {
                            mDataBrowseAdapter.setSelectedPosition(which);
                            mDataBrowseAdapter.notifyDataSetChanged();
                            mDataBrowseDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(true);

                            if (!TextUtils.isEmpty(items.get(which).getDataId())) {
                                mDataBrowseDialog.getButton(Dialog.BUTTON_NEGATIVE).setEnabled(true);
                            }
                        }
                    }
                }
            });

            // Labelled as select: adds the highlighted item to the selection and closes, doing
            // nothing while no row is highlighted.
            builder.setNegativeButton(R.string.menu_select, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.debug("onClick Positive mDataBrowseDialogSelectedPosition = " + mDataBrowseAdapter.getSelectedPosition(), TAG);
                    if (mDataBrowseAdapter.getSelectedPosition() != -1) {
                        ContactItem contactItem = items.get(mDataBrowseAdapter.getSelectedPosition());
                        selectContactItem(contactItem);

                        dialog.dismiss();
                    }
                }
            });

            // Labelled as set as default: selects the highlighted item and closes; half a second
            // later it asks the model to make default the position the adapter then reports.
            builder.setPositiveButton(R.string.menu_set_as_default, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.debug("onClick Negative mDataBrowseDialogSelectedPosition = " + mDataBrowseAdapter.getSelectedPosition(), TAG);
                    if (mDataBrowseAdapter.getSelectedPosition() != -1) {
                        ContactItem contactItem = items.get(mDataBrowseAdapter.getSelectedPosition());
                        selectContactItem(contactItem);

                        dialog.dismiss();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contactModel.setAsDefault(mDataBrowseAdapter.getSelectedPosition());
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

            // Kept in a field so the item click listener can reach the dialog's buttons, and so a
            // second request is ignored while it shows.
            mDataBrowseDialog = builder.create();
            mDataBrowseDialog.show();
        }
    }

    /**
     * Records the chosen item in the model and has every fragment redraw its selection.
     */
    private void selectContactItem(ContactItem contactItem) {
        contactModel.selectItem(contactItem);
        notifyFragmentsDataChanged();
    }
    /**
     * Holds the activity only weakly, so a delayed reload message does not keep a destroyed
     * activity reachable; a message arriving after collection is dropped.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<ContactsPickerActivity> activityRef;

        MessageHandler(ContactsPickerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactsPickerActivity activity = activityRef.get();
            if (activity != null) {
                activity.refreshFragments(msg);
            }
        }
    }

    /**
     * Reloads contacts in every fragment and skips null slots; the message content is not read.
     */
    private void refreshFragments(Message msg) {
        int numTabs = pagerAdapter.getCount();
        for (int i = 0; i < numTabs; i++) {
            TabFragment tabFragment = (TabFragment) pagerAdapter.getItem(i);
            if (tabFragment != null) {
                tabFragment.reloadContacts();
            }
        }
    }

    /**
     * With a null handler, onChange runs on the thread that delivers the notification. It only
     * reschedules message 0 on activityHandler, so a burst of changes within one second gives one
     * reload on that handler's thread.
     */
    private class ContactObserver extends ContentObserver {

        public ContactObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            activityHandler.removeMessages(0);
            activityHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Walks selected contacts and chips together by index, relying on chip i showing contact i. A
     * chip's SMS icon is switched between GONE and VISIBLE only when it differs from the contact's
     * flag.
     */
    @Override
    public void updateContactStatus() {
        int i = 0;
        for(ContactData contactData: contactModel.getSelectedContacts()) {
            View contactChip = chipView.getChildAt(i);
            boolean hideSmsIcon = contactData.shouldHideSmsIcon();
            if(contactChip != null) {
                ImageView smsImage = (ImageView) contactChip.findViewById(R.id.contact_sms_image);
                if (smsImage != null && ((hideSmsIcon && smsImage.getVisibility() == View.VISIBLE) || (!hideSmsIcon && smsImage.getVisibility() != View.VISIBLE))) {
                    Logger.debug("Updated status of: " + contactData.getName(), TAG);
                    smsImage.setVisibility(hideSmsIcon? View.GONE : View.VISIBLE);
                }
            }
            i++;
        }
    }

    /**
     * Recomputes the chip view's maximum rows, then adds a one-shot global layout listener that
     * removes itself and reapplies the search bar state, because getTop only gives settled values
     * after layout.
     */
    private void registerLayoutListener() {
        if(chipView != null) {
            chipView.updateMaxRows();
        }
        searchLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                searchLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateSearchBar(mSearchFocused);
            }
        });
    }

    /**
     * Animates only on a real state change: in landscape, gaining focus while DOWN slides up and
     * losing focus while UP slides down; in portrait a bar left UP always slides back down. The
     * top margin and the alpha of toolbar, tabs and chips animate together.
     */
    private void animateSearchBar(boolean hasFocus) {
        boolean isLandscape = DisplayUtils.isLandscape(getResources());
        if((isLandscape && hasFocus && slideDirection == SlideDirection.DOWN)
                || (isLandscape && !hasFocus && slideDirection == SlideDirection.UP)
                || (!isLandscape && slideDirection == SlideDirection.UP)) {
            float distance = 0f, alpha = 0f;
            if (slideDirection == SlideDirection.DOWN) {
                // Sliding up: with top at 240 px and margin 0, the margin animates to -240,
                // pulling the bar to its parent's top while the header views fade to 0.
                searchOffset = -searchLayout.getTop();
                slideDirection = SlideDirection.UP;
                distance = searchOffset;
                alpha = 0f;
            } else {
                slideDirection = SlideDirection.DOWN;
                // Sliding down reverses the recorded offset, so the margin returns to where it
                // started and the header views fade back to 1.
                distance = -searchOffset;
                alpha = 1f;
            }
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();
            int marginStart = layoutParams.topMargin;
            int marginEnd = (int) (marginStart + distance);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(marginStart, marginEnd);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int newMargin = (Integer) valueAnimator.getAnimatedValue();
                    layoutParams.setMargins(layoutParams.leftMargin, newMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                    searchLayout.setLayoutParams(layoutParams);
                    searchLayout.requestLayout();
                }
            });
            valueAnimator.setDuration(300);
            valueAnimator.setTarget(searchLayout);

            ObjectAnimator alphaAnimatorToolbar = new ObjectAnimator();
            alphaAnimatorToolbar.setDuration(300);
            alphaAnimatorToolbar.setFloatValues(alpha);
            alphaAnimatorToolbar.setTarget(toolbarLayout);
            alphaAnimatorToolbar.setProperty(View.ALPHA);

            ObjectAnimator alphaAnimatorTab = new ObjectAnimator();
            alphaAnimatorTab.setDuration(300);
            alphaAnimatorTab.setFloatValues(alpha);
            alphaAnimatorTab.setTarget(tabLayout);
            alphaAnimatorTab.setProperty(View.ALPHA);

            ObjectAnimator alphaAnimatorChip = new ObjectAnimator();
            alphaAnimatorChip.setDuration(300);
            alphaAnimatorChip.setFloatValues(alpha);
            alphaAnimatorChip.setTarget(chipScrollView);
            alphaAnimatorChip.setProperty(View.ALPHA);

            // The same curve and 300 ms apply to all four animators, which are played together.
            PathInterpolator standardCurve = new PathInterpolator(0.33f, 0f, 0.2f, 1f);
            valueAnimator.setInterpolator(standardCurve);
            alphaAnimatorToolbar.setInterpolator(standardCurve);
            alphaAnimatorTab.setInterpolator(standardCurve);
            alphaAnimatorChip.setInterpolator(standardCurve);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(valueAnimator).with(alphaAnimatorToolbar).with(alphaAnimatorTab).with(alphaAnimatorChip);
            animatorSet.start();

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Ctrl key events only update ctrlKeyPressed and are consumed here, so they never reach
        // super.
        boolean result = true;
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
                boolean superResult = false;
                // Any other key goes first to the fragment on the current pager page, which may
                // scroll the chip area; super sees the key only when the fragment returns false.
                TabFragment tabFragment = (TabFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                if(tabFragment != null) {
                    superResult = tabFragment.handleKeyEvent(event, chipScrollView);
                }
                result = superResult ? superResult : super.dispatchKeyEvent(event);
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Ctrl+F and the search key both focus the search view; plain F does nothing here.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_F:
                if (ctrlKeyPressed) {
                    searchView.requestFocus();
                    Logger.info("onKeyUp - KeyEvent.KEYCODE_F, mCtrlKeyPressed = " + ctrlKeyPressed, TAG);
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
                searchView.requestFocus();
                Logger.info("onKeyUp - KeyEvent.KEYCODE_SEARCH", TAG);
                break;
            default:
                break;
        }
        // Any key-up reaching here clears the Ctrl flag, so another Ctrl+F needs a fresh Ctrl
        // press.
        if (ctrlKeyPressed) {
            ctrlKeyPressed = false;
        }
        return super.onKeyUp(keyCode, event);
    }
}
