package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.request;

import android.net.Uri;

import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.account.io.AliveReqInfo;
import com.samsung.android.sdk.ssf.account.io.AliveResponse;
import com.samsung.android.sdk.ssf.account.io.PolicyResponse;

import java.util.ArrayList;

/**
 * The device's periodic requests: the policy (supported services) and the heart beat.
 */
public class AliveRequester {

    /**
     * Asks the server for this device's policy; the listener gets a {@link PolicyResponse}.
     */
    public boolean request(String deviceId, String deviceName, int tag, SsfListener listener) {
        String path = "/policy?device_id=" + Uri.encode(deviceId) + "&device_name=" + Uri.encode(deviceName);
        return AccountCall.send(path, null, PolicyResponse.class, tag, listener);
    }

    /**
     * Tells the server these devices are alive; the listener gets an {@link AliveResponse}.
     */
    public boolean request(int tag, ArrayList<AliveReqInfo.AliveParam> params, SsfListener listener) {
        return AccountCall.send("/alive", new AliveReqInfo(params), AliveResponse.class, tag, listener);
    }
}
