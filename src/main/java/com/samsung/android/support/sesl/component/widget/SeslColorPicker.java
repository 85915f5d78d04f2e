/*
 * Builds a color picker view from an inflated layout with a hue/saturation wheel, a brightness
 * bar, an optional opacity bar, a preview swatch and six recent-color slots. Every control writes
 * into one shared ColorModel, which holds the color as an int plus its alpha and HSV parts, and
 * then pushes the model's color out to the other controls and to the OnColorChangedListener.
 * refreshViews spreads a model change to the dependent views, while setColor loads a whole color
 * into the model and into every control. The init steps look views up by id, so they only work
 * after the layout is inflated.
 */
package com.samsung.android.support.sesl.component.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.samsung.android.support.sesl.R;

import java.util.LinkedList;

public class SeslColorPicker extends LinearLayout {
    private final Context context;
    private final Resources resources;
    private final RecentColorStore recentColorInfo;
    /**
     * The list the slot click listener reads by index; slot i of usedColorList maps to element i
     * here.
     */
    private final LinkedList<Integer> recentColors;

    private boolean opacityBarEnabled = false;
    /**
     * Set to true whenever the wheel, a bar or a slot changes the color through user action;
     * nothing in this class reads it back.
     */
    private boolean userChanged = false;

    private ColorModel colorModel;
    private SeslGradientColorWheel gradientWheel;
    private SeslGradientColorSeekBar gradientSeekBar;
    private SeslOpacitySeekBar opacitySeekBar;
    private FrameLayout opacityContainer;
    private ImageView currentColorView, pickedColorView;
    private GradientDrawable pickedColorDrawable;
    private LinearLayout usedColorList;

    private OnColorChangedListener listener;
    /**
     * Accessibility labels for the six used-color slots, filled in initUsedColorSlots.
     */
    private String[] slotDescriptions;

    public SeslColorPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.slotDescriptions = null;

        this.context = context;
        this.resources = getResources();

        // Inflation must come before init(), because every init step finds its views by id inside
        // this layout.
        LayoutInflater.from(context).inflate(R.layout.sesl_color_picker_layout, this);
        this.recentColorInfo = new RecentColorStore();
        this.recentColors = this.recentColorInfo.getRecentColors();

        // The slotClickListener field initializer has already run by this point, so
        // setUsedColorSlot can attach a non-null listener during init.
        init();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The model is created first because every later step reads its color. initOpacitySeekBar runs
     * after initGradientSeekBar, so the brightness listener null-checks opacitySeekBar. No
     * listener can be registered yet during construction, so the refreshViews call inside init
     * notifies no one.
     */
    private void init() {
        this.colorModel = new ColorModel();
        initCurrentColorViews();
        initGradientSeekBar();
        initOpacitySeekBar();
        initWheel();
        initUsedColorSlots();
        refreshViews();
        applyInitialColor();
    }

    private void initCurrentColorViews() {
        this.currentColorView = (ImageView) findViewById(R.id.sesl_color_picker_current_color_view);
        this.pickedColorView = (ImageView) findViewById(R.id.sesl_color_picker_picked_color_view);
        View currentColorFocus = findViewById(R.id.sesl_color_picker_current_color_focus);
        View pickedColorFocus = findViewById(R.id.sesl_color_picker_picked_color_focus);
        this.pickedColorDrawable = (GradientDrawable) this.pickedColorView.getBackground();
        this.pickedColorDrawable.setColor(this.colorModel.getColor());

        // ACCESSIBILITY
        currentColorFocus.setContentDescription(resources.getString(R.string.sesl_color_picker_current));
        pickedColorFocus.setContentDescription(resources.getString(R.string.sesl_color_picker_new));
    }

