/*
 * Request body with a single public array of URL ids, null until assigned.
 */
package com.samsung.android.sdk.ssf.share.io;

public class CreateFolderShareItemsRequest {

    public String url_ids[];
}
