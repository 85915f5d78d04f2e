package com.samsung.android.app.simplesharing.linksharing.common.image;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import com.samsung.android.app.simplesharing.R;

/** The app's action bar look: its primary colour, no home icon, an up arrow. */
public class ActionBarHelper {

    public static void setupActionBar(ActionBar actionBar, Activity activity) {
        actionBar.setBackgroundDrawable(new ColorDrawable(activity.getColor(R.color.primary_color)));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
