/*
 * Wraps a list of presence bodies that starts empty, not null.
 */
package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;

public class SetPresenceRequestInfo {
    public ArrayList<PresenceBody> presences;

    public SetPresenceRequestInfo() {
        presences = new ArrayList<>();
    }
}
