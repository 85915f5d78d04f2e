/*
 * Carries a single int presence value that is set at construction and read through getPresence.
 */
package com.samsung.android.sdk.ssf.contact.io;

public class UsePresenceRequestInfo {
    protected int prscon;

    public UsePresenceRequestInfo(int presence) {
        this.prscon = presence;
    }

    public int getPresence() {
        return prscon;
    }
}
