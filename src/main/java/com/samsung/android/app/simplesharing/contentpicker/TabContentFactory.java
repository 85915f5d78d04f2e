package com.samsung.android.app.simplesharing.contentpicker;

import android.view.View;
import android.widget.TabHost;

/** The tabs' content is the pager's page: each tab gets an empty view. */
public class TabContentFactory implements TabHost.TabContentFactory {
    private final PickerActivity activity;

    public TabContentFactory(PickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public View createTabContent(String tag) {
        View view = new View(activity);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
