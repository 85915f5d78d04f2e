/*
 * Push result for one recipient with the same four fields as ShareContentsResponse.PushStatus
 * minus to_index, kept private behind getters and setters. Values are stored as given;
 * push_failed_reason stays 0 and both flags false until set.
 */
package com.samsung.android.sdk.ssf.share.io;

public class PushStatusResponse  {

    private String to_msisdn;
    private boolean need_to_sms;
    private boolean pushable;
    private int push_failed_reason;

    public String getTo_msisdn() {
        return to_msisdn;
    }

    public void setTo_msisdn(String to_msisdn) {
        this.to_msisdn = to_msisdn;
    }

    public boolean isNeed_to_sms() {
        return need_to_sms;
    }

    public void setNeed_to_sms(boolean need_to_sms) {
        this.need_to_sms = need_to_sms;
    }

    public boolean isPushable() {
        return pushable;
    }

    public void setPushable(boolean pushable) {
        this.pushable = pushable;
    }

    public int getPush_failed_reason() {
        return push_failed_reason;
    }

    public void setPush_failed_reason(int push_failed_reason) {
        this.push_failed_reason = push_failed_reason;
    }
}
