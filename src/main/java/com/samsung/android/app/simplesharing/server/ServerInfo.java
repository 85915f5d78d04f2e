package com.samsung.android.app.simplesharing.server;

import android.net.Uri;

import com.samsung.android.app.simplesharing.linksharing.common.config.app.AppConfig;

/** The link-sharing server the app talks to. */
public class ServerInfo {

    /** The server's host, from the app's server address. */
    public static String getDefaultDomain() {
        return Uri.parse(AppConfig.getInstance().getServerUrl()).getHost();
    }
}
