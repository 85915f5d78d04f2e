package com.samsung.android.app.simplesharing.dialog;

import android.os.AsyncTask;

/** Reads the shared files' data off the main thread, then checks the quota and starts the upload. */
class ContentLoadTask extends AsyncTask<Void, Void, Void> {
    private final ShareLinkRelayActivity activity;

    ContentLoadTask(ShareLinkRelayActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.resetCounters();
        activity.collectContentData();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!activity.isFinishing()) {
            activity.checkQuotaAndStart();
        }
    }
}
