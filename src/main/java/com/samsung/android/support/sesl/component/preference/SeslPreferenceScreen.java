/*
 * Declares a top-level group that, when clicked with no intent, no fragment and at least one
 * child, hands itself to the manager's screen listener. At construction it picks the list text
 * size from a global system setting.
 */
package com.samsung.android.support.sesl.component.preference;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.support.sesl.core.system.settings.GlobalSettings;

public final class SeslPreferenceScreen extends SeslPreferenceGroup {
    /**
     * Holds four dimensions indexed by setting level minus 7, so levels 7 to 10 map to positions 0
     * to 3.
     */
    private static final int[] LARGER_TEXT_SIZES = {R.dimen.sesl_list_primary_larger_text_size_first, R.dimen.sesl_list_primary_larger_text_size_second,
            R.dimen.sesl_list_primary_larger_text_size_third, R.dimen.sesl_list_primary_larger_text_size_fourth};
    private boolean active = true;

    private float lastX = -1.0f;
    private float lastY = -1.0f;
    private int lastIndex = -1;
    private boolean pressed = false;
    private boolean moved = false;
    private int maxItems = 64;
    private boolean scrolled = false;
    private boolean selected = false;
    private boolean expanded = false;
    private boolean animating = false;

    public SeslPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.preferenceScreenStyle);
        loadTextSizeFromSettings();
    }

    @Override
    protected void onPrepareForClick() {
        // getDataStore() is dereferenced without a null check on this path, so a screen with
        // children needs an attached manager before it is clicked.
        if (getIntent() == null && getFragment() == null && getPreferenceCount() != 0) {
            SeslPreferenceManager.OnPreferenceScreenListener listener = getDataStore().getOnPreferenceScreenListener();
            if (listener != null) {
                listener.onPreferenceScreenClick(this);
            }
        }
    }

    public void loadTextSizeFromSettings() {
        Context context = getContext();
        String name = GlobalSettings.getTextSizeKey();
        // A missing setting reads as 0, which selects the default text size below.
        textSizeLevel = Settings.Global.getInt(context.getContentResolver(), name, 0);
        // Levels 7 to 10 select one of the larger text sizes.
        switch (textSizeLevel) {
            default:
                textSizePixels = context.getResources().getDimensionPixelSize(R.dimen.sesl_list_primary_text_size);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                // For example, level 9 gives index 2 and so the third larger size; any level
                // outside 7 to 10 keeps the default size.
                textSizePixels = context.getResources().getDimensionPixelSize(LARGER_TEXT_SIZES[textSizeLevel - 7]);
                break;
        }
    }
}
