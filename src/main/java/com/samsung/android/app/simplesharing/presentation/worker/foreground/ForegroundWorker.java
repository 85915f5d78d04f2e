/*
 * Base class for WorkManager transfer workers that report through one notification per box.
 * createWork reads boxId, lets the subclass fill notificationConfig, creates a low-importance
 * channel, posts an indeterminate preparing notification, and returns runDownload's result. Every
 * post uses the box id as the notification id, so progress, paused, error and final states replace
 * each other. Posting is skipped while the policy refuses it, but cancelling is not.
 */
package com.samsung.android.app.simplesharing.presentation.worker.foreground;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.samsung.android.app.simplesharing.domain.usecase.notification.NotificationPolicy;
import com.samsung.android.app.simplesharing.ui.common.util.IntentFactory;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * A box transfer that keeps one notification (id: the box id) up to date: preparing, progress,
 * paused, error or done. The input names the box ("boxId"); a subclass sets the notification's
 * texts from the input, then gives the work. The hooks carry two names each (upload's and
 * download's); either may be overridden.
 */
public abstract class ForegroundWorker extends RxWorker {
    protected long boxId;
    protected ForegroundNotificationConfig notificationConfig;
    private final NotificationPolicy notificationPolicy;
    private final NotificationManager notificationManager;

    ForegroundWorker(Context context, WorkerParameters workerParams, NotificationPolicy notificationPolicy) {
        super(context, workerParams);
        this.notificationPolicy = notificationPolicy;
        this.notificationManager = context.getSystemService(NotificationManager.class);
    }

    @Override
    public Single<Result> createWork() {
        Data input = getInputData();
        // A missing boxId gives 0, which then serves as both the notification id and the
        // PendingIntent request code.
        boxId = input.getLong("boxId", 0L);
        // This must assign notificationConfig, because the next line dereferences it and the base
        // initForegroundInfo leaves it null.
        setupNotification(input);
        notificationManager.createNotificationChannel(new NotificationChannel(notificationConfig.getChannelId(),
                getString(notificationConfig.getChannelNameResId()), NotificationManager.IMPORTANCE_LOW));
        showOngoing(getString(notificationConfig.getPreparingTitleResId()), 0, true);
        return runDownload();
    }

    protected void setupNotification(Data inputData) {
        initForegroundInfo(inputData);
    }

    protected void initForegroundInfo(Data inputData) {
    }

    /**
     * If neither hook is overridden, the work ends in failure right after the preparing
     * notification.
     */
    protected Single<Result> runDownload() {
        return buildWork();
    }

    protected Single<Result> buildWork() {
        return Single.just(Result.failure());
    }

    protected Intent createOpenIntent() {
        return getContentIntent();
    }

    protected Intent getContentIntent() {
        return IntentFactory.createBoxIntent(boxId);
    }

    /**
     * Nothing is posted until the Completable is subscribed. Percent is out of 100; for example,
     * 42 fills 42% of the bar.
     */
    protected Completable updateProgress(Integer percent) {
        return Completable.fromAction(() -> showOngoing(getString(notificationConfig.getOngoingTitleResId()), percent, false));
    }

    protected Completable onProgressUpdate(Integer percent) {
        return updateProgress(percent);
    }

    private void showOngoing(String title, int percent, boolean indeterminate) {
        showNotification((int) boxId, builder(notificationConfig.getOngoingIcon(), title, notificationConfig.getCompletedText())
                .setOngoing(true)
                .setProgress(100, percent, indeterminate)
                .build());
    }

    protected void showPausedNotification(String title, String text) {
        showNotification((int) boxId, builder(notificationConfig.getOngoingIcon(), title, text).setOngoing(true).build());
    }

    protected void showErrorNotification(String title, String text) {
        updateNotification(title, text);
    }

    /** The last state of the transfer: not ongoing, removed when tapped. */
    protected void updateNotification(String title, String text) {
        showNotification((int) boxId, builder(notificationConfig.getCompleteIcon(), title, text).setAutoCancel(true).build());
    }

    protected void showNotification(int id, Notification notification) {
        // With notifications disabled, the notification is dropped rather than kept for later.
        if (notificationPolicy.canNotify()) {
            notificationManager.notify(id, notification);
        }
    }

    /** Takes a notification away (the ongoing one, when the result has its own). */
    protected void cancelNotification(int id) {
        notificationManager.cancel(id);
    }

    private NotificationCompat.Builder builder(int icon, String title, String text) {
        // The box id is the request code and FLAG_UPDATE_CURRENT is set, so each box keeps one
        // PendingIntent that carries the latest createOpenIntent().
        return new NotificationCompat.Builder(getApplicationContext(), notificationConfig.getChannelId())
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), (int) boxId, createOpenIntent(),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    protected String getString(int resId) {
        return getApplicationContext().getString(resId);
    }

    protected String resolveString(int resId) {
        return getString(resId);
    }

    protected String getFormattedString(int resId, Object... args) {
        return getApplicationContext().getString(resId, args);
    }

    protected String resolveFormattedString(int pluralsResId, int quantity, Object... args) {
        // Picks the plural form for quantity (for example one file versus three files), then
        // formats args into it.
        return getApplicationContext().getResources().getQuantityString(pluralsResId, quantity, args);
    }
}
