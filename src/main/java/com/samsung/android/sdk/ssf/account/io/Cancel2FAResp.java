/*
 * Public fields hold an array of receiver results plus a numeric rcode and rmsg.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.BaseModel;

public class Cancel2FAResp extends BaseModel {
    public ReceiverInfo.ReceiverInfoResp[] receiver_info;
    public long rcode;
    public String rmsg;
}
