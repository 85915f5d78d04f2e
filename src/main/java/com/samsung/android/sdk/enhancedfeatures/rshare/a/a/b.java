package com.samsung.android.sdk.enhancedfeatures.rshare.a.a;

import com.samsung.android.sdk.enhancedfeatures.rshare.data.share.ShareInfo;

import java.util.List;

/** Answer of a query for a share (by share code, by contents token): the share and its files, or the error. */
public interface b {

    void a(ShareInfo share, List<com.samsung.android.sdk.enhancedfeatures.rshare.a.c.a.a> contents);

    /** -41: the server has no share for it; -1: it refused; -2: it can't be reached. */
    void a(int error);
}