    private void initWheel() {
        this.gradientWheel = (SeslGradientColorWheel) findViewById(R.id.sesl_color_picker_gradient_wheel);
        this.gradientWheel.setColor(this.colorModel.getColor());
        this.gradientWheel.setOnColorWheelChangeListener(new SeslGradientColorWheel.OnColorWheelChangeListener() {

            @Override
            public void onColorWheelChanged(float hue, float saturation) {
                SeslColorPicker.this.userChanged = true;
                SeslColorPicker.this.colorModel.setHueSaturation(hue, saturation);
                SeslColorPicker.this.refreshViews();
            }
        });

        // ACCESSIBILITY
        gradientWheel.setContentDescription(resources.getString(R.string.sesl_color_picker_hue_and_saturation) + ", " +
                resources.getString(R.string.sesl_color_picker_color_wheel) + ", " +
                resources.getString(R.string.sesl_color_picker_double_tap_to_select));
    }

    private void initGradientSeekBar() {
        this.gradientSeekBar = (SeslGradientColorSeekBar) findViewById(R.id.sesl_color_picker_gradient_seekbar);
        FrameLayout gradientContainer = (FrameLayout) findViewById(R.id.sesl_color_picker_gradient_seekbar_container);
        this.gradientSeekBar.initColor(this.colorModel.getColor());
        this.gradientSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Programmatic progress changes still update the model and notify the listener;
                // only the userChanged flag depends on fromUser.
                if (fromUser) {
                    SeslColorPicker.this.userChanged = true;
                }
                // Brightness is progress as a fraction of max, e.g. progress 50 with max 100 gives
                // value 0.5, which replaces hsv[2] in the model.
                float value = ((float) seekBar.getProgress()) / ((float) seekBar.getMax());
                SeslColorPicker.this.colorModel.setValue(value);
                int color = SeslColorPicker.this.colorModel.getColor();
                if (SeslColorPicker.this.pickedColorDrawable != null)
                    SeslColorPicker.this.pickedColorDrawable.setColor(color);
                if (SeslColorPicker.this.opacitySeekBar != null)
                    SeslColorPicker.this.opacitySeekBar.updateColor(color);
                if (listener != null) {
                    SeslColorPicker.this.listener.onColorChanged(color);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.gradientSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean ret = false;
                // Returning true for ACTION_DOWN means the bar's own onTouchEvent skips that
                // event; later events return false and reach it. UP and CANCEL fall through into
                // default, which does nothing more.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        gradientSeekBar.setSelected(true);
                        ret = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        gradientSeekBar.setSelected(false);
                    default:
                        break;
                }
                return ret;
            }
        });

        // ACCESSIBILITY
        gradientContainer.setContentDescription(resources.getString(R.string.sesl_color_picker_brightness) + ", " +
                resources.getString(R.string.sesl_color_picker_slider) + ", " +
                resources.getString(R.string.sesl_color_picker_double_tap_to_select));
    }

    private void initOpacitySeekBar() {
        this.opacitySeekBar = (SeslOpacitySeekBar) findViewById(R.id.sesl_color_picker_opacity_seekbar);
        this.opacityContainer = (FrameLayout) findViewById(R.id.sesl_color_picker_opacity_seekbar_container);

        // opacityBarEnabled is still false during construction, so both views always start hidden;
        // setOpacityBarEnabled shows them later.
        if (!opacityBarEnabled) {
            this.opacitySeekBar.setVisibility(View.GONE);
            this.opacityContainer.setVisibility(View.GONE);
        }

        this.opacitySeekBar.initColor(this.colorModel.getColor());
        this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                if (fromUser) {
                    SeslColorPicker.this.userChanged = true;
                }
                // The progress is used directly as the alpha channel, and the color is rebuilt
                // from the unchanged HSV values.
                SeslColorPicker.this.colorModel.setAlpha(i);
                int color = SeslColorPicker.this.colorModel.getColor();
                if (SeslColorPicker.this.pickedColorDrawable != null)
                    SeslColorPicker.this.pickedColorDrawable.setColor(color);
                if (listener != null) {
                    SeslColorPicker.this.listener.onColorChanged(color);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The touch handling matches the brightness bar: it consumes ACTION_DOWN and toggles the
        // selected state of opacitySeekBar.
        this.opacitySeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean ret = false;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        opacitySeekBar.setSelected(true);
                        ret = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        opacitySeekBar.setSelected(false);
                    default:
                        break;
                }
                return ret;
            }
        });

        // ACCESSIBILITY
        opacityContainer.setContentDescription(resources.getString(R.string.sesl_color_picker_opacity) + ", " +
                resources.getString(R.string.sesl_color_picker_slider) + ", " +
                resources.getString(R.string.sesl_color_picker_double_tap_to_select));
    }

    private void initUsedColorSlots() {
        usedColorList = (LinearLayout) findViewById(R.id.sesl_color_picker_used_color_item_list_layout);
        slotDescriptions = new String[]{
                resources.getString(R.string.sesl_color_picker_color_one),
                resources.getString(R.string.sesl_color_picker_color_two),
                resources.getString(R.string.sesl_color_picker_color_three),
                resources.getString(R.string.sesl_color_picker_color_four),
                resources.getString(R.string.sesl_color_picker_color_five),
                resources.getString(R.string.sesl_color_picker_color_six),
        };

        int slotColor = this.context.getColor(R.color.sesl_color_picker_used_color_item_empty_slot_color);
        View child;

        // Needs at least six children in the slot layout; getChildAt returns null past the end,
        // and the next call would then throw.
        for (int i2 = 0; i2 < 6; i2++) {
            child = usedColorList.getChildAt(i2);
            setUsedColorSlot(child, slotColor);
            // setOnClickListener inside setUsedColorSlot makes a view clickable, so
            // setClickable(false) must come after it to keep empty slots inert.
            child.setFocusable(false);
            child.setClickable(false);
        }
    }

    private void applyInitialColor() {
        // The model starts at -1, which has every bit set, so this loads an opaque white and
        // brings the model's HSV array in line with that color.
        setColor(this.colorModel.getColor());
    }

    /**
     * Spreads the model's current color to the brightness bar's end color, the opacity bar, the
     * swatch and the wheel cursor, then notifies the listener. The null checks are needed because
     * it can run before every view has been set up.
     */
    private void refreshViews() {
        int color = this.colorModel.getColor();
        if (this.gradientSeekBar != null)
            this.gradientSeekBar.setEndColor(color);
        if (this.opacitySeekBar != null)
            this.opacitySeekBar.updateColor(color);
        if (pickedColorDrawable != null)
            pickedColorDrawable.setColor(color);
        if (gradientWheel != null)
            gradientWheel.setCursorColor(color);
        if (listener != null)
            listener.onColorChanged(color);
    }

    private void setUsedColorSlot(View view, Integer num) {
        // Each slot gets its own drawable; a null num leaves the drawable's color as the resource
        // defines it.
        GradientDrawable gradientDrawable = (GradientDrawable) this.context.getDrawable(R.drawable.sesl_color_picker_used_color_item_slot);
        if (num != null) {
            gradientDrawable.setColor(num);
        }

        // The ripple is black at 24% opacity: 255 * 24 / 100 = 6120 / 100, which integer division
        // truncates to an alpha of 61.
        int rippleColor = Color.argb(255 * 24 / 100, 0, 0, 0);
        // A single empty state set matches every state, so the ripple color never changes.
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[0]}, new int[]{rippleColor});

        view.setBackground(new RippleDrawable(colorStateList, gradientDrawable, null));
        view.setOnClickListener(slotClickListener);
    }

    private final OnClickListener slotClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the first min(size, 6) slots react, e.g. with three recent colors, clicks on
            // slots four to six match nothing.
            int count = SeslColorPicker.this.recentColors.size();
            if (count > 6) {
                count = 6;
            }

            for (int i = 0; i < count; i++) {
                if (SeslColorPicker.this.usedColorList.getChildAt(i).equals(view)) {
                    SeslColorPicker.this.userChanged = true;
                    int c = (Integer) SeslColorPicker.this.recentColors.get(i);
                    SeslColorPicker.this.colorModel.setColor(c);
                    SeslColorPicker.this.setColor(c);

                    if (listener != null)
                        listener.onColorChanged(c);
                }
            }
        }
    };

    /**
     * Unlike refreshViews, this pushes a full color into the model and every control, and it does
     * not notify the listener itself.
     */
    private void setColor(int color) {
        this.colorModel.setColor(color);
        if (gradientWheel != null)
            this.gradientWheel.setColor(color);
        if (gradientSeekBar != null)
            this.gradientSeekBar.applyColor(color);
        if (opacitySeekBar != null)
            this.opacitySeekBar.applyColor(color);
        if (pickedColorDrawable != null)
            this.pickedColorDrawable.setColor(color);
        // The model's value and alpha are saved, forced to 1.0 and 255 to get the cursor color,
        // then restored. Afterwards the model's color is the one rebuilt from the restored HSV and
        // alpha.
        if (this.gradientWheel != null) {
            // The wheel cursor shows the color at full brightness and opacity
            float value = this.colorModel.getValue();
            int alpha = this.colorModel.getAlpha();
            this.colorModel.setValue(1.0f);
            this.colorModel.setAlpha(255);
            this.gradientWheel.setCursorColor(this.colorModel.getColor());
            this.colorModel.setValue(value);
            this.colorModel.setAlpha(alpha);
        }
    }

    public RecentColorStore getRecentColorInfo() {
        return recentColorInfo;
    }

    /**
     * Passing false only records the flag; views already shown stay visible.
     */
    public void setOpacityBarEnabled(boolean opacityBarEnabled) {
        this.opacityBarEnabled = opacityBarEnabled;
        if (this.opacityBarEnabled) {
            this.opacitySeekBar.setVisibility(View.VISIBLE);
            this.opacityContainer.setVisibility(View.VISIBLE);
            // In landscape the wheel container moves down by 10 dp, e.g. density 2.0 adds 20 px
            // after truncation to int. Each call with true in landscape adds another 10 dp.
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LayoutParams layoutParams = (LayoutParams) ((FrameLayout) findViewById(R.id.sesl_color_picker_gradient_wheel_container)).getLayoutParams();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                layoutParams.topMargin = (int) (layoutParams.topMargin + (displayMetrics.density * 10.0f));
            }
        }
    }

    /**
     * Keeps color, alpha and hsv in step: setColor derives alpha and HSV from an int, and the
     * other setters rebuild the int from HSV and alpha.
     */
    private static class ColorModel {
        private int alpha = 255;
        private int color = -1;
        /**
         * Stays all zero until setColor is first called, so HSV-based setters used before that
         * point build from hue 0, saturation 0 and value 0.
         */
        private float[] hsv = new float[3];

        public ColorModel() {
        }

        public void setColor(int c) {
            this.color = c;
            this.alpha = Color.alpha(this.color);
            Color.colorToHSV(this.color, this.hsv);
        }

        public int getColor() {
            return this.color;
        }

        /**
         * Brightness is reset to full here, so the brightness bar's earlier value is lost.
         */
        public void setHueSaturation(float hue, float sat) {
            this.hsv[0] = hue;
            this.hsv[1] = sat;
            this.hsv[2] = 1.0f;
            this.color = Color.HSVToColor(this.alpha, this.hsv);
        }

        public void setValue(float value) {
            this.hsv[2] = value;
            this.color = Color.HSVToColor(this.alpha, this.hsv);
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
            this.color = Color.HSVToColor(this.alpha, this.hsv);
        }

        public float getValue() {
            return this.hsv[2];
        }

        public int getAlpha() {
            return this.alpha;
        }
    }

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }
}
