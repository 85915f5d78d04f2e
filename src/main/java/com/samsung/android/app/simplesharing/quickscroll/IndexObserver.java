package com.samsung.android.app.simplesharing.quickscroll;

import android.database.DataSetObserver;

/** Tells a TwIndexScrollView that its Indexer changed: the section ranges are built again. */
class IndexObserver extends DataSetObserver {
    private final TwIndexScrollView view;

    IndexObserver(TwIndexScrollView view) {
        this.view = view;
    }

    @Override
    public void onChanged() {
        view.clearSectionCache();
        view.invalidate();
    }

    @Override
    public void onInvalidated() {
        onChanged();
    }
}
