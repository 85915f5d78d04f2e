/*
 * Bridges start intents and transfer results for a JobService base class, using an integer
 * "extra_trigger" code to choose the work for each request. handleStartCommand checks the trigger
 * against EasyShareChecker and the Wi-Fi-only rules. It adds a reply Messenger and the start id to
 * the intent, then finishes the request inline, hands it to DownloadStarter under another trigger,
 * or posts it to the ServiceWorkHandler. Results come back as ShareItem messages to the internal
 * ServiceHandler, and handleCallback switches on the request code and then the result code. The
 * outcome is notifications, content-provider updates through queryHandler, broadcasts, alarms,
 * jobs and Messenger replies to the caller. notificationManager, queryHandler and appContext must
 * hold live instances before any request or callback arrives, and onResult marks the point where
 * each request is considered done.
 */
package com.samsung.android.app.simplesharing.linksharing.working.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.linksharing.common.constant.CodeNames;
import com.samsung.android.app.simplesharing.linksharing.common.dto.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.common.dto.device.PcItem;
import com.samsung.android.app.simplesharing.linksharing.common.image.cache.ImageCache;
import com.samsung.android.app.simplesharing.linksharing.common.log.Logger;
import com.samsung.android.app.simplesharing.linksharing.common.util.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.common.util.MediaDataUtil;
import com.samsung.android.app.simplesharing.linksharing.common.util.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.common.util.PrefManager;
import com.samsung.android.app.simplesharing.linksharing.common.util.ToastUtils;
import com.samsung.android.app.simplesharing.linksharing.working.download.DownloadStarter;
import com.samsung.android.app.simplesharing.linksharing.working.helper.EasyShareChecker;
import com.samsung.android.app.simplesharing.linksharing.working.scheduler.ServiceScheduler;
import com.samsung.android.app.simplesharing.linksharing.working.model.ShareItem;
import com.samsung.android.app.simplesharing.linksharing.working.model.ShareRequest;
import com.samsung.android.app.simplesharing.linksharing.working.notification.ShareNotificationManager;
import com.samsung.android.app.simplesharing.linksharing.working.notification.TransferNotificationInfo;
import com.samsung.android.app.simplesharing.linksharing.working.notification.receiver.NotificationUpdater;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The ShareCallbackTarget and ShareServiceCallback interfaces supply the on*Requested,
 * onShareEvent and onNotify* callbacks below, which ServiceWorkHandler can call directly. Results
 * sent through the Messenger arrive instead at handleCallback.
 */
