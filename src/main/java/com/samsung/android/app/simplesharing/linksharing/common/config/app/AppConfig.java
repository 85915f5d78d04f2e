package com.samsung.android.app.simplesharing.linksharing.common.config.app;

import android.os.SemSystemProperties;
import android.util.Log;

/**
 * The app's build configuration. The log level can be set with the system property
 * "linksharing.log.level" (a android.util.Log priority); debug level otherwise. getProperty reads
 * the device's system properties (e.g. its sales country, ro.csc.country_code). The link-sharing
 * server's address is the system property "linksharing.server.url" (this machine, port 8080,
 * otherwise); the app store's (its update check) is "linksharing.store.url" (this machine, port
 * 8090, otherwise).
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public int getLogSetting() {
        return Integer.getInteger("linksharing.log.level", Log.DEBUG);
    }

    public String getProperty(String key) {
        return SemSystemProperties.get(key);
    }

    public String getServerUrl() {
        return System.getProperty("linksharing.server.url", "http://127.0.0.1:8080");
    }

    public String getStoreUrl() {
        return System.getProperty("linksharing.store.url", "http://127.0.0.1:8090");
    }
}
