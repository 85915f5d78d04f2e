package com.samsung.android.app.simplesharing.ui;

import com.samsung.android.app.simplesharing.R;

/**
 * The view and menu item ids of the newest screens.
 */
public final class MenuIds {
    public static final int menu_settings = R.id.menu_settings;
    public static final int menu_contact_us = R.id.menu_contact_us;
    public static final int delete_option_fragment = R.id.delete_option_fragment;
    public static final int app_update_badge = R.id.app_update_badge;

    private MenuIds() {
    }
}
