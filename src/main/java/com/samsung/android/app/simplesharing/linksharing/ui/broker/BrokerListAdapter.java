package com.samsung.android.app.simplesharing.linksharing.ui.broker;

import android.content.Context;

import com.samsung.android.app.simplesharing.linksharing.ui.target.app.AppInfo;

import java.util.List;

/** The share targets in the phone's bottom sheet (the same items as the tablet's grid). */
public class BrokerListAdapter extends BrokerGridAdapter {

    public BrokerListAdapter(Context context, List<AppInfo> targets, BrokerActivity.AppSelectListener listener,
                             int parentWidth, int columns) {
        super(context, targets, listener, parentWidth, columns);
    }
}
