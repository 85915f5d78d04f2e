package com.samsung.android.sdk.enhancedfeatures.rshare.a.c.a;

import com.samsung.android.sdk.enhancedfeatures.rshare.data.share.content.ShareContent;

/** One file of a share: a() its address on the server, b() small thumbnail, c() thumbnail, d() name, e() type, f() size. */
public class a {

    private final ShareContent content;

    public a(ShareContent content) {
        this.content = content;
    }

    public String a() {
        return content.getRemoteUri();
    }

    public String b() {
        return content.getThumbnailSmallUri();
    }

    public String c() {
        return content.getThumbnailUri();
    }

    public String d() {
        return content.getFileName();
    }

    public String e() {
        return content.getContentType();
    }

    public long f() {
        return content.getFileSize();
    }
}
