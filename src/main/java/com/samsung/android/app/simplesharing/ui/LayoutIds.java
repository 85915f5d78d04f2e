/*
 * Exposes as constants the layout ids of the newest screens: the precondition activity, the
 * progress and permission dialogs, the expired-items settings screen and a radio-button preference
 * widget. The class cannot be instantiated.
 */
package com.samsung.android.app.simplesharing.ui;

import com.samsung.android.app.simplesharing.R;

/**
 * The layouts of the newest screens.
 */
public final class LayoutIds {
    public static final int activity_precondition = R.layout.activity_precondition;
    public static final int progress_dialog = R.layout.progress_dialog;
    public static final int permission_rational_dialog = R.layout.permission_rational_dialog;
    public static final int activity_settings_delete_expired_items = R.layout.activity_settings_delete_expired_items;
    public static final int preference_widget_radiobutton = R.layout.preference_widget_radiobutton;

    private LayoutIds() {
    }
}
