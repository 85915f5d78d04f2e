/*
 * A brightness slider for a color picker, running from 0 to 255, whose track is a gradient
 * drawable and whose thumb is a resized bitmap over a ripple background. initColor must run first,
 * because it sets the range and loads the gradient; applyColor uses that gradient without a null
 * check. The colors array is shared state: its second entry is the full-brightness form of the
 * current color, the progress tracks that color's brightness, and applyColor and setEndColor push
 * the array into the gradient.
 */
package com.samsung.android.support.sesl.component.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.samsung.android.app.simplesharing.R;

class SeslGradientColorSeekBar extends SeekBar {
    private GradientDrawable gradientDrawable;
    private final Context context;
    private final Resources resources;

    /**
     * Gradient stops from start to end; only the end entry is ever replaced.
     */
    private int[] colors = new int[]{Color.BLACK, Color.WHITE};

    public SeslGradientColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.resources = context.getResources();
    }

    void initColor(int startColor) {
        // The range must be set before setHueFromColor, because it scales the progress by
        // getMax().
        setMax(255);
        setHueFromColor(startColor);
        loadGradientDrawable();
        setupThumb();
    }

    // Uses the color at full brightness as the gradient end and its brightness as the progress.
    private void setHueFromColor(int startColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(startColor, hsv);
        float progressV = hsv[2];
        hsv[2] = 1.0f;
        colors[1] = Color.HSVToColor(hsv);
        setProgress(Math.round(getMax() * progressV));
    }

    void applyColor(int hue) {
        setHueFromColor(hue);
        // The drawable is set again after new colors so the seek bar shows the updated gradient.
        gradientDrawable.setColors(colors);
        setProgressDrawable(gradientDrawable);
    }

    void setEndColor(int endColor) {
        // Calls made before initColor are ignored here, unlike in applyColor.
        if (gradientDrawable == null) return;
        colors[1] = endColor;
        gradientDrawable.setColors(colors);
        setProgressDrawable(gradientDrawable);
        // An explicit end color puts the thumb at full brightness, the far end of the track.
        setProgress(getMax());
    }

    private void loadGradientDrawable() {
        gradientDrawable = (GradientDrawable) context.getDrawable(R.drawable.sesl_color_picker_gradient_seekbar_drawable);
        setProgressDrawable(gradientDrawable);
    }

    private void setupThumb() {
        Drawable drawable = context.getDrawable(R.drawable.sesl_color_picker_seekbar_thumb);
        int size = resources.getDimensionPixelSize(R.dimen.sesl_color_picker_seekbar_thumb_size);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Drawable resizedThumb = resizeDrawable(context, bitmapDrawable, size, size);
        setThumb(resizedThumb);
        // The offset is 5 dp turned into pixels; at density 3 it is 15 px.
        setThumbOffset((int) (5.0f * resources.getDisplayMetrics().density));

        Drawable drawableRipple = new RippleDrawable(ColorStateList.valueOf(Color.argb(41, 0, 0, 0)), null, null);
        setBackground(drawableRipple);
    }

    private static Drawable resizeDrawable(Context context, BitmapDrawable drawable, int width, int height) {
        if (drawable == null) return null;
        Bitmap bitmap = drawable.getBitmap();

        Matrix matrix = new Matrix();
        // The scale factors map the bitmap onto the requested size, so a 40 px bitmap asked for 20
        // px scales by 0.5; a size that is not positive gives a factor of 0.
        matrix.postScale(width > 0 ? (float) width / bitmap.getWidth() : 0.0F, height > 0 ? (float) height / bitmap.getHeight() : 0.0F);

        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Resources resources = context.getResources();
        return new BitmapDrawable(resources, bitmap2);
    }
}
