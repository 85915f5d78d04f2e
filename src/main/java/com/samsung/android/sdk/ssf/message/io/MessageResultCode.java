/*
 * Extends CommonResultCode with message-service result codes between 60000 and 69001, grouped by
 * thousands: 60xxx channel state, 62xxx id errors, 63xxx message-room errors, 64xxx parameters,
 * 66xxx database, 68xxx protocol and 69xxx internal or capacity errors.
 */
package com.samsung.android.sdk.ssf.message.io;

import com.samsung.android.sdk.ssf.common.model.CommonResultCode;

public class MessageResultCode extends CommonResultCode {

    /**
     * Base of this block, so each code below is this value plus an offset. For example,
     * INVALID_DUID is 60000 + 2002.
     */
    public static final int START                              = 60000;
    public static final int CHANNEL_NOT_CONNECTED              = 60001;
    public static final int CHANNEL_NOT_AUTHENTICATED          = 60002;

    public static final int INVALID_DUID                       = 62002;

    public static final int MESSAGEROOM_NOT_EXIST              = 63001;
    public static final int NOT_MESSAGEROOM_MEMBER             = 63002;
    public static final int INVALID_RECEIVER                   = 63003;
    public static final int DISABLED_RECEIVER                  = 63004;
    public static final int HAVE_CREATED_MESSAGEROOMS_OVER_LIMIT = 63005;
    public static final int MESSAGEROOM_NOT_SUPPORT            = 63006;
    public static final int NOT_MESSAGEROOM_OWNER              = 63007;
    public static final int DUPLICATED_RECEIVER                = 63009;

    public static final int INVALID_PARAM                      = 64001;

    public static final int DB_ERROR                           = 66001;

    public static final int DEPRECATED_PROTOCOL                = 68001;

    public static final int INTERNAL_ERROR                     = 69000;
    public static final int CHANNELS_OVER_SERVER_CAPACITY      = 69001;
}
