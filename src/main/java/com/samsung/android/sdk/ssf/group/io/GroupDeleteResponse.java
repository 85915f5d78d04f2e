package com.samsung.android.sdk.ssf.group.io;

import com.samsung.android.sdk.ssf.c;

import java.util.ArrayList;

/**
 * The response when a group deletion is finished.
 */
public class GroupDeleteResponse extends c {

    /**
     * @see #getGroups_count()
     * @see #setGroups_count(int)
     */
    protected int groups_count;

    /**
     * @see #getGroups()
     * @see #setGroups(ArrayList)
     */
    protected ArrayList<DeletedGroupInfo> groups;

    /**
     * Gets the group count.
     *
     * @return the group count
     */
    public int getGroups_count() {
        return groups_count;
    }

    /**
     * Sets the group count.
     *
     * @param groups_count the group count
     */
    public void setGroups_count(int groups_count) {
        this.groups_count = groups_count;
    }

    /**
     * Gets the group list.
     *
     * @return the group list
     */
    public ArrayList<DeletedGroupInfo> getGroups() {
        return groups;
    }

    /**
     * Sets the group list.
     *
     * @param groups the group list
     */
    public void setGroups(ArrayList<DeletedGroupInfo> groups) {
        this.groups = groups;
    }

}
