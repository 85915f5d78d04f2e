/*
 * Public list of ChatUser entries, null until assigned from outside. The getter returns it
 * directly.
 */
package com.samsung.android.sdk.ssf.message.io;

import java.util.List;

public class GetMsisdnResponse {

    public List<GetDuidResponse.ChatUser> msisdnList;

    public List<GetDuidResponse.ChatUser> getMsisdnList() {
        return msisdnList;
    }
}
