/*
 * Runs share requests for a service that clients can start or bind to. Each start intent gets its
 * trigger extra adjusted (Wi-Fi-only deferral, partial upload, share-code generation) and is
 * handed as a Message to a ShareRequestHandler. Results return through a Messenger that wraps
 * CallbackHandler, and dispatchCallback routes them by token and result code to notifications,
 * client Messengers, broadcasts, alarms and async content-provider queries. Every start id is
 * recorded in startIds and released by stopIfIdle, which stops the service once the list is empty.
 * pendingCounts holds a start id until its last item reports, and the static asyncQueryHandler
 * built in onCreate returns query results through the anonymous ShareCallback.
 */
package com.samsung.android.app.simplesharing.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.auth.AuthChecker;
import com.samsung.android.app.simplesharing.broker.PcItem;
import com.samsung.android.app.simplesharing.cache.ThumbnailCache;
import com.samsung.android.app.simplesharing.common.ExpiryPrefs;
import com.samsung.android.app.simplesharing.common.Logger;
import com.samsung.android.app.simplesharing.common.TokenNames;
import com.samsung.android.app.simplesharing.contact.ProfileData;
import com.samsung.android.app.simplesharing.messaging.ShareMessageCallback;
import com.samsung.android.app.simplesharing.notification.HeadUpNotifier;
import com.samsung.android.app.simplesharing.notification.ShareItemInfo;
import com.samsung.android.app.simplesharing.provider.RecentContactsContract;
import com.samsung.android.app.simplesharing.quota.QuotaUtil;
import com.samsung.android.app.simplesharing.receiver.IncomingShareReceiver;
import com.samsung.android.app.simplesharing.receiver.NetworkStateReceiver;
import com.samsung.android.app.simplesharing.util.DataUsageStats;
import com.samsung.android.app.simplesharing.util.FeatureFlags;
import com.samsung.android.app.simplesharing.util.MediaStatusHelper;
import com.samsung.android.app.simplesharing.util.NetworkUtil;
import com.samsung.android.app.simplesharing.util.PrefManager;
import com.samsung.android.app.simplesharing.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements ShareRequestHandler.ServiceCallback through the overridden stopIfIdle and
 * setNetworkType, so the request handler can release start ids and pass on network types.
 */
public class ShareService extends Service implements ShareRequestHandler.ServiceCallback {

    /**
     * Sentinel for a missing media id: isValidRequest rejects it, and it is the default when a
     * waiting intent has no media id extra.
     */
    private final long invalidMediaId = -1;
    private final int invalidCode = -1;
    /**
     * Minimum gap in milliseconds between two progress notifications. Uploads and downloads each
     * keep their own timestamp, so throttling one does not suppress the other.
     */
    private final long updateIntervalMs = 50;
    private Context context;
    private final IBinder binder = new LocalBinder();
    /**
     * Start ids not yet released. The element type is Long, so stopIfIdle's remove((long) startId)
     * autoboxes and removes by value rather than by index.
     */
    private ArrayList<Long> startIds = new ArrayList<>();
    /**
     * Download intents set aside because a download for the same media was already running.
     * handleDownloadResult restarts one of them when that media finishes with result 0, and
     * onDestroy discards whatever is left.
     */
    private ArrayList<Intent> waitingIntents = new ArrayList<>();
    /**
     * Start id mapped to the number of items still to be reported. countRequest adds to it and
     * releaseRequest counts it down. Because the field is static, its entries outlive a single
     * service instance within the process.
     */
    private static HashMap<Integer, Integer> pendingCounts = new HashMap<>();
    /**
     * Static, and reassigned by every onCreate; all queries, updates and deletes in this class go
     * through it.
     */
    private static ContentQueryHandler asyncQueryHandler;
    /**
     * Time of the last upload progress notification, used only by notifyProgress.
     */
    private long lastProgressTime = 0;
    /**
     * Time of the last download progress notification, used only by the result-2 branch of
     * handleDownloadResult.
     */
    private long lastUpdateTime = 0;
    private NotificationManager notificationManager;
    /**
     * Refreshed in onStartCommand just before each request message is sent to requestHandler.
     */
    private ExpiryPrefs requestManager = ExpiryPrefs.getInstance();
    /**
     * Registered in onCreate and unregistered and nulled in onDestroy. setNetworkType forwards to
     * it only while it is non-null.
     */
    private NetworkStateReceiver networkReceiver = null;
    private final HeadUpNotifier notificationHelper = HeadUpNotifier.getInstance();

    /**
     * Returned from onBind. It declares no members, so a bound client gets the binder object and
     * nothing else.
     */
    public class LocalBinder extends Binder {
    }

    /**
     * Created as a field initializer without a Looper argument, so it runs on the looper of the
     * thread constructing the service. Clients reply to it through the Messenger that
     * onStartCommand puts on every request.
     */
    static class CallbackHandler extends Handler {
        private final WeakReference<ShareService> serviceRef;

        CallbackHandler(ShareService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the service has already been collected, the message is dropped without being
            // handled.
            ShareService service = serviceRef.get();
            if (service != null) {
                service.dispatchCallback(msg);
            }
        }
    }
    // a static handler holding only a weak reference does not leak the service
    private CallbackHandler callbackHandler = new CallbackHandler(this);
    /**
     * Receives this service twice, as the context and as the ServiceCallback implementation whose
     * methods it calls back.
     */
    private ShareRequestHandler requestHandler = new ShareRequestHandler(this, this);
    /**
     * Handed to ContentQueryHandler in onCreate, so async query completions and transfer events
     * reach the service through these overrides.
     */
    private ShareCallback callback = new ShareCallback() {
        @Override
        public void onDismissNotification(long mediaId) {
            dismissNotification(mediaId);
        }

        @Override
        public void onShowNotification(ShareItem data) {
            // Shows the media notification, then counts down one pending item for the request's
            // start id.
            showMediaNotification(data);
            releaseRequest(data.getStartId());
        }

        @Override
        public ProfileData getProfileData() {
            // Builds a fresh ProfileData from this service on every call, passing null as the
            // second argument.
            return new ProfileData.ProfileDataBuilder().build(ShareService.this, null);
        }

        @Override
        public void onDownloadCompleted(ShareItem data) {
            // Marks and broadcasts download-all items, then shows completion. The start id is
            // released only when no deferred downloads are waiting, so the service keeps running
            // while they are still queued.
            handleDownloadAllComplete(data);
            notificationHelper.showDownloadCompleted(ShareService.this, notificationManager, data);
            Logger.info("Check downloadall DOWNLOAD COMPLETED", "ShareService");
            if(waitingIntents.isEmpty()){
                releaseRequest(data.getStartId());
            }
        }

        @Override
        public void onDownloadAllRequested(ShareItem data) {
            updateMediaStatus(data.getMediaId(), false);
        }

        @Override
        public void onDownloadAllBroadcast() {
            sendDownloadAllBroadcast();
        }

        @Override
        public void onUploadStatus(ShareItem data) {
            notificationHelper.showUploadStatus(ShareService.this, notificationManager, data);
        }

        @Override
        public void onDownloadStatus(ShareItem data) {
            notificationHelper.showDownloadStatus(ShareService.this, notificationManager, data);
        }

        @Override
        public void onRestartRequest(ShareItem data) {
            // Re-issues the item as a new start command with its trigger, media id, media data
            // extras and any content ids. It passes through onStartCommand again and gets a new
            // start id.
            Intent intent = new Intent(getApplicationContext(), ShareService.class);
            intent.putExtra("extra_trigger", data.getTrigger());
            intent.putExtra("extra_media_id", data.getMediaId());
            putMediaExtras(data, intent);
            if (data.getContentIdList() != null && !data.getContentIdList().isEmpty()) {
                intent.putIntegerArrayListExtra("extra_content_id_list", data.getContentIdList());
            }
            startService(intent);
        }

        @Override
        public void onCountRequest(ShareItem data) {
            countRequest(data);
        }

        @Override
        public void onCancelNotification(ShareItem data) {
            notificationHelper.cancelNotification(notificationManager, data.getNotificationKey());
        }
    };

