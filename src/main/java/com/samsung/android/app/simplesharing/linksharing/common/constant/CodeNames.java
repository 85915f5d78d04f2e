/*
 * Maps the numeric request and result codes of the share services to readable names for log lines;
 * unknown codes fall back to a prefixed number, so lookups never return null.
 */
package com.samsung.android.app.simplesharing.linksharing.common.constant;

import android.util.SparseArray;

/** Names of the share services' request (trigger) and result codes, for the log. */
public class CodeNames {

    /**
     * Both tables are filled once in the static block and only read afterwards; SparseArray keeps
     * the int keys unboxed.
     */
    private static final SparseArray<String> REQUESTS = new SparseArray<>();
    private static final SparseArray<String> RESULTS = new SparseArray<>();

    static {
        REQUESTS.put(1000, "PUSH");
        REQUESTS.put(2001, "DOWNLOAD");
        REQUESTS.put(2004, "PAUSE_UPLOAD");
        REQUESTS.put(2005, "PAUSE_DOWNLOAD");
        REQUESTS.put(2006, "CANCEL_UPLOAD");
        REQUESTS.put(2007, "CANCEL_DOWNLOAD");
        REQUESTS.put(2008, "RESUME_UPLOAD");
        REQUESTS.put(2009, "UPDATE_EXPIRY");
        REQUESTS.put(2011, "RETRY_UPLOAD");
        REQUESTS.put(2012, "DOWNLOAD_SILENT");
        REQUESTS.put(2013, "UPLOAD");
        REQUESTS.put(2014, "SHARE_TO_CONTACTS");
        REQUESTS.put(2016, "CREATE_LINK");
        REQUESTS.put(2017, "RESHARE");
        REQUESTS.put(2018, "SHARE_CODE_CREATED");
        REQUESTS.put(2020, "SHARE_TO_PC");
        REQUESTS.put(2021, "SHARE_TO_CONTACTS_DEFERRED");
        REQUESTS.put(2022, "RESUME_WITH_NEW_CODE");
        REQUESTS.put(2024, "UPDATE_COMMENT");
        REQUESTS.put(2025, "RESUME_DEFERRED");
        REQUESTS.put(2026, "RESUME_UPLOAD_ON_NETWORK");
        REQUESTS.put(2029, "CANCEL_UPLOAD_SILENT");
        REQUESTS.put(2030, "CANCEL_DOWNLOAD_SILENT");
        REQUESTS.put(3000, "NETWORK_CHANGED");
        REQUESTS.put(4000, "DELETE_DIRECTORY");
        REQUESTS.put(5000, "GET_SHARED_CONTENTS_INFO");
        REQUESTS.put(5002, "GET_CHILD_DEVICE_INFO");
        REQUESTS.put(5003, "GET_SHARE_POLICY");
        REQUESTS.put(6000, "SHOW_CODE");
        REQUESTS.put(7001, "CANCEL_NOTIFICATIONS");
        REQUESTS.put(7002, "RESET_NOTIFICATIONS");
        REQUESTS.put(7003, "RESET_ALL");
        REQUESTS.put(8000, "RESTART");
        REQUESTS.put(8001, "STOP");

        // Result codes 6, -3 and others between the listed ones have no entry and are logged by
        // number.
        RESULTS.put(0, "OK");
        RESULTS.put(1, "STARTED");
        RESULTS.put(2, "PROGRESS");
        RESULTS.put(3, "CANCELED");
        RESULTS.put(4, "PAUSED");
        RESULTS.put(5, "REMOVED");
        RESULTS.put(7, "COMPLETED");
        RESULTS.put(-1, "ERROR");
        RESULTS.put(-2, "NETWORK_ERROR");
        RESULTS.put(-5, "FILE_NOT_FOUND");
        RESULTS.put(-9, "IN_PROGRESS");
        RESULTS.put(-10, "WAITING_FOR_NETWORK");
        RESULTS.put(-12, "SOCKET_TIMEOUT");
        RESULTS.put(-33, "CANCELED_BY_USER");
        RESULTS.put(-39, "RETRY");
        RESULTS.put(-41, "NO_CONTENTS");
        RESULTS.put(-42, "NO_CHILD_DEVICE");
    }

    public static String requestName(int request) {
        // Example: 2008 gives RESUME_UPLOAD, while 2002 is absent and gives REQUEST_2002.
        return REQUESTS.get(request, "REQUEST_" + request);
    }

    public static String resultName(int result) {
        // Example: -10 gives WAITING_FOR_NETWORK, while 6 gives RESULT_6.
        return RESULTS.get(result, "RESULT_" + result);
    }
}
