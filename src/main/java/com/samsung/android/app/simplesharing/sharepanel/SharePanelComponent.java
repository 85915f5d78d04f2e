/*
 * Supplies the title, icon and description for the share panel entry. The description embeds the
 * daily upload quota, read from the app's content provider, with a fixed default as fallback.
 */
package com.samsung.android.app.simplesharing.sharepanel;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.presentation.provider.SimpleSharingContract;
import com.samsung.android.app.simplesharing.util.Logger;

import java.util.Locale;

/**
 * Provides the title, icon and description shown in the share panel.
 */
public class SharePanelComponent {
    /**
     * Used when the provider returns no row or the query throws.
     */
    private static final long DEFAULT_QUOTA_PER_DAY = 5L;

    private static final String TAG = "SharePanelComponent";


    public String getDescription(Context context) {
        String description = context.getResources().getString(
                R.string.link_sharing_description,
                String.format(Locale.getDefault(), "%d", getQuotaPerDay(context)),
                context.getString(R.string.units_gb));
        // The result is HTML markup, so it must be rendered as HTML rather than shown as plain
        // text.
        return "<font color=\"#8A252525\">" + description + "</font>";
    }

    public Drawable getIcon(Context context) {
        return ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_link_sharing_mtrl, null);
    }

    public String getTitle(Context context) {
        return context.getString(R.string.share_panel_title);
    }

    /**
     * Reads the first column of the first row. A null or empty cursor keeps the default and logs a
     * warning, and any exception is logged and also keeps the default. The try-with-resources
     * closes the cursor and skips closing when it is null.
     */
    private long getQuotaPerDay(Context context) {
        long quotaPerDay = DEFAULT_QUOTA_PER_DAY;

        try (Cursor cursor = context.getContentResolver().query(
                SimpleSharingContract.QuotaContract.CONTENT_URI,
                new String[]{"quota_per_day"},
                null,
                null,
                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                quotaPerDay = cursor.getLong(0);
                Logger.info(TAG, "quotaPerDay " + quotaPerDay);
            } else {
                Logger.warn(TAG, "quotaPerDay from default " + DEFAULT_QUOTA_PER_DAY);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

        return quotaPerDay;
    }
}
