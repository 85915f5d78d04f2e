/*
 * Lets the user choose files across three tabs (photos and videos, audio, documents) and then
 * share them either as a link or through a contact picker. Tabs and ViewPager pages are kept on
 * the same index by onTabChanged and the pager callback. Fragments report choices through
 * addImageOrVideo, addAudio, addDocument, removeSelection, setSelectedKeys and setSelectedSize,
 * while setCursor supplies the cursor row the create methods read. Selection lives in a key set,
 * an ordered list and a key-to-data map, saved and restored as parallel arrays across recreation.
 * updateBottomBar reflects the count and total size, and a successful result from either share
 * flow closes the picker.
 */
package com.samsung.android.app.simplesharing.contentpicker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.image.ActionBarHelper;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.ResourceUtil;
import com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.ContactsPickerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PickerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        TabHost.OnTabChangeListener {

    private static final String tag = PickerActivity.class.getSimpleName();
    /**
     * Static, so the quota from the last created instance is visible to other classes; it is 0
     * when the extra is missing.
     */
    public static long quota = 0;
    private PickerPagerAdapter pagerAdapter;
    private ViewPager pager;
    private TabHost tabHost;
    private Button viaContactsButton;
    private Button createLinkButton;
    public int currentTabIndex = 0;
    private Cursor cursor;
    /**
     * Replaced wholesale by setSelectedKeys, so callers of getSelectedKeys may hold an older set.
     */
    private Set<String> selectedKeys = new HashSet<>();
    private ArrayList<PickerData> selectedData = new ArrayList<>();
    /**
     * The map guards against duplicates, while selectedData keeps insertion order for building the
     * share lists.
     */
    private Map<String, PickerData> selectedDataByKey = new HashMap<>();
    /**
     * Total selection size in bytes as set by setSelectedSize; both share buttons do nothing while
     * it is 0.
     */
    private long selectedSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.older_content_picker);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getIntent() != null) {
            quota = getIntent().getLongExtra("extra_available_quota", 0);
        }
        Logger.print("Quota " + quota, tag);
        viaContactsButton = (Button) findViewById(R.id.via_contacts);
        createLinkButton = (Button) findViewById(R.id.create_link);
        viaContactsButton.setOnClickListener(this);
        createLinkButton.setOnClickListener(this);
        setupTabs();

        // On KitKat, content is padded below the action bar and status bar, and the current tab is
        // marked with a tinted indicator background.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.content_main_layout);
            int heightSb = (int) getResources().getDimension(R.dimen.actionbar_height);
            layout.setPadding(0, heightSb + this.getStatusBarHeight(), 0, 0);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.status_bar_bg_color));
            // currentTabIndex records which tab carries the custom background so onTabChanged can
            // clear it later.
            currentTabIndex = tabHost.getCurrentTab();
            Drawable selectedTabILayout = getResources().getDrawable(
                    R.drawable.tw_tab_indicator_mtrl_alpha);
            selectedTabILayout.setColorFilter(getResources().getColor(R.color.tabs_text_color),
                    PorterDuff.Mode.SRC_ATOP);
            tabHost.getTabWidget().getChildAt(currentTabIndex)
                    .setBackground(selectedTabILayout);

            // styling actionbar
            ActionBarHelper.setupActionBar(getActionBar(), this);
        }

        // Three pages match the three tabs; an offscreen limit of 2 keeps all of them alive while
        // any one is shown.
        pagerAdapter = new PickerPagerAdapter(getSupportFragmentManager(), 3);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        // Restores the parallel arrays written by onSaveInstanceState; index i of the keys matches
        // index i of the data, so both arrays must stay the same length.
        if (savedInstanceState != null) {
            String[] keys = savedInstanceState.getStringArray("selected_set_key");
            Parcelable[] selectedData1 = savedInstanceState.getParcelableArray("selected_data_key");
            for (int i = 0; i < keys.length; i++) {
                selectedKeys.add(keys[i]);
                selectedData.add((PickerData) selectedData1[i]);
                selectedDataByKey.put(keys[i], (PickerData) selectedData1[i]);
            }
            selectedSize = savedInstanceState.getLong("size_key");
        }
        // Runs after restoring so the buttons and title reflect any restored selection.
        updateBottomBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Grey button text signals that nothing is selected, and the title switches between "select
     * files" and a count-and-size summary.
     */
    public void updateBottomBar() {

        Resources resource = getResources();
        int selectedCount = 0;
        if (selectedKeys.size() > 0) {
            viaContactsButton.setTextColor(resource.getColor(R.color.bottom_button_text_color));
            createLinkButton.setTextColor(resource.getColor(R.color.bottom_button_text_color));
        } else if (selectedKeys.size() == 0) {
            viaContactsButton.setTextColor(Color.LTGRAY);
            createLinkButton.setTextColor(Color.LTGRAY);
        }
        ActionBar actionBar = getActionBar();
        selectedCount = selectedKeys.size();
        if (selectedCount > 0) {
            // SizeFormatter returns a two-element array used as the size value and its unit; for
            // example, three selected keys give the file string formatted with 3 and those two
            // parts.
            String[] selectedSizeunit = ResourceUtil.formatSize(this, selectedSize);
            String title = resource.getQuantityString(R.plurals.file, selectedCount, selectedCount, selectedSizeunit[0],
                    selectedSizeunit[1]);
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        } else {
            if (actionBar != null) {
                actionBar.setTitle(resource.getText(R.string.select_files));
            }
        }
    }

    /**
     * Tabs are added in photo/video, audio, document order, so tab index i matches pager page i
     * and the type numbers used by DetailPickerActivity.
     */
    private void setupTabs() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        String tabTitle = getResources().getString(R.string.photo_video);
        View tabIndicatorViewPhotos = createTabIndicator(tabTitle);
        TabHost.TabSpec photos = tabHost.newTabSpec(tabTitle).setIndicator(tabIndicatorViewPhotos);
        addTab(photos);

        String audioTabTitle = getResources().getString(R.string.audio);
        View tabIndicatorViewAudio = createTabIndicator(audioTabTitle);
        TabHost.TabSpec audios = tabHost.newTabSpec(audioTabTitle).setIndicator(tabIndicatorViewAudio);
        addTab(audios);

        String documentTabTitle = getResources().getString(R.string.document);
        View tabIndicatorViewDocument = createTabIndicator(documentTabTitle);
        TabHost.TabSpec document = tabHost.newTabSpec(documentTabTitle).setIndicator(
                tabIndicatorViewDocument);
        addTab(document);
        tabHost.setOnTabChangedListener(this);
    }

    private View createTabIndicator(String title) {
        LayoutInflater layoutInflater = getLayoutInflater();
        View tabIndicator = layoutInflater.inflate(R.layout.tab_indicator_view, null);
        TextView textView = (TextView) tabIndicator.findViewById(R.id.title);
        textView.setText(title);
        return tabIndicator;
    }

    private void addTab(TabHost.TabSpec tabSpec) {
        // Every tab shares a TabContentFactory bound to this activity, since the visible content
        // comes from the pager.
        tabSpec.setContent(new TabContentFactory(this));
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        int currentTabId = tabHost.getCurrentTab();
        Logger.print("TabHost = " + currentTabId, tag);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            tabHost.getTabWidget().getChildAt(currentTabIndex).setBackground(null);
            Drawable selectedTabILayout = getResources().getDrawable(
                    R.drawable.tw_tab_indicator_mtrl_alpha);
            selectedTabILayout.setColorFilter(getResources().getColor(R.color.tabs_text_color),
                    PorterDuff.Mode.SRC_ATOP);
            tabHost.getTabWidget().getChildAt(currentTabId)
                    .setBackground(selectedTabILayout);
            currentTabIndex = currentTabId;
        }
        pager.setCurrentItem(currentTabId);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    /**
     * Moves the TabHost to position pos, so paging the ViewPager also changes the selected tab.
     */
    @Override
    public void onPageSelected(int pos) {
        Logger.print("pos = " + pos, tag);
        tabHost.setCurrentTab(pos);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pager = null;
        // Closes whatever cursor was last given through setCursor.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create_link) {
            // Requires at least one mapped item and a non-zero total size before any intent is
            // built.
            if (selectedDataByKey != null && selectedDataByKey.size() > 0) {
                if (selectedSize == 0) {
                    return;
                }
                ArrayList<Uri> selectedFiles = new ArrayList<>();
                for (PickerData pickerData : selectedData) {
                    // This local shadows the field and holds one item's size; items of size 0 or
                    // less are left out of the share.
                    long selectedSize = pickerData.getSize();
                    if (selectedSize <= 0) {
                        continue;
                    }
                    selectedFiles.add(pickerData.getUri());
                }
                Intent createLink = new Intent("com.samsung.android.app.simplesharing.action.REQUEST_LINK_SEND");
                Bundle extras = new Bundle();
                extras.putBoolean("launch_mode_reshare_from_history", false);
                extras.putBoolean("launch_mode_from_picker", true);
                Intent linkIntent = new Intent();
                int size1 = selectedFiles.size();
                // More than one Uri uses ACTION_SEND_MULTIPLE with a list, exactly one uses
                // ACTION_SEND with a single stream, and with none the inner intent keeps no
                // action.
                if (size1 > 1) {
                    linkIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    extras.putParcelableArrayList(
                            Intent.EXTRA_STREAM, selectedFiles);
                } else if (size1 == 1) {
                    linkIntent.setAction(Intent.ACTION_SEND);
                    Parcelable parcelable = selectedFiles.get(0);
                    extras.putParcelable(Intent.EXTRA_STREAM, parcelable);
                }
                linkIntent.putExtras(extras);
                // The send intent is nested as EXTRA_INTENT of the link-request action, and
                // request code 4 identifies it in onActivityResult.
                createLink.putExtra(Intent.EXTRA_INTENT, linkIntent);
                startActivityForResult(createLink, 4);
            }
        }

        if (id == R.id.via_contacts) {
            if (selectedDataByKey != null && selectedDataByKey.size() > 0) {
                if (selectedSize == 0) {
                    return;
                }
                // Only items with a positive size are passed on, with request code 2 marking the
                // contact flow.
                ArrayList<PickerData> pickerData = new ArrayList<PickerData>();
                for (PickerData content : selectedData) {
                    long selectedSize = content.getSize();
                    if (selectedSize <= 0) {
                        continue;
                    }
                    pickerData.add(content);

                }
                Intent contacts = new Intent(this, ContactsPickerActivity.class);
                contacts.putParcelableArrayListExtra("content_list", pickerData);
                contacts.putExtra("launch_mode", "normal_launch");
                startActivityForResult(contacts, 2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.print("onActivityResult" + requestCode + " result = " + resultCode, tag);
        // A RESULT_OK from either the contact flow (2) or the link flow (4) closes the picker; any
        // other result leaves the selection in place.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * Removes the item from the list and the map only; selectedKeys and selectedSize are left to
     * the caller.
     */
    public void removeSelection(String key) {
        PickerData pickerData = selectedDataByKey.get(key);
        if (pickerData != null) {
            selectedData.remove(pickerData);
            selectedDataByKey.remove(key);
        }
    }

    /**
     * Duplicate keys are ignored; otherwise the item is built from the cursor's current row.
     */
    public void addImageOrVideo(String key) {

        if (!selectedDataByKey.containsKey(key)) {
            PickerData pickerData = createImageData(key);
            selectedDataByKey.put(key, pickerData);
            selectedData.add(pickerData);
        }
    }

    public void addAudio(String key) {
        if (!selectedDataByKey.containsKey(key)) {
            PickerData data = createAudioData(key);
            selectedDataByKey.put(key, data);
            selectedData.add(data);
        }
    }

    public void addDocument(String key) {
        if (!selectedDataByKey.containsKey(key)) {
            PickerData data = createDocumentData(key);
            selectedDataByKey.put(key, data);
            selectedData.add(data);
        }
    }

    /**
     * Reads the cursor's current row, so setCursor must have been called and the cursor positioned
     * on the row for key; the Uri is the external files content Uri with key appended.
     */
    public PickerData createDocumentData(String key) {
        PickerData data = new PickerData();
        data.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
        data.setUri(Uri.withAppendedPath(MediaStore.Files.getContentUri("external"),
                key));
        data.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE)));
        data.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
        data.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)));
        data.setKey(key);
        return data;
    }

    /**
     * A MIME type beginning with "video" gets a video Uri, anything else an image Uri; for
     * example, "video/mp4" with key "42" becomes the video external content Uri plus "/42". A null
     * MIME type would throw here.
     */
    public PickerData createImageData(String key) {
        PickerData data = new PickerData();
        String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
        data.setMimeType(mimeType);
        Uri uriMedia;
        if (mimeType.startsWith("video")) {
            uriMedia = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, key);
        } else {
            uriMedia = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, key);
        }
        data.setUri(uriMedia);
        data.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)));
        data.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
        data.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)));
        data.setKey(key);
        return data;
    }

    /**
     * Like the other builders, reads the current cursor row and also copies the artist column.
     */
    public PickerData createAudioData(String key) {
        PickerData data = new PickerData();
        data.setMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)));
        Uri uriMedia = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, key);
        data.setUri(uriMedia);
        data.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)));
        data.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
        data.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
        data.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)));
        data.setKey(key);
        return data;
    }

    public Set<String> getSelectedKeys() {
        return selectedKeys;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public long getSelectedSize() {
        return selectedSize;
    }

    public void setSelectedSize(long selectedSize) {
        this.selectedSize = selectedSize;
    }

    public void setSelectedKeys(Set<String> selectedKeys) {
        this.selectedKeys = selectedKeys;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.print("onConfigurationChanged = " + newConfig, "ContentConfigurationChanged");
    }

    /**
     * Keys and data come from one pass over the map, so both arrays share the same order and
     * length; an empty map writes empty arrays, which onCreate restores as an empty selection.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PickerData[] selectedData = new PickerData[selectedDataByKey.size()];
        String[] selectedKeySet = new String[selectedDataByKey.keySet().size()];
        int index = 0;
        for (String key : selectedDataByKey.keySet()) {
            selectedKeySet[index] = key;
            selectedData[index] = selectedDataByKey.get(key);
            index = index + 1;
        }
        outState.putStringArray("selected_set_key", selectedKeySet);
        outState.putParcelableArray("selected_data_key", selectedData);
        outState.putLong("size_key", selectedSize);
    }

    /**
     * Returns the platform "status_bar_height" in pixels, or 0 when that resource is not found.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }
}
