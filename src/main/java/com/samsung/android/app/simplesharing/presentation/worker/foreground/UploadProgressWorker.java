/*
 * Runs one box upload as a foreground job and turns its outcome into a WorkManager result.
 * buildWork chains the steps in strict order: mark the box PREPARING, check permission and bind a
 * session before starting the upload, report preparation progress, clean up, mark UPLOADING,
 * report upload progress, signal the finish, then replace the progress notification with a
 * completion notification and mark COMPLETE. Every step uses the inherited boxId, and the
 * notification code reads the notificationConfig that initForegroundInfo builds. Any error in the
 * chain goes to onUploadError, which records it, shows a paused or error notification and returns
 * retry or failure.
 */
package com.samsung.android.app.simplesharing.presentation.worker.foreground;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.samsung.android.app.simplesharing.domain.model.ConnectivityChecker;
import com.samsung.android.app.simplesharing.domain.model.EntityTypes;
import com.samsung.android.app.simplesharing.domain.model.LinkStatus;
import com.samsung.android.app.simplesharing.domain.model.PolicyInfo;
import com.samsung.android.app.simplesharing.domain.model.error.StorageException;
import com.samsung.android.app.simplesharing.domain.model.error.TransferException;
import com.samsung.android.app.simplesharing.domain.usecase.BoxUploader;
import com.samsung.android.app.simplesharing.domain.usecase.SessionBinder;
import com.samsung.android.app.simplesharing.domain.usecase.box.ContentListLoader;
import com.samsung.android.app.simplesharing.domain.usecase.box.PermissionChecker;
import com.samsung.android.app.simplesharing.domain.usecase.box.StatusRepository;
import com.samsung.android.app.simplesharing.domain.usecase.file.FileListRepository;
import com.samsung.android.app.simplesharing.domain.usecase.notification.NotificationPolicy;
import com.samsung.android.app.simplesharing.domain.usecase.notification.UploadNotifier;
import com.samsung.android.app.simplesharing.domain.usecase.policy.GetPolicyUseCase;
import com.samsung.android.app.simplesharing.domain.usecase.task.ProgressSource;
import com.samsung.android.app.simplesharing.domain.usecase.task.UploadCleaner;
import com.samsung.android.app.simplesharing.domain.usecase.task.UploadLimiter;
import com.samsung.android.app.simplesharing.ui.StringIds;
import com.samsung.android.app.simplesharing.ui.common.util.IntentFactory;
import com.samsung.android.app.simplesharing.ui.common.util.IntentUtils;
import com.samsung.android.app.simplesharing.util.Logger;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 *  Upload progress worker class.
 */
public class UploadProgressWorker extends ForegroundWorker {
    private FileListRepository uploadRecords;
    /**
     * Consulted only when an upload fails on the daily quota, to fill in the limits shown in the
     * error message.
     */
    private GetPolicyUseCase quotaSource;
    private ContentListLoader contentLoader;
    private PermissionChecker permissionChecker;
    private UploadLimiter uploadLimiter;
    private ProgressSource taskPreparer;
    private StatusRepository statusReporter;
    private UploadNotifier uploadNotifier;
    private SessionBinder sessionBinder;
    private BoxUploader boxUploader;
    private UploadCleaner uploadCleaner;

    /**
     * Only notificationProvider goes to the base worker; the other collaborators are kept for the
     * upload chain.
     */
    UploadProgressWorker(Context context, WorkerParameters workerParams, FileListRepository contentRecords,
            GetPolicyUseCase quotaSource,
            ContentListLoader contentLoader,
            PermissionChecker permissionChecker,
            ProgressSource taskPreparer,
            UploadLimiter uploadLimiter,
            StatusRepository statusReporter,
            UploadNotifier uploadNotifier,
            SessionBinder sessionBinder,
            BoxUploader boxUploader,
            NotificationPolicy notificationProvider,
            UploadCleaner uploadCleaner) {
        super(context, workerParams, notificationProvider);
        this.uploadRecords = contentRecords;
        this.quotaSource = quotaSource;
        this.contentLoader = contentLoader;
        this.permissionChecker = permissionChecker;
        this.taskPreparer = taskPreparer;
        this.uploadLimiter = uploadLimiter;
        this.statusReporter = statusReporter;
        this.uploadNotifier = uploadNotifier;
        this.sessionBinder = sessionBinder;
        this.boxUploader = boxUploader;
        this.uploadCleaner = uploadCleaner;
    }

