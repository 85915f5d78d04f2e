package com.samsung.android.sdk.enhancedfeatures.rshare.a.b;

/** Query for the shares of a user (built by k). */
public class j {

    private final long userId;

    j(long userId) {
        this.userId = userId;
    }

    public long a() {
        return userId;
    }
}
