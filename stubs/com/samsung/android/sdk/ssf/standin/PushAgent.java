/*
 * Stand-in for the push agent (SPP, outside code) that delivers the server's push to the app: an
 * incoming share reaches the app as the SPP broadcast whose "message" is the SDK's PushMessageData
 * (the sender's number, and a PushBasicData: c0 the link's contents token, c1 the push's type, 1 an
 * incoming share, c2 when it was sent). The app reads the link from the server and stores the item.
 */
package com.samsung.android.sdk.ssf.standin;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.share.io.PushBasicData;
import com.samsung.android.sdk.ssf.share.io.PushMessageData;

public class PushAgent {

    public static final String ACTION = "com.samsung.android.app.simplesharing.SPP_PUSH";

    /** Delivers the push that the phone number from shared the link linkId with this device. */
    public static void deliver(Context context, String linkId, String from) {
        PushBasicData data = new PushBasicData();
        data.c0 = linkId;
        data.c1 = "1";
        data.c2 = String.valueOf(System.currentTimeMillis());
        PushMessageData push = new PushMessageData();
        push.sender = from;
        push.message = new Gson().toJson(data);
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra("message", new Gson().toJson(push)));
    }
}
