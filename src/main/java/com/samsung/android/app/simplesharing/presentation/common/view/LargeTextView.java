/*
 * Text view whose size is rescaled through a helper both at construction and when a text size is
 * bound, with bind methods for width limits and button-like styling. Button styling is stored in a
 * flag that makes accessibility report the view as a Button. Where the platform button-shape call
 * is supported it is used; otherwise a special background is applied only when the flag and the
 * setting read from SbbsSettings are both on.
 */
package com.samsung.android.app.simplesharing.presentation.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.app.simplesharing.core.device.DeviceFeatures;
import com.samsung.android.app.simplesharing.core.device.settings.SbbsSettings;
import com.samsung.android.app.simplesharing.ui.DrawableIds;
import com.samsung.android.app.simplesharing.ui.common.util.FontScaleUtils;
import com.samsung.android.app.simplesharing.ui.common.util.ScreenChecks;
import com.samsung.android.app.simplesharing.ui.common.util.WindowUtils;

public class LargeTextView extends TextView {
    private boolean buttonShape;

    public LargeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the size already set from attributes, converts it to dp and replaces it with the
        // scaled value.
        applyScaledTextSize();
        this.buttonShape = false;
    }

    private static int computeBaseWidth(Context context) {
        int width = WindowUtils.getWindowWidth(context);
        // In dual pane the limits are based on half the window width.
        return WindowUtils.isDualPane(context.getResources()) ? width / 2 : width;
    }

    public static void bindButtonShape(LargeTextView view, boolean buttonShape) {
        view.setButtonAttr(buttonShape);
        Context context = view.getContext();
        if (DeviceFeatures.isSemButtonShapeSupported()) {
            view.semSetButtonShapeEnabled(buttonShape);
        } else {
            if (buttonShape && SbbsSettings.getInstance().isEnabled(context.getContentResolver())) {
                view.setBackgroundResource(DrawableIds.button_bg_with_sbbs);
            }
        }
    }

    public static void bindMaxWidth(LargeTextView view, boolean maxWidth) {
        // False leaves the current limits untouched.
        if (maxWidth) {
            int baseWidth = computeBaseWidth(view.getContext());
            if (ScreenChecks.isLargeScreen()) {
                // E.g. a 1000 px base gives a 600 px cap on large screens, and otherwise a range
                // from 600 to 750 px.
                view.setMaxWidth((int) (baseWidth * 0.6));
            } else {
                view.setMaxWidth((int) (baseWidth * 0.75));
                view.setMinWidth((int) (baseWidth * 0.6));
            }
        }
    }

    private void applyScaledTextSize() {
        float currentPixels = this.getTextSize();
        // Dividing by scaledDensity folds in the user's font scale; e.g. 42 px at a scaledDensity
        // of 3 gives 14.
        float currentDp = currentPixels / getContext().getResources().getDisplayMetrics().scaledDensity;

        setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontScaleUtils.getScaledTextSize(getContext(), currentDp));
    }

    public static void bindTextSize(LargeTextView view, float spValue) {
        Context context = view.getContext();
        // Divided by scaledDensity as in applyScaledTextSize, so the bound value is treated as
        // pixels before scaling.
        float textSize = spValue / context.getResources().getDisplayMetrics().scaledDensity;
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontScaleUtils.getScaledTextSize(context, textSize));
    }

    private void setButtonAttr(boolean buttonShape) {
        this.buttonShape = buttonShape;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Screen readers announce the view as a button only after it has been bound with
        // buttonShape true.
        return this.buttonShape
                ? Button.class.getName()
                : super.getAccessibilityClassName();
    }
}
