/*
 * Runs a box download under the foreground notification provided by the base class.
 * setupNotification builds the notification text from the input. runDownload then marks the box
 * DOWNLOADING, defers the chosen contents, tracks progress, refreshes the box, downloads the files
 * and ends in completeDownload. Any failure goes to handleError, which records it and asks
 * checkRecoverableError whether only the connection was lost: that case shows a paused
 * notification and yields Result.retry, and every other case shows an error message and yields
 * Result.failure. contentIds is set in setupNotification, so that must run before runDownload and
 * createOpenIntent.
 */
package com.samsung.android.app.simplesharing.presentation.worker.foreground;

import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.domain.model.LinkStatus;
import com.samsung.android.app.simplesharing.domain.model.StorageInfo;
import com.samsung.android.app.simplesharing.domain.model.error.StorageException;
import com.samsung.android.app.simplesharing.domain.model.error.TransferException;
import com.samsung.android.app.simplesharing.domain.usecase.BoxRepository;
import com.samsung.android.app.simplesharing.domain.usecase.download.DeferredRepository;
import com.samsung.android.app.simplesharing.domain.usecase.download.DownloadRepository;
import com.samsung.android.app.simplesharing.domain.usecase.download.FileRepository;
import com.samsung.android.app.simplesharing.domain.usecase.notification.NotificationPolicy;
import com.samsung.android.app.simplesharing.domain.usecase.settings.FileListRepository;
import com.samsung.android.app.simplesharing.domain.usecase.status.StatusRepository;
import com.samsung.android.app.simplesharing.ui.common.util.IntentFactory;
import com.samsung.android.app.simplesharing.ui.common.util.MessageUtils;
import com.samsung.android.app.simplesharing.util.Logger;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Worker to handle download in background
 */
public class DownloadProgressWorker extends ForegroundWorker {
    /**
     * Null when the input has no contentIds entry.
     */
    private List<Long> contentIds;

    private FileRepository fileRepository;
    private BoxRepository boxRepository;

    private FileListRepository contentRepository;
    private DeferredRepository downloadRepository;
    private DownloadRepository progressRepository;
    private StatusRepository statusRepository;

    DownloadProgressWorker(Context context, WorkerParameters workerParams,
                           FileListRepository contentRepository,
                           DeferredRepository downloadRepository,
                           DownloadRepository progressRepository,
                           FileRepository fileRepository,
                           StatusRepository statusRepository,
                           NotificationPolicy notificationPolicy,
                           BoxRepository boxRepository) {

        super(context, workerParams, notificationPolicy);
        this.contentRepository = contentRepository;
        this.downloadRepository = downloadRepository;
        this.progressRepository = progressRepository;
        this.fileRepository = fileRepository;
        this.statusRepository = statusRepository;
        this.boxRepository = boxRepository;
    }

    /**
     * Null stays null, and an empty array gives an empty list, with elements boxed in order.
     */
    private List<Long> toLongList(long[] array) {
        if (array == null) {
            return null;
        }

        List<Long> list = new ArrayList<>(array.length);

        for (long element : array) {
            list.add(element);
        }

        return list;
    }

    /**
     * Result.retry is returned only when checkRecoverableError gives exactly Boolean.TRUE. Otherwise
     * downloadFiles still runs for the box (an error of its own is dropped) before Result.failure is returned.
     */
    private Single<Result> handleError(Throwable throwable) {
        return statusRepository.setError(boxId, throwable)
                .andThen(checkRecoverableError(throwable))
                .flatMap(isRecoverable -> {
                    if (Boolean.TRUE.equals(isRecoverable)) {
                        return Single.just(Result.retry());
                    } else {
                        return fileRepository.downloadFiles(boxId).onErrorComplete()
                                .toSingleDefault(Result.failure());
                    }
                });
    }

    /**
     * Returns 0 only for a CONNECT error, which checkRecoverableError reads as recoverable, and
     * that branch shows the paused notification itself. Kinds are checked before codes, so an
     * INTERNAL error gets the internal message whatever codes it carries.
     */
    private int resolveErrorString(TransferException error) {
        int resId = 0;

        if (TransferException.ErrorKind.CONNECT == error.getKind()) {
            // set paused
            int connectString = contentRepository.getStorageInfo().isWifiRequired() ?
                    R.string.message_waiting_for_wifi_connection : R.string.message_waiting_for_network_connection;

            // The paused text asks to wait for Wi-Fi when the storage settings require it, and for
            // any network otherwise.
            showPausedNotification(resolveString(R.string.download_paused), resolveString(connectString));
            Logger.d("DownloadProgressWorker", "retry downloading box : " + boxId);

        } else if (TransferException.ErrorKind.INTERNAL == error.getKind()) {
            resId = R.string.noti_server_internal_error;

        } else if (error.hasAnyCode(TransferException.ErrorCode.FILE_NOT_EXIST,
                TransferException.ErrorCode.PUBLIC_TOKEN_INVALID_VALUE)) {
            resId = R.string.noti_error_file_recalled_by_sender;

        } else if (error.hasCode(TransferException.ErrorCode.EXCEED_DOWNLOAD_COUNT)) {
            resId = R.string.noti_server_forbidden_error;
            // Besides the notification text, the user gets an immediate toast. The plural quantity
            // and the format argument are both 100.
            MessageUtils.showToast(getApplicationContext(), resolveFormattedString(R.plurals.message_exceed_download_count, 100, 100));

        } else {
            // Every other transfer error falls back to the forbidden message.
            resId = R.string.noti_server_forbidden_error;
        }

        return resId;
    }

