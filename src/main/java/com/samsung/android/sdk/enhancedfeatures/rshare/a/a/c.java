package com.samsung.android.sdk.enhancedfeatures.rshare.a.a;

/** Progress and end of the upload of a share. */
public interface c {

    void a(long shareId, long sent, long total);

    void a(long shareId, String url);

    void a(long shareId, int error);
}
