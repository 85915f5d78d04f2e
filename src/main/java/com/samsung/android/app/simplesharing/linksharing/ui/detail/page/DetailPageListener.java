package com.samsung.android.app.simplesharing.linksharing.ui.detail.page;

/**
 * What a detail page reports: a tap on the page (shows or hides the screen's bars) and a click on
 * its content (opens the file). Both reach onPageClick unless the screen handles them itself.
 */
public interface DetailPageListener {
    void onPageClick();

    default void onPageTap() {
        onPageClick();
    }

    default void onContentClick() {
        onPageClick();
    }
}
