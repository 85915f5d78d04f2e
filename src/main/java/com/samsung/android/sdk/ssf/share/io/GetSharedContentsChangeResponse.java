/*
 * Response describing changes to one shared item: its token, type, description, sender, expiry and
 * modification times, plus lists of recipient updates and updated contents. The two inner classes,
 * UpdateList and Msisdn, are non-static and can only be created with an enclosing instance.
 */
package com.samsung.android.sdk.ssf.share.io;

import java.util.List;

public class GetSharedContentsChangeResponse {
    public String contents_token;
    public String type;
    public String description;
    public String from_msisdn;
    public long expired_time;
    public List<UpdateList> updated_to_list;
    public List<UpdatedContent> updated_contents;
    public long modified_after;
    
    public class UpdateList {
        public String updateer_msisdn;
        /**
         * A boxed Long, so it stays null when no value is assigned, unlike the primitive long used
         * in PhoneNumber.
         */
        public Long update_type;
        public String msisdn;
    }
    
    public class Msisdn
    {
        public String to_msisdn;
        public boolean delete_status;
    }
    
    /**
     * Prefixes SharedContentChangeResponse, prints updated_to_list under the name update_info and
     * leaves out updated_contents and modified_after; the list prints through its own toString, so
     * entries show in Object's default form because UpdateList has no toString.
     */
    @Override
    public String toString() {
        return
                (new StringBuilder("SharedContentChangeResponse ["))
                        .append(
                                (new StringBuilder())
                                        .append("contents_token=").append(contents_token)
                                        .toString())
                        .append(
                                (new StringBuilder(", type=")).append(type)
                                        .toString())
                        .append(
                                (new StringBuilder(", description=")).append(description)
                                        .toString())
                        .append(
                                (new StringBuilder(", from_msisdn="))
                                        .append(from_msisdn).toString())
                        .append(
                                (new StringBuilder(", expired_time="))
                                        .append(expired_time).toString())
                        .append(
                                (new StringBuilder(", update_info="))
                                        .append(updated_to_list).toString())
                        .append("]").toString();
    }
}
