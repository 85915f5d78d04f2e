/*
 * Lets the user pick content items across tabbed pages and send them on as a link request.
 * onCreate binds the view model, the pages and the selected-items panel, then observes the
 * selected items. The first time the selection becomes non-empty, the selection callback is built
 * and stored in actionMode; when the selection becomes empty, c is called on the stored value. In
 * the callback, d binds the selected-content menu and ties the send item to the lock flag, and c
 * turns the selection into URIs, starts the sharing activity and finishes. The callback's b method
 * clears the selection and resets actionMode to null, and while actionMode is set,
 * WindowCallbackWrapper handles Back.
 */
package com.samsung.android.app.simplesharing.presentation.picker;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import a.a.q.b_2;
import a.a.q.i_2;

import b.b.b.b.l;

import com.samsung.android.app.simplesharing.data.model.content.ContentCategory;
import com.samsung.android.app.simplesharing.data.model.content.ContentItem;
import com.samsung.android.app.simplesharing.util.Logger;
import com.samsung.android.app.simplesharing.ui.DrawableIds;
import com.samsung.android.app.simplesharing.ui.MenuIds;
import com.samsung.android.app.simplesharing.ui.MenuResources;
import com.samsung.android.app.simplesharing.ui.LayoutIds;
import com.samsung.android.app.simplesharing.ui.base.BaseActivity;
import com.samsung.android.app.simplesharing.ui.common.lifecycle.ObserverWrapper;
import com.samsung.android.app.simplesharing.ui.common.util.UriListFileHelper;
import com.samsung.android.app.simplesharing.ui.common.util.NavigationUtils;
import com.samsung.android.app.simplesharing.ui.common.util.analytics.Analytics;
import com.samsung.android.app.simplesharing.ui.databinding.ContentPickerBinding;
import com.samsung.android.app.simplesharing.ui.databinding.SelectedContentMenuBinding;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Activity for picker UI.
 */
public class ContentPickerActivity extends BaseActivity {
    /**
     * Holds this activity itself, set in onCreate, so lambdas and createSharingIntent can pass it
     * where a Context is needed.
     */
    private Context context;
    private ContentPickerBinding binding;
    private ContentPickerViewModel viewModel;
    /**
     * Factory used for the {@link ViewModelProvider} instantiation
     */
    ViewModelProvider.Factory viewModelFactory;
    private ContentPagerAdapter pagerAdapter;
    /**
     * Non-null only between the first non-empty selection and the callback's b method, so the
     * selection observer never builds a second callback and the Back wrapper knows when to
     * intercept.
     */
    private b_2 actionMode;

    /**
     * Null URIs are dropped first, so the file and the extra carry the same strings in the same
     * order; three URIs with one null give two entries. The strings are written to uri_list.txt
     * and the file's URI goes in uri_list_file_uri, while the list itself also goes in
     * picker_uri_list after passing through l.h.
     */
    private Intent createSharingIntent(List<Uri> uriList) {
        List<String> uriStringList = uriList.stream()
                .filter(Objects::nonNull)
                .map(Uri::toString)
                .collect(Collectors.toList());
        Uri uriListFileUri = UriListFileHelper.writeUriListFile(context, uriStringList, "uri_list.txt");
        Intent sharingIntent = new Intent("com.samsung.android.app.simplesharing.action.REQUEST_LINK_FROM_PICKER");
        sharingIntent.putExtra("uri_list_file_uri", uriListFileUri);
        sharingIntent.putExtra("picker_uri_list", l.h(uriStringList));
        return sharingIntent;
    }

