/*
 * Holds the result of a shared-contents update as public fields: the share URL, token, recipients,
 * per-recipient push results, share codes, content details, times and counts. Most accessors
 * return a field as stored. expiredTime formats the expiry as text, and getPublicUrl returns the
 * URL percent-decoded when that yields a non-empty string. toString lists the fields in one
 * string, printing nested PushStatus entries through their own toString.
 */
package com.samsung.android.sdk.ssf.share.io;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.List;

public class UpdateSharedContentsResponse {
    public String url;
    public String getUrl() {
        return url;
    }


    public String to_multi;
    public List<PushStatus> push_status;
    public List<ShareCode> share_code;
    public String contents_token;
    public List<ContentsTokenDetail> contents;
    public long expired_time;
    public int contents_total_to_upload;
    public int share_type;

    public String contentToken() {
        return contents_token;
    }
    /**
     * Gives the decimal text of expired_time; for example, 0 becomes "0". getExpiredTime returns
     * the raw long instead.
     */
    public String expiredTime() {
        return String.valueOf(expired_time);
    }
    public List<ContentsTokenDetail> getContents() {
        return contents;
    }

    /**
     * Decodes with UTF-8, so "a%2Fb+c" becomes "a/b c". A null url gives null. Malformed escapes
     * such as "%zz" raise IllegalArgumentException from URLDecoder, and this method does not catch
     * it.
     */
    public String getPublicUrl(){
        String url = this.url;
        String pUrl = null;
        try {
            pUrl = url == null ? null : URLDecoder.decode(url, Charset.forName("UTF-8").name());
        } catch (UnsupportedEncodingException e) {
        }
        // Falls back to the stored url when decoding gave an empty string or when the
        // UnsupportedEncodingException branch left pUrl null.
        if(!TextUtils.isEmpty(pUrl)) {
            url = pUrl;
        }
        return url;
    }
    public int getContentsTotalToUpload() {
        return contents_total_to_upload;
    }

    public String getFromMsisdn() {
        return from_msisdn;
    }

    public String from_msisdn;

    /**
     * Builds one string naming most fields; lists print through their elements' toString, and
     * title is not included.
     */
    @Override
    public String toString() {
        return "UpdateSharedContentsResponse{" +
                "url='" + url + '\'' +
                ", from_msisdn='" + from_msisdn + '\'' +
                ", to_list=" + to_list +
                ", contents_token='" + contents_token + '\'' +
                ", expired_time=" + expired_time +
                ", auth_code=" + auth_code +
                ", push_status=" + push_status +
                ", contents=" + contents +
                ", to_multi='" + to_multi + '\'' +
                ", updated_time=" + updated_time +
                ", share_type=" + share_type +
                ", contents_total_to_upload=" + contents_total_to_upload +
                ", share_code=" + share_code +
                ", description='" + description + '\'' +
                '}';
    }

    public List<String> auth_code;

    public List<String> getToList() {
        return to_list;
    }

    public List<String> to_list;

    public String getContentsToken() {
        return contents_token;
    }

    public String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getExpiredTime() {
        return expired_time;
    }

    /**
     * One entry of push_status for a single recipient number. toString prints all four fields in
     * brackets.
     */
    public static class PushStatus {
        public String to_msisdn;
        public boolean need_to_sms, pushable;
        public int push_failed_reason;

        @Override
        public String toString() {
            return "PushStatus [to_msisdn=" + to_msisdn
                    + ", need_to_sms=" + need_to_sms
                    + ", pushable=" + pushable
                    + ", push_failed_reason=" + push_failed_reason
                    + "]";
        }
    }

    public long updated_time;
    public String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
