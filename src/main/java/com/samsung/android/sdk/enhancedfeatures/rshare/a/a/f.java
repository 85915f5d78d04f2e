package com.samsung.android.sdk.enhancedfeatures.rshare.a.a;

/** Progress and end of a request on one item (a file's download, a share's deletion, ...). */
public interface f {

    void a(long id, long done, long total);

    /** Done: its result (a downloaded file's uri, a deleted share's token). */
    void a(long id, String result);

    /** -41: the server has no such item; -1: it refused; -2: it can't be reached. */
    void a(long id, int error);
}
