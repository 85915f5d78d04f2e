package com.samsung.android.app.simplesharing.common;

/** The old share store's provider (db.RShareProvider) and the names of its item states. */
public class ProviderAuthority {

    public static final String AUTHORITY = "com.samsung.android.coreapps.simpleshare";

    /** An item's status as the log shows it. */
    public static String statusToString(int status) {
        switch (status) {
            case 100:
                return "IN_PROGRESS";
            case 102:
                return "PREPARING";
            case 200:
                return "SUCCESS";
            case 300:
                return "PAUSED";
            case 401:
                return "FAILED";
            case 600:
                return "UNSHARED";
            default:
                return String.valueOf(status);
        }
    }
}
