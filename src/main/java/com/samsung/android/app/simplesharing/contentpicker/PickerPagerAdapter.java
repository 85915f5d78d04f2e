/*
 * Creates the picker's pages on demand, using each page position as the PickerPageFragment type.
 * That fragment has three query filters, so count must not exceed 3.
 */
package com.samsung.android.app.simplesharing.contentpicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** The picker's pages, in the tabs' order: photos and videos, audio, documents. */
public class PickerPagerAdapter extends FragmentPagerAdapter {
    private final int count;

    public PickerPagerAdapter(FragmentManager manager, int count) {
        super(manager);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        return PickerPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return count;
    }
}
