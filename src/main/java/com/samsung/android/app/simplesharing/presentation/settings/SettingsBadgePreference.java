/*
 * Preference row that can show or hide the app_update_badge view in its layout. The choice is kept
 * as a flag and is applied only when onBindViewHolder runs for the row.
 */
package com.samsung.android.app.simplesharing.presentation.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.samsung.android.app.simplesharing.ui.MenuIds;
import com.samsung.android.app.simplesharing.util.Logger;

public class SettingsBadgePreference extends Preference {

    private boolean badgeVisible;

    public SettingsBadgePreference(Context context) {
        super(context);
    }

    public SettingsBadgePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsBadgePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingsBadgePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only stores the flag, so a row already on screen keeps its old badge until onBindViewHolder runs again.
     */
    public void setBadgeVisibility(boolean badgeVisibility) {
        Logger.w("SettingsBadgePreference", "setBadgeVisibility: " + badgeVisibility);
        badgeVisible = badgeVisibility;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // GONE rather than INVISIBLE, so a hidden badge takes no space in the row.
        holder.findViewById(MenuIds.app_update_badge).setVisibility(badgeVisible ? View.VISIBLE : View.GONE);
    }
}
