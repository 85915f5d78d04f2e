/*
 * Response pairing URL details with the expiry time of the content token.
 */
package com.samsung.android.sdk.ssf.share.io;

public class GetSharedContentsExpiredTimeResponse {

    public URLDetail[] urls;
    public long content_token_expired_time;

}
