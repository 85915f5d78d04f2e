package com.samsung.android.app.simplesharing.linksharing.working.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Messenger;

import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.working.service.ShareService;

import java.util.ArrayList;

/**
 * Hands requests to the share service: each is an intent with its trigger (what to do), the
 * item's media id and the request's extras; a caller that wants the outcome passes a Handler,
 * which gets it as a message ("extra_messenger").
 */
public class DownloadStarter {

    private static final String TAG = "DownloadStarter";

    /** The kind of a trigger: 1 a download, 2 an upload or share, 0 anything else. */
    public static int typeOf(int trigger) {
        switch (trigger) {
            case 2001:
            case 2005:
            case 2007:
            case 2012:
            case 2030:
                return 1;
            case 2004:
            case 2006:
            case 2008:
            case 2009:
            case 2011:
            case 2013:
            case 2014:
            case 2016:
            case 2017:
            case 2020:
            case 2021:
            case 2022:
            case 2024:
            case 2025:
            case 2026:
            case 2029:
                return 2;
            default:
                return 0;
        }
    }

    /** Starts the share service with the request in the intent's extras. */
    public static void start(Context context, Intent request) {
        Intent intent = new Intent(context, ShareService.class);
        if (request.getExtras() != null) {
            intent.putExtras(request.getExtras());
        }
        intent.removeExtra("extra_client_callback");
        intent.removeExtra("extra_start_id");
        if (request.getClipData() != null) {
            // the files' read grants go with the request
            intent.setClipData(request.getClipData());
            intent.addFlags(request.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Logger.info("start trigger " + intent.getIntExtra("extra_trigger", -1) + " for "
                + intent.getLongExtra("extra_media_id", -1), TAG);
        context.startService(intent);
    }

    private static Intent request(int trigger, long mediaId) {
        return new Intent().putExtra("extra_trigger", trigger).putExtra("extra_media_id", mediaId);
    }

    private static Intent withHandler(Intent intent, Handler handler) {
        if (handler != null) {
            intent.putExtra("extra_messenger", new Messenger(handler));
        }
        return intent;
    }

    /** Downloads a received item (all of it, or the given files). */
    public static void start(Context context, long mediaId, boolean downloadAll, ArrayList<Integer> contentIds,
                             int wifiOnly) {
        Intent intent = request(2001, mediaId).putExtra("extra_download_all", downloadAll);
        if (contentIds != null) {
            intent.putIntegerArrayListExtra("extra_content_id_list", contentIds);
        }
        if (wifiOnly != -1) {
            intent.putExtra("extra_media_data1", wifiOnly);
        }
        start(context, intent);
    }

    public static void cancelDownload(Context context, long mediaId, boolean silent) {
        start(context, request(silent ? 2030 : 2007, mediaId));
    }

    /** Cancels the download that a notification shows. */
    public static void cancelDownload(Context context, int notificationId) {
        start(context, request(2007, notificationId));
    }

    /** Cancels downloads of these items and their notifications (e.g. they expired). */
    public static void cancelDownloads(Context context, ArrayList<Integer> mediaIds) {
        start(context, new Intent().putExtra("extra_trigger", 7001).putIntegerArrayListExtra("extra_media_id_list", mediaIds));
    }

    /** The network is gone: the transfers that run wait for it. */
    public static void pauseDownloads(Context context) {
        start(context, new Intent().putExtra("extra_trigger", 3000));
    }

    public static void pauseTransfer(Context context, long mediaId, boolean upload, boolean byUser) {
        start(context, request(upload ? 2004 : 2005, mediaId).putExtra("extra_media_data2", byUser ? 1 : 0));
    }

    public static void requestPause(Context context, long mediaId, boolean upload, boolean byUser) {
        pauseTransfer(context, mediaId, upload, byUser);
    }

    public static void resumeTransfer(Context context, long mediaId, int shareType, boolean upload) {
        start(context, request(upload ? 2008 : 2001, mediaId).putExtra("extra_share_type", shareType)
                .putExtra("extra_resume", true));
    }

    public static void requestResume(Context context, long mediaId, int shareType, boolean upload) {
        resumeTransfer(context, mediaId, shareType, upload);
    }

    /** Uploads an item that has no link yet and makes its link. */
    public static void resumeWithNewCode(Context context, long mediaId, boolean resume, Handler handler,
                                         ArrayList<String> recipientIds, int revoked) {
        Intent intent = withHandler(request(2016, mediaId), handler).putExtra("extra_resume", resume)
                .putExtra("extra_revoked", revoked);
        if (recipientIds != null) {
            intent.putStringArrayListExtra("extra_recipient_ids", recipientIds);
        }
        start(context, intent);
    }

    public static void requestShare(Context context, long mediaId, boolean resume, Handler handler,
                                    ArrayList<String> recipientIds, int revoked) {
        resumeWithNewCode(context, mediaId, resume, handler, recipientIds, revoked);
    }

    public static void cancelShare(Context context, long mediaId, boolean byUser) {
        start(context, request(2006, mediaId).putExtra("extra_media_data2", byUser ? 1 : 0));
    }

    public static void requestCancel(Context context, long mediaId, boolean upload) {
        start(context, request(upload ? 2006 : 2007, mediaId));
    }

    /** Shares an item with contacts (their raw data ids); a resend shares an item already sent. */
    public static void startShare(Context context, long mediaId, int contentCount, ArrayList<String> rawDataIds,
                                  boolean resend) {
        start(context, request(2014, mediaId).putExtra("extra_content_count", contentCount)
                .putStringArrayListExtra("extra_recipient_ids", rawDataIds)
                .putExtra("extra_is_resend", resend));
    }

    public static void resendShare(Context context, long mediaId, int contentCount, ArrayList<String> rawDataIds,
                                   boolean resend) {
        startShare(context, mediaId, contentCount, rawDataIds, resend);
    }

    public static void shareToPc(Context context, long mediaId, int contentCount, String rawDataId,
                                 ArrayList<Integer> pcIds, boolean resend) {
        start(context, request(2020, mediaId).putExtra("extra_content_count", contentCount)
                .putExtra("extra_raw_data_id", rawDataId)
                .putIntegerArrayListExtra("extra_pc_ids", pcIds)
                .putExtra("extra_is_resend", resend));
    }

    /** Asks for the user's computers; the handler gets them ("extra_pc_list") or why not. */
    public static void requestPcList(Context context, Handler handler) {
        start(context, withHandler(new Intent().putExtra("extra_trigger", 5002), handler));
    }

    public static void updateComment(Context context, long mediaId, String comment) {
        start(context, request(2024, mediaId).putExtra("extra_comment", comment));
    }

    /** Asks for a link's information; the handler gets the result. */
    public static void requestContents(Context context, Long mediaId, String contentsToken, String url,
                                       Handler handler, String shareCode) {
        start(context, withHandler(request(5000, mediaId == null ? -1 : mediaId), handler)
                .putExtra("extra_contents_token", contentsToken)
                .putExtra("extra_url", url)
                .putExtra("extra_share_code", shareCode));
    }

    /** Deletes the item's link on the server. */
    public static void requestUnshare(Context context, long mediaId, boolean byUser, Handler handler) {
        start(context, withHandler(request(4000, mediaId), handler).putExtra("extra_media_data2", byUser ? 1 : 0));
    }

    public static void retry(Context context, long mediaId) {
        start(context, request(2011, mediaId));
    }
}
