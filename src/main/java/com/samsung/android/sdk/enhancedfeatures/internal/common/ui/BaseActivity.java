/*
 * Activity base that picks a theme through a ThemeHelper bound to this activity, then hands off to
 * the standard Activity creation. The choice is made only when the helper reports -1 and the
 * device runs API level 21 or later. A system property decides which of two theme values is
 * applied, and the result is logged by name.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.Logger;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.system.PropertyUtil;

public class BaseActivity extends Activity {
    private static final String logTag;
    private final ThemeHelper themeHelper;
    static {
        logTag = BaseActivity.class.getSimpleName();
    }

    public BaseActivity() {
        super();
        this.themeHelper = new ThemeHelper(this);
        return;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // Both checks must hold. With any other current theme value or an older API level, no
        // theme is set here and the activity keeps whatever theme it already has.
        if ((this.themeHelper.getCurrentTheme() == -1) && (Build.VERSION.SDK_INT >= 21)) {
            // The system property selects between the "black" theme variant and the default one
            if (PropertyUtil.get("ro.build.scafe.cream").equals("black")) {
                this.themeHelper.setTheme(13, -1);
                Logger.log(new StringBuilder().append("setTheme=[").append(this.themeHelper.getThemeName(this.themeHelper.activity)).append(" ]").toString(), logTag);
            } else {
                this.themeHelper.setTheme(8, -1);
                Logger.log(new StringBuilder().append("setTheme=[").append(this.themeHelper.getThemeName(this.themeHelper.activity)).append(" ]").toString(), logTag);
            }
        }
        // Runs after the theme step, so the chosen theme is already applied when base creation
        // proceeds.
        super.onCreate(savedInstanceState);
        return;
    }
}
