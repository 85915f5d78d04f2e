/*
 * Pairs an int sid with a list of presence bodies that starts empty.
 */
package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;

public class SvcListInfo {
    public int sid;
    public ArrayList<PresenceBody> prsc;

    public SvcListInfo() {
        prsc = new ArrayList<>();
    }
}
