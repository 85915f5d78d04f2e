/*
 * Request body for sharing contents with recipients or a group. The no-argument constructor only
 * creates an empty contents list, while the seven-argument one checks the mix of recipients, group
 * id and duration against the share type before storing anything. Neither constructor sets
 * contents_total_to_upload or title.
 */
package com.samsung.android.sdk.ssf.share.io;

import java.util.ArrayList;
import java.util.List;

public class ShareContentsRequest {

    public String type;
    public ArrayList<ContentForShare> contents;
    public String description;
    public List<PhoneNumber> to_list;
    public String to_multi;
    public String duration_time;
    /**
     * Stays 0 with the no-argument constructor; the checking constructor accepts only 0, 2 or 3.
     */
    public int share_type = 0;
    public String contents_total_to_upload;
    public String title;

    public ShareContentsRequest() {
        contents = new ArrayList<ContentForShare>();
    }

    public ShareContentsRequest(List<PhoneNumber> receiverData, String shareType, ArrayList<ContentForShare> contentData, String desc, String groupId, int sharetype, String durationTime) {

        // Share type 0 needs exactly one of receiverData and groupId; 2 needs groupId and no
        // receiverData; 3 needs durationTime and no receiverData; any other value, including 1, is
        // rejected.
        if (sharetype == 0) {
            if ((receiverData == null) && (groupId == null))
                throw new IllegalArgumentException(" one of toList and toMulti(Groupid) is not null in OnnWayShare ");
            if ((receiverData != null) && (groupId != null))
                throw new IllegalArgumentException(" can not have value both of toList and toMulti(Groupid) ");
        } else if (sharetype == 2) {
            if ((groupId == null))
                throw new IllegalArgumentException(" toMulti(groupid) cannot be null or empty in FolderShare");
            if ((receiverData != null))
                throw new IllegalArgumentException(" toList have to be null or empty in FolderShare");
        } else if (sharetype == 3) {
            if ((durationTime == null))
                throw new IllegalArgumentException(" cannot be null or empty in CloudShare");
            if ((receiverData != null))
                throw new IllegalArgumentException(" toList have to be null or empty in CloutShare");
        } else {
            throw new IllegalArgumentException(" sharetype have to be defined( 0 - 3 ) this is " + sharetype);
        }

        // Applies to every share type: a non-null list must hold 1 to 100 numbers, so an empty
        // list fails with the same message as one of 101 entries.
        if ((receiverData != null) && (receiverData.size() < 1 || receiverData.size() > 100))
            throw new IllegalArgumentException("Max receiver number is 100");
        if (contentData == null) {
            throw new IllegalArgumentException("Contents is null or empty list");
        } else {
            if (contentData.size() == 0)
                throw new IllegalArgumentException("Contents is null or empty list");
        }
        to_list = receiverData;
        type = shareType;
        contents = contentData;
        description = desc;
        to_multi = groupId;
        share_type = sharetype;
        duration_time = durationTime;
    }
}