    /**
     * Only messages whose obj is a ShareItem are handled, and anything else is logged and dropped.
     * The outer switch picks a handler by request token; within a token group, the result code
     * decides between showing status, dismissing, failing, retrying or doing nothing. Branches
     * that call stopIfIdle end the request, and branches that do not keep the start id held for
     * later progress.
     */
    private void dispatchCallback(Message msg) {
        if (!(msg.obj instanceof ShareItem)) {
            Logger.error("Unexpected ERROR: msg should contain Share media data", "ShareService");
            return;
        }

        ShareItem data = (ShareItem) msg.obj;

        // The log labels mediaData1 as wifiOnly because onStartCommand treats a value of 1 there
        // as Wi-Fi only.
        Logger.info(String.format(Locale.US,
                "callback. req=%s, result=%s, mediaId=%d, wifiOnly=%d, pausedBy=%d",
                TokenNames.tokenName(data.getToken()), TokenNames.resultName(data.getResult()),
                data.getMediaId(), data.getMediaData1(), data.getMediaData2()), "ShareService");

        switch (data.getToken()) {
            // Both of these tokens take the download path, where handleDownloadResult decides for
            // itself whether to release the start id.
            case 2001:
            case 2012:
                handleDownloadResult(data);
                break;

            case 2004:
                notificationHelper.showUploadStatus(context, notificationManager, data);
                stopIfIdle(data.getStartId());
                break;

            case 2005:
                notificationHelper.showDownloadStatus(context, notificationManager, data);
                stopIfIdle(data.getStartId());
                break;

            case 2006:
            case 2007:
                dismissNotification(data.getMediaId());
                stopIfIdle(data.getStartId());
                break;

            case 2008:
            case 2009:
            case 2011:
            case 2013:
            case 2014:
            case 2017:
            case 2020:
            case 2021:
            case 2022:
            case 2024:
            case 2025:
                // All tokens in this group share one result table; failures here use the
                // send-failure notification.
                switch (data.getResult()) {
                    // Passed to QuotaUtil with a ShareMessageCallback wrapping the item. The start
                    // id is not released, so the service waits for that follow-up.
                    case -39:
                        requestWithCallback(data);
                        break;
                    case -36:
                        notificationHelper.showUploadStatus(context, notificationManager, data);
                        stopIfIdle(data.getStartId());
                        break;
                    case -33:
                    case 3:
                    case 5:
                        dismissNotification(data.getMediaId());
                        stopIfIdle(data.getStartId());
                        break;
                    // Results -31, -14, -12 and -2 are all shown with the network error title.
                    case -31:
                    case -14:
                    case -12:
                    case -2:
                        notifyFailure(data, R.string.noti_error_title_net_download);
                        stopIfIdle(data.getStartId());
                        break;
                    case -20:
                        ToastHelper.showDeferredToast(context);
                        dismissNotification(data.getMediaId());
                        stopIfIdle(data.getStartId());
                        break;
                    // Shows upload status and schedules an alarm that restarts pending transfers 8
                    // seconds later. The start id stays held until then.
                    case -10:
                        scheduleRetryAlarm(data);
                        break;
                    case -9:
                    case 10:
                        stopIfIdle(data.getStartId());
                        break;
                    // Results 0, 8 and 9 keep the start id held.
                    case 0:
                    case 8:
                    case 9:
                        // nothing to do
                        break;
                    // Results 1, 2 and 7 also leave the start id held, because more callbacks for
                    // the same transfer are expected.
                    case 1:
                        notifyUploadStart(data);
                        break;
                    case 2:
                        notifyProgress(data);
                        break;
                    case 4:
                        dismissNotification(data.getMediaId());
                        notificationHelper.showUploadStatus(context, notificationManager, data);
                        stopIfIdle(data.getStartId());
                        break;
                    // Forwards the result to the client and re-queries the media row through
                    // handleStatusUpdate.
                    case 7:
                        handleStatusUpdate(data);
                        break;
                    // Every result not listed above counts as a server failure and ends the
                    // request.
                    default:
                        notifyFailure(data, R.string.noti_error_title_server_download);
                        stopIfIdle(data.getStartId());
                        break;
                }
                break;

            case 2016:
                forwardCallback(data);
                break;

            case 2018:
                // Forwards the result to the client; when the create-code-in-notification feature
                // is on, it also re-reads the media row with query code 31 and the original item
                // as cookie.
                forwardCallback(data);
                if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_CREATE_CODE_IN_NOTI)) {
                    asyncQueryHandler.queryAsync(31, data,
                            RecentContactsContract.MediaStoreTable.CONTENT_URI, QueryProjections.MEDIA_COLUMNS,
                            "_id = " + data.getMediaId(), null, null);
                }
                stopIfIdle(data.getStartId());
                break;

            case 3000: {
                // The event and reason lists are parallel. For events [2, 5] with reasons [0,
                // -12], the first entry shows upload status and the second shows a failure with
                // reason -12. Null or unequal-length lists skip the loop, but the start id is
                // still released.
                ArrayList<Integer> event = data.getEventList();
                ArrayList<Integer> reason = data.getReasonList();
                if (event != null && reason != null && reason.size() == event.size()) {
                    for (int i = 0; i < reason.size(); i++) {
                        int ev = event.get(i);
                        int res = reason.get(i);
                        if (ev == 2) {
                            notificationHelper.showUploadStatus(context, notificationManager, data);
                        } else {
                            notificationHelper.showFailure(context, notificationManager,
                                    res, data.getMediaData1(), data.getMediaData2());
                        }
                    }
                }
                stopIfIdle(data.getStartId());
                break;
            }

