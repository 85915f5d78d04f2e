/*
 * Response listing per-recipient push results; push_status starts as an empty list rather than
 * null.
 */
package com.samsung.android.sdk.ssf.share.io;

import java.util.ArrayList;

public class DeleteSharedContentsInfoResponse {
    public ArrayList<DeleteContents> push_status;

    public DeleteSharedContentsInfoResponse() {
        push_status = new ArrayList<DeleteContents>();
    }

    /**
     * Inner rather than static, so each instance needs an enclosing response.
     */
    public class DeleteContents {
        public String to_msisdn;
        public boolean need_to_sms;
        public boolean pushable;
        public int push_failed_reason;
    }
}
