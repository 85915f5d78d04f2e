package com.samsung.android.app.simplesharing.linksharing.ui.settings.update;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.samsung.android.app.simplesharing.linksharing.common.config.app.AppConfig;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.sdk.ssf.account.io.StubUpdateCheckList;
import com.samsung.android.sdk.ssf.account.io.entry.StubUpdateCheck;
import com.samsung.android.sdk.ssf.account.io.xml.XmlRequest;
import com.samsung.android.sdk.ssf.account.io.xml.XmlResponse;
import com.samsung.android.sdk.ssf.common.model.ResponseListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Checks for a newer version of the app in the app store, one check at a time: asks the store
 * (its address: AppConfig.getStoreUrl) through XmlRequest whether it has a newer version of this
 * package than the installed version code (its answer: StubUpdateCheckList, resultCode 2 for a
 * newer one), stores the update state (PrefManager: 1 a newer version, else 0) and sends the
 * caller's Messenger ("extra_client_callback") the state as "extra_update_type". Without an
 * answer the stored state stays as it is.
 */
public class UpdateService extends IntentService {

    private static volatile boolean running;

    public UpdateService() {
        super("UpdateService");
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        running = true;
        try {
            String answer = askStore();
            if (answer != null) {
                PrefManager.setUpdateStatus("2".equals(answer) ? 1 : 0);
            }
            Messenger client = intent == null ? null : (Messenger) intent.getParcelableExtra("extra_client_callback");
            if (client != null) {
                Message message = Message.obtain();
                message.getData().putInt("extra_update_type", PrefManager.getUpdateState());
                client.send(message);
            }
        } catch (RemoteException e) {
            Logger.error("client gone", e, "UpdateService");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            running = false;
        }
    }

    /** The store's resultCode for this app, or null when the store gave no answer. */
    private String askStore() throws InterruptedException {
        String url = Uri.parse(AppConfig.getInstance().getStoreUrl()).buildUpon().appendPath("update-check")
                .appendQueryParameter("appId", getPackageName())
                .appendQueryParameter("versionCode", String.valueOf(FeatureFlags.VERSION_CODE)).build().toString();
        final String[] answer = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        // answers are delivered on the queue's own thread, while this one waits for them
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1,
                new com.android.volley.ExecutorDelivery(Runnable::run));
        queue.start();
        queue.add(new XmlRequest<XmlResponse>(Request.Method.GET, url, StubUpdateCheckList.class, 0,
                new ResponseListener<XmlResponse>() {
                    @Override
                    public void onResponse(int reqWhat, XmlResponse response, int httpStatusCode, Object userData) {
                        StubUpdateCheckList list = response == null ? null : (StubUpdateCheckList) response.getHttpResultObject();
                        for (StubUpdateCheck app : list == null ? new java.util.ArrayList<StubUpdateCheck>() : list.appInfo) {
                            if (getPackageName().equals(app.appId)) {
                                Logger.info("store: resultCode " + app.resultCode + ", versionCode " + app.versionCode
                                        + " (installed " + FeatureFlags.VERSION_CODE + ")", "UpdateService");
                                answer[0] = app.resultCode;
                            }
                        }
                        done.countDown();
                    }

                    @Override
                    public void onError(int reqWhat, VolleyError error, Object userData) {
                        Logger.error("store not reached: " + error, "UpdateService");
                        done.countDown();
                    }
                }));
        try {
            done.await(30, TimeUnit.SECONDS);
        } finally {
            queue.stop();
        }
        return answer[0];
    }
}
