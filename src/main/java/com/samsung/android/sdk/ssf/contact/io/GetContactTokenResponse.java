package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.BaseResponse;

/**
 * It takes the values for the Contact details to return the contact_token
 */
public class GetContactTokenResponse extends BaseResponse {

    public String contact_token;

    public Long expire_time;
}
