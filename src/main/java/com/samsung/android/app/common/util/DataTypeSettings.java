package com.samsung.android.app.common.util;

import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;

/** Which networks transfers may use, from the settings. */
public class DataTypeSettings {

    /** 0 Wi-Fi only (limit mobile data is on), 1 any network. */
    public static int getUseDataType() {
        return PrefManager.getDataUsageType();
    }
}
