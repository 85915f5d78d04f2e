/*
 * Records usage events and screen views as debug log lines. The click helpers forward to the plain
 * event methods, so all events share one format: screenId/eventId, or screenId/eventId = value.
 */
package com.samsung.android.app.simplesharing.ui.common.util.analytics;

import com.samsung.android.app.simplesharing.util.Logger;

/**
 * Usage events (screen id, event id, value); written to the log.
 */
public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void sendEvent(String screenId, String eventId) {
        Logger.d(TAG, screenId + "/" + eventId);
    }

    public static void sendEventWithValue(String screenId, String eventId, String value) {
        Logger.d(TAG, screenId + "/" + eventId + " = " + value);
    }

    public static String formatValue(String value) {
        // A null value becomes an empty string and each comma becomes a space, so "a,b" gives "a
        // b".
        return value == null ? "" : value.replace(',', ' ');
    }

    public static void trackScreen(String screenId) {
        Logger.d(TAG, "screen " + screenId);
    }

    public static void trackClick(String screenId, String eventId) {
        sendEvent(screenId, eventId);
    }

    public static void trackClickWithValue(String screenId, String eventId, String value) {
        sendEventWithValue(screenId, eventId, value);
    }

    /**
     * Encodes a switch state as "1" for on and "0" for off.
     */
    public static String stateValue(boolean on) {
        return on ? "1" : "0";
    }
}