            case 4000:
                // The result is always forwarded, but the notification is dismissed only when the
                // result is 0.
                forwardCallback(data);
                if (data.getResult() == 0) {
                    dismissNotification(data.getMediaId());
                }
                Logger.info("TOKEN_REQ_DELETE_DIRECTORY - " + data.getResult(), "ShareService");
                stopIfIdle(data.getStartId());
                break;

            case 5000:
                handleSharedContentsInfo(data);
                stopIfIdle(data.getStartId());
                break;

            case 5002:
                // The start id is not released after the PC list request.
                handlePcListRequest(data);
                break;

            case 5003:
                handleSharePolicy(data);
                stopIfIdle(data.getStartId());
                break;

            default:
                break;
        }
    }

    /**
     * shouldRelease starts true. The branches that expect more callbacks clear it: the
     * already-running download, success awaiting the file query, preparing without a file name,
     * and progress. Every other result ends the request through stopIfIdle.
     */
    private void handleDownloadResult(ShareItem data) {
        boolean shouldRelease = true;

        switch (data.getResult()) {
            case -36:
                notificationHelper.showDownloadStatus(context, notificationManager, data);
                break;

            case -33:
            case 5:
                dismissNotification(data.getMediaId());
                break;

            case -31:
            case -14:
            case -12:
            case -2:
                notifyErrorMessage(data, getString(R.string.noti_error_title_net_download));
                break;

            case -30:
            case -5:
            case -4:
                notifyErrorMessage(data, getString(R.string.noti_error_title_device_download));
                break;

            case -19:
                updateMediaStatus(data.getMediaId(), true);
                dismissNotification((data.getMediaId()));
                // Sets the media status to 200 through updateMediaStatus, then shows a toast whose
                // string is formatted with 100.
                ToastHelper.showToast(getString(R.string.exceed_download_error, 100));
                break;

            case -10:
                notificationHelper.showDownloadStatus(context, notificationManager, data);
                break;

            // A download for this media is already running, so a copy of the request is queued
            // instead of started. The success branch restarts it once the running download for the
            // same media id returns 0.
            case -9: {
                Logger.warn("Download for mediaId = " + data.getMediaId() + " on progress", "ShareService");
                Intent intent = new Intent(this, ShareService.class);
                intent.putExtra("extra_media_id", data.getMediaId());
                intent.putExtra("extra_trigger", 2001);
                // onStartCommand replaces this Messenger and adds a new start id when the queued
                // intent is started again.
                intent.putExtra("extra_client_callback", new Messenger(callbackHandler));
                putMediaExtras(data, intent);
                ArrayList<Integer> contentIdList = data.getContentIdList();
                if (contentIdList != null) {
                    intent.putExtra("extra_content_id_list", contentIdList);
                }
                // Queued here instead of started, and the start id stays held by clearing
                // shouldRelease.
                waitingIntents.add(intent);
                shouldRelease = false;
                break;
            }

            // Content ids [3, 7] become the selection "_id IN (3, 7)". A null or empty list leaves
            // the selection null, so every file row under the media's URI is queried.
            case 0: {
                ArrayList<Integer> contentIds = data.getContentIdList();
                String selection = null;
                if (contentIds != null && !contentIds.isEmpty()) {
                    String ids = TextUtils.join(", ", contentIds);
                    selection = "_id IN (" + ids + ")";
                }
                Logger.verbose("download : RESULT_OK query files, contentIds=" + selection, "ShareService");
                dismissNotification(data.getMediaId());

                final Uri downloadUri = ContentUris.withAppendedId(
                        RecentContactsContract.MediaUris.CONTENT_URI, data.getMediaId());

                // File rows for this media are read asynchronously with query code 11, and the
                // current item is passed as the cookie.
                asyncQueryHandler.queryAsync(11,
                        data, downloadUri, QueryProjections.FILE_COLUMNS,
                        selection, null, null);

                // Only the first waiting intent with a matching media id is restarted. The break
                // directly after remove leaves the for-each loop before it steps over the changed
                // list.
                for(Intent waitingIntent : waitingIntents){
                    // The boxed Long is unboxed for the == comparison, so values are compared, not
                    // references.
                    Long mediaId = waitingIntent.getLongExtra("extra_media_id", invalidMediaId);
                    if (mediaId == data.getMediaId()) {
                        Logger.info("mWaitingServiceList - download again in mWaitingServiceList"+mediaId, "ShareService");
                        startService(waitingIntent);
                        waitingIntents.remove(waitingIntent);
                        break;
                    }
                }
                shouldRelease = false;
                break;
            }

            case 1:
                // Without a file name only a preparing notification is shown and the start id is
                // kept. With a name, the prepared notification is shown and the request is
                // released.
                if (TextUtils.isEmpty(data.getFileName())) {
                    notificationHelper.showDownloadPreparing(this, notificationManager, data.getMediaId());
                    shouldRelease = false;
                } else {
                    ShareItemInfo dataInfo = new ShareItemInfo(data);
                    Logger.verbose(dataInfo.toString(), "ShareService");
                    notificationHelper.showDownloadPrepared(context, notificationManager, data.getMediaId(), dataInfo);
                }
                break;

            case 2: {
                ShareItemInfo info = new ShareItemInfo(data);
                Logger.verbose(info.toString(), "ShareService");
                long currentTime = System.currentTimeMillis();
                // If the last update was at 1000 ms, an event at 1030 ms is skipped and one at
                // 1060 ms is shown. A progress of 100 is always shown, so completion is never
                // throttled away.
                if (currentTime - lastUpdateTime > updateIntervalMs || info.getProgress() == 100) {
                    lastUpdateTime = System.currentTimeMillis();
                    notificationHelper.showDownloadProgress(context, notificationManager, info, data.getMediaId());
                }
                shouldRelease = false;
                break;
            }

            case 4:
                dismissNotification(data.getMediaId());
                notificationHelper.showDownloadStatus(context, notificationManager, data);
                break;

            case 6:
                // A memory-limit toast, followed by removal of the notification for this media.
                ToastHelper.showToast(getString(R.string.error_exceed_memory));
                dismissNotification(data.getMediaId());
                break;

            default:
                // Any other result removes the media's notification and shows a server download
                // error.
                dismissNotification(data.getMediaId());
                notificationHelper.showError(context, notificationManager, data,
                        getString(R.string.noti_error_title_server_download));
                break;
        }

        if (shouldRelease) {
            stopIfIdle(data.getStartId());
        }
    }

    /**
     * Wraps the item in a ShareMessageCallback and hands both to QuotaUtil.
     */
    private void requestWithCallback(ShareItem data) {
        ShareMessageCallback callback = new ShareMessageCallback(data);
        QuotaUtil.requestWithCallback(context, data, callback);
    }

    /**
     * The broadcast always carries the share code and contents token. Only result 0 adds the media
     * id, and "no contents" is true for -41 and false for 0. The expiry alarm, the client message
     * (with the result code in what) and the broadcast happen for every result, in that order.
     */
    private void handleSharedContentsInfo(ShareItem data) {
        Logger.info("TOKEN_REQ_GET_SHARED_CONTENTS_INFO", "ShareService");
        final Messenger callback = data.getCallback();
        final int resultCode = data.getResult();
        final long mediaId = data.getMediaId();
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.samsung.android.app.simplesharing.action.ACTION_COMPLETE_SHARE_CODE_QUERY");
        broadcastIntent.putExtra("extra_share_code", data.getShareCode());
        broadcastIntent.putExtra("extra_contents_token", data.getContentsToken());

        switch (resultCode) {
            case -41:
                Logger.warn("TOKEN_REQ_GET_SHARED_CONTENTS_INFO : RESULT_NO_CONTENTS", "ShareService");
                broadcastIntent.putExtra("extra_no_contents", true);
                break;
            case -1:
                Logger.error("RESULT_ERROR : errorCode = [ " + data.getErrorCode()
                        + " ], errorMessage = [ " + data.getErrorMessage() + " ]", "ShareService");
                break;
            case 0:
                Logger.info("TOKEN_REQ_GET_SHARED_CONTENTS_INFO : RESULT_OK, mediaId = " + mediaId
                        , "ShareService");
                broadcastIntent.putExtra("extra_media_id", mediaId);
                broadcastIntent.putExtra("extra_no_contents", false);
                break;
            default:
                Logger.error("TOKEN_REQ_GET_SHARED_CONTENTS_INFO : result = "
                        + resultCode, "ShareService");
                break;
        }

        // Runs regardless of the result code; scheduleExpireAlarm ignores items with no future
        // expire time.
        scheduleExpireAlarm(data);

        try {
            Message callbackMsg = Message.obtain();
            callbackMsg.what = resultCode;
            // A null Messenger ends in the NullPointerException branch, and the broadcast below
            // still goes out.
            callback.send(callbackMsg);
        } catch (RemoteException e) {
            Logger.error("RemoteException TOKEN_REQ_GET_SHARED_CONTENTS_INFO", "ShareService");
        } catch (NullPointerException e) {
            Logger.error("NullPointException TOKEN_REQ_GET_SHARED_CONTENTS_INFO", "ShareService");
        }

        // Notify listeners that the share code query has completed.
        sendBroadcast(broadcastIntent);
    }

    /**
     * Uses the media id, cast to int, as the PendingIntent request code, so each media gets its
     * own alarm and a later call for the same id uses the same request code. RTC alarms use
     * wall-clock time and do not wake the device. Where Doze is supported the allow-while-idle
     * variant is used so the alarm can fire when the device is idle. An expire time of 0 or in the
     * past only logs.
     */
    private void scheduleExpireAlarm(ShareItem data) {
        final long mediaId = data.getMediaId();
        final long expireTime = data.getExpireTime();
        Logger.info("handleGetSharedContentsInfoExpireTime: mediaId = " + mediaId, "ShareService");
        if (expireTime != 0 && expireTime > System.currentTimeMillis()) {
            AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            Intent removeItemsIntent = new Intent(context, RemoveItemsService.class);
            PendingIntent pendingIntent = PendingIntent.getService(context, (int) mediaId, removeItemsIntent, 0);

            if (FeatureFlags.supportsDoze()) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC, expireTime, pendingIntent);
            } else {
                am.setExact(AlarmManager.RTC, expireTime, pendingIntent);
            }

            Logger.info("Alarm set for " + mediaId + " @ " + expireTime, "ShareService");
        } else {
            Logger.info("expireTime is invalid or already expired", "ShareService");
        }
    }

    /**
     * Removes the progress notification first, then shows a send-failure notification with the
     * failed-send text, the given error title and the raw result code.
     */
    private void notifyFailure(ShareItem data, int errorTitleResId) {
        final long mediaId = data.getMediaId();
        dismissNotification(mediaId);

        final int errCode = data.getResult();
        final String failedMsg = getString(R.string.noti_failed_send);
        final String errMsg = getString(errorTitleResId);
        notificationHelper.showSendFailure(context, notificationManager, mediaId, failedMsg, errMsg, errCode);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means repeated retries share one PendingIntent
     * instead of piling up alarms. ELAPSED_REALTIME_WAKEUP wakes the device after 8 seconds, and
     * the intent's trigger 8000 routes to restartPendingTransfers.
     */
    private void scheduleRetryAlarm(ShareItem data) {
        notificationHelper.showUploadStatus(context, notificationManager, data);
        Intent retry = new Intent(context, ShareService.class);
        retry.putExtra("extra_trigger", 8000);
        PendingIntent pending = PendingIntent.getService(context, 0, retry,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 8000L,
                pending);
    }

    // forwards this update to the client and re-queries the media row
    private void handleStatusUpdate(ShareItem data) {
        Bundle extraInfo = data.getExtraInfo();
        final int token = data.getToken();
        final int resultCode = data.getResult();
        final long mediaId = data.getMediaId();

        // The re-query cookie carries only the media id and the start id, so the query result can
        // be tied back to this request.
        final ShareItem.ShareItemBuilder requestBuilder = new ShareItem.ShareItemBuilder();
        requestBuilder.setMediaId(mediaId).setStartId(data.getStartId());

        sendCallbackToClient(data.getCallback(), extraInfo, token, resultCode, data.getCallbackObject());
        // Only these three tokens also announce the media to IncomingShareReceiver.
        if(token == 2017 || token == 2022 || token == 2009){
            sendIncomingShareBroadcast(data);
        }
        final String selection = "_id = " + mediaId;
        asyncQueryHandler.queryAsync(31, requestBuilder.build(), RecentContactsContract.MediaStoreTable.CONTENT_URI,
                QueryProjections.MEDIA_COLUMNS, selection, null, null);
    }

    /**
     * With a file name, a prepared-upload notification is built from the item; without one, a
     * preparing notification with the default upload text is shown.
     */
    private void notifyUploadStart(ShareItem data) {
        if (!TextUtils.isEmpty(data.getFileName())) {
            ShareItemInfo dataInfo = new ShareItemInfo(data, true);
            notificationHelper.showUploadPrepared(context, notificationManager, data.getMediaId(), dataInfo);
        } else {
            notificationHelper.showUploadPreparing(context, notificationManager,
                    data.getMediaId(), context.getString(R.string.noti_upload_prepare));
        }
    }

    private void notifyProgress(ShareItem data) {
        final long size = data.getTotalSize();
        final long transferred = data.getTransferredSize();
        // The float division gives the percentage before the int cast truncates it: 512
        // transferred of 2048 gives 25, and 2047 of 2048 gives 99.
        final int percent = (int) (((float) transferred / size) * 100);
        long currentTime = System.currentTimeMillis();

        if ((currentTime - lastProgressTime > updateIntervalMs) || (percent == 100)) {
            ShareItemInfo dataInfo = new ShareItemInfo(data, true);
            lastProgressTime = System.currentTimeMillis();
            notificationHelper.showUploadProgress(context, notificationManager, dataInfo, data.getMediaId());
        }
    }

    /**
     * The reply sets no what, so the client reads the result from the bundle key
     * extra_sent_results. Result -42 records in preferences that the PC has no contents. With
     * result 0 and a null list the method returns without replying at all.
     */
    private void handlePcListRequest(ShareItem data) {
        final int result = data.getResult();
        Bundle extra = new Bundle();
        extra.putInt("extra_sent_results", result);
        Messenger callback = data.getCallback();
        Message msg = Message.obtain();
        msg.setData(extra);
        switch (result) {
            case -42:
                Logger.warn("No Contents in PC", "ShareService");
                PrefManager.setPcContentsAvailable(false);
                break;
            case -1:
                Logger.error("RESULT_ERROR PC", "ShareService");
                break;
            case 0:
                ArrayList<PcItem> pcList = data.getPcList();
                if (pcList != null) {
                    extra.putParcelableArrayList("extra_pc_list", pcList);
                    extra.putInt("extra_sent_results", result);
                } else {
                    return;
                }
                break;
            default:
                break;

        }
        try {
            // A null callback throws here and is only logged.
            callback.send(msg);
        } catch (RemoteException ex) {
            Logger.error("RemoteException in TOKEN_REQ_GET_CHILD_DEVICE_INFO", "ShareService");
        } catch (NullPointerException ne) {
            Logger.error("Callback is null", "ShareService");
        }
    }

    /**
     * On result 0 the quota and max file size strings are parsed as longs into preferences, and
     * the policy update time is stamped with the current time. The client, if any, gets the result
     * in arg1 for every result code.
     */
    private void handleSharePolicy(ShareItem data) {
        final int result = data.getResult();
        final Bundle extra = data.getExtraInfo();
        final Messenger handler = data.getCallback();
        switch (result) {
            case 0:
                Logger.info("TOKEN_REQ_GET_SHARE_POLICY : RESULT_OK", "ShareService");
                String quota = extra.getString("quota");
                String thumbSize = extra.getString("max_file_size");
                PrefManager.setQuota(Long.parseLong(quota));
                PrefManager.setPolicyUpdatedTime(System.currentTimeMillis());
                PrefManager.setMaxFileSize(Long.parseLong(thumbSize));
                break;

            case -1:
                Logger.error("TOKEN_REQ_GET_SHARE_POLICY : RESULT_ERROR", "ShareService");
                break;
            default:
                break;
        }

        try {
            if (handler != null) {
                Message msg = Message.obtain();
                msg.arg1 = result;
                handler.send(msg);
            } else {
                Logger.info("Handler is null", "ShareService");
            }

        } catch (RemoteException e) {
            Logger.error("RemoteException in TOKEN_REQ_GET_SHARE_POLICY", "ShareService");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Android runs this before any onStartCommand, so the notification manager, the static query
     * handler and the registered network receiver all exist before the first request is handled.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("onCreate", "ShareService");
        context = this;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        asyncQueryHandler = new ContentQueryHandler(callback, this.getContentResolver());
        networkReceiver = new NetworkStateReceiver();
        networkReceiver.init(context);
        // Registered for connectivity-change broadcasts after init, so the receiver has the
        // context before its first event.
        context.registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * Discards deferred downloads and unregisters the receiver once; nulling it stops
     * setNetworkType from using it after destroy.
     */
    @Override
    public void onDestroy() {
        Logger.info("onDestroy", "ShareService");
        if (waitingIntents != null) {
            waitingIntents.clear();
        }
        if (networkReceiver != null){
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Aborts all transfers through QuotaUtil with an empty item. It then schedules a one-shot
     * restart 1 second later with trigger 8000, which resumes pending transfers. Request code 1
     * keeps this PendingIntent apart from the retry alarm's code 0, and ELAPSED_REALTIME does not
     * wake the device.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.info("onTaskRemoved: ShareService is Dead", "ShareService");
        ShareItem data = new ShareItem();
        QuotaUtil.abortAll(context, data, null);

        Intent restartService = new Intent(getApplicationContext(),ShareService.class);
        restartService.putExtra("extra_trigger", 8000);
        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * A null intent goes straight to restartPendingTransfers without being added to startIds.
     * Otherwise the start id is recorded, and the trigger may be rewritten before the intent goes
     * to requestHandler. The 6000, 6001, 7000–7003 and 8000 triggers are handled here and return
     * early without reaching requestHandler. The result is always START_NOT_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        StringBuilder logSb = new StringBuilder();

        logSb.append("onStartCommand. ID = ").append(startId)
                .append("\n")
                .append("versionName = [ ").append(SimpleShareApplication.versionName)
                .append(" ], versionCode = [ ").append(SimpleShareApplication.versionCode).append(" ]")
                .append("\n")
                .append("agentVersionName = [ ").append(SimpleShareApplication.agentVersionName)
                .append(" ], agentVersionCode = [ ").append(SimpleShareApplication.agentVersionCode).append(" ]")
                .append("\n");

        if (intent == null) {
            restartPendingTransfers(startId);
        } else {
            ShareItem data = new ShareItem(intent);
            int event;
            // Wi-Fi only applies when media data 1 is 1 and Wi-Fi is not connected; mobile data
            // alone then defers the transfer.
            boolean wifiOnly = data.getMediaData1() == 1 &&
                    !NetworkUtil.isWifiConnected();

            // Recorded before any branch can call stopIfIdle, so the matching remove finds it.
            startIds.add((long)startId);
            event = intent.getIntExtra("extra_trigger", -1);
            // Every request carries the reply Messenger and its start id, which is how results
            // reach dispatchCallback with the right start id.
            intent.putExtra("extra_client_callback", new Messenger(callbackHandler));
            intent.putExtra("extra_start_id", startId);

            logSb.append("event = [").append(event).append("]");
            Logger.info(logSb.toString(), "ShareService");

            // These five triggers bypass the AuthChecker gate. Any other trigger needs
            // AuthChecker.isEnabled, or it is released right away.
            if((event == 7002 ||
                    event == 7003 ||
                    event == 3000 ||
                    event == 2006 ||
                    event == 2007) ||
                    AuthChecker.isEnabled(context)) {
                switch (event) {
                    case 2001:
                        if (wifiOnly) {
                            Logger.info("This is Wifi Only. Don't download now", "ShareService");
                            notificationHelper.showDownloadStatus(this, notificationManager, data);
                            // A deferred download is passed on as trigger 2005 instead of being
                            // started.
                            event = 2005;
                            ToastHelper.showToast(getString(R.string.unable_wifi_connect));
                        }
                        intent.putExtra("extra_trigger", event);
                        putMediaExtras(data, intent);
                        if (data.isDownloadAll()) {
                            sendDownloadAllBroadcast();
                        }
                        break;

                    case 2004:
                    case 2005:
                        // The notification id is the media id truncated to int, the same id
                        // dismissNotification uses.
                        notificationManager.cancel((int) data.getMediaId());
                        break;

                    case 2006:
                    case 2007:
                        dismissNotification(data.getMediaId());
                        sendDownloadAllBroadcast();
                        break;

                    case 2008:
                        if (wifiOnly) {
                            Logger.info("This is Wifi Only. Don't upload now", "ShareService");
                            notificationHelper.showUploadStatus(context, notificationManager, data);
                            // Unlike the other upload triggers, only the intent extra is rewritten
                            // here; the local event stays unchanged.
                            intent.putExtra("extra_trigger", 2004);
                        }
                        break;

                    case 2011:
                        if (wifiOnly) {
                            Logger.info("This is Wifi Only. Don't Upload now", "ShareService");
                            notificationHelper.showUploadStatus(this, notificationManager, data);
                            event = 2004;
                        }
                        intent.putExtra("extra_trigger", event);
                        putMediaExtras(data, intent);
                        break;

                    case 2012:
                        if (wifiOnly) {
                            Logger.info("This is Wifi Only. Don't download now", "ShareService");
                            notificationHelper.showDownloadStatus(this, notificationManager, data);
                            event = 2005;
                        }
                        intent.putExtra("extra_trigger", event);
                        putMediaExtras(data, intent);
                        if (data.isDownloadAll()) {
                            sendDownloadAllBroadcast();
                        }
                        break;

                    case 2013:
                        if (wifiOnly) {
                            Logger.info("This is Wifi Only. Don't upload now", "ShareService");
                            notificationHelper.showUploadStatus(this, notificationManager, data);
                            event = 2004;
                        }
                        intent.putExtra("extra_trigger", event);
                        putMediaExtras(data, intent);
                        break;

                    case 2014: {
                        // If not Wi-Fi only, the partial-upload flag turns 2014 into 2021. With
                        // the generate-code flag on, a media row with an empty token then turns it
                        // into 2016, overriding 2021. A Wi-Fi-only request stays 2004 and skips
                        // the lookup.
                        boolean queued = false;
                        if (wifiOnly) {
                            Logger.info("This is Wifi Only. Don't Upload now", "ShareService");
                            notificationHelper.showUploadStatus(this, notificationManager, data);
                            queued = true;
                            event = 2004;
                        } else if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_PARTIAL_UPLOAD)) {
                            event = 2021;
                        }

                        if (!queued && FeatureFlags.isEnabled(FeatureFlags.FEATURE_GENERATE_CODE)) {
                            final String selection = "_id = " + data.getMediaId();
                            // A synchronous query on the calling thread; try-with-resources closes
                            // the cursor even when the lookup throws.
                            try (Cursor noTokenCursor = getContentResolver().query(
                                    RecentContactsContract.MediaStoreTable.CONTENT_URI,
                                    new String[]{"token"},
                                    selection, null, null)) {
                                if (noTokenCursor != null && 0 != noTokenCursor.getCount()) {
                                    noTokenCursor.moveToFirst();
                                    final String token = noTokenCursor.getString(noTokenCursor.getColumnIndex(
                                            "token"));

                                    if (TextUtils.isEmpty(token)) {
                                        event = 2016;
                                    }
                                }
                            } catch (SQLException e) {
                                Logger.error(e, "ShareService");
                            }
                        }
                        intent.putExtra("extra_trigger", event);
                        putMediaExtras(data, intent);
                        break;
                    }

                    case 2016:
                        if (wifiOnly) {
                            Logger.info("This is Wifi Only. Don't upload now", "ShareService");
                            notificationHelper.showUploadStatus(this, notificationManager, data);
                            event = 2004;
                        }
                        intent.putExtra("extra_trigger", event);
                        putMediaExtras(data, intent);
                        intent.putExtra("extra_check_partial_upload",
                                FeatureFlags.isEnabled(FeatureFlags.FEATURE_PARTIAL_UPLOAD));
                        break;

                    case 3000:
                        // buildCallbackMessage copies this error code into the result of the item
                        // sent to the handler.
                        intent.putExtra("extra_error_code", -10);
                        break;

                    case 4000:
                    case 4004:
                        DataUsageStats.update(2);
                        break;

                    case 6000: {
                        // The request is rebuilt from the bundled extra_data. A share code
                        // notification is shown only if isValidRequest passes, and the
                        // regeneratable form needs both feature flags.
                        ShareItem contentInfoRequest = new ShareItem(intent.getBundleExtra("extra_data"));
                        if (isValidRequest(contentInfoRequest)) {
                            if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_REGENERATING_SHARE_CODE) &&
                                    FeatureFlags.isEnabled(FeatureFlags.FEATURE_CREATE_CODE_IN_NOTI)) {
                                notificationHelper.showRegeneratableShareCode(this, notificationManager, contentInfoRequest);
                            } else {
                                notificationHelper.showShareCode(this, notificationManager, contentInfoRequest);
                            }
                        }
                        stopIfIdle(startId);
                        return START_NOT_STICKY;
                    }

                    case 6001:
                    case 7000:
                        dismissNotification(data.getMediaId());
                        stopIfIdle(startId);
                        return START_NOT_STICKY;

                    case 7001:
                        // Each id in the list is dismissed the same way as a single media id.
                        dismissNotifications(intent.getIntegerArrayListExtra("extra_media_id_list"));
                        stopIfIdle(startId);
                        return START_NOT_STICKY;

                    case 7002:
                        // Queries with code 16 and the context as cookie, then clears pending
                        // notifications and cancels the fixed id and all others.
                        asyncQueryHandler.queryAsync(16,
                                context, RecentContactsContract.MediaStoreTable.CONTENT_URI, QueryProjections.DEFAULT,
                                "status IN (100,300,401) AND app IN ('remoteshare')",
                                null, "date DESC");
                        notificationHelper.clearPending(getApplicationContext());
                        notificationHelper.cancelById(getApplicationContext(), notificationManager,
                                5001011L);
                        notificationHelper.cancelAll(notificationManager);
                        stopIfIdle(startId);
                        return START_NOT_STICKY;

                    case 7003: {
                        // Clears account, policy, thumbnails, notifications and the media count,
                        // queries pending downloads and uploads, then deletes every file row and
                        // the media rows for app remoteshare. An IllegalArgumentException thrown
                        // while starting either delete is logged and the start id is still
                        // released.
                        PrefManager.clearAccountInfo();
                        PrefManager.clearPolicy();
                        ThumbnailCache.clear();
                        notificationHelper.clearPending(context);
                        notificationHelper.cancelById(context, notificationManager,
                                5001011L);
                        notificationHelper.cancelAll(notificationManager);
                        MediaStatusHelper.updateCount(context, 0);
                        asyncQueryHandler.queryAsync(20,
                                context, RecentContactsContract.MediaStoreTable.DownloadTable.CONTENT_URI, QueryProjections.DEFAULT,
                                "status!=200 AND status!=201 AND app='remoteshare' AND ( error IS NULL OR ( error != -6 AND error != -35 ))",
                                null, null);
                        asyncQueryHandler.queryAsync(21,
                                context, RecentContactsContract.MediaStoreTable.UploadTable.CONTENT_URI, QueryProjections.DEFAULT,
                                "status IN (100,300,401)", null, null);
                        String[] selections = new String[]{"remoteshare"};
                        try {
                            asyncQueryHandler.deleteAsync(30,
                                    null, RecentContactsContract.FileTable.CONTENT_URI, null, null);
                            asyncQueryHandler.deleteAsync(19,
                                    null, RecentContactsContract.MediaStoreTable.CONTENT_URI, "app=?",
                                    selections);
                        } catch (IllegalArgumentException e) {
                            Logger.error("IllegalArgumentException exception!!!", "ShareService");
                            e.printStackTrace();
                        }
                        stopIfIdle(startId);
                        return START_NOT_STICKY;
                    }

                    case 8000:
                        // The start id is not released here; restartPendingTransfers puts it in
                        // every query cookie it creates.
                        restartPendingTransfers(startId);
                        return START_NOT_STICKY;

                    default:
                        break;
                }
                // Reached only by triggers that fall through the switch; early-return triggers
                // never get here.
                requestManager.refresh();
                Message callbackMsg = buildCallbackMessage(intent);
                requestHandler.sendMessage(callbackMsg);
            } else {
                Logger.info("Easy share is disabled", "ShareService");
                stopIfIdle(startId);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * The token comes from the trigger extra (default -1) and the result from the error code
     * (default 0). All intent extras, including the Messenger and start id added earlier, travel
     * in the item. With no extras the message is sent with a null obj.
     */
    private Message buildCallbackMessage(Intent intent) {
        Message callbackMsg = requestHandler.obtainMessage();

        Bundle extra = intent.getExtras();
        if (extra != null) {
            int event = extra.getInt("extra_trigger", -1);
            int err = intent.getIntExtra("extra_error_code", 0);

            ShareItem dataBuilder = new ShareItem();
            dataBuilder.setToken(event);
            dataBuilder.setResult(err);
            dataBuilder.setExtras(extra);
            callbackMsg.obj = dataBuilder;
        }
        return callbackMsg;
    }

    private void forwardCallback(ShareItem data) {
        sendCallbackToClient(data.getCallback(), data.getExtraInfo(), data.getToken(), data.getResult(), data.getCallbackObject());
    }

    /**
     * Builds what = token and arg1 = result, sets obj only when given, and copies extraInfo into a
     * new Bundle only when one exists. A null Messenger sends nothing, and a RemoteException is
     * only logged.
     */
    private void sendCallbackToClient(Messenger callback, Bundle extraInfo, int token,
                                      int result, Object obj) {
        Logger.info("sendCallbackMsgToClient. token : " + TokenNames.tokenName(token) +
                ", result : " + TokenNames.resultName(result), "ShareService");
        if (callback != null) {
            Message callbackMsg = Message.obtain();
            Bundle mExtraInfo = new Bundle();
            callbackMsg.what = token;
            callbackMsg.arg1 = result;
            if (obj != null) {
                callbackMsg.obj = obj;
            }

            if (extraInfo != null) {
                mExtraInfo.putAll(extraInfo);
                callbackMsg.setData(mExtraInfo);
            }

            try {
                callback.send(callbackMsg);
            } catch (RemoteException e) {
                Logger.error(e, "ShareService");
            }
        }
    }

    /**
     * Removes one occurrence of the id, then stops when none remain. If startIds holds 4 and 5,
     * stopIfIdle(4) leaves 5 and keeps running, and stopIfIdle(5) empties it and calls stopSelf.
     * An unknown id removes nothing but still stops the service if the list is already empty.
     */
    @Override
    public void stopIfIdle(int startId) {
        Logger.debug("STOP SERVICE WITH ID = " + startId, "ShareService");
        startIds.remove((long)startId);
        if (startIds.isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public void setNetworkType(int networkType) {
        if(networkReceiver != null) {
            networkReceiver.setNetworkType(networkType);
        }
    }


    /**
     * An explicit broadcast to IncomingShareReceiver. A non-zero expire-time override takes
     * priority over the item's own expire time, and the media id defaults to 0.
     */
    private void sendIncomingShareBroadcast(ShareItem data) {
        Intent broadcastintent = new Intent(this, IncomingShareReceiver.class);
        broadcastintent.setAction("com.samsung.android.coreapps.rshare.intent.ACTION_OUTGOING_NEW_MEDIA");
        broadcastintent.putExtra("extra_media_id", data.getMediaIdOrDefault(0L));
        if(data.getExpireTimeOverride()!=0) {
            broadcastintent.putExtra("expire_time", data.getExpireTimeOverride());
        }else{
            broadcastintent.putExtra("expire_time", data.getExpireTime());
        }

        sendBroadcast(broadcastintent);
    }

    /**
     * Each boxed id is widened to long and dismissed one at a time.
     */
    public void dismissNotifications(ArrayList<Integer> mediaIdList) {
        for (Integer mediaId : mediaIdList) {
            dismissNotification((long) mediaId);
        }
    }

    private void dismissNotification(long mediaId) {
        // The notification id is the media id cast to int, the same as the cancel in
        // onStartCommand, so both reach the same notification.
        notificationHelper.dismiss(context, notificationManager, (int) mediaId);
    }

    public void showMediaNotification(ShareItem data) {
        notificationHelper.showMediaNotification(context, notificationManager, data);
    }

    /**
     * Adds the item list size to the start id's count: start id 7 with 3 items and then 2 more
     * gives 5. The remove before the put does not change the result.
     */
    private void countRequest(ShareItem data) {
        Integer req = data.getStartId();
        Integer count = data.getItemList().size();
        Integer oldValue;

        if (pendingCounts.containsKey(req)) {
            oldValue = pendingCounts.get(req);
            pendingCounts.remove(req);
            pendingCounts.put(req, oldValue + count);
        } else {
            pendingCounts.put(req, count);
        }
    }

    /**
     * Counts down one item: 3 becomes 2 and the service keeps running, while 1 removes the entry
     * and releases the start id. An id with no entry is released straight away, so requests never
     * counted still stop.
     */
    private void releaseRequest(int requestId) {
        int count;
        if (pendingCounts.containsKey(requestId)) {
            count = pendingCounts.get(requestId);
            pendingCounts.remove(requestId);
            if (count == 1) {
                stopIfIdle(requestId);
            } else {
                pendingCounts.put(requestId, count - 1);
            }
        } else {
            stopIfIdle(requestId);
        }
    }

    /**
     * Needs a real media id, non-null contents, a non-empty title and a non-zero timestamp. A null
     * item is rejected before any getter is called.
     */
    private boolean isValidRequest(ShareItem data) {
        if (data == null) {
            return false;
        }

        return data.getMediaId() != invalidMediaId && data.getContents() != null &&
                !TextUtils.isEmpty(data.getTitle()) && data.getTimestamp() != 0;
    }

    /**
     * Both paths update the upload-table row for the media id asynchronously. When the count is
     * exceeded, status becomes 200 under code 26. Otherwise status becomes 102 with the
     * DownloadAll marker plus MediaStatusHelper's values under code 23.
     */
    private void updateMediaStatus(long mediaId, boolean isExceedCount) {
        Logger.info("updateStatus : media ID: " + mediaId + " isExceedCount = " + isExceedCount,
                "ShareService");
        ContentValues mediaValues = new ContentValues();
        if (isExceedCount) {
            mediaValues.put("status", 200);
            asyncQueryHandler.updateAsync(26, null,
                    ContentUris.withAppendedId(RecentContactsContract.MediaStoreTable.UploadTable.CONTENT_URI, mediaId), mediaValues, null,
                    null);
        } else {
            mediaValues.put("status", 102);
            mediaValues.put("media_data_str2", "DownloadAll");
            MediaStatusHelper.fillValues(getApplicationContext(), mediaValues);
            asyncQueryHandler.updateAsync(23, null,
                    ContentUris.withAppendedId(RecentContactsContract.MediaStoreTable.UploadTable.CONTENT_URI, mediaId), mediaValues, null,
                    null);
        }
    }

    /**
     * The broadcast does not depend on any item: it always carries media id 1 and the single app
     * "remoteshare".
     */
    private void sendDownloadAllBroadcast() {
        Logger.info("Check downloadall broadcast media ID: ", "ShareService");
        Intent broadcastintent = new Intent(this, IncomingShareReceiver.class);
        broadcastintent.setAction("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_SHARE_MEDIA");
        broadcastintent.putExtra("extra_media_id", 1L);
        ArrayList<String> app = new ArrayList<>();
        app.add("remoteshare");
        broadcastintent.putStringArrayListExtra("extra_app_list", app);
        sendBroadcast(broadcastintent);
    }

    /**
     * Runs only for download-all items: it marks the row, then broadcasts.
     */
    private void handleDownloadAllComplete(ShareItem data) {
        if (data.isDownloadAll()) {
            markDownloadAll(data);
            sendDownloadAllBroadcast();
        }
    }

    /**
     * Writes only the DownloadAll marker and MediaStatusHelper's values, under update code 25,
     * leaving status unchanged.
     */
    private void markDownloadAll(ShareItem data) {
        ContentValues mediaValues = new ContentValues();
        mediaValues.put("media_data_str2", "DownloadAll");
        MediaStatusHelper.fillValues(getApplicationContext(), mediaValues);
        asyncQueryHandler.updateAsync(25, null,
                ContentUris.withAppendedId(RecentContactsContract.MediaStoreTable.UploadTable.CONTENT_URI, data.getMediaId()),
                mediaValues, null, null);
    }


    /**
     * Removes the current notification before showing the error, so the two do not both appear.
     */
    private void notifyErrorMessage(ShareItem data, String errorMsg) {
        dismissNotification(data.getMediaId());
        notificationHelper.showError(context, notificationManager, data, errorMsg);
    }

    /**
     * A value of -1 means "not set", so that extra is left out of the intent.
     */
    private void putMediaExtras(ShareItem data, Intent intent) {
        if (data.getMediaData1() != -1) {
            intent.putExtra("extra_media_data1", data.getMediaData1());
        }
        if (data.getMediaData2() != -1) {
            intent.putExtra("extra_media_data2", data.getMediaData2());
        }
    }

    /**
     * Where Doze is supported, media rows in the listed box/status pairs are queried first with
     * code 33. The resume queries run only when some network is connected and either Wi-Fi is up
     * or the download network preference is non-zero. With mobile data only and a preference of 0,
     * only a log line is written. Each query's cookie carries the start id.
     */
    private void restartPendingTransfers(int startId) {
        ShareItem.ShareItemBuilder requestBuilder = new ShareItem.ShareItemBuilder();
        // The builder is reused; each build below sets the same start id again.
        ShareItem queryBuilder = requestBuilder.setStartId(startId).build();

        if (FeatureFlags.supportsDoze()) {
            ShareItem query = requestBuilder.setStartId(startId).build();
            asyncQueryHandler.queryAsync(33, query, RecentContactsContract.MediaStoreTable.CONTENT_URI,
                    QueryProjections.DEFAULT,
                    "(media_box = 2 AND status IN (101, 200)) OR (media_box = 1 AND status IN (101, 102))",
                    null, null);
        }
        boolean wifiConnected = NetworkUtil.isWifiConnected();
        if (NetworkUtil.isMobileConnected() || wifiConnected) {
            Logger.info("mobile connected=" + NetworkUtil.isMobileConnected() + " wifi connected=" + wifiConnected
                    , "ShareService");

            boolean netOk = PrefManager.getDownloadNetworkPref() != 0;
            if (!netOk && !wifiConnected) {
                Logger.info("restartService. don't need to resume uploading/downloading."
                        , "ShareService");
            } else {
                // Pending downloads for remoteshare, excluding the listed final statuses and error
                // codes and rows whose media data 2 is 2, queried with code 13.
                asyncQueryHandler.queryAsync(13, queryBuilder,
                        RecentContactsContract.MediaStoreTable.DownloadTable.CONTENT_URI, QueryProjections.DEFAULT,
                        "status!=200 AND status!=-100 AND status!=600 AND status!=201 AND app='remoteshare' AND ( error IS NULL OR ( error != -6 AND error != -11 AND error != -18 AND error != -35 )) AND media_data_int2 != 2",
                        null, null);

                Logger.info(new StringBuilder().append("TRIGGER_RESTART ")
                        .append("TOKEN_UPLOAD_RESTART ")
                        .append("selection =")
                        .append("status!=200 AND status!=-100 AND status!=600 AND status!=201 AND app='remoteshare' AND ( error IS NULL OR ( error != -6 AND error != -11 AND error != -18 AND error != -35 )) AND media_data_int2 != 2")
                        .toString(), "ShareService");
                ShareItem resumeBuilder = requestBuilder.setStartId(startId).build();
                // Uploads in status 300 or 401 for remoteshare, minus the listed errors, newest
                // first, queried with code 14.
                asyncQueryHandler.queryAsync(14, resumeBuilder,
                        RecentContactsContract.MediaStoreTable.UploadTable.CONTENT_URI, QueryProjections.DEFAULT,
                        "status IN (300,401) AND ( error IS NULL OR ( error != -38 AND error != -37 AND error != -40)) AND app IN ('remoteshare') AND media_data_int2 != 2",
                        null, "date DESC");
                Logger.info(new StringBuilder().append("TRIGGER_RESTART ")
                        .append("TOKEN_DOWNLOAD_RESTART ")
                        .append("selection =")
                        .append("status IN (300,401) AND ( error IS NULL OR ( error != -38 AND error != -37 AND error != -40)) AND app IN ('remoteshare') AND media_data_int2 != 2")
                        .toString(), "ShareService");
            }
        } else {
            Logger.info("Network connect fail", "ShareService");
        }
    }

}
