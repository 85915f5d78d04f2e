package com.samsung.android.sdk.enhancedfeatures.internal.common.util.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * When a list of an SDK screen is scrolled, the soft keyboard gives way to the list.
 */
public class ScrollHelper {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void update() {
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
