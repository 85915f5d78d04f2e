/*
 * Supplies the documents category to BaseContentFragment, which loads, shows and selects this
 * tab's files.
 */
package com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.view.fragment;

import com.samsung.android.app.simplesharing.linksharing.ui.contentpicker.data.manager.ContentPickerDataManager;

/** The picker tab of the device's documents. */
public class DocumentFragment extends BaseContentFragment {

    @Override
    protected int getCategory() {
        return ContentPickerDataManager.CATEGORY_DOCUMENTS;
    }
}
