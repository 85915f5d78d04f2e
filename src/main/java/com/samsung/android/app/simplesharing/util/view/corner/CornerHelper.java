/*
 * Rounds a view's corners by clipping it to a rounded outline, and can also give it a solid
 * rounded background. One shared instance serves all callers.
 */
package com.samsung.android.app.simplesharing.util.view.corner;

import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds the corners of a view (radius in dp), optionally filling it with a colour.
 */
public final class CornerHelper {
    private static final CornerHelper INSTANCE = new CornerHelper();

    public static CornerHelper getInstance() {
        return INSTANCE;
    }

    public void setCornerRadius(View view, int radiusDp) {
        // The dp radius is scaled to pixels by screen density, so 8 dp at density 2.0 clips at 16
        // px.
        float radius = radiusDp * view.getResources().getDisplayMetrics().density;
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The outline reads the view's current size each time it is asked for, so the
                // rounding follows later resizes.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public void setCornerRadiusWithColor(View view, int radiusDp, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(radiusDp * view.getResources().getDisplayMetrics().density);
        background.setColor(color);
        view.setBackground(background);
        // The background and the clip use the same radius, so the colour fill and the clipped edge
        // line up.
        setCornerRadius(view, radiusDp);
    }
}
