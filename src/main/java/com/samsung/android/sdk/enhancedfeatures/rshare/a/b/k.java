package com.samsung.android.sdk.enhancedfeatures.rshare.a.b;

/** Builds the share list query: a(user id), then a(). */
public class k {

    private long userId;

    public k a(long userId) {
        this.userId = userId;
        return this;
    }

    public j a() {
        return new j(userId);
    }
}
