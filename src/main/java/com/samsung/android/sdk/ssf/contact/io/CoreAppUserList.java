package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * it defines the list of core application datas
 * 
 */
public class CoreAppUserList {

    protected List<CoreAppUserData> users;

    /**
     * constructs CoreAppUserList
     */
    public CoreAppUserList() {
        users = new ArrayList<CoreAppUserData>();
    }

    /**
     * constructs CoreAppUserList
     * 
     * @param users List<CoreAppUserData>
     */
    public CoreAppUserList(List<CoreAppUserData> users) {
        this.users = users;
    }

    /**
     * add user to the list
     * 
     * @param user CoreAppUserData
     */
    public void addUser(CoreAppUserData user) {
        if (users == null) {
            users = new ArrayList<CoreAppUserData>();
        }
        users.add(user);
    }

    /**
     * get core application user data
     * 
     * @return List<CoreAppUserData>
     */
    public List<CoreAppUserData> getCoreAppUserData() {
        return users;
    }
}
