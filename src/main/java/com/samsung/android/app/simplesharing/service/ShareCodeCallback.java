package com.samsung.android.app.simplesharing.service;

import com.samsung.android.sdk.enhancedfeatures.rshare.data.share.ShareInfo;

import java.util.List;

/** Answer of a share code query: the share kept as a received item, and the code's result broadcast. */
class ShareCodeCallback extends ShareInfoCallback {

    private final String code;

    ShareCodeCallback(ActionTriggerService service, String code) {
        super(service);
        this.code = code;
    }

    @Override
    public void a(ShareInfo share, List<com.samsung.android.sdk.enhancedfeatures.rshare.a.c.a.a> contents) {
        service.sendShareCodeQuery(store(share, contents, code), code);
    }

    @Override
    public void a(int error) {
        service.broadcastShareCode(-1, code, error == -41);
    }
}
