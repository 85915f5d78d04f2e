package com.samsung.android.app.simplesharing.linksharing.common.util;

import android.content.Context;

/** Text sizes under the user's font scale, which grows them to 1.3 times at most. */
public class TextSizeUtils {

    private static final float MAX_FONT_SCALE = 1.3f;

    /** The size (sp) to set as dip so that the font scale, capped, is applied once. */
    public static float getAdjustedTextSize(Context context, float size) {
        float scale = context.getResources().getConfiguration().fontScale;
        return size * Math.min(scale, MAX_FONT_SCALE);
    }
}
