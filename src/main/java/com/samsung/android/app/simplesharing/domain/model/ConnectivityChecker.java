package com.samsung.android.app.simplesharing.domain.model;

/**
 * Holds whether transfers may use Wi-Fi only (the user's setting, kept in step by the settings store).
 */
public class ConnectivityChecker {
    private static final ConnectivityChecker INSTANCE = new ConnectivityChecker();

    private volatile boolean wifiOnly;

    public static ConnectivityChecker getInstance() {
        return INSTANCE;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }
}