public abstract class AbstractShareService extends JobService
        implements ServiceWorkHandler.ShareCallbackTarget, ShareServiceCallback {
    private static final String TAG = "AbstractShareService";
    /**
     * Kept at -1, the same sentinel the code compares media ids and trigger extras against when a
     * value is absent.
     */
    protected final int invalidId = -1;
    /**
     * Minimum gap between two progress notification updates of the same direction; a 100% update
     * is shown regardless of the gap.
     */
    private final long callbackIntervalMs = 50;
    protected NotificationManager notificationManager;
    protected ShareNotificationManager notificationHelper;
    protected QueryDispatcher queryHandler;
    /**
     * Holds replay intents for downloads that reported -9 while the same media id was still
     * transferring. The result-0 branch of handleDownloadResult starts and removes them, and
     * onDestroy drops whatever is left.
     */
    protected ArrayList<Intent> waitingServiceList = new ArrayList<>();
    protected Context appContext;   // context of this running service
    protected ServiceWorkHandler workHandler;
    protected ServiceHandler callbackHandler;
    /**
     * Upload and download keep separate timestamps, so a burst of upload progress never suppresses
     * a download update, and the other way round.
     */
    private long lastUploadProgressTime = 0;
    private long lastDownloadProgressTime = 0;
    /**
     * Rebuilds a ShareItem from the broadcast intent only to read its media id, which goes to the
     * onMediaUpdated hook; that hook does nothing in this class.
     */
    protected BroadcastReceiver mediaUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ShareItem item = new ShareItem(intent);
            onMediaUpdated(item.getMediaId());
        }
    };

    /**
     * Creates the helpers that handleStartCommand depends on. callbackHandler must exist before
     * any start command, because each intent carries a Messenger wrapping it. workHandler receives
     * this service as its callback target.
     */
    @Override
    public void onCreate()
    {
        // The superclass call comes first, as the framework requires for Service lifecycle
        // methods.
        super.onCreate();
        notificationHelper = ShareNotificationManager.getInstance(getApplicationContext());
        workHandler = new ServiceWorkHandler(getApplicationContext(), this);
        // Built on the thread running onCreate, so handleCallback runs on that thread's looper
        // rather than on the work thread.
        callbackHandler = new ServiceHandler(this);
    }

    /**
     * Returning false tells JobScheduler the job has no work still running, so each job invocation
     * ends at once; transfers run through handleStartCommand instead.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    /**
     * Returning false asks JobScheduler not to reschedule a job that was stopped.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * Returns true when the request was finished inline or handed to DownloadStarter, and false
     * when it was posted to workHandler. Each finished path calls onResult with the original
     * trigger. The intent passed in is modified: it gains the callback, the start id, media extras
     * and possibly a rewritten trigger.
     */
    public boolean handleStartCommand(Intent startIntent, int startId) {
        boolean shouldNotStart = false;
        // Collects the start id, the version values and the trigger into one multi-line info log
        // entry.
        StringBuilder traceLogSb = new StringBuilder();
        traceLogSb.append("onStartCommand. ID = ").append(startId).append("\n");
        traceLogSb.append("versionName = [ ").append(FeatureFlags.VERSION_NAME)
                .append(" ], versionCode = [ ").append(FeatureFlags.VERSION_CODE).append(" ]")
                .append("\n");
        traceLogSb.append("agentVersionName = [ ").append(FeatureFlags.AGENT_VERSION_NAME)
                .append(" ], agentVersionCode = [ ").append(FeatureFlags.AGENT_VERSION_CODE)
                .append(" ]").append("\n");

        // Reads the media fields from the top-level extras; trigger 6000 replaces this with an
        // item built from the nested "extra_data" bundle.
        ShareItem requestData = new ShareItem(startIntent);

        // A missing trigger reads as -1, which matches no case and is not in the always-processed
        // set. Such an intent is processed only when EasyShareChecker reports enabled, and then it
        // goes straight to sendToHandler.
        int event = startIntent.getIntExtra("extra_trigger", -1);

        // For trigger 2001 under sync policy 0, Wi-Fi-only is forced on regardless of the item's
        // own value. Example: wifiOnly 0, policy 0, phone on mobile data, so blockedByNetwork
        // becomes true and the request is redirected to 2005.
        if (event == 2001 && PrefManager.getSyncPolicy() == 0) {
            requestData.setWifiOnly(1);
        }
        // Computed once before the switch. Only a wifiOnly value of exactly 1 can block; 0 and the
        // unset value -1 never do.
        boolean blockedByNetwork = (requestData.getWifiOnly() == 1 &&
                !NetworkUtils.isWifiConnected(getApplicationContext()));

        // The Messenger lets the work side deliver results back into handleCallback. The start id
        // travels with the request so its results can be reported through onResult under the same
        // id.
        startIntent.putExtra("extra_client_callback", new Messenger(callbackHandler));
        startIntent.putExtra("extra_start_id", startId);
        traceLogSb.append("event = [").append(event).append("]");
        Logger.info(traceLogSb.toString(), TAG);

        // these triggers are handled even while Easy share is disabled
        boolean shouldProcess = event == 7002 ||
                event == 7003 ||
                event == 3000 ||
                event == 2006 ||
                event == 2007 ||
                EasyShareChecker.isEnabled(appContext);

        // When processing is allowed, each case may enrich the intent, redirect it or finish it. A
        // case sets shouldNotStart only when it has already called onResult or handed the request
        // elsewhere.
        if (shouldProcess) {
            switch (event) {
                case 2001:
                    // Copies the possibly forced wifiOnly and the pausedBy values into the intent,
                    // so the work handler sees the value set by the policy check above.
                    putMediaExtras(requestData, startIntent);
                    // The download-all check is broadcast before the network test, so it also
                    // happens when the download is then blocked and redirected.
                    if (requestData.isDownloadAll()) {
                        broadcastDownloadAllCheck();
                    }
                    if (blockedByNetwork) {
                        Logger.info("This is Wifi Only. Don't download now", TAG);
                        // Only trigger 2001 shows the Wi-Fi toast; the other blocked triggers just
                        // log and redirect.
                        ToastUtils.showToast(getApplicationContext(),
                                getString(R.string.unable_wifi_connect));
                        // Blocked download triggers are rewritten to 2005 and blocked upload
                        // triggers to 2004. redirectIfNeeded decides whether the rewritten request
                        // stays in this service or goes through DownloadStarter.
                        return redirectIfNeeded(startIntent,
                                startId,
                                event, 2005);
                    }
                    break;

                case 2004:
                case 2005:
                    // The notification id is the media id narrowed to int. The request then still
                    // falls through to sendToHandler, because shouldNotStart stays false.
                    notificationManager.cancel((int) requestData.getMediaId());
                    break;

                // Handled like 2011, with the same redirect to 2004; neither shows a toast.
                case 2013:
                    putMediaExtras(requestData, startIntent);
                    if (blockedByNetwork) {
                        Logger.info("This is Wifi Only. Don't upload now", TAG);
                        return redirectIfNeeded(startIntent,
                                startId,
                                event, 2004);
                    }
                    break;

                case 2011:
                    putMediaExtras(requestData, startIntent);
                    if (blockedByNetwork) {
                        Logger.info("This is Wifi Only. Don't Upload now", TAG);
                        return redirectIfNeeded(startIntent,
                                startId,
                                event, 2004);
                    }
                    break;

                // Same steps as 2001, but with no toast when blocked by the network.
                case 2012:
                    putMediaExtras(requestData, startIntent);
                    if (requestData.isDownloadAll()) {
                        broadcastDownloadAllCheck();
                    }
                    if (blockedByNetwork) {
                        Logger.info("This is Wifi Only. Don't download now", TAG);
                        return redirectIfNeeded(startIntent,
                                startId,
                                event, 2005);
                    }
                    break;

                // These two triggers skip putMediaExtras, so the intent is forwarded without the
                // wifiOnly and pausedBy extras.
                case 2008:
                case 2026:
                    if (blockedByNetwork) {
                        Logger.info("This is Wifi Only. Don't upload now", TAG);
                        return redirectIfNeeded(startIntent,
                                startId,
                                event, 2004);
                    }
                    break;

                case 2014:
                // After the network check, and when the generate-code feature is on, the share row
                // is looked up. If the row exists but its token column is empty, the trigger is
                // rewritten to 2016 so the work handler takes that path instead. Example: media id
                // 42 with a null token makes extra_trigger 2016.
                case 2021: {
                    putMediaExtras(requestData, startIntent);
                    if (blockedByNetwork) {
                        Logger.info("This is Wifi Only. Don't Upload now", TAG);
                        return redirectIfNeeded(startIntent,
                                startId,
                                event, 2004);
                    }
                    if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_GENERATE_CODE)) {
                        String callbackSelection = "_id = " +
                                requestData.getMediaId();
                        // try-with-resources closes the cursor on every path. An SQLException is
                        // only logged and leaves the trigger unchanged, as do a missing row or the
                        // feature being off.
                        try (Cursor cursor = getContentResolver()
                                .query(MediaContract.Shares.CONTENT_URI, new String[]{"token"},
                                        callbackSelection, null, null)) {
                            if (cursor != null && cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                // the row exists but has no token yet
                                if (TextUtils.isEmpty(cursor.getString(
                                        cursor.getColumnIndex("token")))) {
                                    event = 2016;
                                }
                            }
                        } catch (SQLException e) {
                            Logger.error(e, TAG);
                        }
                    }
                    // Written back unconditionally; unless the token check changed it, this
                    // rewrites the same value.
                    startIntent.putExtra("extra_trigger", event);
                    break;
                }

                // Also the target of the 2014/2021 rewrite when it is made through a fresh start
                // intent. Only this trigger tells the work handler whether the partial-upload
                // feature is enabled.
                case 2016: {
                    putMediaExtras(requestData, startIntent);
                    if (blockedByNetwork) {
                        Logger.info("This is Wifi Only. Don't upload now", TAG);
                        return redirectIfNeeded(startIntent,
                                startId,
                                event, 2004);
                    }
                    startIntent.putExtra("extra_check_partial_upload",
                            FeatureFlags.isEnabled(FeatureFlags.FEATURE_PARTIAL_UPLOAD));
                    break;
                }

                case 3000: {
                    // Stored as a long because sendToHandler reads it with getLongExtra and
                    // narrows it to int, so the ShareItem error code becomes -10.
                    startIntent.putExtra("extra_error_code", -10L);
                    break;
                }

                case 6000: {
                    // The payload for this trigger lives in the nested "extra_data" bundle, not in
                    // the top-level extras.
                    requestData = new ShareItem(startIntent.getBundleExtra("extra_data"));
                    if (isValidRequest(requestData)) {
                        // The in-notification variant needs both feature flags; with either flag
                        // off, the separate code notification is shown. An item failing
                        // isValidRequest shows nothing, but the request is still finished.
                        if (FeatureFlags.isEnabled(
                                FeatureFlags.FEATURE_REGENERATING_SHARE_CODE)
                                && FeatureFlags.isEnabled(
                                FeatureFlags.FEATURE_CREATE_CODE_IN_NOTI)) {
                            notificationHelper.showCodeInNotification(appContext,
                                    notificationManager,
                                    requestData);
                        } else {
                            notificationHelper.showCodeNotification(appContext,
                                    notificationManager,
                                    requestData);
                        }
                    }
                    onResult(startId, event);
                    shouldNotStart = true;
                    break;
                }

                case 2006:
                case 2007:
                case 2029:
                case 2030: {
                    dismissNotification(requestData.getMediaId());
                    broadcastDownloadAllCheck();
                    break;
                }

                case 7001: {
                    // The id list extra must be present, because cancelNotifications iterates it
                    // directly.
                    cancelNotifications(startIntent.getIntegerArrayListExtra("extra_media_id_list"));
                    onResult(startId, event);
                    shouldNotStart = true;
                    break;
                }
                case 7002: {
                    // The query result is delivered to queryHandler under token 16. The
                    // notification reset and cancels happen right after the query is issued, and
                    // the request never reaches workHandler.
                    queryHandler.query(16, appContext, MediaContract.Shares.CONTENT_URI,
                            ShareConstants.DEFAULT_PROJECTION,
                            "status IN (100,300,401) AND app IN ('remoteshare')", null,
                            "date DESC");

                    notificationHelper.resetNotifications(getApplicationContext());
                    notificationHelper.cancelNotification(getApplicationContext(),
                            notificationManager, 5001011L);
                    notificationHelper.cancelAll(notificationManager);

                    onResult(startId, event);
                    shouldNotStart = true;
                    break;
                }
                // Clears preferences, the image cache, notifications and the media box state. It
                // then issues upload and download queries under tokens 20 and 21, followed by
                // deletes of all Pcs rows and of the share rows matching the app argument.
                case 7003: {
                    PrefManager.resetPending();
                    PrefManager.resetShareState();
                    ImageCache.clear();
                    notificationHelper.resetNotifications(appContext);
                    notificationHelper.cancelNotification(appContext, notificationManager,
                            5001011L);
                    notificationHelper.cancelAll(notificationManager);
                    MediaDataUtil.resetMediaBox(appContext, 0);

                    queryHandler.query(20,
                            appContext, MediaContract.Shares.Uploads.CONTENT_URI,
                            ShareConstants.DEFAULT_PROJECTION,
                            "status!=200 AND status!=201 AND app='remoteshare' AND ( error IS NULL OR ( error != -6 AND error != -35 ))",
                            null, null);
                    queryHandler.query(21,
                            appContext, MediaContract.Shares.Downloads.CONTENT_URI,
                            ShareConstants.DEFAULT_PROJECTION,
                            "status IN (100,300,401)", null,
                            null);

                    String[] delSelectionArgs = new String[]{"remoteshare"};
                    // Only the two deletes are guarded; an IllegalArgumentException from them is
                    // logged and the request still finishes through onResult.
                    try {
                        queryHandler.delete(30, null,
                                MediaContract.Pcs.CONTENT_URI, null, null);
                        queryHandler.delete(19, null,
                                MediaContract.Shares.CONTENT_URI, "app=?", delSelectionArgs);
                    } catch (IllegalArgumentException e) {
                        Logger.error("IllegalArgumentException exception : " + e, TAG);
                    }
                    onResult(startId, event);
                    shouldNotStart = true;
                    break;
                }
                // Dismisses the media id's notification and finishes at once without posting to
                // workHandler.
                case 6001:
                case 7000: {
                    dismissNotification(requestData.getMediaId());
                    shouldNotStart = true;
                    onResult(startId, event);
                    break;
                }

                case 8001: // it means the service is forced by System and is restarted normally
                    // The subclass decides what stopping means; this service only marks the
                    // request as handled.
                    handleStopRequest();
                    shouldNotStart = true;
                    break;

                case 8000: {
                    // The start id goes into the ShareItems used as query cookies, so the later
                    // restart results can carry it.
                    restartTransfers(startId);
                    shouldNotStart = true;
                    break;
                }

                default:
                    break;
            }
            // Only requests that no case finished or redirected reach the work handler.
            if (!shouldNotStart) {
                sendToHandler(startIntent);
            }
        } else {
            Logger.info("Easy share is disabled", TAG);
            // While the feature check is off, trigger 5003 still clears the stored last update
            // check time to 0. The request is then finished like every other trigger on this
            // branch.
            if (event == 5003) {
                PrefManager.setLastUpdateCheckTime(0);
            }
            onResult(startId, event);
            // it means that the Easy Share mode is disabled.
            // don't process anything.
            shouldNotStart = true;
        }

        return shouldNotStart;
    }

    /**
     * Repackages the extras into a ShareItem whose trigger and error code are read out up front.
     * arg1 carries the resend flag as 1 or 0. An intent without extras still posts a message, but
     * with a null obj and arg1 0.
     */
    private void sendToHandler(Intent startIntent) {
        Message msg = workHandler.obtainMessage();
        Bundle extras = startIntent.getExtras();
        if (extras != null) {
            int trigger = extras.getInt("extra_trigger", -1);
            // The extra is a long (see trigger 3000) narrowed to int; when absent it becomes 0.
            int code = (int) startIntent.getLongExtra("extra_error_code", 0);
            ShareItem data = new ShareItem();
            data.setTrigger(trigger);
            data.setErrorCode(code);
            data.setExtras(extras);
            msg.obj = data;
            msg.arg1 = startIntent.getBooleanExtra("extra_is_resend", false) ? 1 : 0;
        }
        workHandler.sendMessage(msg);
    }

    /**
     * Example: 2001 blocked and redirected to 2005. If DownloadStarter.typeOf gives the same type
     * for both, the rewritten intent is posted here and false is returned. Otherwise
     * DownloadStarter gets it, the original trigger 2001 is reported through onResult, and true is
     * returned.
     */
    private boolean redirectIfNeeded(Intent startIntent, int startId, final int event,
                                     final int redirectTo) {
        // The trigger is rewritten before either branch, so both the local queue and
        // DownloadStarter see the redirect target.
        startIntent.putExtra("extra_trigger", redirectTo);
        if (DownloadStarter.typeOf(event) == DownloadStarter.typeOf(redirectTo)) {
            sendToHandler(startIntent);
            return false;
        } else {
            DownloadStarter.start(appContext, startIntent);
            onResult(startId, event);
            return true;
        }
    }

    /**
     * Empty hook called with the media id from each broadcast received by mediaUpdateReceiver.
     */
    protected void onMediaUpdated(long mediaContentId) {
    }

    /**
     * Empty here. It is called wherever a request is treated as complete, with its start id and
     * the request or trigger code.
     */
    @Override
    public void onResult(final int startId, final int serviceTrigger) {
    }

    /**
     * Companion to onResult for trigger 3000 results; it receives the whole media id list, which
     * may be null.
     */
    public void onResultList(final int startId, final int serviceTrigger,
                             final List<Integer> mediaIdList) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued replay intents are dropped with the service; nothing persists them.
        if (waitingServiceList != null) {
            waitingServiceList.clear();
        }
    }

    @Override
    public void onShareEvent(ShareItem item) {
        notificationHelper.showEvent(this, notificationManager, item);
        // The request counts as finished as soon as the event notification is shown.
        onResult(item.getStartId(), item.getRequest());
    }

    @Override
    public void cancelNotification(long id) {
        // The long id is narrowed to int, the same mapping dismissNotification uses.
        notificationHelper.cancelNotification(appContext, notificationManager, (int) id);
    }

    @Override
    public ProfileData getProfileData() {
        // A new profile is built on every call, passing null as the second argument.
        return new ProfileData.Builder().buildProfile(appContext, null);
    }

    @Override
    public void onDownloadCompleted(ShareItem item) {
        // This runs before the completed notification. It writes the download-all marker and
        // broadcasts the check only when the item belongs to a download-all batch.
        resetDownloadAll(item);
        notificationHelper.showDownloadCompleted(appContext, notificationManager, item);
        Logger.info("Check downloadall DOWNLOAD COMPLETED", TAG);
    }

    @Override
    public void onDownloadStatus(ShareItem item) {
        // With isExceed false this sets status 102 and the download-all marker on the row.
        updateDownloadStatus(item.getMediaId(), false);
    }

    @Override
    public void onDownloadAllRequested() {
        broadcastDownloadAllCheck();
    }

    @Override
    public void onRemoveRequested(ShareItem item) {
        notificationHelper.showItemNotification(appContext, notificationManager, item);
    }

    @Override
    public void onCancelRequested(ShareItem item) {
        notificationHelper.updateNotification(appContext, notificationManager, item);
    }

    /**
     * Builds a fresh start intent for DownloadStarter from the item's fields. It adds no Messenger
     * or start id; when the intent comes back through handleStartCommand, that method adds them.
     */
    @Override
    public void onResumeRequested(ShareItem item) {
        Intent intent = new Intent();
        intent.putExtra("extra_trigger", item.getTrigger());
        intent.putExtra("extra_media_id", item.getMediaId());
        // Share type 0 is kept and every other value becomes 3; for example, 1 or 2 both become 3.
        intent.putExtra("extra_share_type", item.getShareType() == 0
                ? 0 : 3);
        intent.putExtra("extra_resume", item.isResume());

        putMediaExtras(item, intent);
        // Attached only when the list is non-null and non-empty, so an empty list sends no
        // content-id extra at all.
        if (item.getContentIds() != null && !item.getContentIds().isEmpty()) {
            intent.putIntegerArrayListExtra("extra_content_id_list", item.getContentIds());
        }
        DownloadStarter.start(appContext, intent);
    }

    @Override
    public void onClearRequested(ShareItem item) {
        notificationHelper.cancelById(notificationManager, item.getNotificationId());
    }

    @Override
    public void onNotifyProgress(ShareItem item) {
        notificationHelper.showItemNotification(appContext, notificationManager, item);
    }


    /**
     * Runs on the looper bound to callbackHandler, so the notification and state changes here do
     * not race with one another. Most branches end with onResult. The 2016 and 5002 branches, the
     * -39 retry, the upload progress and completion results, and unknown request codes do not.
     */
    private void handleCallback(Message msg) {
        if (msg.obj instanceof ShareItem) {
            ShareItem item = (ShareItem) msg.obj;
            Logger.info(
                    String.format(Locale.US,
                            "callback. req=%s, result=%s, mediaId=%d, wifiOnly=%d, pausedBy=%d",
                            CodeNames.requestName(item.getRequest()),
                            CodeNames.resultName(item.getResult()),
                            item.getMediaId(), item.getWifiOnly(), item.getPausedBy()), TAG);
            // The request code selects the family; download requests go to handleDownloadResult,
            // and upload-like requests switch again on the result.
            switch (item.getRequest()) {
                case 2001:
                case 2012:
                    handleDownloadResult(item);
                    break;
                case 2004:
                    // A deferred share of type 0, under the defer feature, starts a recipient_ids
                    // lookup with token 34 instead of showing the item notification. The request
                    // is finished either way.
                    if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_DEFER_SHARE)
                            && item.getDeferFlag() == 1 && item.getShareType() == 0) {
                        queryHandler.query(34, item, MediaContract.Shares.CONTENT_URI,
                                new String[]{"recipient_ids"},
                                "_id = " + item.getMediaId(), null, null);
                    } else {
                        notificationHelper.showItemNotification(appContext, notificationManager, item);
                    }
                    onResult(item.getStartId(), item.getRequest());
                    break;
                case 2005:
                    notificationHelper.updateNotification(appContext, notificationManager, item);
                    onResult(item.getStartId(), item.getRequest());
                    break;
                case 2006:
                case 2007:
                case 2029:
                case 2030:
                    dismissNotification(item.getMediaId());
                    onResult(item.getStartId(), item.getRequest());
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
                case 2026:
                    // The upload-like requests share one result table. -39 schedules a retry
                    // through ServiceScheduler without finishing the request. Results 0, 8 and 9
                    // are ignored, and 1, 2 and 7 drive the start, progress and completion
                    // helpers, which leave the request open.
                    switch (item.getResult()) {
                        case -39:
                            ShareRequest reRequest = new ShareRequest(appContext, item);
                            ServiceScheduler.scheduleRetry(appContext, item, reRequest);
                            break;
                        case -36:
                        case -10:
                            notificationHelper.showItemNotification(appContext, notificationManager,
                                    item);
                            onResult(item.getStartId(), item.getRequest());
                            break;
                        case -33:
                        case 3:
                        case 5:
                            dismissNotification(item.getMediaId());
                            onResult(item.getStartId(), item.getRequest());
                            break;
                        case -31:
                        case -14:
                        case -12:
                        case -2:
                            // The failure notification uses the network error title for these four
                            // results.
                            showSendFailed(item, R.string.noti_error_title_net_download);
                            onResult(item.getStartId(), item.getRequest());
                            break;
                        case -20:
                            // Shows a generic failure toast and removes the notification instead
                            // of showing a failure entry.
                            ToastUtils.showFailedToast(appContext);
                            dismissNotification(item.getMediaId());
                            onResult(item.getStartId(), item.getRequest());
                            break;
                        case -9:
                        case 10:
                            onResult(item.getStartId(), item.getRequest());
                            break;
                        case 0:
                        case 8:
                        case 9:
                            break;
                        case 1:
                            handleUploadStart(item);
                            break;
                        case 2:
                            handleUploadProgress(item);
                            break;
                        case 4:
                            dismissNotification(item.getMediaId());
                            // The old notification is dismissed first, then the item notification
                            // is posted again for the same media id.
                            notificationHelper.showItemNotification(appContext, notificationManager,
                                    item);
                            onResult(item.getStartId(), item.getRequest());
                            break;
                        case 7:
                            handleUploadCompleted(item);
                            break;
                        default:
                            // Any result not listed above is shown as a send failure with the
                            // server error title.
                            showSendFailed(item, R.string.noti_error_title_server_download);
                            onResult(item.getStartId(), item.getRequest());
                            break;
                    }
                    break;
                case 2016:
                    // Only forwards the result to the client; this request is not finished through
                    // onResult here.
                    forwardCallback(item);
                    break;
                case 2018:
                    forwardCallback(item);
                    if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_CREATE_CODE_IN_NOTI)) {
                        // When code-in-notification is enabled, the share row's token is fetched
                        // with token 31 after forwarding, and the request then finishes.
                        queryHandler.query(31, item,
                                MediaContract.Shares.CONTENT_URI, ShareConstants.FILES_PROJECTION_TOKEN,
                                "_id = " + item.getMediaId(), null, null);
                    }
                    onResult(item.getStartId(), item.getRequest());
                    break;
                // Types and media ids are paired by index and used only when both lists exist and
                // have the same size. Example: types [2, 1] with ids [5, 9] give an item
                // notification for 5 and a result notification for 9. onResultList is called even
                // when the lists are skipped.
                case 3000: {
                    ArrayList<Integer> results = item.getTypes();
                    ArrayList<Integer> mediaIds = item.getMediaIds();

                    if (results != null && mediaIds != null && mediaIds.size() == results.size()) {
                        for (int index = 0; index < mediaIds.size(); index++) {
                            int type = results.get(index);
                            int mediaId = mediaIds.get(index);
                            if (type == 2) {
                                // This changes the shared item, so after the loop its media id is
                                // the last id of type 2.
                                item.setMediaId((long) mediaId);
                                notificationHelper.showItemNotification(
                                        appContext, notificationManager, item);
                            } else {
                                notificationHelper.showResultNotification(appContext, notificationManager,
                                        mediaId, item.getWifiOnly(), item.getPausedBy());
                            }
                        }
                    }
                    onResultList(item.getStartId(), item.getRequest(), mediaIds);
                    break;
                }
                case 4000: {
                    forwardCallback(item);
                    // The notification is removed only on result 0; the request is reported
                    // finished whatever the result.
                    if (item.getResult() == 0) {
                        dismissNotification(item.getMediaId());
                    }
                    Logger.info("TOKEN_REQ_DELETE_DIRECTORY - " + item.getResult(), TAG);
                    onResult(item.getStartId(), item.getRequest());
                    break;
                }
                case 5000:
                    handleSharedContentsInfo(item);
                    onResult(item.getStartId(), item.getRequest());
                    break;
                case 5002:
                    // Replies to the client only; this request is not reported through onResult.
                    handleChildDeviceInfo(item);
                    break;
                case 5003:
                    handleSharePolicy(item);
                    onResult(item.getStartId(), item.getRequest());
                    break;
                case 1000:
                    if (item.getMediaId() != -1) { // a push's incoming share was stored: announced as new
                        // setPackage limits delivery of the broadcast to receivers in this
                        // application.
                        sendBroadcast(new Intent("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_NEW_MEDIA")
                                .setPackage(getPackageName())
                                .putExtra("extra_media_id", item.getMediaId())
                                .putExtra("expire_time", item.getExpireTime()));
                    }
                    onResult(item.getStartId(), item.getRequest());
                    break;
                default:
                    break;
            }
        } else {
            Logger.error("Unexpected ERROR: msg should contain Share media data", TAG);
        }
    }

    /**
     * resultProcessed decides whether onResult runs at the end. It stays true except for result 0,
     * result 1 without a file path, and result 2, which are intermediate states that leave the
     * request open.
     */
    private void handleDownloadResult(ShareItem item) {
        boolean resultProcessed = true;
        switch (item.getResult()) {
            case -75:
            case -73:
            case 6:
                // These three results record status 402 with the error code on the download row.
                // They then fall through to show the same upload-status notification as -76, -74
                // and -72.
                updateErrorStatus(item.getMediaId(), item.getResult());
                // fall through
            case -76:
            case -74:
            case -72:
                notificationHelper.showUploadStatus(appContext, notificationManager, item);
                break;
            case -36:
            case -10:
                notificationHelper.updateNotification(appContext, notificationManager, item);
                break;
            case -33:
            case 5:
                dismissNotification(item.getMediaId());
                break;
            case -31:
            case -14:
            case -12:
            case -2:
                showErrorNotification(item, getString(R.string.noti_error_title_net_download));
                break;
            case -30:
            case -5:
            case -4:
                showErrorNotification(item, getString(R.string.noti_error_title_device_download));
                break;
            case -41: // the link is deleted or expired: the item is marked expired
                showErrorNotification(item, getString(R.string.expired_link));
                break;
            case -19: {
                // Marks the row with status 200 through the isExceed path, then shows a toast
                // built from the string resource with 100 as its format argument.
                updateDownloadStatus(item.getMediaId(), true);
                dismissNotification(item.getMediaId());
                String msg = getString(R.string.exceed_download_error, 100);
                ToastUtils.showToast(getApplicationContext(), msg);
                break;
            }
            // The media is still transferring, so a 2001 replay intent is queued, carrying the
            // same media id, callback, media extras and content ids. It is started only when a
            // result 0 arrives for that media id.
            case -9: {
                Logger.debug("Download for mediaId = " + item.getMediaId() + " on progress", TAG);
                Intent intent = new Intent();
                intent.putExtra("extra_media_id", item.getMediaId());
                intent.putExtra("extra_trigger", 2001);
                intent.putExtra("extra_client_callback", new Messenger(callbackHandler));
                putMediaExtras(item, intent);
                ArrayList<Integer> contentIds = item.getContentIds();
                if (contentIds != null) {
                    intent.putExtra("extra_content_id_list", contentIds);
                }
                waitingServiceList.add(intent);
                break;
            }
            // Example: content ids [3, 7] give the selection "_id IN (3, 7)"; a null or empty list
            // gives a null selection. The files query then covers the whole media-file URI for
            // this media id, and its result arrives under token 11.
            case 0: {
                ArrayList<Integer> downloadIds = item.getContentIds();
                String callbackSelection = null;
                if (downloadIds != null && !downloadIds.isEmpty()) {
                    callbackSelection = "_id IN (" +
                            TextUtils.join(", ", downloadIds) + ")";
                }
                long removedMediaId = item.getMediaId();

                Logger.verbose("download : RESULT_OK query files, contentIds=" +
                        callbackSelection, TAG);
                dismissNotification(item.getMediaId());
                Uri uri = ContentUris.withAppendedId(MediaContract.MediaFileUris.CONTENT_URI,
                        removedMediaId);
                queryHandler.query(11, item, uri, ShareConstants.FILES_PROJECTION_ALL,
                        callbackSelection, null, null);

                // Only the first waiting intent for this media id is replayed. Removing it from
                // the list inside the for-each is followed at once by break, so the iterator is
                // never advanced after the list changes.
                for (Intent intentData : waitingServiceList) {
                    // The boxed Long is unboxed for the comparison with removedMediaId, so the
                    // values are compared numerically.
                    Long mediaId = intentData.getLongExtra("extra_media_id", -1);
                    if (mediaId == removedMediaId) {
                        Logger.info(
                                "mWaitingServiceList - download again in mWaitingServiceList"
                                        + mediaId, TAG);
                        DownloadStarter.start(appContext, intentData);
                        waitingServiceList.remove(intentData);
                        break;
                    }
                }
                resultProcessed = false;
                break;
            }
            case 1:
                // With a file path the progress notification starts and, since resultProcessed
                // stays true, the request is reported through onResult. Without one, the
                // notification is dismissed and the request stays open.
                if (!TextUtils.isEmpty(item.getFilePath())) {
                    // start the progress bar
                    TransferNotificationInfo progressInfo = new TransferNotificationInfo(item);
                    Logger.verbose(progressInfo.toString(), TAG);
                    notificationHelper.showDownloadInfo(appContext, notificationManager,
                            item.getMediaId(), progressInfo);
                    break;
                }
                notificationHelper.dismissNotification(this, notificationManager,
                        item.getMediaId());
                resultProcessed = false;
                break;
            case 2: {
                TransferNotificationInfo progressInfo = new TransferNotificationInfo(item);
                Logger.verbose(progressInfo.toString(), TAG);
                // Example: last update at 1000 ms, a 40% callback at 1030 ms is skipped and one at
                // 1051 ms is shown. A 100% callback is shown regardless of timing. The timestamp
                // moves only when a notification is actually shown.
                if (System.currentTimeMillis() - lastDownloadProgressTime > callbackIntervalMs
                        || progressInfo.getProgress() == 100) {
                    lastDownloadProgressTime = System.currentTimeMillis();
                    // update the progress bar
                    notificationHelper.showDownloadProgress(appContext,
                            notificationManager, progressInfo, item.getMediaId());
                }
                resultProcessed = false;
                break;
            }
            case 4:
                // The notification is dismissed first and then posted again through
                // updateNotification.
                dismissNotification(item.getMediaId());
                notificationHelper.updateNotification(appContext, notificationManager, item);
                break;
            default:
                // Unknown results replace the notification with an error using the server error
                // title.
                dismissNotification(item.getMediaId());
                notificationHelper.showErrorNotification(appContext, notificationManager, item,
                        getString(R.string.noti_error_title_server_download));
                break;
        }
        if (resultProcessed) {
            onResult(item.getStartId(), item.getRequest());
        }
    }

    /**
     * Replies to the client Messenger with what set to the result, then broadcasts the completed
     * query. The broadcast always carries the share code and contents token. Result 0 adds the
     * media id with no_contents false, -41 adds only no_contents true, and any other result adds
     * nothing more.
     */
    private void handleSharedContentsInfo(ShareItem requestData) {
        Logger.info("TOKEN_REQ_GET_SHARED_CONTENTS_INFO", TAG);
        Messenger callbackHandler = requestData.getClient();
        int result = requestData.getResult();
        long mediaId = requestData.getMediaId();

        Intent intent = new Intent();
        intent.setAction("com.samsung.android.app.simplesharing.action.ACTION_COMPLETE_SHARE_CODE_QUERY");
        intent.putExtra("extra_share_code", requestData.getShareCode());
        intent.putExtra("extra_contents_token", requestData.getContentsToken());

        switch (result) {
            case 0:

                Logger.info("TOKEN_REQ_GET_SHARED_CONTENTS_INFO : RESULT_OK, mediaId = " + mediaId, TAG);
                intent.putExtra("extra_media_id", mediaId);
                intent.putExtra("extra_no_contents", false);
                break;
            case -41:

                Logger.debug("TOKEN_REQ_GET_SHARED_CONTENTS_INFO : RESULT_NO_CONTENTS", TAG);
                intent.putExtra("extra_no_contents", true);
                break;

            case -1:

                Logger.error("RESULT_ERROR : errorCode = [ " + requestData.getErrorCode()
                        + " ], errorMessage = [ " + requestData.getErrorMessage() + " ]", TAG);
                break;
            default:
                Logger.error("TOKEN_REQ_GET_SHARED_CONTENTS_INFO : result = " + result, TAG);
                break;
        }

        // The expiry alarm is attempted for every result; it schedules only when the item carries
        // a future expire time.
        scheduleExpireAlarm(requestData);

        try {
            Message message = Message.obtain();
            message.what = result;
            // A null client Messenger throws NullPointerException, which is caught and logged. The
            // broadcast below is still sent in that case.
            callbackHandler.send(message);
        } catch (RemoteException e) {
            Logger.error("RemoteException TOKEN_REQ_GET_SHARED_CONTENTS_INFO", TAG);
        } catch (NullPointerException e) {
            Logger.error("NullPointException TOKEN_REQ_GET_SHARED_CONTENTS_INFO", e, TAG);
        }

        sendBroadcast(intent);
    }

    /**
     * Example: an expire time of 0 or any time at or before now returns without scheduling. The
     * alarm targets RemoveItemsService with a PendingIntent whose request code is the media id
     * narrowed to int. Scheduling again for the same id replaces the earlier alarm.
     */
    private void scheduleExpireAlarm(ShareItem requestData) {
        long mediaId = requestData.getMediaId();
        long expireTime = requestData.getExpireTime();
        Logger.info("handleGetSharedContentsInfoExpireTime: mediaId = " + mediaId, TAG);

        if (expireTime == 0 || expireTime <= System.currentTimeMillis()) {
            Logger.info("expireTime is invalid or already expired", TAG);
            return;
        }

        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(appContext, RemoveItemsService.class);
        PendingIntent pendingIntent = PendingIntent.getService(appContext, (int) mediaId,
                intent, 0);

        // remove the shared items once they expire
        if (FeatureFlags.isIdleAlarmSupported()) {
            // RTC uses wall-clock time and does not wake the device. The allow-while-idle variant
            // lets the alarm fire during Doze on platforms where the flag reports support.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC, expireTime, pendingIntent);
        } else {
            am.setExact(AlarmManager.RTC, expireTime, pendingIntent);
        }
        Logger.info("Alarm set for " + mediaId + " @ " + expireTime, TAG);
    }

    /**
     * The item's result code is passed along as the error shown in the failure notification, with
     * a fixed title and the given subtitle.
     */
    private void showSendFailed(ShareItem item, int errorTitle) {
        long id = item.getMediaId();
        dismissNotification(id);
        int error = item.getResult();
        String title = getString(R.string.noti_failed_send);
        String subtitle = getString(errorTitle);
        notificationHelper.showFailedNotification(appContext, notificationManager,
                id, title, subtitle, error);
    }

    /**
     * Forwards the completion to the client, passing the result code as the trigger argument. For
     * requests 2017, 2022 and 2009 it also updates the expiry. It then queries the share token
     * with token 31, using a fresh item that holds only the media id and start id. The request is
     * not reported through onResult here.
     */
    private void handleUploadCompleted(ShareItem item) {
        Bundle bundle = item.getExtras();
        int requestId = item.getRequest();
        int trigger = item.getResult();
        long id = item.getMediaId();
        ShareItem.ShareItemBuilder builder = new ShareItem.ShareItemBuilder();
        builder.setMediaId(id).setStartId(item.getStartId());

        sendCallbackToClient(item.getClient(), bundle, requestId, trigger, item.getPayload());

        if (requestId == 2017 || requestId == 2022
                || requestId == 2009) {
            scheduleExpiry(item);
        }
        queryHandler.query(31, builder.build(), MediaContract.Shares.CONTENT_URI,
                ShareConstants.FILES_PROJECTION_TOKEN, "_id = " + id, null, null);
    }

    /**
     * Example: 512 of 1024 bytes transferred gives 0.5, so progressPercent is 50. The computed
     * percent only decides whether 100% bypasses the throttle, and TransferNotificationInfo builds
     * the displayed values itself.
     */
    private void handleUploadProgress(ShareItem item) {
        long totalSize = item.getTotalSize();
        float fp = item.getTransferredSize() / (float) totalSize;
        int progressPercent = (int) (fp * 100);
        long now = System.currentTimeMillis();
        if (now - lastUploadProgressTime > callbackIntervalMs || progressPercent == 100) {
            TransferNotificationInfo progressInfo = new TransferNotificationInfo(item, true);
            lastUploadProgressTime = now;
            notificationHelper.showUploadProgress(appContext, notificationManager,
                    progressInfo, item.getMediaId());
        }
    }

    private void handleUploadStart(ShareItem item) {
        // A file path means the transfer has a concrete file, so the progress notification is
        // started. Otherwise a preparing status line is shown for the media id.
        if (!TextUtils.isEmpty(item.getFilePath())) {
            // start the progress bar
            TransferNotificationInfo progressInfo = new TransferNotificationInfo(item, true);
            notificationHelper.showUploadInfo(appContext, notificationManager,
                    item.getMediaId(), progressInfo);
        } else {
            notificationHelper.showStatusNotification(appContext, notificationManager,
                    item.getMediaId(), appContext.getString(R.string.noti_upload_prepare));
        }
    }

    /**
     * Replies with the result under "extra_sent_results" in the message data. Result -42 also
     * records in preferences that the PC has no contents. Result 0 with a null PC list returns
     * without any reply, and a null client is caught as NullPointerException and logged.
     */
    private void handleChildDeviceInfo(ShareItem item) {
        int result = item.getResult();
        Bundle intentData = new Bundle();
        intentData.putInt("extra_sent_results", result);

        Messenger callback = item.getClient();
        Message message = Message.obtain();
        message.setData(intentData);

        switch (result) {
            case -42: // RESULT_NO_CHILD_DEVICE
                Logger.debug("No Contents in PC", TAG);
                PrefManager.setPcHasContents(false);
                break;
            case 0:
                ArrayList<PcItem> list = item.getPcItems();

                if (list != null) {
                    intentData.putParcelableArrayList("extra_pc_list", list);
                    intentData.putInt("extra_sent_results", result);
                } else {
                    return;
                }
                break;
            case -1:
                Logger.error("RESULT_ERROR PC", TAG);
                break;
            default:
                break;
        }

        try {
            callback.send(message);
        } catch (RemoteException e) {
            Logger.error("RemoteException in TOKEN_REQ_GET_CHILD_DEVICE_INFO", TAG);
        } catch (NullPointerException e) {
            Logger.error("Callback is null", TAG);
        }
    }

    /**
     * On result 0 the quota strings are parsed as longs and stored, and the APK support value
     * defaults to "0" when absent. Result -1 clears the last update check time to 0. The reply
     * carries the result in arg1, not in what, and is skipped when there is no client.
     */
    private void handleSharePolicy(ShareItem item) {
        int result = item.getResult();
        Bundle bundle = item.getExtras();
        Messenger callback = item.getClient();
        switch (result) {
            case 0:
                Logger.info("TOKEN_REQ_GET_SHARE_POLICY : RESULT_OK", TAG);
                String quota = bundle.getString("quota");
                String maxFileSize = bundle.getString("max_file_size");
                PrefManager.setOneDayQuota(Long.parseLong(quota));
                PrefManager.setOneFileQuota(Long.parseLong(maxFileSize));
                PrefManager.setApkFileSupported(bundle.getString("apk_file_supported", "0"));

                Logger.info("handleGetSharePolicy. getOneDayQuota : " + PrefManager.getOneDayQuota()
                        + ", getLastUpdateCheckTime : " + PrefManager.getLastUpdateCheckTime()
                        + ", getOneFileQuota : " + PrefManager.getOneFileQuota()
                        + ", isApkFileSupport : " + PrefManager.isApkFileSupported(appContext), TAG);
                break;
            case -1:
                Logger.error("TOKEN_REQ_GET_SHARE_POLICY : RESULT_ERROR", TAG);
                PrefManager.setLastUpdateCheckTime(0);
                break;
            default:
                break;
        }

        Message msg = null;
        try {
            if (callback != null) {
                msg = Message.obtain();
                msg.arg1 = result;
                callback.send(msg);
            } else {
                Logger.info("Handler is null", TAG);
            }
        } catch (RemoteException e) {
            Logger.error("RemoteException in TOKEN_REQ_GET_SHARE_POLICY", TAG);
        }
    }


    /**
     * Sends the item's own request, result, extras and payload back to the client unchanged.
     */
    private void forwardCallback(ShareItem result) {
        sendCallbackToClient(result.getClient(), result.getExtras(), result.getRequest(),
                result.getResult(), result.getPayload());
    }

    /**
     * The reply uses what for the request token, arg1 for the result and obj for the payload. The
     * extras are copied into a new Bundle with putAll before being attached. A null Messenger
     * sends nothing, and a RemoteException is only logged.
     */
    private void sendCallbackToClient(Messenger callback, Bundle dataBundle,
                                      int token, int result, Object payload) {

        Logger.info("sendCallbackMsgToClient. token : " + CodeNames.requestName(token) +
                ", result : " + CodeNames.resultName(result), TAG);
        if (callback != null) {
            Message message = Message.obtain();
            Bundle msgBundle = new Bundle();

            message.what = token;
            message.arg1 = result;
            if (payload != null) {
                message.obj = payload;
            }
            if (dataBundle != null) {
                msgBundle.putAll(dataBundle);
                message.setData(msgBundle);
            }

            try {
                callback.send(message);
            } catch (RemoteException e) {
                Logger.error(e, TAG);
            }
        }
    }

    /**
     * Prefers the alternate expire time when it is non-zero and falls back to the regular one. The
     * id passed to NotificationUpdater comes from getLongOr with 0 as its argument.
     */
    private void scheduleExpiry(ShareItem item) {
        long id = item.getLongOr(0);
        long expiry = item.getAltExpireTime() != 0
                ? item.getAltExpireTime() : item.getExpireTime();
        NotificationUpdater updater = new NotificationUpdater(appContext);
        updater.updateExpiry(id, expiry);
    }

    /**
     * Cancels the notifications of the given ids.
     */
    protected void cancelNotifications(ArrayList<Integer> noti_ids) {
        // Each Integer id is unboxed and widened to long for dismissNotification, which narrows it
        // back to int.
        for (Integer noti_id : noti_ids) {
            dismissNotification(noti_id);
        }
    }

    /**
     * Media ids double as notification ids after narrowing to int. Values above the int range
     * wrap; for example, 4294967297 maps to 1.
     */
    protected void dismissNotification(long id) {
        notificationHelper.cancelNotification(appContext,
                notificationManager, (int) id);
    }

    /**
     * The old notification for the media id is removed before the error notification is posted
     * with the given message.
     */
    private void showErrorNotification(ShareItem item, String message) {
        long id = item.getMediaId();
        dismissNotification(id);
        notificationHelper.showErrorNotification(appContext,
                notificationManager, item, message);
    }

    /**
     * The exceeded path sets status 200 under update token 26, the same token updateErrorStatus
     * uses. The other path sets status 102 plus the download-all marker under token 23. Both
     * update only the download row for this media id.
     */
    protected void updateDownloadStatus(long mediaId, boolean isExceed) {
        Logger.info("updateStatus : media ID: " + mediaId + " isExceedCount = "
                + isExceed, TAG);

        ContentValues values = new ContentValues();
        Uri updateUri;

        if (isExceed) {
            values.put("status", 200);
            updateUri = ContentUris.withAppendedId(MediaContract.Shares.Downloads.CONTENT_URI, mediaId);
            queryHandler.update(26, null, updateUri, values, null, null);
        } else {
            values.put("status", 102);
            values.put("media_data_str2", "DownloadAll");
            MediaDataUtil.applyDownloadAllMarker(appContext.getApplicationContext(), values);
            updateUri = ContentUris.withAppendedId(MediaContract.Shares.Downloads.CONTENT_URI, mediaId);
            queryHandler.update(23, null,
                    updateUri, values, null, null);
        }
    }

    /**
     * Writes status 402 and the given error code to the download row, for results -75, -73 and 6
     * of handleDownloadResult.
     */
    protected void updateErrorStatus(long mediaId, int errorCode) {
        Logger.info("updateStatus : media ID: " + mediaId + " errorCode = " + errorCode, TAG);

        ContentValues values = new ContentValues();
        values.put("status", 402);
        values.put("error", errorCode);
        Uri updateUri = ContentUris.withAppendedId(MediaContract.Shares.Downloads.CONTENT_URI, mediaId);
        queryHandler.update(26, null, updateUri, values, null, null);
    }

    protected void broadcastDownloadAllCheck() {
        Logger.info("Check downloadall broadcast media ID: ", TAG);
        // A new NotificationUpdater is built for each call, with the fixed arguments 1, false and
        // true.
        new NotificationUpdater(appContext).updateDownloadAll(1, false, true);
    }

    /**
     * Does nothing for items outside a download-all batch; otherwise it writes the marker and then
     * broadcasts the check.
     */
    protected void resetDownloadAll(ShareItem item) {
        if (item.isDownloadAll()) {
            markDownloadAll(item);
            broadcastDownloadAllCheck();
        }
    }

    /**
     * Sets the download-all marker on the download row without touching its status, under update
     * token 25.
     */
    protected void markDownloadAll(ShareItem item) {
        ContentValues values = new ContentValues();
        values.put("media_data_str2", "DownloadAll");
        MediaDataUtil.applyDownloadAllMarker(appContext.getApplicationContext(), values);
        Uri updateUri = ContentUris.withAppendedId(MediaContract.Shares.Downloads.CONTENT_URI,
                item.getMediaId());
        queryHandler.update(25, null, updateUri, values, null, null);
    }

    /**
     * -1 marks an unset value, so it is never written. A later putExtra overwrites any earlier
     * value under the same key.
     */
    protected void putMediaExtras(ShareItem item, Intent startIntent) {
        if (item.getWifiOnly() != -1) {
            startIntent.putExtra("extra_media_data1", item.getWifiOnly());
        }
        if (item.getPausedBy() != -1) {
            startIntent.putExtra("extra_media_data2", item.getPausedBy());
        }
    }

    /**
     * All five conditions must hold. An item with a media id, a non-null items list and a device
     * name is still rejected when its file size is 0.
     */
    protected boolean isValidRequest(ShareItem requestData) {
        return requestData != null
                && requestData.getMediaId() != -1
                && requestData.getItems() != null
                && !TextUtils.isEmpty(requestData.getDeviceName())
                && requestData.getFileSize() != 0;
    }

    /**
     * Re-queries rows for transfers to resume, with ShareItems carrying the start id as cookies.
     * When idle alarms are supported, a reset query with token 33 runs first. With no network
     * nothing else happens, and under sync policy 0 without Wi-Fi the resume queries are skipped.
     * The request is not reported through onResult here.
     */
    protected void restartTransfers(int initialStartId) {
        final ShareItem.ShareItemBuilder builder = new ShareItem.ShareItemBuilder();
        ShareItem item = builder.setStartId(initialStartId).build();

        if (FeatureFlags.isIdleAlarmSupported()) {
            // The builder is reused, so each build call produces a separate ShareItem with the
            // same start id for a different query.
            ShareItem resetItem = builder.setStartId(initialStartId).build();
            String selection = "(media_box = 2 AND status IN (101, 200)) OR (media_box = 1 AND status IN (101, 102))";
            queryHandler.query(33,
                    resetItem, MediaContract.Shares.CONTENT_URI, ShareConstants.DEFAULT_PROJECTION,
                    selection, null, null);
        }
        boolean wifiConnectedState = NetworkUtils.isWifiConnected(getApplicationContext());
        boolean mobileConnectedState =
                NetworkUtils.isMobileConnected(getApplicationContext());

        if (!mobileConnectedState && !wifiConnectedState) { // It means the network is not connected
            Logger.info("Network connect fail", TAG);

        } else {
            Logger.info("mobile connected=" +
                    NetworkUtils.isMobileConnected(getApplicationContext()) +
                    " wifi connected=" + wifiConnectedState, TAG);
            int syncPolicy = PrefManager.getSyncPolicy();
            boolean isWifiOnly = (syncPolicy == 0);
            if (!wifiConnectedState && isWifiOnly) {
                Logger.info("restartService. don't need to resume uploading/downloading.", TAG);
            } else {
                String selection =
                        "status!=200 AND status!=-100 AND status!=600 AND status!=201 AND app='remoteshare' AND ( error IS NULL OR ( error != -6 AND error != -11 AND error != -18 AND error != -35 )) AND media_data_int2 != 2";
                // Upload rows matching the filter come back under token 13. The status, error and
                // media_data_int2 filters leave out the rows this selection excludes.
                queryHandler.query(13, item, MediaContract.Shares.Uploads.CONTENT_URI,
                        ShareConstants.DEFAULT_PROJECTION, selection, null, null);
                Logger.info("TRIGGER_RESTART TOKEN_UPLOAD_RESTART selection =" + selection, TAG);

                // A new item is built so the download query does not share its cookie with the
                // upload query.
                item = builder.setStartId(initialStartId).build();
                selection =
                        "status IN (300,401) AND ( error IS NULL OR ( error != -38 AND error != -37 AND error != -40)) AND app IN ('remoteshare') AND media_data_int2 != 2";
                // Download rows come back newest first under token 14.
                queryHandler.query(14, item, MediaContract.Shares.Downloads.CONTENT_URI,
                        ShareConstants.DEFAULT_PROJECTION, selection, null, "date DESC");
                Logger.info("TRIGGER_RESTART TOKEN_DOWNLOAD_RESTART selection =" + selection, TAG);
            }
        }
    }

    /**
     * Example: network type -1 schedules job 701001, which runs on any network; type 2 schedules
     * job 701002, which needs an unmetered network. Both wait at least 5000 ms and pass the type
     * in their extras. Any other type schedules nothing, and a job already pending under the same
     * id is not scheduled again.
     */
    protected void scheduleNetworkChangeJob() {
        int networkType = NetworkUtils.getNetworkType(getApplicationContext());
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt("extra_network_type", networkType);
        JobScheduler scheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        switch (networkType) {
            case -1:
                if(!isJobPending(701001, scheduler)) {
                    scheduler.schedule(new JobInfo.Builder(701001,
                            new ComponentName(appContext, NetworkChangeService.class))
                            .setExtras(bundle)
                            .setMinimumLatency(5000)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
                }
                break;
            case 2:
                if(!isJobPending(701002, scheduler)) {
                    scheduler.schedule(new JobInfo.Builder(701002,
                            new ComponentName(appContext, NetworkChangeService.class))
                            .setExtras(bundle)
                            .setMinimumLatency(5000)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED).build());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scans every pending job of this app by id; an empty pending list returns false.
     */
    private boolean isJobPending(int jobId, JobScheduler scheduler) {
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            if (pending.getId() == jobId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called only for trigger 8001, after which the request counts as handled.
     */
    abstract void handleStopRequest();

    /**
     * Static, holding only a weak reference, so queued result messages do not keep a destroyed
     * service reachable. Messages that arrive after the service is collected are dropped.
     */
    static class ServiceHandler extends Handler {
        private final WeakReference<AbstractShareService> serviceRef;

        ServiceHandler(AbstractShareService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            AbstractShareService service = this.serviceRef.get();
            if (service != null) {
                service.handleCallback(msg);
            }
        }
    }
}
