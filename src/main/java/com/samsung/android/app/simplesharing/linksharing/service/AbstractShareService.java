/*
 * Turns share start requests and the results of share work into notifications, broadcasts,
 * database updates and replies to clients, as an abstract job service base. handleStartCommand
 * reads the intent's "extra_trigger" number and either finishes the request itself or hands it to
 * serviceMessenger through notifyShareResult. Results come back as Messages on clientHandler,
 * whose Messenger is put into each forwarded intent; handleCallback routes them by request number
 * and then by result number. The fields context, database and notificationManager are not assigned
 * in this class, so they must hold values before handleStartCommand or any callback runs. Paths
 * that finish a request report it through the onTriggerStateChanged hook, which does nothing here.
 */
package com.samsung.android.app.simplesharing.linksharing.service;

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
import com.samsung.android.app.simplesharing.linksharing.SimpleShareApplication;
import com.samsung.android.app.simplesharing.linksharing.auth.AuthClient;
import com.samsung.android.app.simplesharing.linksharing.broker.PcItem;
import com.samsung.android.app.simplesharing.linksharing.common.AppLog;
import com.samsung.android.app.simplesharing.linksharing.common.ResultCodeFormatter;
import com.samsung.android.app.simplesharing.linksharing.common.ShareStateManager;
import com.samsung.android.app.simplesharing.linksharing.contact.ProfileData;
import com.samsung.android.app.simplesharing.linksharing.notification.ProgressInfo;
import com.samsung.android.app.simplesharing.linksharing.notification.ShareNotifier;
import com.samsung.android.app.simplesharing.linksharing.provider.MediaContract;
import com.samsung.android.app.simplesharing.linksharing.query.ShareCleaner;
import com.samsung.android.app.simplesharing.linksharing.receiver.IncomingShareReceiver;
import com.samsung.android.app.simplesharing.linksharing.request.ContentsDownloadRequest;
import com.samsung.android.app.simplesharing.linksharing.settings.DeletePolicy;
import com.samsung.android.app.simplesharing.linksharing.settings.FeatureFlags;
import com.samsung.android.app.simplesharing.linksharing.settings.MediaDataHelper;
import com.samsung.android.app.simplesharing.linksharing.settings.NetworkUtils;
import com.samsung.android.app.simplesharing.linksharing.settings.ToastUtil;
import com.samsung.android.app.simplesharing.linksharing.sharecode.ShareCodeNotifier;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base for share services. It is the ServiceMessenger callback and the ShareEventListener, and its
 * on* listener methods map share events onto ShareNotifier calls, broadcasts and DownloadLauncher
 * launches. Because onStartJob returns false, a job that starts this service does no work through
 * the JobService path; requests arrive through handleStartCommand.
 */
public abstract class AbstractShareService extends JobService implements ServiceMessenger.ServiceCallback, ShareEventListener {
    /**
     * Result Messages may still be queued after the service is gone. The weak reference keeps such
     * a Message from holding the destroyed service in memory, and handleMessage drops the Message
     * once the reference is cleared.
     */
    static class ServiceHandler extends Handler {

        private final WeakReference<AbstractShareService> serviceRef;

        ServiceHandler(AbstractShareService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            AbstractShareService service = serviceRef.get();
            if (service != null) {
                service.handleCallback(msg);
            }
        }
    }

    private static final String TAG = "AbstractShareService";

    protected Context context;
    protected ShareDatabase database;
    protected final int defaultStartId = -1;
    /**
     * Minimum gap of 50 ms between two progress notification updates. handleDownloadResult uses it
     * for downloads and handleUploadProgress uses it for uploads, each against its own timestamp
     * below.
     */
    private final long retryIntervalMs = 50;
    protected NotificationManager notificationManager;
    protected final ShareNotifier shareNotifier = ShareNotifier.getInstance();
    /**
     * Download requests parked when a download callback reports result -9. A later result 0 for
     * the same media id relaunches the first matching one and removes it. onDestroy empties the
     * list, so parked requests do not outlive the service.
     */
    protected ArrayList<Intent> waitingIntents = new ArrayList<>();
    /**
     * A starting value of 0 means the first progress update always passes the throttle, because
     * the current time minus 0 is far above 50 ms.
     */
    private long lastUploadNotifyTime = 0;
    private long lastDownloadNotifyTime = 0;
    /**
     * A Handler built with the default constructor uses the Looper of the thread that creates the
     * service, so handleCallback runs on that thread. handleStartCommand and the -9 download path
     * wrap it in a Messenger so the work can post its results back.
     */
    protected ServiceHandler clientHandler = new ServiceHandler(this);
    protected BroadcastReceiver broadcastReceiver;
    /**
     * The same object is passed as both arguments. notifyShareResult sends every forwarded request
     * through this messenger.
     */
    protected ServiceMessenger serviceMessenger = new ServiceMessenger(this, this);

    protected ShareStateManager shareStateManager = ShareStateManager.getInstance();

