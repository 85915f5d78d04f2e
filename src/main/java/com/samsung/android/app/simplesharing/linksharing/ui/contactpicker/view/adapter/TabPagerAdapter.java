/*
 * Feeds the contact picker's pager a fixed number of pages, set by count at construction. Each
 * page's fragment comes from the factory the first time it is asked for and is then kept in an
 * array. instantiateItem writes back whatever fragment the FragmentManager hands over, so the
 * array also points at fragments it restored.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contactpicker.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/** The picker's tab pages; each page's fragment is made once and kept (also when restored). */
public class TabPagerAdapter extends FragmentPagerAdapter {

    /** Makes the fragment of a page. */
    public interface FragmentFactory {
        Fragment createFragment(int pos);
    }

    private final Fragment[] fragments;
    private final FragmentFactory factory;

    public TabPagerAdapter(Context context, FragmentManager manager, int count, FragmentFactory factory) {
        super(manager);
        this.fragments = new Fragment[count];
        this.factory = factory;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only for a page that has no fragment in the manager
        // yet.
        if (fragments[position] == null) {
            fragments[position] = factory.createFragment(position);
        }
        return fragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // A fragment the manager restored never passes through getItem, so without this write its
        // slot would stay null or stale.
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
