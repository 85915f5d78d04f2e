package com.samsung.android.sdk.ssf.message.io;

import android.os.Parcel;
import android.os.Parcelable;

public class LeaveChatRoomData implements Parcelable {

    /** The chat room id. */
    public String                chatRoomId;

    /** The deny invitation. */
    public int                   denyInvitation;

    /* This Value represents FALSE for denyInvitation */
    public static final int      FALSE_VALUE       = 0;

    /* This Value represents TRUE for denyInvitation */
    public static final int      TRUE_VALUE        = 1;

    public static final Parcelable.Creator<LeaveChatRoomData> CREATOR = new Parcelable.Creator<LeaveChatRoomData>() {
        public LeaveChatRoomData createFromParcel(Parcel in) {
            return new LeaveChatRoomData(in);
        }

        public LeaveChatRoomData[] newArray(int size) {
            return new LeaveChatRoomData[size];
        }
    };

    public LeaveChatRoomData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Instantiates a new leave chat room data.
     */
    public LeaveChatRoomData() {
    }

    /**
     * Instantiates a new leave chat room data.
     * 
     * @param chatRoomId the chat room id
     * @param denyInvitation TRUE for DENY and FALSE for NOT_DENY
     */
    public LeaveChatRoomData(final String chatRoomId, final int denyInvitation) {
        this.chatRoomId = chatRoomId;
        this.denyInvitation = denyInvitation;
    }

    /**
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    private void readFromParcel(Parcel in) {
        chatRoomId = in.readString();
        denyInvitation = in.readInt();
    }

    /**
     * @see android.os.Parcelable#writeToParcel(Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatRoomId);
        dest.writeInt(denyInvitation);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(" LeaveChatRoomData : ");
        sb.append("chatRoomId=");
        sb.append(this.chatRoomId);
        sb.append(", ");
        sb.append("denyInvitation=");
        sb.append(this.denyInvitation);
        return sb.toString();
    }
}
