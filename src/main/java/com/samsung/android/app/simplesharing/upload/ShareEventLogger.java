package com.samsung.android.app.simplesharing.upload;

import com.samsung.android.app.simplesharing.linksharing.common.util.AnalyticsLogger;

/** The upload screen's events, logged through the core's AnalyticsLogger. */
public class ShareEventLogger extends AnalyticsLogger {

    public static void logRetry() {
        sendEventLog("upload_retry");
    }
}
