/*
 * Response holding a folder token, expiry times for the folder and content tokens, and URL
 * details.
 */
package com.samsung.android.sdk.ssf.share.io;

public class CreateFolderShareItemsResponse {

    public String folder_token;
    public long content_token_expired_time;
    public long folder_token_expired_time;
    public URLDetail urls[];
}
