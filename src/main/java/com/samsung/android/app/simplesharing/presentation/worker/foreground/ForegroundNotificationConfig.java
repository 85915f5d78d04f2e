/*
 * Immutable values that ForegroundWorker builds every transfer notification from. The channel is
 * created from channelId and channelNameResId. Ongoing notifications use ongoingIcon with
 * completedText as their text, and the final notification uses completeIcon. The title resource
 * ids are resolved to strings by the worker when it posts.
 */
package com.samsung.android.app.simplesharing.presentation.worker.foreground;

/**
 * What a transfer's notifications show: channel, icons while running and when done, titles while
 * preparing, running and paused, and the text naming what is transferred.
 */
public class ForegroundNotificationConfig {
    /**
     * Used both to create the channel and to build every notification on it, so one id serves
     * both.
     */
    private final String channelId;
    private final int channelNameResId;
    private final int ongoingIcon;
    private final int completeIcon;
    private final int preparingTitleResId;
    private final int ongoingTitleResId;
    /**
     * ForegroundWorker shows this as the text of the preparing and progress notifications. The
     * final notification takes its text from the caller instead.
     */
    private final String completedText;
    private final int pausedTitleResId;

    public ForegroundNotificationConfig(String channelId, int channelNameResId, int ongoingIcon, int completeIcon,
                                        int preparingTitleResId, int ongoingTitleResId, String completedText,
                                        int pausedTitleResId) {
        this.channelId = channelId;
        this.channelNameResId = channelNameResId;
        this.ongoingIcon = ongoingIcon;
        this.completeIcon = completeIcon;
        this.preparingTitleResId = preparingTitleResId;
        this.ongoingTitleResId = ongoingTitleResId;
        this.completedText = completedText;
        this.pausedTitleResId = pausedTitleResId;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getChannelNameResId() {
        return channelNameResId;
    }

    public int getOngoingIcon() {
        return ongoingIcon;
    }

    public int getCompleteIcon() {
        return completeIcon;
    }

    public int getPreparingTitleResId() {
        return preparingTitleResId;
    }

    public int getOngoingTitleResId() {
        return ongoingTitleResId;
    }

    public String getCompletedText() {
        return completedText;
    }

    public int getPausedTitleResId() {
        return pausedTitleResId;
    }
}
