package com.samsung.android.sdk.enhancedfeatures.rshare.a.a;

/** Answer of a request on a share's state (its status, its cancel): the result, 0 when done, else the error. */
public interface h {

    void a(long shareId, int result);
}
