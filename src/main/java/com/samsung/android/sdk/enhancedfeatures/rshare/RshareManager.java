package com.samsung.android.sdk.enhancedfeatures.rshare;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.app.simplesharing.linksharing.common.config.app.AppConfig;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.working.scheduler.ServiceScheduler;
import com.samsung.android.sdk.enhancedfeatures.rshare.a.b.i;
import com.samsung.android.sdk.enhancedfeatures.rshare.a.b.j;
import com.samsung.android.sdk.enhancedfeatures.rshare.data.share.ShareInfo;
import com.samsung.android.sdk.enhancedfeatures.rshare.data.share.content.ShareContent;
import com.samsung.android.sdk.ssf.SsfClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The sharing SDK's client: its requests go to the link-sharing server (the app's server address)
 * one after the other on its own thread; the callbacks are answered on the main thread.
 */
public class RshareManager {
    private static final String TAG = "RshareManager";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The share that a share code names. */
    public void a(final i query, final com.samsung.android.sdk.enhancedfeatures.rshare.a.a.b callback) {
        worker.execute(() -> {
            ShareInfo share = ServiceScheduler.fetchShareInfo(query.b());
            List<com.samsung.android.sdk.enhancedfeatures.rshare.a.c.a.a> contents = new ArrayList<>();
            for (ShareContent content : share.getContents()) {
                contents.add(new com.samsung.android.sdk.enhancedfeatures.rshare.a.c.a.a(content));
            }
            main.post(() -> {
                if (share.getToken() == null || contents.isEmpty()) {
                    callback.a(-41);
                } else {
                    callback.a(share, contents);
                }
            });
        });
    }

    /** The shares of a user: the link-sharing server keeps no list of a user's shares, so it fails. */
    public void a(j query, final com.samsung.android.sdk.enhancedfeatures.rshare.a.a.b callback) {
        Logger.error("share list of user " + query.a() + ": the server has no share list", TAG);
        main.post(() -> callback.a(-1));
    }

    /**
     * Resumes the transfer of the share with that SDK id. The app's store keeps each link by its
     * token and no SDK share id (its share_id is 0), so no id is known here.
     */
    public void a(final long shareId, final com.samsung.android.sdk.enhancedfeatures.rshare.a.a.c callback, Object extra) {
        main.post(() -> callback.a(shareId, -41));
    }

    /** The state of the share with that SDK id (none is known, see above). */
    public void a(final long shareId, final com.samsung.android.sdk.enhancedfeatures.rshare.a.a.h callback) {
        main.post(() -> callback.a(shareId, -41));
    }

    /** Downloads the file at url of the server into target, reporting for id. */
    public void a(final long id, final String url, final File target,
                  final com.samsung.android.sdk.enhancedfeatures.rshare.a.a.f callback) {
        worker.execute(() -> {
            try (OutputStream out = new FileOutputStream(target)) {
                new SsfClient(AppConfig.getInstance().getServerUrl()).download(url, out,
                        (received, total) -> main.post(() -> callback.a(id, received, total)));
                String file = Uri.fromFile(target).toString();
                main.post(() -> callback.a(id, file));
            } catch (IOException e) {
                Logger.error("download " + url + ": " + e, TAG);
                target.delete();
                int error = e instanceof SsfClient.Refused ? -1 : -2;
                main.post(() -> callback.a(id, error));
            }
        });
    }
}
