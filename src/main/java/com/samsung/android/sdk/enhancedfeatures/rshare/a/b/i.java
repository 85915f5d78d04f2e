/*
 * Collects a share code, a type and a storage through chained setters; a() checks that a code was
 * set and returns the same object, whose code RshareManager reads through b() to fetch the share.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.a.b;

/** Query for the share that a share code names: b(code), a(type), c(storage); a() finishes it. */
public class i {

    private String code;
    private int type;
    private String storage;

    public i b(String code) {
        this.code = code;
        return this;
    }

    public i a(int type) {
        this.type = type;
        return this;
    }

    public i c(String storage) {
        this.storage = storage;
        return this;
    }

    public i a() {
        // Only null is refused; an empty code passes.
        if (code == null) {
            throw new IllegalStateException("no share code");
        }
        return this;
    }

    public String b() {
        return code;
    }

    @Override
    public String toString() {
        return "share code query " + code + " type " + type + " " + storage;
    }
}
