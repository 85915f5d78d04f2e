package com.samsung.android.app.simplesharing.linksharing.common.system.message;

/** The device's messaging app, whose background sender sends SMS for other apps. */
public class MessagingPackageHelper {

    private static final MessagingPackageHelper INSTANCE = new MessagingPackageHelper();

    public static MessagingPackageHelper getInstance() {
        return INSTANCE;
    }

    /** The package of the platform's messaging app. */
    public String getMessagePackageName() {
        return "com.samsung.android.messaging";
    }
}
