/*
 * Models a message room: its id, a Type, a member list, a title and an int ttl. Each of the three
 * enums wraps a value from an SSMGPB protocol enum. Each offers getValue to get that value and a
 * static valueOf to map back, returning null for a value with no case. Member ties a chat id and
 * msisdn to a Status taken from a notification type.
 */
package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;

public class MessageRoom {

    public enum Type {
        SINGLE(SSMGPB.ChatType.SINGLE),
        GROUP(SSMGPB.ChatType.GROUP),
        MONO_GROUP(SSMGPB.ChatType.MONO_GROUP);

        private final SSMGPB.ChatType value;
        Type(SSMGPB.ChatType value) {
            this.value = value;

        }
        /**
         * Maps each ChatType to the Type built on it. A null argument makes the switch throw
         * NullPointerException, and any other unmatched value returns null.
         */
        public static Type valueOf(SSMGPB.ChatType value) {
            switch(value) {
                case SINGLE:
                    return Type.SINGLE;
                case GROUP:
                    return Type.GROUP;
                case MONO_GROUP:
                    return Type.MONO_GROUP;
            }

            return null;
        }
        public final SSMGPB.ChatType getValue() {
            return this.value;
        }
    }

    /**
     * Record of one room member, set once in the constructor. The Status names differ from the
     * notification names they wrap: NotiType.ENTER maps to ENTERED, LEAVE to LEFT, OWNER_CHANGED
     * to OWNER and CHATROOM_MEMBER to MEMBER.
     */
    public static class Member {
        public enum Status {
            ENTERED(SSMGPB.NotiType.ENTER),
            LEFT(SSMGPB.NotiType.LEAVE),
            ENABLED(SSMGPB.NotiType.ENABLED),
            DISABLED(SSMGPB.NotiType.DISABLED),
            DEREGISTERED(SSMGPB.NotiType.DEREGISTERED),
            OWNER(SSMGPB.NotiType.OWNER_CHANGED),
            OWNER_BY_SYSTEM(SSMGPB.NotiType.OWNER_CHANGED_BY_SYSTEM),
            EXPELLED(SSMGPB.NotiType.EXPELLED),
            MEMBER(SSMGPB.NotiType.CHATROOM_MEMBER);

            private final SSMGPB.NotiType value;
            Status(SSMGPB.NotiType value) {
                this.value = value;

            }
            /**
             * Inverse of the constructor arguments. The case order differs from the declaration
             * order, with CHATROOM_MEMBER before EXPELLED, but each NotiType case returns the
             * Status declared with it. Any other NotiType returns null.
             */
            public static Status valueOf(SSMGPB.NotiType value) {
                switch(value) {
                    case ENTER:
                        return Status.ENTERED;
                    case LEAVE:
                        return Status.LEFT;
                    case ENABLED:
                        return Status.ENABLED;
                    case DISABLED:
                        return Status.DISABLED;
                    case DEREGISTERED:
                        return Status.DEREGISTERED;
                    case OWNER_CHANGED:
                        return Status.OWNER;
                    case OWNER_CHANGED_BY_SYSTEM:
                        return Status.OWNER_BY_SYSTEM;
                    case CHATROOM_MEMBER:
                        return Status.MEMBER;
                    case EXPELLED:
                        return Status.EXPELLED;
                }

                return null;
            }
            public final SSMGPB.NotiType getValue() {
                return this.value;
            }
        }

        private long   chatId;

        private String msisdn;

        private Status status;

        public Member(long chatId, String msisdn, Status status) {
            this.chatId = chatId;
            this.msisdn = msisdn;
            this.status = status;
        }

        public long getChatId() {
            return chatId;
        }

        public String getMsisdn() {
            return msisdn;
        }

        public Status getStatus() {
            return status;
        }
    }

    private long                msgRoomId;

    private Type                msgRoomType;

    /**
     * Stored and returned by reference, so callers share this list with the room.
     */
    private ArrayList<Member>   msgRoomMemberList;

    private String              msgRoomTitle;

    /**
     * Int ttl with no unit or range check here.
     */
    private int                 msgTtl;

    /**
     * Stores each argument as given, without validation, so a null type, title or member list is
     * accepted.
     */
    public MessageRoom(long msgRoomId, Type msgRoomType, ArrayList<Member> msgRoomMemberList,
            String msgRoomTitle, int msgTtl) {
        this.msgRoomId = msgRoomId;
        this.msgRoomType = msgRoomType;
        this.msgRoomMemberList = msgRoomMemberList;
        this.msgRoomTitle = msgRoomTitle;
        this.msgTtl = msgTtl;
    }

    public long getMsgRoomId() {
        return msgRoomId;
    }

    public Type getMsgRoomType() {
        return msgRoomType;
    }

    public ArrayList<Member> getMsgRoomMemberList() {
        return msgRoomMemberList;
    }

    public String getMsgRoomTitle() {
        return msgRoomTitle;
    }

    public int getMsgTtl() {
        return msgTtl;
    }

}
