package com.samsung.android.app.simplesharing;

/** Shows the viewer's updated file list (on the main thread). */
class UiRefreshTask implements Runnable {

    private final ViewerActivity activity;

    UiRefreshTask(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onContentUpdated();
    }
}
