/*
 * Request body holding the list of phone numbers to add as recipients, set once by the
 * constructor.
 */
package com.samsung.android.sdk.ssf.share.io;

import java.util.List;

public class AddRecipientsRequest {

    public List<PhoneNumber> to_list;

    public AddRecipientsRequest(List<PhoneNumber> phoneNumber) {
        this.to_list = phoneNumber;
    }
}
