/*
 * Request model holding the device model, device id, imsi and receiver entries, with an optional
 * pdid.
 */
package com.samsung.android.sdk.ssf.account.io;

import android.os.Build;

import com.samsung.android.sdk.ssf.common.BaseModel;

import java.util.Arrays;

public class Cancel2FAParams extends BaseModel {
    private String mn;
    private String device_id;
    private String pdid;
    private String imsi;
    private ReceiverInfo[] receiver_info;

    public Cancel2FAParams(String deviceId, String imsi, ReceiverInfo[] receiverInfo) {
        this.mn = Build.MODEL;
        // All three arguments are required. If any is null, the exception message lists the values
        // passed, with Arrays.toString printing a null array as "null".
        if(deviceId != null && imsi != null && receiverInfo != null) {
            this.device_id = deviceId;
            this.imsi = imsi;
            this.receiver_info = receiverInfo;
        } else {
            throw new IllegalArgumentException(" values passed cannot be null.. deviceId= " + deviceId + " imsi= " + imsi + " receive_info=" + Arrays.toString(receiverInfo));
        }
    }

    public void setPdid(String pdid) {
        this.pdid = pdid;
    }
}
