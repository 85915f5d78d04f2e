/*
 * Holds as constants the resource ids of the master switch colours for the on and off states and
 * of the content background, so code refers to them through this class. The private constructor
 * prevents instances.
 */
package com.samsung.android.app.simplesharing.ui;

import com.samsung.android.app.simplesharing.R;

/**
 * The colours of the newest screens.
 */
public final class ColorIds {
    public static final int master_switch_text_color_on = R.color.master_switch_text_color_on;
    public static final int master_switch_text_color_off = R.color.master_switch_text_color_off;
    public static final int master_switch_background_color_on = R.color.master_switch_background_color_on;
    public static final int master_switch_background_color_off = R.color.master_switch_background_color_off;
    public static final int contents_background_color = R.color.contents_background_color;

    private ColorIds() {
    }
}
