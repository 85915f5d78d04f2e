package com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.samsung.android.app.simplesharing.linksharing.common.util.DisplayUtils;

/**
 * The picker's pages, one fragment per tab, each made once by the factory and kept, so getItem
 * gives the page's fragment. Right-to-left, the pages run from the last tab to the first.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    /** Makes the fragment of the tab at position. */
    public interface FragmentFactory {
        Fragment createFragment(int position);
    }

    private final Context context;
    private final Fragment[] fragments;
    private final FragmentFactory factory;

    public TabPagerAdapter(Context context, FragmentManager fm, int count, FragmentFactory factory) {
        super(fm);
        this.context = context;
        this.fragments = new Fragment[count];
        this.factory = factory;
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments[position] == null) {
            fragments[position] = factory.createFragment(DisplayUtils.isRtl(context) ? fragments.length - 1 - position : position);
        }
        return fragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
