/*
 * A circular hue and saturation picker with a fixed size. The angle around the center gives the
 * hue, and the distance from the center as a fraction of the radius gives the saturation. Touches
 * move a cursor, which is pulled back onto the disc when it falls outside, and each touch reports
 * hue and saturation to the listener. setColor runs the other way, turning a color's hue and
 * saturation into a cursor position. The geometry is computed once in the constructor and then
 * shared by touch handling, setColor and onDraw.
 */
package com.samsung.android.support.sesl.component.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.samsung.android.app.simplesharing.R;

class SeslGradientColorWheel extends View {

    /**
     * Cursor center in view pixels; it starts at the view's top-left corner until a touch or
     * setColor moves it.
     */
    private float cursorX;
    private float cursorY;

    /**
     * Stops of the hue sweep; the first and last entries are the same value, so the sweep closes
     * without a seam at the start angle.
     */
    private final int[] hueColors = new int[]{-65536, -65281, -16776961, -16711681, -16711936, -256, -65536};
    private Paint huePaint;
    private Paint highlightPaint;
    private Paint strokePaint;
    private Paint cursorPaint;
    private Bitmap cursorBitmap;

    private int radius;
    private int outerRadius;
    private int center;
    private final int cursorSize;
    private final int cursorShadowSize;

    private OnColorWheelChangeListener listener;
    private final Context context;
    private final Resources resources;

    public SeslGradientColorWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.resources = context.getResources();

        cursorSize = resources.getDimensionPixelSize(R.dimen.sesl_color_picker_gradient_wheel_cursor_paint_size);
        cursorShadowSize = resources.getDimensionPixelSize(R.dimen.sesl_color_picker_gradient_wheel_cursor_shadow_size);
        setupWheel();
    }

    /**
     * Receives the hue in degrees (0 to 360) and the saturation, which is the touch distance
     * divided by the radius.
     */
    interface OnColorWheelChangeListener {
        void onColorWheelChanged(float f, float f2);
    }

    void setListener(OnColorWheelChangeListener gradientColorWheelChangeListener) {
        this.listener = gradientColorWheelChangeListener;
    }

    private void setupWheel() {
        // The shadow size is added so the cursor bitmap still fits inside the view when the cursor
        // sits on the rim.
        int size = resources.getDimensionPixelSize(R.dimen.sesl_color_picker_gradient_wheel_size) + cursorShadowSize;
        center = size / 2;
        // For example, a wheel size of 300 and a shadow of 20 give size 320, center 160 and radius
        // 160 − 10 = 150.
        radius = (size / 2) - (cursorShadowSize / 2);
        // The stroke circle is drawn behind the wheel with this larger radius, so only a ring of
        // it shows around the edge.
        outerRadius = this.radius + resources.getDimensionPixelSize(R.dimen.sesl_color_picker_stroke_size);

        SweepGradient sweepGradient = new SweepGradient(center, center, hueColors, null);
        huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        huePaint.setShader(sweepGradient);
        huePaint.setStyle(Paint.Style.FILL);

        // The fade runs from opaque white at the center to transparent at the radius; drawn over
        // the hue sweep, it makes saturation grow with distance from the center.
        RadialGradient radialGradient = new RadialGradient(center, center, radius, -1, 0, Shader.TileMode.CLAMP);
        this.highlightPaint = new Paint(1);
        this.highlightPaint.setShader(radialGradient);
        this.cursorPaint = new Paint();

        strokePaint = new Paint(1);
        strokePaint.setColor(context.getColor(R.color.sesl_color_picker_stroke_color));

        Drawable drawable = resources.getDrawable(R.drawable.sesl_color_picker_gradient_wheel_cursor, null);

        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        bitmapDrawable = (BitmapDrawable) resizeDrawable(context, bitmapDrawable, cursorShadowSize, cursorShadowSize);
        if (bitmapDrawable != null) {
            this.cursorBitmap = bitmapDrawable.getBitmap();
        } else {
            Log.e("SeslGradientColorWheel", "resizeDrawable == null");
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = 1;
        setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float distance = (float) Math.sqrt(Math.pow(event.getX() - center, 2.0) +
                Math.pow(event.getY() - center, 2.0));

        switch (event.getAction()) {
            // ACTION_DOWN is refused when it lands outside the square's inscribed circle of radius
            // center, so the touch is not consumed; within that circle but past radius it is still
            // accepted and clamped below.
            case 0:
                if (distance > center) {
                    return false;
                }
                playSoundEffect(0);
                break;
            // On ACTION_MOVE the parent is stopped from taking over the gesture, so a scrolling
            // container does not steal the drag.
            case 2:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
        }

        cursorX = event.getX();
        cursorY = event.getY();
        // Keep the cursor on the wheel when the touch is outside of it.
        if (distance > radius) {
            cursorX = center + (radius * (cursorX - center)) / distance;
            cursorY = center + (radius * (cursorY - center)) / distance;
        }

        if (listener != null) {
            // The y term is reversed because screen y grows downward: a cursor straight above the
            // center gives atan2(−r, 0) = −90°, plus 180 = 90, matching what moveCursor uses for
            // hue 90.
            float hue = (float) (Math.atan2(cursorY - center, center - cursorX) * 180.0 / Math.PI) + 180.0f;
            // The saturation uses the distance of the touch before clamping.
            float sat = distance / radius;
            listener.onColorWheelChanged(hue, sat);
        } else {
            Log.d("SeslGradientColorWheel", "Listener is not set.");
        }

        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The draw order matters: stroke ring, hue sweep, white fade, the filled cursor dot, then
        // the cursor bitmap centered on the same point.
        canvas.drawCircle(center, center, outerRadius, strokePaint);
        canvas.drawCircle(center, center, radius, huePaint);
        canvas.drawCircle(center, center, radius, highlightPaint);
        canvas.drawCircle(cursorX, cursorY, cursorSize / 2.0f, cursorPaint);
        // Offsetting by half the shadow size centers the bitmap on the cursor point.
        canvas.drawBitmap(cursorBitmap, cursorX - (cursorShadowSize / 2.0f), cursorY - (cursorShadowSize / 2.0f), cursorPaint);
    }

    void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        float hue = hsv[0];
        float sat = hsv[1];
        moveCursor(hue, sat);
    }

    private void moveCursor(float hue, float sat) {
        // With the y axis flipped, hue 0 at saturation 1 places the cursor at (center + radius,
        // center), and hue 90 places it straight above the center.
        double radian = hue * Math.PI / 180.0;
        float distance = radius * sat;
        // The int casts truncate the position to whole pixels.
        cursorX = (int) (center + distance * Math.cos(radian));
        cursorY = (int) (center - distance * Math.sin(radian));

        invalidate();
    }

    /**
     * The same scaling as in the seek bar; here it sizes the cursor bitmap to the shadow size.
     */
    private static Drawable resizeDrawable(Context context, BitmapDrawable drawable, int width, int height) {
        if (drawable == null) return null;
        Bitmap bitmap = drawable.getBitmap();

        Matrix matrix = new Matrix();
        matrix.postScale(width > 0 ? (float) width / bitmap.getWidth() : 0.0f, height > 0 ? (float) height / bitmap.getHeight() : 0.0F);

        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Resources resources = context.getResources();
        return new BitmapDrawable(resources, resizedBitmap);
    }

    void setCursorColor(int color) {
        // The color fills the small cursor dot drawn under the cursor bitmap.
        cursorPaint.setColor(color);
    }
}