    /**
     * Builds the notification settings from the input data: the upload channel, the upload and
     * done icons, and the text for the preparing, uploading and paused phases. The total size is 0
     * bytes when the input has no totalContentSize.
     */
    @Override
    protected void initForegroundInfo(Data argData) {
        long totalContentSize = argData.getLong("totalContentSize", 0L);
        notificationConfig = new ForegroundNotificationConfig(
                "com.samsung.android.app.simplesharing.UPLOADING",
                StringIds.noti_channel_name_uploading,
                android.R.drawable.stat_sys_upload,
                android.R.drawable.stat_sys_upload_done,
                StringIds.preparing_to_upload,
                StringIds.uploading,
                IntentUtils.formatFileSize(getApplicationContext(), totalContentSize, 0L),
                StringIds.uploading_paused
        );
    }

    /**
     * Steps wrapped in defer are created only when the chain reaches them, so cleanup, the status
     * updates, the finish signal and uploadChunks are not built until the step before them
     * completes. prepareUpload, prepare and observeProgress are called as soon as buildWork runs.
     */
    @Override
    protected Single<Result> buildWork() {
        Logger.info("UploadProgressWorker", "run doWork : " + boxId);

        // A failure at any step skips the remaining steps, and the chain resumes in onUploadError
        // instead of ending the worker with an error.
        return statusReporter.updateStatus(boxId, LinkStatus.PREPARING)
                .andThen(prepareUpload())
                .andThen(taskPreparer.prepare(boxId))
                .flatMapCompletable(this::updateProgress)
                .andThen(Completable.defer(() -> uploadCleaner.clean(boxId)))
                .andThen(Completable.defer(() -> statusReporter.updateStatus(boxId, LinkStatus.UPLOADING)))
                .andThen(uploadLimiter.observeProgress(boxId))
                .flatMapCompletable(this::updateProgress)
                .andThen(Completable.defer(() -> uploadNotifier.onUploadFinished(boxId)))
                .andThen(Single.defer(this::uploadChunks))
                .onErrorResumeNext(this::onUploadError);
    }

    /**
     * If either the permission check or the session bind fails, zip fails and the box upload is
     * never started.
     */
    private Completable prepareUpload() {
        // Waits for both the permission check and the session, then starts the box upload
        return Single.zip(permissionChecker.check(boxId, getApplicationContext().getPackageName()), sessionBinder.bind(boxId), Pair::create)
                .flatMapCompletable(boxUploader::upload);
    }

    /**
     * Runs after the upload has finished. It loads the box entity, removes the progress
     * notification, posts a completion notification, records COMPLETE and yields success. If the
     * load fails, the notifications and status are skipped and onUploadError handles it.
     */
    private Single<Result> uploadChunks() {
        return contentLoader.load(boxId)
                .doOnSuccess(entity -> cancelNotification((int) boxId))
                .doOnSuccess(entity -> showNotification((int) -entity.getId(), buildCompleteNotification(entity)))
                .ignoreElement()
                .andThen(Completable.defer(() -> statusReporter.updateStatus(boxId, LinkStatus.COMPLETE)))
                .andThen(Single.fromCallable(Result::success));
    }

