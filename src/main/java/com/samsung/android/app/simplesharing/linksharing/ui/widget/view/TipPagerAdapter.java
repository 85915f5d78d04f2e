package com.samsung.android.app.simplesharing.linksharing.ui.widget.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.android.app.simplesharing.R;

import java.util.ArrayList;

/**
 * The tips screen's four pages, each the picture of its tip (the text is the screen's); in
 * landscape the pictures are given less of the height.
 */
class TipPagerAdapter extends PagerAdapter {

    private static final int PAGES = 4;

    private final Activity activity;
    private final ArrayList<ImageView> pages = new ArrayList<>();
    private boolean landscape;

    /** firstPage: the tip the screen starts at (1 the first). */
    TipPagerAdapter(int firstPage, Activity activity) {
        this.activity = activity;
        landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    void updateLayout(Configuration config) {
        landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        for (ImageView page : pages) {
            page.setScaleType(landscape ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public int getCount() {
        return PAGES;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(activity);
        page.setImageResource(R.drawable.tip_picture);
        // As the screen's text, pager item 0 is the fourth tip in a right-to-left layout.
        boolean rtl = activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        page.setImageLevel(rtl ? PAGES - 1 - position : position);
        page.setScaleType(landscape ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        container.addView(page);
        pages.add(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pages.remove(object);
    }
}
