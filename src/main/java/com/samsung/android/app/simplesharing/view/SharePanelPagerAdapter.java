/*
 * Supplies a fixed number of empty FrameLayout pages to a ViewPager, adding each page to the
 * container when it is built and removing it when it is destroyed.
 */
package com.samsung.android.app.simplesharing.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The upload panel's pages (built again when the configuration changes). */
public class SharePanelPagerAdapter extends PagerAdapter {
    private final int pageCount;
    private final Context context;

    public SharePanelPagerAdapter(int pageCount, Context context) {
        this.pageCount = pageCount;
        this.context = context;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = new FrameLayout(context);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page instead of
        // keeping the current ones.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key, so the pager matches a view to its object by identity.
        return view == object;
    }
}