    public AbstractShareService() {
        // Rebuilds a ShareResultData from the received intent and passes only its media id on to
        // onMediaUpdated, which does nothing in this class.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ShareResultData data = new ShareResultData(intent);
                onMediaUpdated(data.getMediaId());
            }
        };
    }

    /**
     * Returns false when the intent is passed on in this service, either by falling out of the
     * switch into notifyShareResult or by a same-group retry. Returns true when the request was
     * finished here, launched elsewhere, or refused because easy share is disabled.
     */
    public boolean handleStartCommand(final Intent intent, final int startId) {
        boolean returnFlag = true;
        StringBuilder restartLog = new StringBuilder();
        restartLog.append("onStartCommand. ID = ").append(startId).append("\n")
                .append("versionName = [ ").append(SimpleShareApplication.versionName).append(" ], versionCode = [ ").append(SimpleShareApplication.versionCode).append(" ]").append("\n")
                .append("agentVersionName = [ ").append(SimpleShareApplication.agentVersionName).append(" ], agentVersionCode = [ ").append(SimpleShareApplication.agentVersionCode).append(" ]").append("\n");

        ShareResultData data = new ShareResultData(intent);
        // A request counts as Wi-Fi only when its media data1 is 1. It is deferred only when Wi-Fi
        // is also not connected. For example, media data1 of 1 on a mobile network makes this
        // true; on Wi-Fi it stays false.
        boolean isWifiOnly = data.getMediaData1() == 1 && !NetworkUtils.isWifiConnected();
        // When the intent has no trigger, the value is -1. Only the default branch handles -1,
        // which forwards it when easy share is enabled.
        int event = intent.getIntExtra("extra_trigger", -1);

        // Both extras are added before the switch, so every request forwarded from here carries
        // the reply channel for handleCallback and the start id it must report back.
        intent.putExtra("extra_client_callback", new Messenger(clientHandler));
        intent.putExtra("extra_start_id", startId);

        restartLog.append("event = [").append(event).append("]");
        AppLog.info(restartLog.toString(), TAG);

        // Triggers 7002, 7003, 3000, 2006 and 2007 are handled even when easy share is disabled.
        // Every other trigger needs AuthClient.isEasyShareEnabled. Triggers not on the list reach
        // the switch only when that check passes.
        if (event == 7002
                || event == 7003
                || event == 3000
                || event == 2006
                || event == 2007
                || AuthClient.isEasyShareEnabled(context)) {
            switch (event) {
                case 2001: {
                    putMediaExtras(data, intent);
                    // The download-all broadcast goes out before the Wi-Fi check, so it is sent
                    // even when the download itself is deferred below.
                    if (data.isDownloadAll()) {
                        broadcastIncomingShare();
                    }
                    if (isWifiOnly) {
                        AppLog.info("This is Wifi Only. Don't download now", TAG);
                        ToastUtil.show(getString(R.string.unable_wifi_connect));
                        // Download triggers retry as 2005 and upload triggers retry as 2004.
                        // retryWithTrigger decides whether that rewritten intent stays in this
                        // service or goes to DownloadLauncher.
                        return retryWithTrigger(intent, startId, event, 2005);
                    }
                    break;
                }
                case 2004:
                case 2005: {
                    // The notification id is the media id narrowed to int. cancelNotification uses
                    // the same cast.
                    notificationManager.cancel((int) data.getMediaId());
                    break;
                }
                case 2006:
                case 2007: {
                    cancelNotification(data.getMediaId());
                    broadcastIncomingShare();
                    break;
                }
                case 2008:
                case 2026: {
                    if (isWifiOnly) {
                        AppLog.info("This is Wifi Only. Don't upload now", TAG);
                        return retryWithTrigger(intent, startId, event, 2004);
                    }
                    break;
                }
                case 2011: {
                    putMediaExtras(data, intent);
                    if (isWifiOnly) {
                        AppLog.info("This is Wifi Only. Don't Upload now", TAG);
                        return retryWithTrigger(intent, startId, event, 2004);
                    }
                    break;
                }
                case 2012: {
                    putMediaExtras(data, intent);
                    if (data.isDownloadAll()) {
                        broadcastIncomingShare();
                    }
                    if (isWifiOnly) {
                        AppLog.info("This is Wifi Only. Don't download now", TAG);
                        return retryWithTrigger(intent, startId, event, 2005);
                    }
                    break;
                }
                case 2013: {
                    putMediaExtras(data, intent);
                    if (isWifiOnly) {
                        AppLog.info("This is Wifi Only. Don't upload now", TAG);
                        return retryWithTrigger(intent, startId, event, 2004);
                    }
                    break;
                }
                case 2014:
                case 2021: {
                    putMediaExtras(data, intent);
                    if (isWifiOnly) {
                        AppLog.info("This is Wifi Only. Don't Upload now", TAG);
                        return retryWithTrigger(intent, startId, event, 2004);
                    }
                    // When code generation is enabled, the stored token of the media row decides
                    // the request. An empty token rewrites the trigger to 2016. For example, media
                    // 42 with an empty token is forwarded as trigger 2016 instead of 2014 or 2021.
                    // A missing row or an SQLException leaves the trigger unchanged, and
                    // try-with-resources closes the cursor.
                    if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_GENERATE_CODE)) {
                        String where = "_id = " + data.getMediaId();
                        try (Cursor cursor = getContentResolver().query(MediaContract.MediaTable.MediaUri.CONTENT_URI, new String[]{"token"}, where, null, null)) {
                            if (cursor != null && cursor.getCount() != 0) {
                                cursor.moveToFirst();
                                String token = cursor.getString(cursor.getColumnIndex("token"));
                                if (TextUtils.isEmpty(token)) {
                                    event = 2016;
                                }
                            }
                        } catch (SQLException e) {
                            AppLog.error(e, TAG);
                        }
                    }
                    // The trigger is written back even when it did not change, so the forwarded
                    // intent always matches the event variable.
                    intent.putExtra("extra_trigger", event);
                    break;
                }
                case 2016: {
                    putMediaExtras(data, intent);
                    if (isWifiOnly) {
                        AppLog.info("This is Wifi Only. Don't upload now", TAG);
                        return retryWithTrigger(intent, startId, event, 2004);
                    }
                    // Tells the forwarded 2016 request whether partial upload is enabled, read
                    // from the feature flag at the time of the request.
                    intent.putExtra("extra_check_partial_upload",
                            FeatureFlags.isEnabled(FeatureFlags.FEATURE_PARTIAL_UPLOAD));
                    break;
                }
                case 3000: {
                    // notifyShareResult reads this long extra and narrows it to int, so the
                    // forwarded 3000 request always carries error code -10.
                    intent.putExtra("extra_error_code", -10L);
                    break;
                }
                case 6000: {
                    // The share data comes from the nested "extra_data" bundle, not from the
                    // top-level extras. A notification is shown only when isValidShareData passes,
                    // but the trigger is reported finished and nothing is forwarded either way.
                    ShareResultData shareData = new ShareResultData(intent.getBundleExtra("extra_data"));
                    if (isValidShareData(shareData)) {
                        if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_REGENERATING_SHARE_CODE)
                                && FeatureFlags.isEnabled(FeatureFlags.FEATURE_CREATE_CODE_IN_NOTI)) {
                            shareNotifier.showSharingNotificationWithCreateCode(context, notificationManager, shareData);
                        } else {
                            shareNotifier.showSharingNotification(context, notificationManager, shareData);
                        }
                    }
                    onTriggerStateChanged(startId, event);
                    return returnFlag;
                }
                case 6001:
                case 7000: {
                    cancelNotification(data.getMediaId());
                    onTriggerStateChanged(startId, event);
                    return returnFlag;
                }
                case 7001: {
                    cancelNotifications(intent.getIntegerArrayListExtra("extra_media_id_list"));
                    onTriggerStateChanged(startId, event);
                    return returnFlag;
                }
                case 7002: {
                    // Starts query 16 with context as its cookie, over media rows with status 100,
                    // 300 or 401 from app "remoteshare", newest first. The pending state and all
                    // notifications are then cleared.
                    database.startQuery(16, context,
                            MediaContract.MediaTable.MediaUri.CONTENT_URI, MediaProjection.PROJECTION_BASIC,
                            "status IN (100,300,401) AND app IN ('remoteshare')", null, "date DESC");
                    shareNotifier.clearPendingState(getApplicationContext());
                    shareNotifier.cancelGroupNotification(getApplicationContext(), notificationManager, 5001011L);
                    shareNotifier.cancelAll(notificationManager);
                    onTriggerStateChanged(startId, event);
                    return returnFlag;
                }
                case 7003: {
                    // Clears the delete policy, the cleaner, the notifications and the media
                    // state. It then starts queries 20 and 21 before starting deletes 30 and 19.
                    // If the first delete throws IllegalArgumentException, the second one is not
                    // started, and the exception is only logged.
                    DeletePolicy.clearExpiry();
                    DeletePolicy.resetUnsharedState();
                    ShareCleaner.clear();
                    shareNotifier.clearPendingState(context);
                    shareNotifier.cancelGroupNotification(context, notificationManager, 5001011L);
                    shareNotifier.cancelAll(notificationManager);
                    MediaDataHelper.resetMediaState(context, 0);
                    database.startQuery(20, context,
                            MediaContract.MediaTable.ShareUri.CONTENT_URI, MediaProjection.PROJECTION_BASIC,
                            "status!=200 AND status!=201 AND app='remoteshare' AND ( error IS NULL OR ( error != -6 AND error != -35 ))",
                            null, null);
                    database.startQuery(21, context,
                            MediaContract.MediaTable.MediaUri.CONTENT_URI, MediaProjection.PROJECTION_BASIC,
                            "status IN (100,300,401)", null, null);

                    String selectionArgs[] = {"remoteshare"};
                    try {
                        database.startDelete(30, null,
                                MediaContract.ShareUriTable.CONTENT_URI, null, null);
                        database.startDelete(19, null,
                                MediaContract.MediaTable.MediaUri.CONTENT_URI, "app=?", selectionArgs);
                    } catch (IllegalArgumentException e) {
                        AppLog.error("IllegalArgumentException exception : " + e, TAG);
                    }
                    onTriggerStateChanged(startId, event);
                    return returnFlag;
                }
                case 8000: {
                    // restartPendingTransfers puts the start id into the query cookies, and this
                    // branch does not call onTriggerStateChanged itself.
                    restartPendingTransfers(startId);
                    return returnFlag;
                }
                case 8001: {
                    // Only the foreground subclass leaves the foreground state here. The trigger
                    // is neither forwarded nor reported finished.
                    if (this instanceof ShareForegroundService) {
                        stopForeground(true);
                    }
                    return returnFlag;
                }
                default:
                    break;
            }
            // Every case that breaks instead of returning ends here. The intent, with any extras
            // added above, is passed to serviceMessenger, and the method reports false.
            notifyShareResult(intent);
            returnFlag = false;
        } else {
            AppLog.info("Easy share is disabled", TAG);
            // When easy share is disabled, a gated trigger is reported finished at once without
            // any work.
            onTriggerStateChanged(startId, event);
        }
        return returnFlag;
    }

    /**
     * Clears the share state manager before each forward. When the intent has extras, the message
     * obj is a ShareResultData carrying the trigger, the error code and all the extras. Without
     * extras, the message goes out with a null obj.
     */
    private void notifyShareResult(Intent intent) {
        shareStateManager.reset();

        Message msg = serviceMessenger.obtainMessage();
        Bundle extra = intent.getExtras();
        if (extra != null) {
            int trigger = extra.getInt("extra_trigger", -1);
            // The error code is a long extra narrowed to int, and it defaults to 0 when absent.
            // For example, the -10L set for trigger 3000 becomes -10.
            int returnCode = (int) (intent.getLongExtra("extra_error_code", 0L));
            ShareResultData data = new ShareResultData();
            data.setTrigger(trigger);
            data.setErrorCode(returnCode);
            data.setExtras(extra);
            msg.obj = data;
        }
        serviceMessenger.sendMessage(msg);
    }

    /**
     * Starts restart queries whose cookies carry the start id. The builder is reused, and each
     * build() uses the same start id. Under the global flag, query 33 for failed media rows runs
     * before any network check. The upload and download restart queries run only when there is a
     * usable connection.
     */
    protected void restartPendingTransfers(int startId) {
        ShareResultData.Builder builder = new ShareResultData.Builder();
        String where;
        ShareResultData data = builder.setStartId(startId).build();
        if (FeatureFlags.isGlobalEnabled()) {
            ShareResultData uploadFailedData = builder.setStartId(startId).build();
            String selection = "(media_box = 2 AND status IN (101, 200)) OR (media_box = 1 AND status IN (101, 102))";

            database.startQuery(33, uploadFailedData,
                    MediaContract.MediaTable.MediaUri.CONTENT_URI, MediaProjection.PROJECTION_BASIC, selection, null, null);
        }
        boolean bWifiConnect = NetworkUtils.isWifiConnected();
        if (NetworkUtils.isMobileConnected() || bWifiConnect) {
            AppLog.info("mobile connected=" + NetworkUtils.isMobileConnected() + " wifi connected=" + bWifiConnect, TAG);
            // A restriction flag of 0 is read as Wi-Fi only. So on a mobile-only connection with
            // flag 0, nothing is restarted. With Wi-Fi, or with any other flag, both restart
            // queries run.
            boolean isWifiOnly = 0 == DeletePolicy.getRestrictionFlag();
            if (!bWifiConnect && isWifiOnly) {
                AppLog.info("restartService. don't need to resume uploading/downloading.", TAG);
                return;
            }

            where = "status!=200 AND status!=-100 AND status!=600 AND status!=201 AND app='remoteshare'"
                    + " AND ( error IS NULL OR ( error != -6 AND error != -11 AND error != -18 AND error != -35 ))"
                    + " AND media_data_int2 != 2";

            database.startQuery(13, data,
                    MediaContract.MediaTable.ShareUri.CONTENT_URI, MediaProjection.PROJECTION_BASIC, where, null, null);
            AppLog.info("TRIGGER_RESTART TOKEN_UPLOAD_RESTART selection =" + where, TAG);

            // Download restart query 14 covers media rows in status 300 or 401 that are not
            // flagged with errors -38, -37 or -40, newest first. It also skips rows whose
            // media_data_int2 is 2.
            ShareResultData downloadRestart = builder.setStartId(startId).build();
            where = "status IN (300,401) AND ( error IS NULL OR ( error != -38 AND error != -37 AND error != -40))"
                    + " AND app IN ('remoteshare') AND media_data_int2 != 2";
            database.startQuery(14, downloadRestart, MediaContract.MediaTable.MediaUri.CONTENT_URI,
                    MediaProjection.PROJECTION_BASIC, where, null, "date DESC");
            AppLog.info("TRIGGER_RESTART TOKEN_DOWNLOAD_RESTART selection =" + where, TAG);
        } else {
            AppLog.info("Network connect fail", TAG);
        }
    }

    /**
     * The checks are not the same for each field. The token only has to be non-null, while the
     * share code must be non-empty. A media id of -1 or a media size of 0 also fails the check, as
     * does a null data object.
     */
    protected boolean isValidShareData(ShareResultData data) {
        return !(data == null ||
                data.getMediaId() == -1 ||
                data.getToken() == null ||
                TextUtils.isEmpty(data.getShareCode()) ||
                data.getMediaSize() == 0);
    }

    /**
     * -1 marks an unset media value. Only set values are copied, so the receiver's own defaults
     * apply to missing ones.
     */
    protected void putMediaExtras(ShareResultData data, Intent intent) {
        if (data.getMediaData1() != -1) {
            intent.putExtra("extra_media_data1", data.getMediaData1());
        }
        if (data.getMediaData2() != -1) {
            intent.putExtra("extra_media_data2", data.getMediaData2());
        }
    }

    /**
     * Rewrites the intent's trigger. If DownloadLauncher puts the old and new triggers in the same
     * group, the intent is forwarded here and false is returned. Otherwise it is launched through
     * DownloadLauncher, the old trigger is reported finished, and true is returned. For example,
     * 2001 rewritten to 2005 stays here only when both map to one group.
     */
    private boolean retryWithTrigger(Intent intent, int startId, int currentTrigger, int newTrigger) {
        boolean isStopped = false;
        intent.putExtra("extra_trigger", newTrigger);
        if (DownloadLauncher.getGroup(currentTrigger) == DownloadLauncher.getGroup(newTrigger)) {
            notifyShareResult(intent);
        } else {
            DownloadLauncher.launch(context, intent);
            isStopped = true;
            onTriggerStateChanged(startId, currentTrigger);
        }
        return isStopped;
    }

    /**
     * Sends an explicit broadcast to IncomingShareReceiver with the fixed media id 1 and the app
     * list ["remoteshare"]. The caller's media is not passed on.
     */
    protected void broadcastIncomingShare() {
        AppLog.info("Check downloadall broadcast media ID: ", TAG);
        Intent intent = new Intent(context, IncomingShareReceiver.class);
        intent.setAction("com.samsung.android.app.simplesharing.intent.ACTION_INCOMING_SHARE_MEDIA");
        intent.putExtra("extra_media_id", 1L);
        ArrayList<String> list = new ArrayList<>();
        list.add("remoteshare");
        intent.putStringArrayListExtra("extra_app_list", list);
        context.sendBroadcast(intent);
    }

    /**
     * Only download-all results reset the row and rebroadcast. Other completed downloads skip
     * both.
     */
    protected void handleDownloadAllCompleted(ShareResultData data) {
        if (data.isDownloadAll()) {
            resetDownloadAllStatus(data);
            broadcastIncomingShare();
        }
    }

    /**
     * Update 25 writes "DownloadAll" into media_data_str2 and the values MediaDataHelper adds, on
     * the single row addressed by appending the media id to the media URI.
     */
    protected void resetDownloadAllStatus(ShareResultData data) {
        ContentValues values = new ContentValues();
        values.put("media_data_str2", "DownloadAll");
        MediaDataHelper.setDownloadAllValues(context.getApplicationContext(), values);
        database.startUpdate(25, null,
                ContentUris.withAppendedId(MediaContract.MediaTable.MediaUri.CONTENT_URI, data.getMediaId()),
                values, null, null);
    }

    /**
     * Does nothing here. Callbacks call it with the result's start id and request number once a
     * request needs no further work, so an override is where completion is tracked.
     */
    @Override
    public void onTriggerStateChanged(int startId, int currentTrigger) {
    }

    /**
     * Called only for request 3000, with the same media id list used for the batch notifications,
     * even when those notifications were skipped.
     */
    public void onBatchStateChanged(int startId, int currentTrigger, List<Integer> results) {
    }

    /**
     * Parked download intents are dropped here and are not relaunched.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (waitingIntents != null) {
            waitingIntents.clear();
        }
    }

    protected void onMediaUpdated(long mediaId) {
    }

    /**
     * Shows the media update and then reports the result's request number as the finished trigger.
     */
    @Override
    public void onShareMediaUpdated(ShareResultData result) {
        shareNotifier.showMediaUpdate(AbstractShareService.this, notificationManager, result);
        onTriggerStateChanged(result.getStartId(), result.getRequest());
    }

    @Override
    public void onMediaCancelled(long mediaId) {
        shareNotifier.cancelNotificationById(context, notificationManager, (int) mediaId);
    }

    @Override
    public ProfileData createProfileData() {
        return new ProfileData.ProfileBuilder().loadProfile(context, null);
    }

    /**
     * The download-all reset and broadcast run before the completion notification is shown.
     */
    @Override
    public void onDownloadCompleted(ShareResultData result) {
        handleDownloadAllCompleted(result);
        shareNotifier.showDownloadCompleted(context, notificationManager, result);
        AppLog.info("Check downloadall DOWNLOAD COMPLETED", TAG);
    }

    @Override
    public void onMediaStopped(ShareResultData result) {
        // false selects the stop path of updateMediaStatus, which sets status 102 and the
        // download-all values.
        updateMediaStatus(result.getMediaId(), false);
    }

    @Override
    public void onResumeRequested() {
        broadcastIncomingShare();
    }

    @Override
    public void onShareStarted(ShareResultData result) {
        shareNotifier.showStatusNotification(context, notificationManager, result);
    }

    @Override
    public void onShareCancelled(ShareResultData result) {
        shareNotifier.showDownloadStopped(context, notificationManager, result);
    }

    /**
     * Builds a fresh intent instead of reusing the caller's. A share type of 0 stays 0 and any
     * other type is sent as 3. The content id list is attached only when it is non-empty.
     */
    @Override
    public void onShareRequested(ShareResultData result) {
        Intent intent = new Intent();
        intent.putExtra("extra_trigger", result.getTrigger());
        intent.putExtra("extra_media_id", result.getMediaId());
        intent.putExtra("extra_share_type", (result.getShareType() == 0) ? 0 : 3);
        intent.putExtra("extra_resume", result.isResume());
        putMediaExtras(result, intent);

        if (result.getContentIds() != null && !result.getContentIds().isEmpty()) {
            intent.putIntegerArrayListExtra("extra_content_id_list", result.getContentIds());
        }
        DownloadLauncher.launch(context, intent);
    }

    @Override
    public void onNotificationUpdate(ShareResultData result) {
        shareNotifier.updateNotification(notificationManager, result.getNotificationId());
    }

    @Override
    public void onShareFailed(ShareResultData result) {
        shareNotifier.showStatusNotification(context, notificationManager, result);
    }

    /**
     * 리퀘스트 쓰레드로 부터의 콜백을 처리한다.
     *
     * @param msg
     */
    private void handleCallback(Message msg) {
        // Only ShareResultData objects are handled. A message with any other obj, or with none, is
        // logged as an error. Unknown request numbers fall to the default and are ignored without
        // reporting completion.
        if (msg.obj instanceof ShareResultData) {
            ShareResultData result = (ShareResultData) msg.obj;
            AppLog.info(String.format(Locale.US,
                            "callback. req=%s, result=%s, mediaId=%d, wifiOnly=%d, pausedBy=%d",
                            ResultCodeFormatter.formatRequest(result.getRequest()),
                            ResultCodeFormatter.formatResult(result.getResult()),
                            result.getMediaId(),
                            result.getMediaData1(),
                            result.getMediaData2()),
                    TAG);

            switch (result.getRequest()) {
                case 2001:
                case 2012: {
                    handleDownloadResult(result);
                    break;
                }
                case 2004: {
                    // Under the broker defer flag, a deferred share of type 0 starts query 34 for
                    // the row's recipient_ids, with the result as cookie, instead of showing a
                    // status notification. In both cases the trigger is reported finished.
                    if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_BROKER_DEFER_SHARE)
                            && result.getDeferShareFlag() == 1 && result.getShareType() == 0) {
                        database.startQuery(34, result, MediaContract.MediaTable.MediaUri.CONTENT_URI,
                                new String[]{"recipient_ids"}, "_id = " + result.getMediaId(), null, null);
                    } else {
                        shareNotifier.showStatusNotification(context, notificationManager, result);
                    }
                    onTriggerStateChanged(result.getStartId(), result.getRequest());
                    break;
                }
                case 2005: {
                    shareNotifier.showDownloadStopped(context, notificationManager, result);
                    onTriggerStateChanged(result.getStartId(), result.getRequest());
                    break;
                }
                case 2006:
                case 2007: {
                    cancelNotification(result.getMediaId());
                    onTriggerStateChanged(result.getStartId(), result.getRequest());
                    break;
                }
                // Upload-family requests share one result table. Results 0, 8 and 9 do nothing, 1
                // and 2 only update progress, 7 goes to handleUploadFinished, and -39 shows a
                // share code notification. None of these report the trigger finished here; the
                // other results do.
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
                case 2026: {
                    switch (result.getResult()) {
                        case -39: {
                            handleShareCodeNotification(result);
                            break;
                        }
                        case -36:
                        case -10: {
                            shareNotifier.showStatusNotification(context, notificationManager, result);
                            onTriggerStateChanged(result.getStartId(), result.getRequest());
                            break;
                        }
                        case -33:
                        case 3:
                        case 5: {
                            cancelNotification(result.getMediaId());
                            onTriggerStateChanged(result.getStartId(), result.getRequest());
                            break;
                        }
                        case -31:
                        case -14:
                        case -12:
                        case -2: {
                            // Network-type failures reuse the network download error title as the
                            // message of the send-failure notification.
                            showFailure(result, R.string.noti_error_title_net_download);
                            onTriggerStateChanged(result.getStartId(), result.getRequest());
                            break;
                        }
                        case -20: {
                            ToastUtil.showWarning(context);
                            cancelNotification(result.getMediaId());
                            onTriggerStateChanged(result.getStartId(), result.getRequest());
                            break;
                        }
                        case -9:
                        case 10: {
                            onTriggerStateChanged(result.getStartId(), result.getRequest());
                            break;
                        }
                        case 0:
                        case 8:
                        case 9: {
                            // do nothing
                            break;
                        }
                        case 1: {
                            handleUploadStarted(result);
                            break;
                        }
                        case 2: {
                            handleUploadProgress(result);
                            break;
                        }
                        case 4: {
                            cancelNotification(result.getMediaId());
                            shareNotifier.showStatusNotification(context, notificationManager, result);
                            onTriggerStateChanged(result.getStartId(), result.getRequest());
                            break;
                        }
                        case 7: {
                            handleUploadFinished(result);
                            break;
                        }
                        default: {
                            showFailure(result, R.string.noti_error_title_server_download);
                            onTriggerStateChanged(result.getStartId(), result.getRequest());
                        }
                    }
                    break;
                }
                // Request 2016 is only passed to the client, and the trigger is not reported
                // finished here.
                case 2016: {
                    forwardCallbackMessage(result);
                    break;
                }
                // When the create-code-in-notification flag is on, the client reply is followed by
                // status query 31 for this media row. Either way the trigger is then reported
                // finished.
                case 2018: {
                    forwardCallbackMessage(result);
                    if (FeatureFlags.isEnabled(FeatureFlags.FEATURE_CREATE_CODE_IN_NOTI)) {
                        String where = "_id = " + result.getMediaId();
                        database.startQuery(31, result,
                                MediaContract.MediaTable.MediaUri.CONTENT_URI, MediaProjection.PROJECTION_STATUS, where, null, null);
                    }
                    onTriggerStateChanged(result.getStartId(), result.getRequest());
                    break;
                }
                // The two lists are read in parallel. A type of 2 makes the value a media id,
                // which is written into the result before a status notification is shown. Any
                // other type passes the value to showBatchStatus. For example, types [2, 1] and
                // values [10, 3] show status for media 10, then a batch status for 3. Unequal
                // sizes skip the loop.
                case 3000: {
                    List<Integer> list = result.getResultTypes();
                    List<Integer> mediaIdList = result.getResultValues();

                    if (list != null && mediaIdList != null && (mediaIdList.size() == list.size())) {
                        for (int count = 0; count < mediaIdList.size(); count++) {
                            int key = list.get(count);
                            int value = mediaIdList.get(count);
                            if (key == 2) {
                                result.setMediaId((long) value);
                                shareNotifier.showStatusNotification(context, notificationManager, result);
                            } else {
                                shareNotifier.showBatchStatus(context, notificationManager, value,
                                        result.getMediaData1(), result.getMediaData2());
                            }
                        }
                    }
                    onBatchStateChanged(result.getStartId(), result.getRequest(), mediaIdList);
                    break;
                }
                // The client is told first. The notification is cancelled only on result 0, and
                // the trigger is reported finished for every result.
                case 4000: {
                    forwardCallbackMessage(result);
                    if (result.getResult() == 0) {
                        cancelNotification(result.getMediaId());
                    }
                    AppLog.info("TOKEN_REQ_DELETE_DIRECTORY - " + result.getResult(), TAG);
                    onTriggerStateChanged(result.getStartId(), result.getRequest());
                    break;
                }
                case 5000: {
                    handleGetSharedContentsInfo(result);
                    onTriggerStateChanged(result.getStartId(), result.getRequest());
                    break;
                }
                // The child device info path sends its own reply and does not report the trigger
                // finished.
                case 5002: {
                    handleGetChildDeviceInfo(result);
                    break;
                }
                case 5003: {
                    handleGetSharePolicy(result);
                    onTriggerStateChanged(result.getStartId(), result.getRequest());
                    break;
                }
                default:
                    break;
            }
        } else {
            AppLog.error("Unexpected ERROR: msg should contain Share media data", TAG);
        }
    }

    /**
     * 다운로드 중에 발생하는 콜백을 처리한다.
     *
     * @param result 콜백 결과
     */
    private void handleDownloadResult(ShareResultData result) {
        // sendServiceStart decides whether the trigger is reported finished at the end. It is
        // cleared for result 0, whose work continues through query 11, for progress result 2, and
        // for result 1 with an empty download URL.
        boolean sendServiceStart = true;
        switch (result.getResult()) {
            case -36: {
                shareNotifier.showDownloadStopped(context, notificationManager, result);
                break;
            }
            case -33:
            case 5: {
                cancelNotification(result.getMediaId());
                break;
            }
            case -31:
            case -14:
            case -12:
            case -2: {
                showErrorNotification(result, getString(R.string.noti_error_title_net_download));
                break;
            }
            case -30:
            case -5:
            case -4: {
                showErrorNotification(result, getString(R.string.noti_error_title_device_download));
                break;
            }
            // Result -19 marks the row as status 200, removes its notification and shows a toast
            // whose text is formatted with 100.
            case -19: {
                updateMediaStatus(result.getMediaId(), true);
                cancelNotification(result.getMediaId());
                ToastUtil.show(getString(R.string.exceed_download_error, 100));
                break;
            }
            case -10: {
                shareNotifier.showDownloadStopped(context, notificationManager, result);
                break;
            }
            // The request is rebuilt as trigger 2001 with a new reply Messenger and parked in
            // waitingIntents. Because sendServiceStart stays true, the current trigger is still
            // reported finished. The parked intent is relaunched when the same media id later
            // finishes with result 0.
            case -9: {
                AppLog.debug("Download for mediaId = " + result.getMediaId() + " on progress", TAG);
                Intent intent = new Intent();
                intent.putExtra("extra_media_id", result.getMediaId());
                intent.putExtra("extra_trigger", 2001);
                intent.putExtra("extra_client_callback", new Messenger(clientHandler));
                putMediaExtras(result, intent);
                ArrayList<Integer> contentIds = result.getContentIds();
                if (contentIds != null) {
                    intent.putExtra("extra_content_id_list", contentIds);
                }
                waitingIntents.add(intent);
                break;
            }
            case 0: {
                ArrayList<Integer> contentIds = result.getContentIds();
                String selection = null;
                // Content ids narrow the file query. For example, [3, 7] gives "_id IN (3, 7)",
                // while a null or empty list leaves the selection null, so every content row under
                // this media id is read.
                if (contentIds != null && !contentIds.isEmpty()) {
                    selection = "_id IN (" + TextUtils.join(", ", contentIds) + ")";
                }
                AppLog.verbose("download : " + "RESULT_OK" + " query files, contentIds=" + selection, TAG);

                sendServiceStart = false;
                cancelNotification(result.getMediaId());
                Uri uri = ContentUris.withAppendedId(MediaContract.ContentUriTable.CONTENT_URI, result.getMediaId());
                database.startQuery(11, result,
                        uri, MediaProjection.PROJECTION_ITEM, selection, null, null);
                // Relaunches only the first parked intent for this media id. Breaking right after
                // the remove stops the for-each iterator before it touches the list it just
                // changed, which for an ArrayList would throw ConcurrentModificationException.
                for (Intent intent : waitingIntents) {
                    Long mediaId = intent.getLongExtra("extra_media_id", -1);
                    if (mediaId == result.getMediaId()) {
                        AppLog.info("mWaitingServiceList - download again in mWaitingServiceList"
                                + mediaId, TAG);
                        DownloadLauncher.launch(context, intent);
                        waitingIntents.remove(intent);
                        break;
                    }
                }
                break;
            }
            case 1: {
                if (!TextUtils.isEmpty(result.getDownloadUrl())) {
                    ProgressInfo progressInfo = new ProgressInfo(result);
                    AppLog.verbose(progressInfo.toString(), TAG);
                    shareNotifier.showDownloadStart(context, notificationManager, result.getMediaId(), progressInfo);
                } else {
                    shareNotifier.dismissNotification(this, notificationManager, result.getMediaId());
                    sendServiceStart = false;
                }
                break;
            }
            case 2: {
                ProgressInfo progressInfo = new ProgressInfo(result);
                AppLog.verbose(progressInfo.toString(), TAG);
                // Throttles download progress. For example, with the last update at 1000 ms, an
                // update at 1030 ms is skipped and one at 1060 ms is shown. A progress of 100 is
                // always shown, so the final state is not dropped.
                if (System.currentTimeMillis() - lastDownloadNotifyTime > retryIntervalMs ||
                        progressInfo.getProgress() == 100) {
                    lastDownloadNotifyTime = System.currentTimeMillis();
                    shareNotifier.showDownloadProgress(context, notificationManager, progressInfo, result.getMediaId());
                }
                sendServiceStart = false;
                break;
            }
            case 4: {
                cancelNotification(result.getMediaId());
                shareNotifier.showDownloadStopped(context, notificationManager, result);
                break;
            }
            case 6: {
                ToastUtil.show(getString(R.string.error_exceed_memory));
                cancelNotification(result.getMediaId());
                break;
            }
            default: {
                cancelNotification(result.getMediaId());
                shareNotifier.showErrorNotification(context, notificationManager, result,
                        getString(R.string.noti_error_title_server_download));
            }
        }

        if (sendServiceStart) {
            onTriggerStateChanged(result.getStartId(), result.getRequest());
        }
    }

    private void handleShareCodeNotification(ShareResultData result) {
        ContentsDownloadRequest contentsDownloadRequest = new ContentsDownloadRequest(result);
        ShareCodeNotifier.showNotification(context, result, contentsDownloadRequest);
    }

    /**
     * Builds the completion broadcast with the share code and contents token. Result -41 adds
     * no_contents true, and 0 adds the media id and no_contents false. Other results leave both
     * extras out. The expiry alarm is scheduled for every result, then the result code is sent as
     * what to the client, and the broadcast goes out last.
     */
    private void handleGetSharedContentsInfo(ShareResultData result) {
        AppLog.info("TOKEN_REQ_GET_SHARED_CONTENTS_INFO", TAG);
        Messenger messenger = result.getMessenger();
        int resultCode = result.getResult();
        long mediaId = result.getMediaId();
        Intent intent = new Intent();
        intent.setAction("com.samsung.android.app.simplesharing.action.ACTION_COMPLETE_SHARE_CODE_QUERY");
        intent.putExtra("extra_share_code", result.getShareCodeValue());
        intent.putExtra("extra_contents_token", result.getContentsToken());
        switch (resultCode) {
            case -41: {
                AppLog.debug("TOKEN_REQ_GET_SHARED_CONTENTS_INFO : RESULT_NO_CONTENTS", TAG);
                intent.putExtra("extra_no_contents", true);
                break;
            }
            case -1: {
                AppLog.error("RESULT_ERROR"
                        + " : errorCode = [ " + result.getErrorCode()
                        + " ], errorMessage = [ " + result.getErrorMessage() + " ]", TAG);
                break;
            }
            case 0: {
                AppLog.info("TOKEN_REQ_GET_SHARED_CONTENTS_INFO : "
                        + "RESULT_OK, mediaId = " + mediaId, TAG);
                intent.putExtra("extra_media_id", mediaId);
                intent.putExtra("extra_no_contents", false);
                break;
            }
            default: {
                AppLog.error("TOKEN_REQ_GET_SHARED_CONTENTS_INFO : result = " + resultCode, TAG);
            }
        }
        scheduleExpireAlarm(result);
        try {
            Message getSharedContentsMsg = Message.obtain();
            getSharedContentsMsg.what = resultCode;
            // A null client messenger throws NullPointerException here. It is caught and logged,
            // so the broadcast below is still sent.
            messenger.send(getSharedContentsMsg);
        } catch (RemoteException e) {
            AppLog.error("RemoteException TOKEN_REQ_GET_SHARED_CONTENTS_INFO", TAG);
        } catch (NullPointerException e) {
            AppLog.error("NullPointException TOKEN_REQ_GET_SHARED_CONTENTS_INFO", TAG);
        }
        this.sendBroadcast(intent);
    }

    /**
     * An expire time of 0 or one already in the past schedules nothing. The media id narrowed to
     * int is the PendingIntent request code, so a second alarm for the same media id replaces the
     * first. The service intent itself carries no extras.
     */
    private void scheduleExpireAlarm(ShareResultData data) {
        long mediaId = data.getMediaId();
        long expireTime = data.getExpireTime();
        AppLog.info("handleGetSharedContentsInfoExpireTime: mediaId = " + mediaId, TAG);
        if (expireTime == 0 || expireTime <= System.currentTimeMillis()) {
            AppLog.info("expireTime is invalid or already expired", TAG);
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent removeItemsService = new Intent(context, RemoveItemsService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, (int) mediaId, removeItemsService, 0);
        // RTC alarms use wall-clock time and do not wake the device. Under the global flag,
        // setExactAndAllowWhileIdle also lets the alarm fire while the device is idle.
        if (FeatureFlags.isGlobalEnabled()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, expireTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC, expireTime, pendingIntent);
        }
        AppLog.info("Alarm set for " + mediaId + " @ " + expireTime, TAG);
    }

    /**
     * Clears the media's current notification before showing the send-failure notification, which
     * gets the result number as its error code.
     */
    private void showFailure(ShareResultData result, int messageResId) {
        long mediaId = result.getMediaId();
        cancelNotification(mediaId);
        int errorCode = result.getResult();
        String notiTitle = getString(R.string.noti_failed_send);
        String errorMessage = getString(messageResId);
        shareNotifier.showSendFailure(context, notificationManager, mediaId, notiTitle, errorMessage, errorCode);
    }

    /**
     * Passes the result to the client first. For requests 2017, 2022 and 2009, it also broadcasts
     * the new outgoing media. It then starts status query 31 with a fresh cookie that holds only
     * the media id and the start id, and it does not report the trigger finished here.
     */
    private void handleUploadFinished(ShareResultData result) {
        Bundle bundle = result.getBundle();
        int token = result.getRequest();
        int returnCode = result.getResult();
        long mediaId = result.getMediaId();

        ShareResultData.Builder builder = new ShareResultData.Builder();
        builder.setMediaId(mediaId).setStartId(result.getStartId());

        forwardCallbackToClient(result.getMessenger(), bundle, token, returnCode, result.getData());

        if (token == 2017
                || token == 2022
                || token == 2009) {
            broadcastOutgoingNewMedia(result);
        }

        String where = "_id = " + mediaId;
        database.startQuery(31, builder.build(),
                MediaContract.MediaTable.MediaUri.CONTENT_URI, MediaProjection.PROJECTION_STATUS, where, null, null);
    }

    private void handleUploadProgress(ShareResultData result) {
        long totalSize = result.getTotalSize();
        // The percentage is the sent size over the total size, times 100. For example, 512 of 1024
        // bytes gives 50. A value that narrows to 100 always passes the 50 ms throttle.
        float percentage = ((float) result.getDownloadedSize() / totalSize) * 100;
        if (System.currentTimeMillis() - lastUploadNotifyTime > retryIntervalMs ||
                (int) percentage == 100) {
            ProgressInfo progressInfo = new ProgressInfo(result, true);
            lastUploadNotifyTime = System.currentTimeMillis();
            shareNotifier.showUploadProgress(context, notificationManager, progressInfo, result.getMediaId());
        }
    }

    /**
     * A download URL means the upload has a target, so a progress start notification is shown.
     * Without one, a "preparing" notification is shown instead.
     */
    private void handleUploadStarted(ShareResultData result) {
        if (!TextUtils.isEmpty(result.getDownloadUrl())) {
            ProgressInfo progressInfo = new ProgressInfo(result, true);
            shareNotifier.showUploadStart(context, notificationManager, result.getMediaId(), progressInfo);
        } else {
            shareNotifier.showPrepareNotification(context, notificationManager, result.getMediaId(),
                    context.getString(R.string.noti_upload_prepare));
        }
    }

    /**
     * Replies to the client with the result code under "extra_sent_results". On result 0 the PC
     * list is added, but a null list returns without any reply. Result -42 also records a
     * no-contents policy flag. A null messenger is caught and logged.
     */
    private void handleGetChildDeviceInfo(ShareResultData result) {
        int returnCode = (int) result.getResult();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_sent_results", returnCode);
        Messenger messenger = result.getMessenger();
        Message message = Message.obtain();
        message.setData(bundle);

        switch (returnCode) {
            case 0: {
                ArrayList<PcItem> pcList = result.getPcList();
                if (pcList != null) {
                    bundle.putParcelableArrayList("extra_pc_list", pcList);
                    bundle.putInt("extra_sent_results", returnCode);
                } else {
                    return;
                }
                break;
            }
            case -42: {
                AppLog.debug("No Contents in PC", TAG);
                DeletePolicy.setNoContents(true);
                break;
            }
            case -1: {
                AppLog.error("RESULT_ERROR PC", TAG);
                break;
            }
            default: {
                break;
            }
        }
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            AppLog.error("RemoteException in TOKEN_REQ_GET_CHILD_DEVICE_INFO", TAG);
        } catch (NullPointerException e) {
            AppLog.error("Callback is null", TAG);
        }
    }

    /**
     * On result 0, the "quota" and "max_file_size" strings are parsed as longs and stored along
     * with the current time. The reply carries the result code in arg1, and with no messenger it
     * is only logged.
     */
    private void handleGetSharePolicy(ShareResultData result) {
        int returnCode = (int) result.getResult();
        Bundle bundle = result.getBundle();
        Messenger messenger = result.getMessenger();
        switch (returnCode) {
            case 0: {
                AppLog.info("TOKEN_REQ_GET_SHARE_POLICY : RESULT_OK", TAG);
                String maxCnt = bundle.getString("quota");
                String maxFileSize = bundle.getString("max_file_size");
                DeletePolicy.setQuota(Long.parseLong(maxCnt));
                DeletePolicy.setLastPolicyTime(System.currentTimeMillis());
                DeletePolicy.setMaxFileSize(Long.parseLong(maxFileSize));
                break;
            }
            case -1: {
                AppLog.error("TOKEN_REQ_GET_SHARE_POLICY : RESULT_ERROR", TAG);
                break;
            }
            default:
                break;
        }
        try {
            if (messenger != null) {
                Message message = Message.obtain();
                message.arg1 = returnCode;
                messenger.send(message);
            } else {
                AppLog.info("Handler is null", TAG);
            }
        } catch (RemoteException e) {
            AppLog.error("RemoteException in TOKEN_REQ_GET_SHARE_POLICY", TAG);
        }
    }

    /**
     * Callback 메세지를 클라이언트로 전달한다.
     *
     * @param result ShareResultData
     */
    private void forwardCallbackMessage(ShareResultData result) {
        forwardCallbackToClient(result.getMessenger(), result.getBundle(),
                result.getRequest(), result.getResult(), result.getData());
    }

    /**
     * 콜백 메시지를 Messenger를 이용하여 클라이언트로 전달한다.
     *
     * @param messenger Client의 콜백 함수를 가진 Messenger 객체
     * @param bundle    전달할 번들
     * @param token     메시지 타입
     * @param result    결과값
     * @param extra     추가 정보를 위한 Object
     */
    private void forwardCallbackToClient(Messenger messenger, Bundle bundle, int token, int result, Object extra) {
        String msgToken = ResultCodeFormatter.formatRequest(token);
        String msgResult = ResultCodeFormatter.formatResult(result);
        AppLog.info("sendCallbackMsgToClient. token : "
                + msgToken + ", result : " + msgResult, TAG);
        if (messenger != null) {
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            msg.what = token;
            msg.arg1 = result;
            if (extra != null) {
                msg.obj = extra;
            }
            if (bundle != null) {
                data.putAll(bundle);
                msg.setData(data);
            }
            try {
                messenger.send(msg);
            } catch (RemoteException e1) {
                AppLog.error(e1, TAG);
            }
        }
    }

    /**
     * Media id defaults to 0 when absent. expire_time takes the millisecond value when it is
     * non-zero, and falls back to getExpireTime otherwise.
     */
    private void broadcastOutgoingNewMedia(ShareResultData result) {
        Intent intent = new Intent(this, IncomingShareReceiver.class);
        intent.setAction("com.samsung.android.coreapps.rshare.intent.ACTION_OUTGOING_NEW_MEDIA");
        intent.putExtra("extra_media_id", result.getMediaIdOrDefault(0L));

        if (result.getExpireTimeMs() != 0) {
            intent.putExtra("expire_time", result.getExpireTimeMs());
        } else {
            intent.putExtra("expire_time", result.getExpireTime());
        }

        this.sendBroadcast(intent);
    }

    protected void cancelNotifications(ArrayList<Integer> mediaIdList) {
        for (Integer mediaId : mediaIdList) {
            cancelNotification(mediaId.intValue());
        }
    }

    protected void cancelNotification(long mediaId) {
        shareNotifier.cancelNotificationById(context, notificationManager, (int) mediaId);
    }

    private void showErrorNotification(ShareResultData result, String notiMessage) {
        cancelNotification(result.getMediaId());
        shareNotifier.showErrorNotification(context, notificationManager, result, notiMessage);
    }

    /**
     * true sets status 200 through update 26. false sets status 102 with the download-all values
     * through update 23. Both address the single row by appending the media id to the media URI.
     */
    protected void updateMediaStatus(long mediaId, boolean isExceedCount) {
        AppLog.info("updateStatus : media ID: " + mediaId + " isExceedCount = " + isExceedCount, TAG);
        ContentValues values = new ContentValues();
        if (isExceedCount) {
            values.put("status", 200);
            database.startUpdate(26, null,
                    ContentUris.withAppendedId(MediaContract.MediaTable.MediaUri.CONTENT_URI, mediaId), values, null, null);
        } else {
            values.put("status", 102);
            values.put("media_data_str2", "DownloadAll");
            MediaDataHelper.setDownloadAllValues(context.getApplicationContext(), values);
            database.startUpdate(23, null,
                    ContentUris.withAppendedId(MediaContract.MediaTable.MediaUri.CONTENT_URI, mediaId), values, null, null);
        }
    }

    /**
     * Network type -1 schedules job 701001 for any network, and type 2 schedules job 701002 for an
     * unmetered network. Both jobs go to NetworkChangeService after at least 5 seconds. Other
     * types schedule nothing. The pending check keeps an existing job in place, since scheduling
     * the same id again would replace it.
     */
    protected void scheduleNetworkChangeJob() {
        int networkType = NetworkUtils.getNetworkType();
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putInt("extra_network_type", networkType);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        switch (networkType) {
            case -1: {
                if (!hasPendingJob(701001, jobScheduler)) {
                    jobScheduler.schedule(new JobInfo.Builder(701001,
                            new ComponentName(context, NetworkChangeService.class))
                            .setExtras(persistableBundle)
                            .setMinimumLatency(5000L)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .build());
                }
                break;
            }
            case 2: {
                if (!hasPendingJob(701002, jobScheduler)) {
                    jobScheduler.schedule(new JobInfo.Builder(701002,
                            new ComponentName(context, NetworkChangeService.class))
                            .setExtras(persistableBundle)
                            .setMinimumLatency(5000L)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                            .build());
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Scans this app's pending jobs for the id, giving a linear pass over the scheduler's list.
     */
    private boolean hasPendingJob(int jobId, JobScheduler jobScheduler) {
        for (JobInfo info : jobScheduler.getAllPendingJobs()) {
            if (info.getId() == jobId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning false tells JobScheduler that no work is still running, so the job ends at
        // once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks JobScheduler not to reschedule a job that is stopped.
        return false;
    }
}
