/*
 * Server reply to a share: links, share code, tokens, sender and recipients, expiry and update
 * times, auth codes and per-recipient push results. Most getters return fields as is; getPublicUrl
 * returns url decoded from percent-encoding, and expiredTime gives the expiry as a decimal string.
 * PushStatus is a static nested class, so it can be created without a response instance.
 */
package com.samsung.android.sdk.ssf.share.io;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.List;

public class ShareContentsResponse {

    public String url;
    public String share_code;
    public String from_msisdn;
    public List<String> to_list;
    public String contents_token;
    public String folder_token;
    public long expired_time;
    public List<String> auth_code;
    public List<PushStatus> push_status;
    public String to_multi;
    public long updated_time;
    public int share_type;

    public String getShareCode() {
        return share_code;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the same field as getContentsToken.
     */
    public String getContentToken() {
        return contents_token;
    }

    public String getFolderToken() {
        return folder_token;
    }

    /**
     * Decimal text of expired_time, e.g. 1500 gives "1500"; getExpiredTime returns the raw long.
     */
    public String expiredTime() {
        return String.valueOf(expired_time);
    }

    public List<PushStatus> getPushStatus() {
        return push_status;
    }

    /**
     * Decodes url as UTF-8 form-encoded text, e.g. a%20b and a+b both become "a b"; a null url
     * stays null.
     */
    public String getPublicUrl() {

        String toReturn = null;
        try {
            toReturn = url == null ? null : URLDecoder.decode(url, Charset.forName("UTF-8").name());
        } catch (UnsupportedEncodingException e) {
			/*
                 * Ignore
			*/
        }

        // When toReturn is null or empty, the raw url is returned, so a non-null url never yields
        // null here.
        if (TextUtils.isEmpty(toReturn)) {
            toReturn = url;
        }

        return toReturn;
    }

    public String getFromMsisdn() {
        return from_msisdn;
    }

    public List<String> getToList() {
        return to_list;
    }

    public String getContentsToken() {
        return contents_token;
    }

    public long getExpiredTime() {
        return expired_time;
    }

    @Override
    public String toString() {
        return "ShareContentsResponse{" +
                "url='" + url + '\'' +
                ", from_msisdn='" + from_msisdn + '\'' +
                ", to_list=" + to_list +
                ", contents_token='" + contents_token + '\'' +
                ", folder_token='" + folder_token + '\'' +
                ", expired_time=" + expired_time +
                ", auth_code=" + auth_code +
                ", push_status=" + push_status +
                ", to_multi='" + to_multi + '\'' +
                ", updated_time=" + updated_time +
                ", share_type=" + share_type +
                ", share_code=" + share_code +
                '}';
    }

    public static class PushStatus {
        public String to_msisdn;
        public boolean need_to_sms;
        public boolean pushable;
        public int push_failed_reason;

        /**
         * Prints to_index last, even though it is declared after this method.
         */
        @Override
        public String toString() {
            return "PushStatus{" +
                    "to_msisdn='" + to_msisdn + '\'' +
                    ", need_to_sms=" + need_to_sms +
                    ", pushable=" + pushable +
                    ", push_failed_reason=" + push_failed_reason +
                    ", to_index=" + to_index +
                    '}';
        }

        public int to_index;
    }

}
