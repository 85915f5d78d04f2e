/*
 * Wraps one seen flag, set by the constructor, with no getter or setter.
 */
package com.samsung.android.sdk.ssf.social.io;

public class NotificationStatus {
    protected boolean seen;

    public NotificationStatus(boolean seen) {
        this.seen = seen;
    }

}
