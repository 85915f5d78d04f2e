package com.samsung.android.app.simplesharing.presentation;

import android.app.Application;
import android.content.Context;

import com.samsung.android.app.simplesharing.common.Feature;
import com.samsung.android.app.simplesharing.common.SLog;
import com.samsung.android.app.simplesharing.common.platforminterface.configuration.SystemPropertiesCompat;

public class LinkSharingApplication {
    static public void init(Context context, Application application) {
        // SLog is initialised before Feature, so any logging done while features load already uses
        // the ship-build setting.
        SLog.init(context, SystemPropertiesCompat.getInstance().isShipBuild());
        Feature.init(context);
    }
}
