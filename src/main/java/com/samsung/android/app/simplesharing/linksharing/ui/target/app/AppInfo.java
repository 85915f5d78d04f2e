/*
 * Holds one share-sheet target as values fixed in a constructor and read back through getters;
 * AppRegistry drops type-3 entries whose package is missing or disabled, and counts picks by the
 * activity name.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.target.app;

import android.graphics.drawable.Drawable;

/** A target of the share sheet: an app (type 3) or the user's computers (type 2). */
public class AppInfo {

    private final Drawable icon;
    private final CharSequence label;
    private final String packageName;
    /**
     * Key of the pick counts that AppRegistry sorts by and raises, so two entries with one
     * activity name share a count.
     */
    private final String activityName;
    private final int type;

    public AppInfo(Drawable icon, CharSequence label, String packageName, String activityName, int type) {
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
        this.activityName = activityName;
        this.type = type;
    }

    public AppInfo(Drawable icon, CharSequence label, String packageName, String activityName) {
        this(icon, label, packageName, activityName, 3);
    }

    public Drawable getIcon() {
        return icon;
    }

    public CharSequence getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getType() {
        return type;
    }
}
