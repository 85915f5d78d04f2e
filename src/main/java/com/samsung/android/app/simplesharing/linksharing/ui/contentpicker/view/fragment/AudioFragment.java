package com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.fragment;

import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.data.manager.ContentPickerDataManager;

/** The picker tab of the device's sound files. */
public class AudioFragment extends BaseContentFragment {

    @Override
    protected int getCategory() {
        return ContentPickerDataManager.CATEGORY_AUDIO;
    }
}