    /**
     * Starts from the generic device error, which only a TransferException or a no-space
     * StorageException changes. For example, a STORAGE_NO_SPACE error with storage type INTERNAL
     * shows the internal storage message, and any other storage type gets the SD card one.
     */
    private Single<Boolean> checkRecoverableError(Throwable throwable) {
        return Single.fromCallable(() -> {
            Logger.e("DownloadProgressWorker", throwable);
            int resId = R.string.noti_device_error;

            if (throwable instanceof TransferException) {
                resId = resolveErrorString((TransferException) throwable);

                // 0 means the paused notification is already shown, so the error update below is
                // skipped.
                if (resId == 0) {
                    return true;
                }

            } else if (throwable instanceof StorageException) {

                if (((StorageException) throwable).hasAnyCode(
                        StorageException.StorageErrorCode.STORAGE_NO_SPACE,
                        StorageException.StorageErrorCode.STORAGE_NO_SPACE_PAUSE)) {

                    resId = contentRepository.getStorageInfo().getStorageType() == StorageInfo.StorageType.INTERNAL ?
                            R.string.noti_internal_storage_issue_no_space_on_internal_storage :
                            R.string.noti_sd_card_issue_no_space_on_sd_card;
                }
            }

            // Every non-recoverable path ends here, updating the notification with the download
            // error title and the chosen message.
            updateNotification(resolveString(R.string.noti_error_title_download), resolveString(resId));
            return false;
        });
    }

    private Single<Result> completeDownload() {
        return statusRepository.updateStatus(boxId, LinkStatus.COMPLETE).andThen(
                Single.fromCallable(() -> {
                    // Runs after the COMPLETE status is stored. It uses the completed text from
                    // notificationConfig before returning Result.success.
                    updateNotification(resolveString(R.string.noti_file_downloaded),
                            notificationConfig.getCompletedText());
                    return Result.success();
                }));
    }

    @Override
    protected void setupNotification(Data inputData) {
        contentIds = toLongList(inputData.getLongArray("contentIds"));

        // For example, firstFileName "a.jpg" with three ids formats noti_ongoing_file with "a.jpg"
        // and 2. With one id the name is used alone, and with no name the download error title is
        // used.
        String contents = Optional.ofNullable(inputData.getString("firstFileName"))
                .map(fileName -> (contentIds.size() == 1) ? fileName :
                        String.format(Locale.getDefault(),
                                resolveString(R.string.noti_ongoing_file),
                                fileName, contentIds.size() - 1))
                .orElse(resolveString(R.string.noti_error_title_download));

        // Uses the same DOWNLOADING channel id as DeferWorker, so both workers post on one
        // channel.
        notificationConfig = new ForegroundNotificationConfig(
                "com.samsung.android.app.simplesharing.DOWNLOADING",
                R.string.noti_channel_name_downloading,
                android.R.drawable.stat_sys_download,
                android.R.drawable.stat_sys_download_done,
                R.string.preparing_to_download,
                R.string.downloading,
                contents,
                R.string.download_paused);
    }

    @Override
    protected Single<Result> runDownload() {
        Logger.d("DownloadProgressWorker", "run doWork : " + boxId);

        // onProgressUpdate is attached twice, once after deferContents and once after
        // trackProgress. handleError is given to onErrorResumeNext as the last step.
        return statusRepository.updateStatus(boxId, LinkStatus.DOWNLOADING)
                .andThen(downloadRepository.deferContents(boxId, contentIds))
                .flatMapCompletable(this::onProgressUpdate)
                .andThen(progressRepository.trackProgress(boxId))
                .flatMapCompletable(this::onProgressUpdate)
                .andThen(boxRepository.updateBox(boxId))
                .andThen(Completable.defer(() -> fileRepository.downloadFiles(boxId)))
                .andThen(Single.defer(this::completeDownload))
                .onErrorResumeNext(this::handleError);
    }

    @Override
    protected Intent createOpenIntent() {
        Intent intent = IntentFactory.createBoxIntent(boxId);
        // With exactly one content, its id is added as extra_content_id_to_open; with several, the
        // intent names only the box.
        if (contentIds.size() == 1) {
            intent.putExtra("extra_content_id_to_open", contentIds.get(0));
        }
        return intent;
    }
}
