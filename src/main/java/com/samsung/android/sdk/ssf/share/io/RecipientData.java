/*
 * Recipient with code, number and index all as strings, stored as given without PhoneNumber's
 * checks.
 */
package com.samsung.android.sdk.ssf.share.io;

public class RecipientData {
    public String to_ccc;
    public String to_number;
    public String to_index;

    public RecipientData(String to_code, String to_num, String index) {

        to_ccc = to_code;
        to_number = to_num;
        to_index = index;
    }
}
