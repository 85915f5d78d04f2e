/*
 * Extends MessageResult with two lists: invalid users, and groups of duplicated users, each group
 * wrapped in DuplicatedMessageUsers. The code and message go to the parent constructor.
 */
package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;

public class MessageRoomResult extends MessageResult {
    /**
     * Wraps one list of User so that several duplicate groups can be returned inside one outer
     * list.
     */
    public static class DuplicatedMessageUsers {
        private ArrayList<User> userList;

        public DuplicatedMessageUsers(ArrayList<User> userList) {
            this.userList = userList;
        }

        public ArrayList<User> getUserList() {
            return userList;
        }
    }


    private ArrayList<User> invalidUserList;
    private ArrayList<DuplicatedMessageUsers> duplicatedUsersList;

    public MessageRoomResult(int resultCode, String resultMessage,
            ArrayList<User> invalidUserList, ArrayList<DuplicatedMessageUsers> duplicatedUsersList) {
        // Both lists are kept by reference, and nothing here rejects a null list.
        super(resultCode, resultMessage);

        this.invalidUserList = invalidUserList;
        this.duplicatedUsersList = duplicatedUsersList;

    }

    public ArrayList<User> getInvalidUserList() {
        return invalidUserList;
    }

    public ArrayList<DuplicatedMessageUsers> getDuplicatedUsersList() {
        return duplicatedUsersList;
    }
}
