package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The look the screens give their texts, buttons and progress views. */
public class ViewStyler {

    /**
     * Gives the texts of view (itself or all under it) the app's font: style 0 regular, 1 medium,
     * 2 bold.
     */
    public static void applyStyle(Context context, View view, int style) {
        if (view instanceof TextView) {
            Typeface typeface = style == 1 ? Typeface.create("sans-serif-medium", Typeface.NORMAL)
                    : Typeface.create("sans-serif", style == 2 ? Typeface.BOLD : Typeface.NORMAL);
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyStyle(context, group.getChildAt(i), style);
            }
        }
    }

    /** A button that no longer reacts, shown faded. */
    public static void disableButton(View button) {
        button.setEnabled(false);
        button.setClickable(false);
        button.setAlpha(0.4f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Shows a transfer's progress: "done / total" sizes and the bar at percent; zero sizes clear
     * the text and the bar.
     */
    public static void updateProgressViews(Context context, TextView countText, ProgressBar bar,
                                           long totalSize, long doneSize, int percent) {
        if (totalSize == 0 && doneSize == 0) {
            countText.setText("");
            bar.setProgress(0);
            return;
        }
        String[] done = ResourceUtil.formatFileSize(context, doneSize);
        String[] total = ResourceUtil.formatFileSize(context, totalSize);
        countText.setText(done[0] + " " + done[1] + " / " + total[0] + " " + total[1]);
        bar.setProgress(percent);
    }
}
