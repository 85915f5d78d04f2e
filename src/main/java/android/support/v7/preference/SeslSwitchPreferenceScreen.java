package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sesl preference library's switch row that also leads to a screen: a tap on the row goes to
 * the row's click listener (its screen) and leaves the value as it is; only the switch itself
 * flips the value, through the change listener.
 */
public class SeslSwitchPreferenceScreen extends SwitchPreferenceCompat {

    public SeslSwitchPreferenceScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SeslSwitchPreferenceScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SeslSwitchPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeslSwitchPreferenceScreen(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View switchView = holder.findViewById(R.id.switchWidget);
        if (switchView != null) {
            switchView.setClickable(true);
        }
    }
}