    /**
     * Takes its channel and icon from the notificationConfig set in initForegroundInfo. The
     * collapsed view shows the completion message, and the expanded inbox view adds the entity
     * summary below it.
     */
    private Notification buildCompleteNotification(EntityTypes entity) {
        String text = IntentUtils.getCompleteMessage(getApplicationContext(), entity.getContentCount());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), notificationConfig.getChannelId());
        builder.setSmallIcon(notificationConfig.getCompleteIcon());
        builder.setContentTitle(getString(StringIds.upload_complete_title));
        builder.setContentText(text);

        NotificationCompat.InboxStyle bigStyle = new NotificationCompat.InboxStyle();
        bigStyle.addLine(text);
        bigStyle.addLine(entity.getSummary());
        builder.setStyle(bigStyle);

        // A request code taken from the current time makes each completion PendingIntent distinct,
        // so FLAG_UPDATE_CURRENT does not replace the intent of one posted at a different moment.
        builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), getContentIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setAutoCancel(true);
        builder.setGroup("NOTIFICATE_COMPLETE_GROUP");
        return builder.build();
    }

    /**
     * Records the error on the box first; if that recording fails, the notification and result
     * below are skipped and the error passes on. The callable returns TRUE only for connection
     * errors, which become Result.retry without onUploadFailed. Every other error shows an error
     * notification, calls onUploadFailed and ends in Result.failure.
     */
    private Single<Result> onUploadError(Throwable throwable) {
        return statusReporter.updateError(boxId, throwable)
                .andThen(Single.fromCallable(() -> {
                    Logger.error("UploadProgressWorker", throwable);
                    String message = getString(StringIds.noti_device_error);

                    if (throwable instanceof TransferException) {
                        TransferException e = (TransferException) throwable;
                        if (TransferException.ErrorKind.CONNECT == e.getKind()) {
                            // A connection error pauses the upload instead of failing it; the text
                            // depends on whether uploads are limited to Wi-Fi.
                            int textResId = ConnectivityChecker.getInstance().isWifiOnly()
                                    ? StringIds.message_waiting_for_wifi_connection
                                    : StringIds.message_waiting_for_network_connection;
                            showPausedNotification(getString(StringIds.uploading_paused),
                                    getString(textResId));
                            Logger.info("UploadProgressWorker", "retry uploading box : " + boxId);
                            return Boolean.TRUE;
                        } else if (TransferException.ErrorKind.INTERNAL == e.getKind()) {
                            message = getString(StringIds.noti_server_internal_error);
                        } else if (e.hasErrorCode(TransferException.ErrorCode.OVERFLOW_DAILY_UPLOAD_QUOTA)) {
                            PolicyInfo policyInfo = quotaSource.execute();
                            // Converts the byte limit to whole gigabytes by integer division,
                            // which drops any fraction: 5368709120 bytes gives 5, and 1610612736
                            // bytes gives 1.
                            String fileSize = getFormattedString(StringIds.file_size,
                                    String.valueOf((int) (policyInfo.getMaxDailyUploadSize() / (1024 * 1024 * 1024))),
                                    getString(StringIds.units_gb));
                            message = getFormattedString(StringIds.noti_error_quota_exceeded,
                                    policyInfo.getDailyQuota(), fileSize);
                        } else {
                            message = getString(StringIds.noti_server_forbidden_error);
                        }
                    } else if (throwable instanceof StorageException) {
                        StorageException e = (StorageException) throwable;
                        if (StorageException.StorageErrorCode.RESOURCE_NOT_FOUND == e.getErrorCode()) {
                            message = getString(StringIds.noti_error_content_device);
                        }
                    }

                    showErrorNotification(getString(StringIds.noti_could_not_upload), message);
                    return Boolean.FALSE;
                }))
                .flatMap(result -> {
                    if (Boolean.TRUE.equals(result)) {
                        return Single.just(Result.retry());
                    } else {
                        // onUploadFailed must complete before failure is returned; if it errors,
                        // the worker's Single errors instead.
                        return uploadNotifier.onUploadFailed(boxId).toSingleDefault(Result.failure());
                    }
                });
    }

    /**
     * Opens the screen for this worker's box; the completion notification uses it as its tap
     * action.
     */
    @Override
    protected Intent getContentIntent() {
        return IntentFactory.createBoxIntent(boxId);
    }
}
