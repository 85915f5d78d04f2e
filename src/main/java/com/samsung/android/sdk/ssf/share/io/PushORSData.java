/*
 * Holds a group id and a duid behind getters and setters, with no checks on either. toString
 * quotes both, e.g. PushORSData{groupId='g', duid='d'}, and a null value shows as 'null'.
 */
package com.samsung.android.sdk.ssf.share.io;

public class PushORSData
{
    private String groupId;
    
    private String duid;

    @Override
    public String toString() {
        return "PushORSData{" +
                "groupId='" + groupId + '\'' +
                ", duid='" + duid + '\'' +
                '}';
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDuid() {
        return duid;
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }
}