    /**
     * Builds the selection callback and returns whatever F gives for it; onCreate stores the
     * result in actionMode.
     */
    private b_2 createActionModeCallback() {
        return F(new b_2.a_2() {
            @Override
            public boolean a(b_2 mode, Menu menu) {
                return false;
            }

            // Wraps the current window callback so Back reaches WindowCallbackWrapper, binds the
            // selected-content menu view to the view model with this activity as lifecycle owner,
            // and inflates select_action into the menu; returning true accepts the mode.
            @Override
            public boolean d(b_2 mode, Menu menu) {
                Optional.ofNullable(x()).ifPresent(actionBar -> {
                    actionBar.s(false);
                    actionBar.t(false);
                });
                Window window = getWindow();
                window.setCallback(new WindowCallbackWrapper(window.getCallback()));
                SelectedContentMenuBinding selectedContentMenuBinding = DataBindingUtil.inflate(getLayoutInflater(), LayoutIds.selected_content_menu, null, false);
                selectedContentMenuBinding.setLifecycleOwner(ContentPickerActivity.this);
                selectedContentMenuBinding.setViewModel(viewModel);
                mode.m(selectedContentMenuBinding.getRoot());
                mode.f().inflate(MenuResources.select_action, menu);
                // The send item is disabled while the lock flag is true; a null value leaves it as
                // it was. The observer is tied to the activity's lifecycle, not to the mode.
                viewModel.getLockVisible().observe(ContentPickerActivity.this, lockIsVisible -> {
                    if (lockIsVisible != null) {
                        menu.findItem(MenuIds.send)
                                .setEnabled(!lockIsVisible);
                    }
                });
                return true;
            }

            @Override
            public boolean c(b_2 mode, MenuItem item) {
                // Only the send item is handled, and other items return false. If the selection
                // value is null, the click is still consumed but nothing is sent and the activity
                // stays open.
                if (item.getItemId() == MenuIds.send) {
                    List<ContentItem> selectList = viewModel.getSelectedItems().getValue();
                    if (selectList != null) {
                        // Logs the selection size and how many items are flagged; five selected
                        // items with two flagged report 5 and 2.
                        Analytics.sendEventLog("400", "4002", Analytics.getCountDetail(selectList.size(), (int) selectList.stream()
                                .filter(ContentItem::isFlagged).count()), selectList.size());
                        List<Uri> allSelects = selectList.stream()
                                .map(ContentItem::getUriString)
                                .map(Uri::parse)
                                .collect(Collectors.toList());
                        // The activity finishes whether or not a receiver exists, because a
                        // missing receiver is only logged.
                        mode.c();
                        try {
                            startActivity(createSharingIntent(allSelects));
                        } catch (ActivityNotFoundException e) {
                            Logger.w("ContentPickerActivity", e.getMessage());
                        }
                        finish();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void b(b_2 mode) {
                // Resets actionMode to null so the next non-empty selection builds a fresh
                // callback. It also clears the selection, hides the panel and re-sends the pager's
                // current page type so the view model's tab matches the pager again.
                Optional.ofNullable(x()).ifPresent(actionBar -> {
                    actionBar.s(true);
                    actionBar.t(true);
                    binding.toolbar.setNavigationIcon((DrawableIds.actionbar_back_key));
                });
                actionMode = null;
                viewModel.clearSelection();
                viewModel.hideSelectedList();
                viewModel.setCurrentTab(String.valueOf(pagerAdapter
                        .getPageType(binding.viewPager.getCurrentItem())));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        c.a.a_2.a(this);
        super.onCreate(savedInstanceState);
        context = this;
        binding = DataBindingUtil.setContentView(this, LayoutIds.activity_content_picker);
        binding.setLifecycleOwner(this);
        E(binding.toolbar);

        // The back navigation icon is set only when x() returns non-null.
        if (x() != null) {
            x().s(true);
            binding.toolbar.setNavigationIcon(DrawableIds.actionbar_back_key);
        }

        viewModel = new ViewModelProvider(this, viewModelFactory).get(ContentPickerViewModel.class);
        binding.setViewModel(viewModel);
        // Controls the callback's lifetime: a null or empty list calls c on a stored actionMode,
        // and a non-empty list creates one only if none is stored, so repeated updates during
        // selection reuse it.
        viewModel.getSelectedItems().observe(this, selected -> {
            if (selected == null || selected.isEmpty()) {
                if (actionMode != null) {
                    actionMode.c();
                }
            } else {
                if (actionMode == null) {
                    actionMode = createActionModeCallback();
                }
            }
        });
        // Keeps up to ten pages on each side of the current one instantiated instead of recreating
        // them as the user swipes.
        binding.viewPager.setOffscreenPageLimit(10);
        pagerAdapter = new ContentPagerAdapter(o());
        binding.viewPager.setAdapter(pagerAdapter);
        // On every page change, the tab is logged and that page's type is sent to the view model
        // as a string.
        binding.viewPager.c(new ViewPager.m() {
            @Override
            public void c(int position) {
                Analytics.sendTabLog("400", Analytics.getTabDetail(ContentCategory.fromPosition(position)));
                viewModel.setCurrentTab(String.valueOf(pagerAdapter.getPageType(position)));
            }
        });
        pagerAdapter.bindPages(this, viewModel.getPages());
        // Sets the starting tab from the pager's current item, so the view model has a tab before
        // any page change reaches the listener above.
        viewModel.setCurrentTab(String.valueOf(pagerAdapter.getPageType(binding.viewPager.getCurrentItem())));

        ContentListAdapter adapter = new ContentListAdapter(viewModel);
        // The same selected-items data feeds this panel adapter and the callback observer
        // registered earlier.
        viewModel.getSelectedItems().observe(this, adapter::setItems);
        // Each open-content event goes through ObserverWrapper, and its source is opened in the
        // content viewer as a string.
        viewModel.getOpenContentEvent().observe(this, new ObserverWrapper<>(src -> {
            Logger.i("ContentPickerActivity", "startContentViewerActivity : " + src);
            NavigationUtils.startContentViewer(context, src.toString());
        }));
        binding.selectedListView.setAdapter(adapter);
        binding.selectedListView.setLayoutManager(new LinearLayoutManager(this));
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        binding.viewPager.requestDisallowInterceptTouchEvent(true);
    }

    @SuppressLint("RestrictedApi")
    private class WindowCallbackWrapper extends i_2 {
        WindowCallbackWrapper(Window.Callback callback) {
            super(callback);
        }

        /**
         * Non-Back keys, and Back while no callback is stored, go to the wrapped callback.
         * Otherwise every Back event is consumed, but only key-up acts, and nothing happens if the
         * selected-list-shown value is null.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (actionMode == null || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                return super.dispatchKeyEvent(event);
            }
            // Back hides the selected list first, then closes the action mode
            Optional.ofNullable(viewModel)
                    .filter(vm -> event.getAction() == KeyEvent.ACTION_UP)
                    .map(ContentPickerViewModel::getSelectedListShown)
                    .map(LiveData::getValue)
                    .ifPresent(hasSelects -> {
                        if (Boolean.TRUE.equals(hasSelects)) {
                            viewModel.hideSelectedList();
                        } else {
                            actionMode.c();
                        }
                    });
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen log is sent on every resume, not just on the first creation.
        Analytics.sendScreenLog("400");
    }
}
