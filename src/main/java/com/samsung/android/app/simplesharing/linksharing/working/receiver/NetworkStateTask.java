/*
 * Runs DownloadStarter.start off the main thread, with an intent that carries only the trigger
 * extra. Afterwards, back on the main thread, it calls the optional listener.
 */
package com.samsung.android.app.simplesharing.linksharing.working.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.working.download.DownloadStarter;

/**
 * A network is there again: the share service restarts the transfers that wait (trigger 8000);
 * the listener is told once that is handed over.
 */
public class NetworkStateTask extends AsyncTask<Void, Void, Void> {

    public interface NetworkChangeListener {
        void onNetworkChanged();
    }

    private final Context context;
    private final NetworkChangeListener listener;

    public NetworkStateTask(Context context) {
        this(context, null);
    }

    public NetworkStateTask(Context context, NetworkChangeListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Logger.info("network connected: restart transfers", "NetworkStateTask");
        DownloadStarter.start(context, new Intent().putExtra("extra_trigger", 8000));
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // onPostExecute runs on the main thread only after doInBackground has returned, i.e. after
        // start was called. The one-argument constructor leaves no listener to call.
        if (listener != null) {
            listener.onNetworkChanged();
        }
    }
}
