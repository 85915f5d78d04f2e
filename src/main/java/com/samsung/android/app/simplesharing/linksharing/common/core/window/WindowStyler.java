package com.samsung.android.app.simplesharing.linksharing.common.core.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The window of a sheet shown over another app: see-through, no dim of its own, drawn behind the
 * system bars; or a screen's decor view laid out behind them.
 */
public class WindowStyler {

    private static final WindowStyler INSTANCE = new WindowStyler();

    public static WindowStyler getInstance() {
        return INSTANCE;
    }

    public static WindowStyler getInstance(Context context) {
        return INSTANCE;
    }

    public static WindowStyler get(Context context) {
        return INSTANCE;
    }

    public void applyStyle(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public void apply(Window window) {
        applyStyle(window);
    }

    /** Lays the view out behind the status bar, with these system UI flags added. */
    public void apply(View decorView, int extraFlags) {
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | extraFlags);
    }
}
