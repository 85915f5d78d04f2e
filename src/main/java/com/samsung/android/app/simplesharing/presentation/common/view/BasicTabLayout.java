/*
 * Tab strip that always runs in scrollable mode and, after each measure pass, widens tabs that
 * have custom views. Each such tab gets at least an equal share of the strip's width, or its
 * custom view's width plus side padding on both sides if that is larger. When the strip is wired
 * to a ViewPager, every tab also gets a spoken description made of its text plus its position and
 * the tab count.
 */
package com.samsung.android.app.simplesharing.presentation.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.samsung.android.app.simplesharing.ui.DimenIds;
import com.samsung.android.app.simplesharing.ui.StringIds;

import java.util.Optional;
import java.util.stream.IntStream;

public class BasicTabLayout extends TabLayout {

    public BasicTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The mode is re-forced on every measure, so any other mode set elsewhere ends up replaced
        // by scrollable here.
        if (getTabMode() != MODE_SCROLLABLE) {
            setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        final int margin = getResources().getDimensionPixelSize(DimenIds.basic_view_control_main_tab_side_padding) * 2;
        // Guards the division below; with no tabs there is nothing to size.
        if (getTabCount() == 0) {
            return;
        }
        // Equal share of the current width, e.g. 1080 px over 3 tabs gives 360 px; getWidth comes
        // from the last layout, so it is 0 before the first one.
        int widthToFill = getWidth() / getTabCount();

        ViewGroup tabContainerView = (ViewGroup) getChildAt(0);
        for (int i = 0; i < getTabCount(); i++) {
            Tab tabView = getTabAt(i);
            if (tabView != null && tabView.getCustomView() != null) {
                int textViewWidthWithMargin = tabView.getCustomView().getMeasuredWidth() + margin;

                View v = tabContainerView.getChildAt(i);

                // Picks the larger of the equal share and the content width; with a 360 px share
                // and a 300 px custom view plus 48 px padding, 348 is less than 360, so 360 is
                // kept.
                v.setMinimumWidth(Math.max(widthToFill, textViewWidthWithMargin));
            }
        }

    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
        IntStream.range(0, this.getTabCount()).forEach(index -> {
            Optional.ofNullable(getTabAt(index)).ifPresent(tab -> {
                tab.setContentDescription(tab.getText() + ", " + getContext().getString(StringIds.tts_tab_layout, index + 1, this.getTabCount()));
            });
        });
    }

}
