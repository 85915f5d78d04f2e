package com.samsung.android.sdk.enhancedfeatures.rshare.a.c.a;

/** A pair of values of the sharing SDK: a() the current one, b() its limit. */
public class b {

    private final long a;
    private final long b;

    public b(long a, long b) {
        this.a = a;
        this.b = b;
    }

    public long a() {
        return a;
    }

    public long b() {
        return b;
    }
}
