package com.samsung.android.app.simplesharing.linksharing.working.scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.os.PersistableBundle;

import com.samsung.android.app.simplesharing.linksharing.common.config.app.AppConfig;
import com.samsung.android.app.simplesharing.linksharing.common.dto.content.FileType;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.working.model.ShareItem;
import com.samsung.android.app.simplesharing.linksharing.working.model.ShareRequest;
import com.samsung.android.app.simplesharing.linksharing.working.service.NetworkChangeService;
import com.samsung.android.app.simplesharing.linksharing.working.service.ShareJobService;
import com.samsung.android.sdk.enhancedfeatures.rshare.data.share.ShareInfo;
import com.samsung.android.sdk.enhancedfeatures.rshare.data.share.content.ShareContent;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.share.io.ContentsTokenDetail;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsInfoResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Schedules the network job (NetworkChangeService, job 701001): once any network is there, the
 * share service resumes the transfers that wait for it. Also schedules a request again
 * (ShareJobService) and records transfers cut off when the service's task goes away.
 */
public class ServiceScheduler {

    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler.getPendingJob(701001) != null) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("extra_network_type", -1);
        scheduler.schedule(new JobInfo.Builder(701001, new ComponentName(context, NetworkChangeService.class))
                .setExtras(extras)
                .setMinimumLatency(5000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    /** Runs the request again in a minute, as a job of ShareJobService. */
    public static void scheduleRetry(Context context, ShareItem item, ShareRequest request) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = 702000 + (int) (request.getMediaId() % 1000);
        for (int i = 1; i < 1000 && scheduler.getPendingJob(jobId) != null; i++) {
            jobId = 702000 + (int) ((request.getMediaId() + i) % 1000);
        }
        scheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context, ShareJobService.class))
                .setTransientExtras(request.getExtras())
                .setMinimumLatency(60_000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
        Logger.info("retry of " + item.getRequest() + " for " + request.getMediaId() + " as job " + jobId, "ServiceScheduler");
    }

    /** The service's task went away: its uploads in progress are paused, to go on at the restart. */
    public static void notifyTaskRemoved(Context context, ShareItem item, ShareRequest request) {
        ContentValues values = new ContentValues();
        values.put("status", 401);
        int rows = context.getContentResolver().update(MediaContract.Shares.Uploads.CONTENT_URI, values,
                "status = 101", null);
        Logger.info("task removed: " + rows + " uploads paused", "ServiceScheduler");
    }

    /**
     * Asks the server for the item behind a share code (a search by code); an item without a
     * token when the server has none or can't be reached.
     */
    public static ShareInfo fetchShareInfo(String shareCode) {
        try {
            GetSharedContentsInfoResponse info = new SsfClient(AppConfig.getInstance().getServerUrl())
                    .getSharedContentsInfoByShareCode(shareCode);
            List<ShareContent> contents = new ArrayList<>();
            for (ContentsTokenDetail content : info.contents) {
                String type = content.content_type == null ? "" : content.content_type;
                FileType fileType = type.startsWith("image/") ? FileType.IMAGE : type.startsWith("video/")
                        ? FileType.VIDEO : type.startsWith("audio/") ? FileType.AUDIO : FileType.ETC;
                contents.add(new ShareContent(content.url, null, null, content.original, content.size,
                        content.content_type, fileType.getValue()));
            }
            return new ShareInfo(info.contents_token, info.expired_time, info.url, info.contents_total,
                    info.share_type, "remoteshare", info.description, info.from_msisdn, contents);
        } catch (IOException e) {
            Logger.error("share code " + shareCode + ": " + e, "ServiceScheduler");
            return new ShareInfo(null, 0L, null, 0, 0, null, null, null, null);
        }
    }
}
