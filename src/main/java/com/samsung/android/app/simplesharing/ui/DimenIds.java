package com.samsung.android.app.simplesharing.ui;

import com.samsung.android.app.simplesharing.R;

/**
 * The dimensions of the newest views.
 */
public final class DimenIds {
    public static final int basic_view_control_main_tab_side_padding = R.dimen.basic_view_control_main_tab_side_padding;

    private DimenIds() {
    }
}
