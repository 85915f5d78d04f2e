package com.samsung.android.app.simplesharing.linksharing.common.platform.power;

import android.content.Context;
import android.provider.Settings;

/** Ultra power saving mode, as the system setting "ultra_powersaving_mode" says (1 = on). */
public class UpsmConfig {

    private static final UpsmConfig INSTANCE = new UpsmConfig();

    public static UpsmConfig getInstance() {
        return INSTANCE;
    }

    public boolean isUpsmModeEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "ultra_powersaving_mode", 0) == 1;
    }
}
