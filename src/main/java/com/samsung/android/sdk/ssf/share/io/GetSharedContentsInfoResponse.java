/*
 * Full description of one shared item as a BaseResponse: tokens, sender, recipients, contents,
 * counts, share type, share code and title. The constructor creates empty contents and to_list
 * lists, so both start non-null, while every other field keeps its Java default until assigned.
 */
package com.samsung.android.sdk.ssf.share.io;

import com.samsung.android.sdk.ssf.BaseResponse;

import java.util.ArrayList;

public class GetSharedContentsInfoResponse extends BaseResponse {
    public String type;
    public String from_msisdn;
    public long expired_time;
    public String contents_token;
    public String folder_token;
    public String url;
    public ArrayList<ContentsTokenDetail> contents;
    public String description;
    public ArrayList<String> to_list;
    /**
     * contents_total and contents_total_to_upload are ints here, while ShareContentsRequest
     * carries contents_total_to_upload as a String.
     */
    public int contents_total;
    public String content_range;
    public String to_multi;
    public long updated_time;
    public int share_type;
    public String share_code;
    public int contents_total_to_upload;
    public String title;

    public GetSharedContentsInfoResponse() {
        contents = new ArrayList<ContentsTokenDetail>();
        to_list = new ArrayList<String>();
    }

    /**
     * Lists every field in declaration order; string fields are quoted except title, and the two
     * lists print through their own toString.
     */
    public String toString() {
        return "GetSharedContentsInfoResponse{" +
               "type='" + type + '\'' +
               ", from_msisdn='" + from_msisdn + '\'' +
               ", expired_time=" + expired_time +
               ", contents_token='" + contents_token + '\'' +
               ", folder_token='" + folder_token + '\'' +
               ", url='" + url + '\'' +
               ", contents=" + contents +
               ", description='" + description + '\'' +
               ", to_list=" + to_list +
               ", contents_total=" + contents_total +
               ", content_range='" + content_range + '\'' +
               ", to_multi='" + to_multi + '\'' +
               ", updated_time=" + updated_time +
               ", share_type=" + share_type +
               ", share_code='" + share_code + '\'' +
               ", contents_total_to_upload=" + contents_total_to_upload +
               ", title=" + title +
               "}";
    }

}
