/*
 * Puts a box on hold and shows an ongoing notification saying it is waiting for Wi-Fi. The input
 * Data picks the mode: "download" defers the listed contents through DeferredRepository, and
 * anything else pauses the box through the ProgressSource. Both modes then record
 * LinkStatus.DEFER, and the mode also selects the ChannelConfig used for the channel, icons and
 * titles. A failure is recorded on the status repository and posts an error notification, which
 * replaces the pause one because both use the box id.
 */
package com.samsung.android.app.simplesharing.presentation.worker.foreground;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.samsung.android.app.simplesharing.R;
import com.samsung.android.app.simplesharing.domain.model.LinkStatus;
import com.samsung.android.app.simplesharing.domain.usecase.download.DeferredRepository;
import com.samsung.android.app.simplesharing.domain.usecase.status.StatusRepository;
import com.samsung.android.app.simplesharing.domain.usecase.transfer.ProgressSource;
import com.samsung.android.app.simplesharing.ui.common.util.IntentFactory;
import com.samsung.android.app.simplesharing.util.Logger;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class DeferWorker extends RxWorker {
    private StatusRepository statusRepository;
    private ProgressSource pauseRepository;
    private DeferredRepository deferredRepository;

    /**
     * Read from the input on each run, defaulting to 0. It doubles as the notification id, so the
     * pause and error notifications for one box replace each other.
     */
    private int boxId;
    /**
     * Filled only in download mode; it stays null for uploads, where startDeferTask does not read
     * it.
     */
    private List<Long> contentIds;

    private NotificationManager notificationManager;

    // index into notificationChannels: 0 = upload, 1 = download
    private int downloadMode;

    /**
     * The array order must match the downloadMode values, since the mode is used directly as the
     * index.
     */
    private static final ChannelConfig[] notificationChannels = new ChannelConfig[]{
            new ChannelConfig(android.R.drawable.stat_sys_upload_done,
                    R.string.uploading_paused,
                    R.string.noti_could_not_upload,
                    R.string.noti_channel_name_uploading,
                    "com.samsung.android.app.simplesharing.UPLOADING"),
            new ChannelConfig(android.R.drawable.stat_sys_download_done,
                    R.string.download_paused,
                    R.string.noti_error_title_download,
                    R.string.noti_channel_name_downloading,
                    "com.samsung.android.app.simplesharing.DOWNLOADING")};

    /**
     * Holds the resources for one mode. smallIcon and titleResId go to the pause notification,
     * errorTitleResId goes to the error notification, and channelNameResId and channelId go to the
     * channel.
     */
    private static class ChannelConfig {
        private int smallIcon;
        private int titleResId;
        private int errorTitleResId;
        private int channelNameResId;
        private String channelId;
        private ChannelConfig(int smallIcon, int titleResId, int errorTitleResId, int channelNameResId, String channelId) {
            this.smallIcon = smallIcon;
            this.titleResId = titleResId;
            this.errorTitleResId = errorTitleResId;
            this.channelNameResId = channelNameResId;
            this.channelId = channelId;
        }
    }

    DeferWorker(Context context, WorkerParameters workerParams,
                StatusRepository statusRepository,
                ProgressSource pauseRepository,
                DeferredRepository deferredRepository) {

        super(context, workerParams);

        // Looked up once here and shared by channel creation and both notifications.
        notificationManager = context.getSystemService(NotificationManager.class);
        this.statusRepository = statusRepository;
        this.pauseRepository = pauseRepository;
        this.deferredRepository = deferredRepository;
    }

    private Completable startDeferTask() {
        // Mode 1 defers only the selected contentIds of the box; mode 0 pauses the whole box by
        // its id.
        if (downloadMode == 1) {
            return deferredRepository.deferContents(boxId, contentIds).ignoreElement();
        } else {
            return pauseRepository.pause(boxId).ignoreElement();
        }
    }

    /**
     * Null stays null, and each long is boxed in order, so an empty array gives an empty list.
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

    @Override
    public Single<Result> createWork() {
        Logger.d("DeferWorker", "createWork");

        Data ids = getInputData();
        // A missing boxId yields 0. Any notificationType other than "download", including none,
        // leaves downloadMode at 0, the upload entry.
        boxId = ids.getInt("boxId", 0);
        if ("download".equals(ids.getString("notificationType"))) {
            downloadMode = 1;
            contentIds = toLongList(ids.getLongArray("contentIds"));
        }
        // The channel has to exist before either notification is posted on it. Creating it again
        // on a later run with the same id is accepted by NotificationManager.
        createChannel(notificationChannels[downloadMode]);

        // The chain runs in this order: the defer or pause call, then the DEFER status update
        // wrapped in Completable.defer, then the lambda that posts the pause notification and
        // gives Result.success. handleError is the function passed to onErrorResumeNext.
        return startDeferTask()
                .andThen(Completable.defer(() -> statusRepository.updateStatus(boxId, LinkStatus.DEFER)))
                .andThen(Single.fromCallable(() -> {
                    createPauseNotification(notificationChannels[downloadMode]);
                    return Result.success();
                }))
                .onErrorResumeNext(this::handleError);
    }

    private void createChannel(ChannelConfig config) {
        Logger.d("DeferWorker", "createChannel : " + boxId);

        NotificationChannel channel = new NotificationChannel(config.channelId,
                resolveString(config.channelNameResId),
                NotificationManager.IMPORTANCE_LOW);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLightColor(Color.GREEN);
        channel.setSound(null, null);
        channel.setVibrationPattern(new long[]{});
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        notificationManager.createNotificationChannel(channel);
    }

    private void createPauseNotification(ChannelConfig config) {
        Logger.d("DeferWorker", "ongoing createPauseNotification : " + boxId);

        // The notification is ongoing and not auto-cancelled, so tapping it does not remove it.
        // Only a later notify under the same boxId, such as the error one, replaces it.
        Notification notification = new Notification.Builder(getApplicationContext(), config.channelId)
                .setSmallIcon(config.smallIcon)
                .setContentTitle(resolveString(config.titleResId))
                .setContentText(resolveString(R.string.message_waiting_for_wifi_connection))
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(createContentIntent())
                .build();

        notificationManager.notify(boxId, notification);
    }

    private void createErrorNotification(ChannelConfig config) {
        Logger.d("DeferWorker", "createErrorNotification");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), config.channelId);

        builder.setSmallIcon(config.smallIcon);
        builder.setContentTitle(resolveString(config.errorTitleResId));
        builder.setContentText(resolveString(R.string.noti_device_error));
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setContentIntent(createContentIntent());

        Notification notification = builder.build();
        notificationManager.notify(boxId, notification);
    }

    private Single<Result> handleError(Throwable throwable) {
        // The error is recorded first; then the error notification takes the boxId slot and
        // Result.failure is returned.
        return statusRepository.setError(boxId, throwable).andThen(Single.fromCallable(() -> {
            createErrorNotification(notificationChannels[downloadMode]);
            return Result.failure();
        }));
    }

    private PendingIntent createContentIntent() {
        // The request code comes from the clock, so successive calls usually create separate
        // PendingIntents instead of updating a single one. The int cast keeps only the low 32
        // bits.
        return PendingIntent.getActivity(getApplicationContext(),
                (int) System.currentTimeMillis(),
                IntentFactory.createBoxIntent(boxId),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private String resolveString(int id) {
        return getApplicationContext().getString(id);
    }

}
