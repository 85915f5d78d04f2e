package com.samsung.android.support.sesl.component.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * The sesl library's SwitchCompat: the support SwitchCompat whose track (a shape) can be given an
 * outline colour.
 */
public class SwitchCompat extends android.support.v7.widget.SwitchCompat {

    public SwitchCompat(Context context) {
        super(context);
    }

    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Outlines the track in this colour (a track that is a shape drawable). */
    public void seslSetTrackStrokeColor(int color) {
        Drawable track = getTrackDrawable();
        if (track instanceof GradientDrawable) {
            track.mutate();
            ((GradientDrawable) track).setStroke(Math.round(getResources().getDisplayMetrics().density), color);
        }
    }
}
