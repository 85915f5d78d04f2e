/*
 * Holds the per-recipient push results of a message share as a list of PushStatusResponse, null
 * until set.
 */
package com.samsung.android.sdk.ssf.share.io;

import java.util.ArrayList;

public class ShareMessageResponse {


    private ArrayList<PushStatusResponse> push_status;

    public ArrayList<PushStatusResponse> getPush_status() {
        return push_status;
    }

    public void setPush_status(ArrayList<PushStatusResponse> push_status) {
        this.push_status = push_status;
    }


}
