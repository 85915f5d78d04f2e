package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class GetUploadedBytesOfUploadTokenResponse extends SsfResult {
    public static int INCOMPLETED_FILE = 251;

    private int rcode;
    private String rmsg;
    private String content_range;
    private String url;

    /**
     * @return the content range of the target file.
     */
    public String getContentRange() {
        return content_range;
    }

    /**
     * @return Returns error code of this api.
     */
    public int getRcode() {
        return rcode;
    }

    /**
     * @return Returns error message of this api.
     */
    public String getRmsg() {
        return rmsg;
    }

    /**
     * @return Url of the target file.
     */
    public String getUrl() {
        return url;
    }
}
